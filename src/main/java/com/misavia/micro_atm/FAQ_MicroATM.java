/*
 * Lists the documents in the faq_data argument and opens one when its download icon is tapped.
 * onCreateView turns each JSON object into a FaqDataModel. It then builds the list view in code
 * and hands MicroFAQAdapter the documents, this fragment as listener and the key and credential
 * arguments. MicroFAQAdapter reports a tap back through onDownloadClick.
 */
package com.misavia.micro_atm;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misavia.aeps.utility.FaqDataModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.MicroFAQAdapter;

/** Tab "FAQ" of MicroATM: the documents of faq_data; the download icon opens a document. */
public class FAQ_MicroATM extends Fragment implements MicroATM.FragmentInterface, MicroFAQAdapter.EventListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        ArrayList<FaqDataModel> documents = new ArrayList<>();
        try {
            // A missing argument parses as an empty list. Malformed JSON is only logged, and the
            // documents read so far are still shown.
            JSONArray faq = new JSONArray(args.getString("faq_data", "[]"));
            for (int i = 0; i < faq.length(); i++) {
                JSONObject item = faq.getJSONObject(i);
                FaqDataModel document = new FaqDataModel();
                // optString yields an empty string for a missing key, so one incomplete entry does
                // not drop the whole list.
                document.setDocumentId(item.optString("document_id"));
                document.setDocumentName(item.optString("document_name"));
                document.setDocumentPath(item.optString("document_path"));
                documents.add(document);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The RecyclerView is made in code and returned as the whole fragment view, with no layout
        // file.
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new MicroFAQAdapter(this, getContext(), documents, args.getString("private_key"),
                args.getString("public_key"), args.getString("api_username"), args.getString("api_password"), this));
        return recyclerView;
    }

    @Override
    public void onDownloadClick(String filename, String fileurl) {
        try {
            // Opens the link with whatever app handles ACTION_VIEW for it, usually a browser or
            // viewer.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fileurl)));
        } catch (ActivityNotFoundException e) {
            // With no app to handle the link, the user is shown the document name instead of the
            // app crashing.
            Toast.makeText(getContext(), "No app found to open " + filename, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void fragmentBecameVisible() {
        // the list is fixed by the master data; nothing to reload
    }
}
