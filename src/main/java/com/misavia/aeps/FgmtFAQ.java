/*
 * Builds the FAQ list once in onCreateView from the fragment arguments. The adapter receives this
 * fragment as its callback, so a document request started from a row returns here in
 * returnToActivity. That method opens the link found in the reply with whatever app handles it.
 */
package com.misavia.aeps;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misavia.aeps.utility.FaqDataModel;
import com.misavia.aeps.utility.MyFaqAdapter;
import com.misavia.mobileapp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FAQ tab: lists the FAQ documents of "faq_data" ({document_id, document_name, document_path});
 * a row's download icon asks its path for the document and opens the URL the reply names.
 */
public class FgmtFAQ extends Fragment implements AepsActivityNew.FragmentInterface, AEPSActivity.FragmentInterface, AsyncJWTAeps.CallBackData {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgmt_faq, container, false);
        ArrayList<FaqDataModel> faqList = new ArrayList<>();
        Bundle bundle = getArguments();
        // Each entry needs all three keys. The first entry lacking one, or a faq_data that isn't a
        // JSON array, ends the loop; rows read before the failure are kept, so the list may be
        // short or empty.
        try {
            JSONArray faq = new JSONArray(bundle.getString("faq_data"));
            for (int i = 0; i < faq.length(); i++) {
                FaqDataModel model = new FaqDataModel();
                model.setDocumentId(faq.getJSONObject(i).getString("document_id"));
                model.setDocumentName(faq.getJSONObject(i).getString("document_name"));
                model.setDocumentPath(faq.getJSONObject(i).getString("document_path"));
                faqList.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RecyclerView faqView = view.findViewById(R.id.faq_list);
        faqView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The keys and credentials are passed on, unchanged, for the adapter's document requests;
        // this fragment goes first as the receiver of their replies.
        faqView.setAdapter(new MyFaqAdapter(this, getActivity(), faqList, bundle.getString("private_key"),
                bundle.getString("public_key"), bundle.getString("api_username"), bundle.getString("api_password")));
        return view;
    }

    /**
     * Opens the reply's document_url with ACTION_VIEW. A missing or empty url does nothing, and a
     * reply that isn't a JSON object is only logged.
     */
    @Override
    public void returnToActivity(String result) {
        try {
            // An empty result: the request helper has already shown why.
            String url = new JSONObject(result).optString("document_url");
            if (!TextUtils.isEmpty(url)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing to refresh when the tab becomes visible; the list is fixed when the view is made.
     */
    @Override
    public void fragmentBecameVisible() {
    }
}
