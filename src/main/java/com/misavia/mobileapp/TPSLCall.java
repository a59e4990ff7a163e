/*
 * Builds a Paynimo netbanking checkout for a given amount, launches the SDK's PaymentModesActivity
 * through the PayUHomeNew instance, and later turns the returned Intent into toasts and log lines.
 * The checkout carries the retailer's email and phone, read from RetailerInfo at call time.
 * callTPSLNetBanking and handleResult share only the two references held here, so whatever code
 * receives the activity result must pass it back to handleResult.
 */
package com.misavia.mobileapp;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.paynimo.android.payment.PaymentModesActivity;
import com.paynimo.android.payment.model.Checkout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import utility.RetailerInfo;

public class TPSLCall {

	/**
	 * Used as the Context for RetailerInfo lookups, the launch Intent and every toast.
	 */
	private FragmentActivity payuHomeActivity;
	String TAG = TPSLCall.class.getName();
	/**
	 * Its startActivityForResult launches the payment screen, so the result is delivered to it,
	 * not to this object.
	 */
	private PayUHomeNew payUHomeNew;

	TPSLCall(FragmentActivity payuHomeActivity,PayUHomeNew payUHomeNew){
		this.payuHomeActivity=payuHomeActivity;
		this.payUHomeNew=payUHomeNew;
	}

	public void callTPSLNetBanking(String bankCode,String amount){
		Checkout checkout = new Checkout();
		checkout.setMerchantIdentifier("YOUR_MERCHANT_ID");
		// The bankCode argument is sent as the transaction identifier, while the reference stays
		// fixed at ORD0001 for every call.
		checkout.setTransactionIdentifier(bankCode);
		checkout.setTransactionReference("ORD0001");
		checkout.setTransactionType("SALE");
		checkout.setTransactionSubType("DEBIT");
		checkout.setTransactionCurrency("INR");
		Date today = Calendar.getInstance().getTime();
		// Only the date is sent, as day-month-year with dashes, formatted in the device's default
		// time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
		String strdate = simpleDateFormat.format(today);
		checkout.setTransactionDateTime(strdate);
		checkout.setConsumerIdentifier("");
		RetailerInfo retailerInfo=new RetailerInfo();
		checkout.setConsumerEmailID(retailerInfo.getEmail(payuHomeActivity));
		checkout.setConsumerMobileNumber(retailerInfo.getContact_no(payuHomeActivity));
		checkout.setConsumerAccountNo("");
		// The whole amount goes on a single cart item and is repeated as the transaction amount
		// below; both take the caller's string unchanged.
		checkout.addCartItem("FIRST", amount, "0.0", "0.0", "TPSL", "Mobile", "OLP", "acmetech");

		checkout.setTransactionAmount(amount);

		checkout.setTransactionMerchantInitiated("Y");
		checkout.setPaymentMethodToken("470");


		Intent intent = new Intent(payuHomeActivity, PaymentModesActivity.class);

		Log.d(" Request Object", checkout.getMerchantRequestPayload().toString());
		// The Checkout travels as a Serializable extra and comes back under the same key, which
		// handleResult reads.
		intent.putExtra("checkoutData", checkout);
		intent.putExtra("paynimo.payment.publicKey", "YOUR_PUBLIC_KEY");
		intent.putExtra("paynimo.payment.requestedPaymentMode", "Netbanking");

		// Request code 7281 lets the receiver of the result tell this payment apart from other
		// activity results.
		payUHomeNew.startActivityForResult(intent, 7281);

	}

