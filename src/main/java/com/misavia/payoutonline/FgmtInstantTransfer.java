/*
 * Lets the user pick a saved beneficiary, review its bank details and request an instant payout of
 * an entered amount. Fragment arguments supply the endpoint, credentials, key pair and a
 * beneficiary JSON string. onActivityCreated turns that JSON into spinner entries, and each
 * selection copies one record into the form and into the id, city and country fields. The submit
 * button runs transferSubmit, which calls validate and only then builds the request map and starts
 * AsyncJWTApi with this fragment as callback. returnToActivity parses the reply and shows either a
 * success dialog or an error alert.
 */
package com.misavia.payoutonline;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.misavia.ezetap.AsyncJWTApi;
import com.misavia.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.RetailerInfo;

public class FgmtInstantTransfer extends Fragment implements AsyncJWTApi.CallBackData {
  /**
   * JSON text read twice: onActivityCreated maps its benfDetails array to the spinner, and
   * validate reads the modeLimit.INSTANT limits from it on every submit.
   */
  private String benefData;
  private Spinner added_benefeciary;
  /**
   * Set only by the spinner listener and never shown in an editable field, so they keep the last
   * selected record's values even if the user edits the visible fields.
   */
  private String benef_id, benifcity, benifcountry;
  private EditText etBeneficiaryName, etAccountNo, etBankName, etIfscCode,etState
          ,etStatus,etAccountType, etAmount;
  private TextView tvSubmit;
  /**
   * Copied from the fragment arguments and handed to AsyncJWTApi on submit; they stay null when
   * the fragment has no arguments.
   */
  private String transaction_url, api_username, api_password, private_key, public_key;
  /**
   * Passed with each request to AsyncJWTApi alongside this fragment as callback.
   */
  private static final String TRANSFERTAG = "TRANSFER_TAG";

  public FgmtInstantTransfer() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With no arguments bundle every string field stays null; the later parse of benefData then
    // throws and the catch in onActivityCreated shows the error toast.
    Bundle bundle = getArguments();
    if (bundle != null) {
      transaction_url = bundle.getString("transaction_url");
      api_username = bundle.getString("api_username");
      api_password = bundle.getString("api_password");
      private_key = bundle.getString("private_key");
      public_key = bundle.getString("public_key");
      benefData = bundle.getString("beneficiary_data");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.layout_fgmt_payout, container, false);

