/*
 * Lists recharge plans from a JSON array string passed in the fragment arguments under "data".
 * onCreate reads the string, onCreateView inflates the layout and keeps the RecyclerView, and
 * onActivityCreated parses the array into ViewPlanModel objects and attaches a ViewPlanAdapter
 * with a LinearLayoutManager. The parse step relies on the two earlier callbacks having stored
 * dataArr and recyclerView.
 */
package com.misavia.flexi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misavia.mobileapp.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import utility.Log;
import utility.ViewPlanAdapter;
import utility.ViewPlanModel;

public class ViewPlanFgmt extends Fragment {
    /**
     * Raw plan array text from the arguments; it stays null when the fragment has no arguments.
     */
    private String dataArr;
    private RecyclerView recyclerView;
    private ViewPlanAdapter madapter;
    private ArrayList<ViewPlanModel> modelList;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
           dataArr = bundle.getString("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        View rootView = inflater.inflate(
                R.layout.fgmt_view_tabs_layout, container, false);
                recyclerView = (RecyclerView)(rootView.findViewById(R.id.recycler_view));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        modelList = new ArrayList<ViewPlanModel>();

       try {
           Log.d("DATA PLAN: ", dataArr);
           JSONArray jarray = new JSONArray(dataArr);
           // Each key is copied, trimmed, only when present; an absent key leaves the model's
           // field as ViewPlanModel sets it by default.
           for (int i=0;i<jarray.length();i++) { /** Loop the array */
               JSONObject object = jarray.getJSONObject(i);
               ViewPlanModel modelObj = new ViewPlanModel();

               if(object.has("planId")) {
                   modelObj.setPlanId(object.getString("planId").trim());
               }

               if(object.has("category")) {
                   modelObj.setCategory(object.getString("category").trim());
               }

               if(object.has("recordtype")) {
                   modelObj.setRecordtype(object.getString("recordtype").trim());
               }

               if(object.has("mrp")) {
                   modelObj.setMrp(object.getString("mrp").trim());
               }

               if(object.has("validity")) {
                   modelObj.setValidity(object.getString("validity").trim());
               }

               if(object.has("description")) {
                   modelObj.setDescription(object.getString("description").trim());
               }

               if(object.has("planName")) {
                   modelObj.setPlanName(object.getString("planName").trim());
               }
               modelList.add(modelObj);  /** add to list*/
           }
       }catch (Exception e){
           e.printStackTrace();
       }
        /** design start */
        recyclerView.setHasFixedSize(true);
        // The adapter is attached even when parsing failed, so the screen shows a shorter or empty
        // list instead of failing.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        madapter = new ViewPlanAdapter(getActivity(),modelList);
        recyclerView.setAdapter(madapter);
    }
}
