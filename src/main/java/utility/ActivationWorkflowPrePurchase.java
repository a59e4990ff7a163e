/*
 * Turns a JSON array of workflow steps into a list of string lists, one for each step that has
 * both "step_key" and "step_label". Each list holds the label first, then item names pulled from
 * nested arrays whose location depends on the step key; steps with other keys contribute only
 * their label. Parsing errors are swallowed, so the caller always gets a list, possibly partial or
 * empty.
 */
package utility;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivationWorkflowPrePurchase {

    /**
     * Example:
     * [{"step_key":"FORM_UPLOAD_REQUIRED","step_label":"Forms","data":{"unsigned_form_url":[{"title":"A"},{"title":""}]}}]
     * yields [["Forms","A"]], because empty titles are skipped. Invalid JSON yields an empty outer
     * list.
     */
    public ArrayList<ArrayList<String>> getActivationWorkflowData(String rawData) {
        ArrayList<ArrayList<String>> activationWorkflowArrayList = new ArrayList<>();
        try {
            JSONArray jsonReceivedArrays = new JSONArray(rawData);
            for (int i = 0; i < jsonReceivedArrays.length(); i++) {
                ArrayList<String> stringArrayList = new ArrayList<>();
                // optJSONObject returns null for an element that is not an object; the has call
                // below then throws, and the outer catch returns only the steps gathered before
                // it.
                JSONObject jsonElements = jsonReceivedArrays.optJSONObject(i);
                // Steps missing either key are dropped entirely rather than added as empty lists.
                if (jsonElements.has("step_key") && jsonElements.has("step_label")) {
                    String stepKey = jsonElements.getString("step_key");
                    String stepLabel = jsonElements.getString("step_label");
                    // The key comparison ignores case, so "verify_documents_availability" also
                    // takes this branch.
                    if (!TextUtils.isEmpty(stepKey) && stepKey.equalsIgnoreCase("VERIFY_DOCUMENTS_AVAILABILITY")) {
                        if (!TextUtils.isEmpty(stepLabel)) {
                            stringArrayList.add(stepLabel);
                        }
                        if (jsonElements.has("data")) {
                            // getJSONObject throws if "data" is not an object, which ends the
                            // whole parse; the current step's list is lost because it is added
                            // only at the end.
                            JSONObject jsonChildData = jsonElements.getJSONObject("data");
                            if (jsonChildData.has("document_list")) {
                                // Each entry must be an object; names are read from "name", and
                                // empty ones are skipped.
                                JSONArray jsonArrayfromParentArray = jsonChildData.getJSONArray("document_list");
                                for (int j = 0; j < jsonArrayfromParentArray.length(); j++) {
                                    JSONObject jsonGrandParentObj = jsonArrayfromParentArray.getJSONObject(j);
                                    if (jsonGrandParentObj.has("name")) {
                                        String documentName = jsonGrandParentObj.getString("name");
                                        if (!TextUtils.isEmpty(documentName)) {
                                            stringArrayList.add(documentName);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if(!TextUtils.isEmpty(stepKey) && stepKey.equalsIgnoreCase("UNIQUENESS_VERIFICATION")){
                        if (!TextUtils.isEmpty(stepLabel)) {
                            stringArrayList.add(stepLabel);
                        }
                        if (jsonElements.has("data")) {
                            JSONObject jsonChildData = jsonElements.getJSONObject("data");
                            // Names from "retailer_docs" are appended before those from
                            // "retailer_details", so each list keeps that order after the label.
                            if (jsonChildData.has("retailer_docs")) {
                                JSONArray jsonArrayfromParentArray = jsonChildData.getJSONArray("retailer_docs");
                                for (int j = 0; j < jsonArrayfromParentArray.length(); j++) {
                                    JSONObject jsonGrandParentObj = jsonArrayfromParentArray.getJSONObject(j);
                                    if (jsonGrandParentObj.has("name")) {
                                        String documentName = jsonGrandParentObj.getString("name");
                                        if (!TextUtils.isEmpty(documentName)) {
                                            stringArrayList.add(documentName);
                                        }
                                    }
                                }
                            }
                            if (jsonChildData.has("retailer_details")) {
                                JSONArray jsonArrayfromParentArray = jsonChildData.getJSONArray("retailer_details");
                                for (int j = 0; j < jsonArrayfromParentArray.length(); j++) {
                                    JSONObject jsonGrandParentObj = jsonArrayfromParentArray.getJSONObject(j);
                                    if (jsonGrandParentObj.has("name")) {
                                        String documentName = jsonGrandParentObj.getString("name");
                                        if (!TextUtils.isEmpty(documentName)) {
                                            stringArrayList.add(documentName);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if(!TextUtils.isEmpty(stepKey) && stepKey.equalsIgnoreCase("FORM_UPLOAD_REQUIRED")){
                        if (!TextUtils.isEmpty(stepLabel)) {
                            stringArrayList.add(stepLabel);
                        }
                        if (jsonElements.has("data")) {
                            JSONObject jsonChildData = jsonElements.getJSONObject("data");
                            // Entries here supply "title" instead of "name".
                            if (jsonChildData.has("unsigned_form_url")) {
                                JSONArray jsonArrayfromParentArray = jsonChildData.getJSONArray("unsigned_form_url");
                                for (int j = 0; j < jsonArrayfromParentArray.length(); j++) {
                                    JSONObject jsonGrandParentObj = jsonArrayfromParentArray.getJSONObject(j);
                                    if (jsonGrandParentObj.has("title")) {
                                        String documentName = jsonGrandParentObj.getString("title");
                                        if (!TextUtils.isEmpty(documentName)) {
                                            stringArrayList.add(documentName);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // Unknown step keys keep just the label; an empty label leaves the list
                        // empty.
                        if(!TextUtils.isEmpty(stepLabel))
                            stringArrayList.add(stepLabel);
                    }
                    // Added even when empty, so every step with both keys keeps one slot in the
                    // result, in input order.
                    activationWorkflowArrayList.add(stringArrayList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activationWorkflowArrayList;
    }
}