	/**
	 * Non-null data is read as a checkout result unless resultCode is -2, so the error branch can
	 * read error details and the cancel branch runs only when data is null.
	 */
	public void handleResult(Intent data,int resultCode) {

		if (data != null && resultCode != -2) {
			try {
				// If the extra is missing or is not a Checkout, the exception is caught by the
				// outer catch and only printed, so the user sees no toast.
				Checkout resultCheckoutObject = (Checkout) data.getSerializableExtra("checkoutData");
				Log.d("Checkout Response Obj", resultCheckoutObject.getMerchantResponsePayload().toString());



				// Type and subtype are read back from the request payload inside the returned
				// object, not from the response.
				String txnType = resultCheckoutObject.getMerchantRequestPayload().getTransaction().getType();
				String txnSubType = resultCheckoutObject.getMerchantRequestPayload().getTransaction().getSubType();
				try {
					// A PREAUTH/RESERVE pair is judged only on status code 0200. Every other
					// request type is matched against 0300, then 0398, and anything else is
					// reported as failure.
					if (txnType != null && txnType.equalsIgnoreCase("PREAUTH")
							&& txnSubType != null && txnSubType.equalsIgnoreCase("RESERVE")) {
						if (resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusCode().equalsIgnoreCase("0200")) {
							Toast.makeText(payuHomeActivity, "Transaction Status - Success0200", Toast.LENGTH_SHORT).show();
							Log.v("TRANSACTION STATUS=>", "SUCCESS");
							// In this branch an empty instruction status code is logged as the SI
							// step not initiated.
							if (resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getStatusCode().equalsIgnoreCase("")) {
								Log.v("TRANSACTION SI STATUS=>", "SI Transaction Not Initiated");
							}
						} else {
							Log.v("TRANSACTION STATUS=>", "FAILURE");
							Toast.makeText(payuHomeActivity, "Transaction Status - Failure", Toast.LENGTH_SHORT).show();
						}
					} else if (resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusCode().equalsIgnoreCase("0300")) {
						Toast.makeText(payuHomeActivity, "Transaction Status - Success JNA 0300", Toast.LENGTH_SHORT).show();
						Log.v("TRANSACTION STATUS=>", "SUCCESS");
						// Both SI checks require a non-null instruction id, so a null id logs
						// nothing here, while an empty one logs not initiated.
						if (resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getId() != null && resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getId().isEmpty())
						{
							Log.v("TRANSACTION SI STATUS=>", "SI Transaction Not Initiated");
						} else if (resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getId() != null && !resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getId().isEmpty()) {
							Log.v("TRANSACTION SI STATUS=>", "SUCCESS");
						}
					} else if (resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusCode().equalsIgnoreCase("0398")) {
						Toast.makeText(payuHomeActivity, "Transaction Status - Success", Toast.LENGTH_SHORT).show();
						Log.v("TRANSACTION STATUS=>", "SUCCESS");
						// Unlike the 0300 branch, a null id and an empty id both fall to the
						// failure log.
						if (resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getId() != null && !resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getId().isEmpty()) {
							Log.v("TRANSACTION SI STATUS=>", "INITIATED");
						} else {
							Log.v("TRANSACTION SI STATUS=>", "FAILURE");
						}
					} else {
						Log.v("TRANSACTION STATUS=>", "FAILURE");
						Toast.makeText(payuHomeActivity, "Transaction Status - Failure", Toast.LENGTH_SHORT).show();
					}

					// A missing nested field anywhere in this chain throws into the inner catch
					// after the status toast has already been shown.
					String result = "StatusCode : " + resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusCode() + "\nStatusMessage : " + resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getStatusMessage() + "\nErrorMessage : " + resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getErrorMessage() + "\nAmount : " + resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getAmount() + "\nDateTime : " + resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getDateTime() + "\nMerchantTransactionIdentifier : " + resultCheckoutObject.getMerchantResponsePayload().getMerchantTransactionIdentifier() + "\nIdentifier : " + resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getIdentifier() + "\nBankSelectionCode : " + resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getBankSelectionCode() + "\nBankReferenceIdentifier : " + resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getBankReferenceIdentifier() + "\nRefundIdentifier : " + resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getRefundIdentifier() + "\nBalanceAmount : " + resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getBalanceAmount() + "\nInstrumentAliasName : " + resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getInstrumentAliasName() + "\nSI Mandate Id : " + resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getId() + "\nSI Mandate Status : " + resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getStatusCode() + "\nSI Mandate Error Code : " + resultCheckoutObject.getMerchantResponsePayload().getPaymentMethod().getPaymentTransaction().getInstruction().getErrorcode();

				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception je) {
				je.printStackTrace();
			}
		} else if (resultCode == -2) {
			// Error details are shown only when both extras are present; otherwise the error is
			// only logged.
			Log.d(TAG, "got an error");
			// if user got some error !!
			if (data != null && data.hasExtra("error_code") && data.hasExtra("error_description")) {
				// extract error code and error message
				String errorCode = data.getStringExtra("error_code");
				String errorDesc = data.getStringExtra("error_description");
				Toast.makeText(payuHomeActivity, " Got error :"+errorCode+"--- "+errorDesc,Toast.LENGTH_SHORT).show();
				Log.d(TAG+" Code=>", errorCode);
				Log.d(TAG+" Desc=>", errorDesc);
			}
		} else if (resultCode == 0) {
			Toast.makeText(payuHomeActivity, "Transaction Aborted by User",Toast.LENGTH_SHORT).show();
			Log.d(TAG, "User pressed back button");
		}
	}
}
