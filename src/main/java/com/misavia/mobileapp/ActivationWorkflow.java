/*
 * Shows a numbered list of setup steps, built from a string that comes from the launching intent
 * under "activation_workflow_data" or from saved state. onCreate resolves that string. If it is
 * null or empty, onCreate shows a toast and closes; otherwise it calls parseData. parseData hands
 * the string to ActivationWorkflowPrePurchase and inflates one row per returned group into
 * llContainer. Each group's extra strings form a panel that the title row expands and collapses,
 * and the back image finishes the activity.
 */
package com.misavia.mobileapp;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import utility.ActivationWorkflowPrePurchase;

public class ActivationWorkflow extends AppCompatActivity implements View.OnClickListener {

    /**
     * Carries the raw step data from onCreate into parseData and onSaveInstanceState; null when
     * the intent carried no extras.
     */
    private String data  = "";
    private LinearLayout llContainer;
    private ImageView img_Back;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_workflow);

        llContainer = findViewById(R.id.llContainer);

        img_Back=findViewById(R.id.img_Back);
        img_Back.setOnClickListener(this);

        title = findViewById(R.id.title);
        title.setText(R.string.steps_to_follow);

        // A fresh launch reads the intent, while a recreation reads the copy written by
        // onSaveInstanceState. That copy is stored with putString and read back through
        // getSerializable, which works because String is Serializable.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                data = null;
            } else {
                data = extras.getString("activation_workflow_data");
            }
        } else {
            data = (String) savedInstanceState.getSerializable("activation_workflow_data");
        }
        Log.d("PW", "ACTIVATION WORKFLOW DATA: "+data);

        // TextUtils.isEmpty covers both null and "", so a missing extra and an empty string both
        // end the screen before any parsing.
        if (TextUtils.isEmpty(data)) {
            Toast.makeText(ActivationWorkflow.this, getResources().getString(R.string.unable_to_load), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            parseData();
        }
    }

    private void parseData() {

        ActivationWorkflowPrePurchase obj = new ActivationWorkflowPrePurchase();
        ArrayList<ArrayList<String>> list = obj.getActivationWorkflowData(data);

        utility.Log.d("PW", "List Size: "+list.size());
        for (int i = 0; i < list.size(); i++) {

            View view = getLayoutInflater().inflate(R.layout.activation_workflow_row, null);
            LinearLayout llChild = view.findViewById(R.id.llChild);
            LinearLayout llHeaderContainer = view.findViewById(R.id.llHeaderContainer);
            LinearLayout container = view.findViewById(R.id.container);
            TextView tvSno = view.findViewById(R.id.tvSno);
            TextView tvHeader = view.findViewById(R.id.tvHeader);
            TextView tvPlus = view.findViewById(R.id.tvPlus);
            TextView tvChild = view.findViewById(R.id.tvChild);

            // Pads one-digit positions to two digits: i = 0 gives "01", i = 8 gives "09", i = 9
            // gives "10".
            if (i < 9) {
                tvSno.setText("0" + (i + 1));
            } else {
                tvSno.setText(String.valueOf(i + 1));
            }

            // first entry is the step header, the rest are its collapsible sub-steps
            ArrayList<String> series = list.get(i);
            // A group with one string gets a title and no toggle; an empty group leaves the row's
            // texts as inflated, yet the row is still added.
            if (series.size() == 1) {
                utility.Log.d("PW", (i + 1) + ". " + series.get(0));
                tvHeader.setText(series.get(0));
            } else if (series.size() > 1) {
                String td = "";
                for (int j = 0; j < series.size(); j++) {
                    if (j == 0) {
                        utility.Log.d("PW", (i + 1) + ". " + series.get(j));
                        tvHeader.setText(series.get(j));
                        tvPlus.setVisibility(View.VISIBLE);

                        // Switches only between VISIBLE and GONE, setting the sign to "-" when
                        // opened and "+" when closed; any other visibility is left unchanged.
                        llHeaderContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (llChild.getVisibility() == View.VISIBLE) {
                                    llChild.setVisibility(View.GONE);
                                    tvPlus.setText("+");
                                } else if (llChild.getVisibility() == View.GONE) {
                                    llChild.setVisibility(View.VISIBLE);
                                    tvPlus.setText("-");
                                }
                            }
                        });
                    } else {
                        utility.Log.d("PW", "    " + (i + 1) + "." + j + " " + series.get(j));
                        // Joins sub-steps with newlines: ["Install", "Open app", "Sign in"] gives
                        // the title "Install" and the child text "Open app\nSign in".
                        if (j == 1) {
                            td = series.get(j);
                        } else {
                            td = td + "\n" + series.get(j);
                        }
                    }
                }
                tvChild.setText(td);
            }
            // Rows are appended in list order, so the numbering follows the parsed order.
            llContainer.addView(container);
        }
    }

    public void onClickClose(View view) {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the data under the same key onCreate reads, so a recreated activity rebuilds the
        // same rows without the intent.
        outState.putString("activation_workflow_data", data);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
