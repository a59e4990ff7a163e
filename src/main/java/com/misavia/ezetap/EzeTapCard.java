/*
 * Collects an amount, a ten-digit mobile number, an optional name and an optional email for a card
 * payment, checks them, and opens EzeTapConfirmationScreen with Category set to CARD. onCreate
 * copies the title and six connection strings (two URLs, an API user name and password, a private
 * key and a public key) from the launching intent into fields. onClickXmlProceed then passes those
 * strings on unchanged, together with the typed values. validate stops at the first field that
 * fails, sets an error on it and focuses it, so only one error shows at a time.
 */
package com.misavia.ezetap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavia.mobileapp.R;

import utility.CommonFunction;
import utility.Log;

public class EzeTapCard extends Activity {

	private static final String TAG = "EzeTapCard";
	private EditText etAmount, etMobile, etName, etEmail ;
	private TextView mTvActivityTitle;
	private ImageView imgViewBack;
	/**
	 * Set only in onCreate from the launching intent's extras; when the intent carries no extras
	 * they stay null and are passed on as null.
	 */
	private String transNoUrl,transactionUrl,apiUserName,apiPassword,privateKey,publicKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ezetap_card);

		initializeWidgets();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String title = extras.getString("title");
			transNoUrl  = extras.getString("transNoUrl");
			transactionUrl  = extras.getString("transactionUrl");
			apiUserName  = extras.getString("apiUserName");
			apiPassword  = extras.getString("apiPassword");
			privateKey  = extras.getString("privateKey");
			publicKey  = extras.getString("publicKey");
			mTvActivityTitle.setText(title);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	/**
	 * Must run after setContentView, because each findViewById looks up views in the layout set
	 * there; tapping the back image just closes this screen.
	 */
	private void initializeWidgets() {
		etAmount 	= (EditText) findViewById(R.id.editTextAmount);
		etMobile	= (EditText) findViewById(R.id.editTextMobileNo);
		etName		= (EditText) findViewById(R.id.editTextName);
		etEmail		= (EditText) findViewById(R.id.editTextEmail);
		mTvActivityTitle = (TextView)findViewById(a1pay.pgsdk.R.id.title);
		imgViewBack = (ImageView) findViewById(R.id.img_Back);
		imgViewBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	/**
	 * Starts the confirmation screen only when validate passes; when it fails, the field that
	 * failed already shows its error and nothing is sent.
	 */
	public  void onClickXmlProceed(View v){
		if (validate()) {
			Log.d(TAG, "Success");
			Intent intent = new Intent(EzeTapCard.this,EzeTapConfirmationScreen.class);
			intent.putExtra("title", mTvActivityTitle.getText().toString().trim());
			intent.putExtra("Amount", getEditTextValue(etAmount));
			intent.putExtra("Mobile", ((getEditTextValue(etMobile).equals("") ? "" : getEditTextValue(etMobile))));
			intent.putExtra("Name", (getEditTextValue(etName).equals("") ? "" : getEditTextValue(etName)));
			intent.putExtra("Email", (getEditTextValue(etEmail).equals("") ? "" :getEditTextValue(etEmail) ));
			intent.putExtra("Category","CARD");
			intent.putExtra("transNoUrl",transNoUrl);
			intent.putExtra("transactionUrl",transactionUrl);
			intent.putExtra("apiUserName",apiUserName);
			intent.putExtra("apiPassword",apiPassword);
			intent.putExtra("privateKey",privateKey);
			intent.putExtra("publicKey",publicKey);
			startActivity(intent);
		}
	}
	/**
	 * Checks run in a fixed order: amount present and not ending in its dot, mobile present,
	 * exactly ten characters and not rejected by CommonFunction.ValidateMobileNo (a true result
	 * rejects it), email empty or accepted by checkEmailId, and only then the numeric amount.
	 */
	private boolean validate() {

		//Amount
		if (getEditTextValue(etAmount).equals("")) {
			etAmount.setError(getString(R.string.ezetap_error_enter_amount));
			etAmount.requestFocus();
			return false;
		}else if (getEditTextValue(etAmount).indexOf(".") == getEditTextValue(etAmount).length()-1) {
			etAmount.setError(getString(R.string.ezetap_error_invalid_amount));
			etAmount.requestFocus();
			return false;
		}
		//Mobile no.
		else if (TextUtils.isEmpty(getEditTextValue(etMobile))) {
			etMobile.setError(getString(R.string.ezetap_error_enter_mobile));
			etMobile.requestFocus();
			return false;
		} else if (getEditTextValue(etMobile).length() != 10) {
			etMobile.setError(getString(R.string.ezetap_error_invalid_mobile));
			etMobile.requestFocus();
			return false;
		} else if(CommonFunction.ValidateMobileNo( getEditTextValue(etMobile)) ){
			etMobile.setError(getString(R.string.incorrect_mobile_no));
			etMobile.requestFocus();
			return false;
		} 
		//EMail
		else if(!getEditTextValue(etEmail).equals("") && !CommonFunction.checkEmailId(getEditTextValue(etEmail))){
			etEmail.setError(getString(R.string.ezetap_error_invalid_email));
			etEmail.requestFocus();
			return false;
		}else{
			// Parsing comes last so the checks above report first; "0.5" parses but is below 1,
			// and "5.5." passes the dot test but throws here, so both set the invalid-amount
			// error.
			try {
				if(Double.parseDouble(getEditTextValue(etAmount))<1){
					etAmount.setError(getString(R.string.ezetap_error_invalid_amount));
					etAmount.requestFocus();
					return false;
				}
			} catch (Exception e) {
				etAmount.setError(getString(R.string.ezetap_error_invalid_amount));
				etAmount.requestFocus();
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns trimmed text, so input made only of spaces counts as empty in every check.
	 */
	private String getEditTextValue(EditText edt) {
		return edt.getText().toString().trim();
	}
}
