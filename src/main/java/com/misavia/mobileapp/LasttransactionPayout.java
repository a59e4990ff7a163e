/*
 * Shows the previous payout requests passed in the lasttransaction extra, one text row each, in a
 * plain list. The back arrow closes the screen.
 */
package com.misavia.mobileapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.data.model.PreviosRequest;

import java.util.ArrayList;

/**
 * Lists the retailer's previous cash payout requests handed over in the "lasttransaction" extra.
 */
public class LasttransactionPayout extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lasttransaction_payout);
        ((TextView) findViewById(R.id.title)).setText(R.string.last_requests);
        findViewById(R.id.img_Back).setOnClickListener(v -> finish());

        ArrayList<String> rows = new ArrayList<>();
        // A missing extra leaves rows empty, so the list shows its empty view (norecordmsg)
        // instead of failing.
        ArrayList<PreviosRequest> requests = getIntent().getParcelableArrayListExtra("lasttransaction");
        if (requests != null) {
            for (PreviosRequest r : requests) {
                // Each row is the payout_request_row string filled with ten request fields. A null
                // revoked remark is replaced by "" so the row does not show the word null.
                rows.add(getString(R.string.payout_request_row, r.getRequest_Date(), r.getAmount(), r.getStatus(),
                        r.getBenificiary_Name(), r.getBankname(), r.getAccount_Number(), r.getIFSC(), r.getAccount_Type(),
                        r.getBenificiary_State(), r.getRevoked_Remark() == null ? "" : r.getRevoked_Remark()));
            }
        }
        ListView list = findViewById(R.id.list_last_requests);
        list.setEmptyView(findViewById(R.id.norecordmsg));
        list.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, rows));
    }
}
