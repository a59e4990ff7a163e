/*
 * Shows a searchable list of banks read from the "complaint_data" JSON argument and opens the
 * chosen bank's complaint URL with an ACTION_VIEW intent. onCreate reads the argument,
 * onCreateView attaches an empty adapter and calls setData to fill it, and setData also fills
 * hashBankUrl so onClick can map the selected bank name back to its URL.
 */
package com.misavia.aeps;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.misavia.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import utility.SearchableSpinner;

public class ComplaintBankFragment extends Fragment implements AepsActivityNew.FragmentInterface, View.OnClickListener {

    private ArrayAdapter<String> bankAdapter;
    private Button btnSubmit;
    private SearchableSpinner spinnerBank;
    private String strComplaintJson = "";
    /**
     * Bank name to URL; if two URLs share a bank name, the later one overwrites the earlier, so
     * both list entries open the same URL.
     */
    private HashMap<String, String> hashBankUrl = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mArgs = getArguments();
        if (mArgs != null) {
            strComplaintJson = mArgs.getString("complaint_data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_complaint_bank, container, false);

        spinnerBank = mView.findViewById(R.id.spinnerBank);
        btnSubmit = mView.findViewById(R.id.btnSubmit);

        bankAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, new ArrayList<String>());
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBank.setAdapter(bankAdapter);

        setData();

        btnSubmit.setOnClickListener(this);

        return mView;
    }

    @Override
    public void onClick(View v) {

        // Does nothing when the list is empty and nothing is selected.
        if (v == btnSubmit && spinnerBank.getSelectedItem() != null) {
            String strUrl = hashBankUrl.get(spinnerBank.getSelectedItem().toString());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(strUrl));
            startActivity(intent);
        }
    }

    private void setData() {
        try {
            // A missing or empty argument leaves the list empty, so the submit button has no
            // effect.
            if (strComplaintJson != null && strComplaintJson.length() > 0) {

                JSONObject jObj = new JSONObject(strComplaintJson);

                // Clearing first keeps the adapter from showing duplicate names if setData runs
                // again.
                bankAdapter.clear();
                bankAdapter.notifyDataSetChanged();
                spinnerBank.setTitle(getResources().getString(R.string.payment_sdus_bank));

                // Keys are complaint URLs, values are bank names
                Iterator<String> iter = jObj.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String bankName = jObj.getString(key);
                    bankAdapter.add(bankName);
                    hashBankUrl.put(bankName, key);
                }
                bankAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fragmentBecameVisible() {

    }
}
