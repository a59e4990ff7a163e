/*
 * Collects an amount, a ten-digit mobile number and an optional name for a cash payment, checks
 * them, and opens EzeTapConfirmationScreen with Category set to CASH and an empty Email. onCreate
 * copies the title and six connection strings from the launching intent into fields.
 * onClickXmlProceed passes those strings on unchanged once validate succeeds. validate stops at
 * the first field that fails, marking and focusing only that field.
 */
package com.misavia.ezetap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavia.mobileapp.R;

import utility.CommonFunction;
import utility.Log;

/**
 * This class describes the user interface for cash payments.
 */
public class EzeTapCash extends Activity {

	private EditText etAmount, etMobile, etName ;
	private TextView mTvActivityTitle;
	private ImageView imgViewBack;
	/**
	 * Filled only from the launching intent's extras in onCreate; they stay null when the intent
	 * has no extras and are forwarded as null.
	 */
	private String transNoUrl,transactionUrl,apiUserName,apiPassword,privateKey,publicKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ezetap_cash);
		initializeWidgets();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String title = extras.getString("title");
			mTvActivityTitle.setText(title);
			transNoUrl  = extras.getString("transNoUrl");
			transactionUrl  = extras.getString("transactionUrl");
			apiUserName  = extras.getString("apiUserName");
			apiPassword  = extras.getString("apiPassword");
			privateKey  = extras.getString("privateKey");
			publicKey  = extras.getString("publicKey");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	/**
	 * Depends on setContentView having run first, since every findViewById searches that layout;
	 * the back image closes this screen.
	 */
	private void initializeWidgets() {
		etAmount 	= (EditText) findViewById(R.id.editTextAmount);
		etMobile	= (EditText) findViewById(R.id.editTextMobileNo);
		etName		= (EditText) findViewById(R.id.editTextName);
		mTvActivityTitle = (TextView) findViewById(a1pay.pgsdk.R.id.title);
		imgViewBack = (ImageView) findViewById(R.id.img_Back);
		imgViewBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Sends nothing when validation fails; the Email extra is always an empty string, so this
	 * screen sends the same keys as the card screen.
	 */
	public  void onClickXmlProceed(View v){
		if (validate()) {
			Log.d("EzeTapCash", "Success");
			Intent intent = new Intent(EzeTapCash.this,EzeTapConfirmationScreen.class);
			intent.putExtra("title", mTvActivityTitle.getText().toString().trim());
			intent.putExtra("Amount", getEditTextValue(etAmount));
			intent.putExtra("Mobile", ((getEditTextValue(etMobile).equals("") ? "" : getEditTextValue(etMobile))));
			intent.putExtra("Name", (getEditTextValue(etName).equals("") ? "" : getEditTextValue(etName)));
			intent.putExtra("Email", "");
			intent.putExtra("Category","CASH");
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
	 * This screen has no email field, so the order is: amount present and not ending in its dot,
	 * then mobile present, ten characters long and not rejected by
	 * CommonFunction.ValidateMobileNo, then the numeric amount.
	 */
	private boolean validate() {
		if (getEditTextValue(etAmount).equals("")) {
			etAmount.setError(getString(R.string.ezetap_error_enter_amount));
			etAmount.requestFocus();
			return false;
		}else if (getEditTextValue(etAmount).indexOf(".") == getEditTextValue(etAmount).length()-1) {
			etAmount.setError(getString(R.string.ezetap_error_invalid_amount));
			etAmount.requestFocus();
			return false;
		}else if (getEditTextValue(etMobile).equals("")) {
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
		} else{
			// Reached only after the text checks pass; a value below 1 such as "0.99", or text
			// that fails to parse such as "1.2.3", both set the invalid-amount error.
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
	 * Trims before returning, so input of only spaces is treated as empty.
	 */
	private String getEditTextValue(EditText edt) {
		return edt.getText().toString().trim();
	}

}