    added_benefeciary = view.findViewById(R.id.added_benefeciary);
    etBeneficiaryName = view.findViewById(R.id.etBeneficiary);
    etAccountNo = view.findViewById(R.id.etAccountNumber);
    etBankName = view.findViewById(R.id.etBankName);
    etState = view.findViewById(R.id.etState);
    etIfscCode = view.findViewById(R.id.etIfscCode);
    etStatus = view.findViewById(R.id.etStatus);
    etAccountType = view.findViewById(R.id.etAccountType);
    etAmount = view.findViewById(R.id.etAmount);
    tvSubmit = view.findViewById(R.id.tvSubmit);
    // Each click runs the whole validate-and-send path in transferSubmit.
    tvSubmit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        transferSubmit();
      }
    });
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    try {
      // Parsing into a JSONObject first makes a malformed or null string fail here, inside the
      // try; Gson then maps only the benfDetails list and ignores other keys such as modeLimit.
      JSONObject jsonObject = new JSONObject(benefData);
      final BenifDetails bankModel = new Gson().fromJson(String.valueOf(jsonObject), BenifDetails.class);
      ArrayList<String> benifdetail = new ArrayList<>();
      // Labels keep list order so a spinner position indexes the same record in bankModel; e.g.
      // bank name "ABC" with account "12345" gives "ABC [ 12345 ]". A missing benfDetails key
      // leaves the list null, so this loop throws into the catch.
      for (int i =0; i<bankModel.getbenfDetails().size();i++){
        benifdetail.add(bankModel.getbenfDetails().get(i).getBank_name()+" [ " +bankModel.getbenfDetails().get(i).getAccount_number()+" ]");
      }

      ArrayAdapter<String> support_arry = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, benifdetail);
      support_arry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      added_benefeciary.setAdapter(support_arry);
      added_benefeciary.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          // Position comes from the adapter built on the same list, so it is in range; the hidden
          // id, city and country are stored here for the request map.
          benef_id = bankModel.getbenfDetails().get(position).getId();
          benifcity = bankModel.getbenfDetails().get(position).getCity();
          benifcountry = bankModel.getbenfDetails().get(position).getCountry();
          etBeneficiaryName.setText(bankModel.getbenfDetails().get(position).getBeneficiary_name());
          etAccountNo.setText(bankModel.getbenfDetails().get(position).getAccount_number());
          etBankName.setText(bankModel.getbenfDetails().get(position).getBank_name());
          etState.setText(bankModel.getbenfDetails().get(position).getState());
          etIfscCode.setText(bankModel.getbenfDetails().get(position).getIfsc_code());
          etAccountType.setText(bankModel.getbenfDetails().get(position).getAccount_type());
          etStatus.setText(bankModel.getbenfDetails().get(position).getStatus());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
      });
      // Makes the first beneficiary the default; with an empty list the fields stay blank and
      // validate rejects the submit at the name field unless the user types the values.
      added_benefeciary.setSelection(0);
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(getActivity(), getResources().getString(R.string.ezetap_err_some_problem_occuder), Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void returnToActivity(String result, String tag) {
    try {
      String response = result;
      // The reply must hold a result object with Date, ReferenceNumber, TransactionNumber, Amount
      // and msg; if any is missing getString throws JSONException and the alert with suffix [001]
      // is shown instead of the dialog.
      JSONObject object = new JSONObject(response);
      JSONObject jsonObjectResult = object.getJSONObject("result");
      String valDate = "Date: " + jsonObjectResult.getString("Date");
      String valReferenceNumber = "";
      // An empty ReferenceNumber drops its line: Date d, TransactionNumber T1, Amount 500 and msg
      // m give "Date: d\nTransactionNumber: T1\nAmount: 500\nm".
      if (!jsonObjectResult.getString("ReferenceNumber").equalsIgnoreCase("")) {
        valReferenceNumber = "\nReferenceNumber: " + jsonObjectResult.getString("ReferenceNumber");
      }

      String valTransactionNumber = "\nTransactionNumber: " + jsonObjectResult.getString("TransactionNumber");
      String valAmount = "\nAmount: " + jsonObjectResult.getString("Amount");
      String valMsg = "\n" + jsonObjectResult.getString("msg");
      final String successmsg = valDate + valReferenceNumber + valTransactionNumber + valAmount + valMsg;
      final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
      alert.setTitle("Success");
      alert.setIcon(R.drawable.check_green);
      // Not cancelable, so the dialog closes only through OK, whose handler does nothing beyond
      // the default dismiss.
      alert.setCancelable(false);
      alert.setMessage(successmsg).setCancelable(false)
              .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
              });
      AlertDialog alertDialog = alert.create();
      alertDialog.show();

      // Only the amount is cleared; the selected beneficiary stays in the form for another
      // transfer.
      etAmount.setText("");

    } catch (JSONException e) {
      e.printStackTrace();
      String errMsg = getResources().getString(R.string.ezetap_err_something_went_wrong) + "[001]";
      CommonFunction.displayFinishAlert(getActivity(), errMsg, false);
    }
  }


  public void transferSubmit() {
    // Nothing is sent unless every check in validate passes; a failing check has already shown its
    // own message.
    if (validate()) {
      RetailerInfo retailerInfo = new RetailerInfo();
      String state = retailerInfo.getState(getActivity());
      // The counter code fills both countercode and agentcode and also seeds the AES key below.
      String countercode = retailerInfo.getMisavia_party_code(getActivity());
      String machineid = retailerInfo.getMachine_id(getActivity());

      HashMap<String, Object> normalMap = new HashMap<>();
      normalMap.put("state", state);
      normalMap.put("brand", "PW");
      normalMap.put("device", "MOBILE");
      normalMap.put("apptype", "MPOS");
      normalMap.put("machineid", machineid);
      normalMap.put("appver", "4.66.9");
      normalMap.put("countercode", countercode);
      normalMap.put("agentcode", countercode);

      // AES key: first 16 hex chars of the MD5 of the counter code
      String _256_bit_key = "";
      _256_bit_key = CommonFunction.newMd5(countercode).substring(0, 16);
      // The access token and the device token are both encrypted with the same derived key before
      // going into the map as accesstoken and dtk.
      String accesstoken = CommonFunction.AESEncrypt(_256_bit_key, CommonFunction.getAccessToken(getActivity()));
      normalMap.put("dtk", CommonFunction.AESEncrypt(_256_bit_key, CommonFunction.getXDeviceToken(getActivity())));
      normalMap.put("accesstoken", accesstoken);
      // Marks the request as an instant transfer; validate reads its limits under the same INSTANT
      // key.
      normalMap.put("type", "INSTANT");
      // Id, city and country come from the spinner selection, while the remaining fields are read
      // trimmed from the editable views as they stand now.
      normalMap.put("benif_id", benef_id);
      normalMap.put("benifcity", benifcity);
      normalMap.put("benifcountry", benifcountry);
      normalMap.put("benifname", etBeneficiaryName.getText().toString().trim());
      normalMap.put("accno", etAccountNo.getText().toString().trim());
      normalMap.put("bankname", etBankName.getText().toString().trim());
      normalMap.put("bankstate", etState.getText().toString().trim());
      normalMap.put("ifsc", etIfscCode.getText().toString().trim());
      normalMap.put("account_type", etAccountType.getText().toString().trim());
      normalMap.put("benif_status", etStatus.getText().toString().trim());
      normalMap.put("amount", etAmount.getText().toString().trim());
      // The String array is read as url, username and password in that order; this fragment is the
      // CallBackData receiver whose returnToActivity handles the reply.
      new AsyncJWTApi(normalMap, this, getActivity(), private_key, public_key, TRANSFERTAG).execute(new String[]{transaction_url, api_username, api_password});
    }
  }

  private boolean validate() {

    // Blank checks run in field order and stop at the first empty one, marking only that field;
    // the status field is not checked.
    if (etBeneficiaryName.getText().toString().trim().equals("")) {
      etBeneficiaryName.setError(getResources().getString(R.string.can_not_be_blank));
      return false;
    }
    if (etAccountNo.getText().toString().trim().equals("")) {
      etAccountNo.setError(getResources().getString(R.string.can_not_be_blank));
      return false;
    }
    if (etBankName.getText().toString().trim().equals("")) {
      etBankName.setError(getResources().getString(R.string.can_not_be_blank));
      return false;
    }
    if (etState.getText().toString().trim().equals("")) {
      etState.setError(getResources().getString(R.string.can_not_be_blank));
      return false;
    }
    if(etIfscCode.getText().toString().trim().equals("")){
      etIfscCode.setError(getResources().getString(R.string.can_not_be_blank));
      return false;
    }
    if(etAccountType.getText().toString().trim().equals("")){
      etAccountType.setError(getResources().getString(R.string.can_not_be_blank));
      return false;
    }
    // A blank amount also takes focus so the user can type it straight away.
    if(etAmount.getText().toString().trim().equals("")){
      etAmount.setError(getResources().getString(R.string.mobileno_amount_enter_amount));
      etAmount.requestFocus();
      return false;
    }
    // Any failure from here on, such as a missing modeLimit or INSTANT entry, a non-numeric limit
    // or balance, or an amount like "1,000", lands in the catch and blocks with a generic toast.
    try{
      String modeType = "INSTANT";
      JSONObject jsonObject = new JSONObject(benefData);
      JSONObject jsonObjectChild = jsonObject.getJSONObject("modeLimit");
      JSONObject jsonObjectChild1 = jsonObjectChild.getJSONObject(modeType);

      // A specialerror entry blocks the transfer whatever the amount and shows that entry's text.
      if (jsonObjectChild1.has("specialerror")) {
        Toast.makeText(getActivity(), jsonObjectChild1.getString("specialerror"), Toast.LENGTH_LONG).show();
        return false;
      }

      double minLimit = Double.parseDouble((jsonObjectChild1.getString("min_amount")));
      double maxLimit = Double.parseDouble(jsonObjectChild1.getString("max_amount"));
      double etAmt = Double.parseDouble(etAmount.getText().toString().trim());

      // Both limits are inclusive: with min_amount 100 and max_amount 25000, 99.5 and 25000.01 are
      // rejected while 100 and 25000 pass.
      if (etAmt < minLimit) {
        String msg = "Amount must be greater than Rs " + minLimit;
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        return false;
      } else if (etAmt > maxLimit) {
        String msg = "Amount must be less than Rs " + maxLimit;
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        return false;
      }

      // The balance comes from RetailerInfo as a string; an amount equal to it passes, e.g. 500
      // against 500, while 500.01 is rejected.
      double balance = Double.parseDouble(new RetailerInfo().getBalance(getActivity()));
      if(etAmt>balance){
        Toast.makeText(getActivity(), getResources().getString(R.string.amount_avail_check), Toast.LENGTH_LONG).show();
        return false;
      }
    }catch (Exception e){
      Toast.makeText(getActivity(), getResources().getString(R.string.ezetap_err_some_problem_occuder), Toast.LENGTH_SHORT).show();
      return false;
    }

    return true;
  }
}
