/*
 * Shows a transaction receipt from a JSON extra, lets the user save it as a PDF, view it, and send
 * it to a customer's mobile number through a signed server call. onCreate turns the "pdf_generate"
 * extra into a title/value table and, when present, a mini-statement grid, and copies every shown
 * pair into printJsonObj. The first download tap snapshots pdf_view into a one-page PDF; createPdf
 * then records timeStamp and boolean_save, so a later tap opens that same file instead of writing
 * a new one. The share dialog posts through AsyncJWTApi, whose reply comes back in
 * returnToActivity under the "WhatsApp_Receipt" tag.
 */
package com.misavia.aeps;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.misavia.ezetap.AsyncJWTApi;
import com.misavia.mobileapp.R;
import com.tooltip.Tooltip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.Utility;

public class AEPSReportOld extends Activity implements View.OnClickListener, AsyncJWTApi.CallBackData {
	private Button btn_download;
	private LinearLayout pdf_view;
	/**
	 * Parsed "pdf_generate" extra; stays null if that extra is missing or is not a JSON object.
	 */
	private JSONObject reportData;
	private ProgressDialog progressDialog;
	/**
	 * Title-to-value copy of each row shown in the main table, keyed by the display title rather
	 * than the raw key.
	 */
	private JSONObject printJsonObj = new JSONObject();
	/**
	 * Set by createPdf and read by callDownload to rebuild the same file name, so it must be
	 * assigned before any view attempt.
	 */
	private String timeStamp;
	/**
	 * Becomes true only after a PDF is written without an IOException; switches the download
	 * button from creating to opening the file.
	 */
	private boolean boolean_save;
	private String customerMobileNo, whatsAppCallBackUrl;
	/**
	 * Optional extras used only for the share request; each stays null when its key is absent.
	 */
	private String api_username, api_password, public_key, private_key, transactionId;
	/**
	 * Kept as a field so returnToActivity can close the share dialog when the server replies.
	 */
	private Dialog dialog;



	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aeps_report_pdf);
		ImageView img_provider = findViewById(R.id.img_provider);
		btn_download = findViewById(R.id.btn_download);
		Button btn_cancel = findViewById(R.id.btn_cancel);
		btn_download.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		findViewById(R.id.printPage).setOnClickListener(this);
		TextView service_heading = findViewById(R.id.service_heading);
		TableLayout main_view = findViewById(R.id.main_view);
		pdf_view = findViewById(R.id.pdf_view);
		Button shareOnWhatsapp = findViewById(R.id.shareOnWhatsapp);

		String pdf_data, trans_mode, provider_id;
		boolean showWhatsAppButton = false;

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			pdf_data = bundle.getString("pdf_generate", "");
			trans_mode = bundle.getString("trans_mode", "");
			provider_id = bundle.getString("provider_id", "");
			// The share button is shown only when a callback URL was passed and
			// "showWhatsAppButton" is true; getBoolean gives false when that flag is absent.
			showWhatsAppButton = bundle.containsKey("whatsAppCallBackUrl") ? bundle.getBoolean("showWhatsAppButton") : false;


			if (bundle.containsKey("whatsAppCallBackUrl")) {
				whatsAppCallBackUrl = bundle.getString("whatsAppCallBackUrl");
			}
			if (bundle.containsKey("customerMobileNo")) {
				customerMobileNo = bundle.getString("customerMobileNo");
			}
			if (bundle.containsKey("api_username")) {
				api_username = bundle.getString("api_username");
			}
			if (bundle.containsKey("api_password")) {
				api_password = bundle.getString("api_password");
			}
			if (bundle.containsKey("public_key")) {
				public_key = bundle.getString("public_key");
			}
			if (bundle.containsKey("private_key")) {
				private_key = bundle.getString("private_key");
			}
			if (bundle.containsKey("transactionId")) {
				transactionId = bundle.getString("transactionId");
			}
		} else {
			pdf_data = "";
			trans_mode = "";
			provider_id = "";
		}

		if (showWhatsAppButton) {
			shareOnWhatsapp.setVisibility(View.VISIBLE);
		} else {
			shareOnWhatsapp.setVisibility(View.GONE);
		}
		shareOnWhatsapp.setOnClickListener(this);

		// Provider ids "1", "7" and "3" pick a logo; any other id leaves the layout's default
		// image.
		if (provider_id.equals("1")) {
			img_provider.setImageResource(R.drawable.bank_logo);
		} else if (provider_id.equalsIgnoreCase("7")) {
			img_provider.setImageResource(R.drawable.fing_pay_logo);
		}else if (provider_id.equalsIgnoreCase("3")) {
			img_provider.setImageResource(R.drawable.ybllogo);
		}

		service_heading.setText("Customer Copy - ".concat(trans_mode));

		try {
			reportData = new JSONObject(pdf_data);
			// find the longest key and measure its rendered width
			Iterator<String> keys = reportData.keys();
			String keymax = "";
			int keylen = 0;
			while (keys.hasNext()) {
				String keyy = keys.next();
				// The strict comparison keeps the first of several keys with the same maximum
				// length.
				if (keylen < keyy.length()) {
					keylen = keyy.length();
					keymax = keyy;
				}
			}
			TextView txtval = new TextView(this);
			txtval.setText(keymax);
			txtval.measure(0, 0);
			keylen = txtval.getMeasuredWidth() + 4;
			System.out.println(keymax + " keylenght " + keylen);
			Iterator<String> iterator = reportData.keys();
			while (iterator.hasNext()) {
				String requestKey = iterator.next();
				try {
					// A row is added only when the value is non-blank and
					// CommonFunction.getKeyTitle gives a non-empty title, so untitled keys are
					// silently left out of both the table and printJsonObj.
					if (!reportData.getString(requestKey).trim().isEmpty()) {
						if (CommonFunction.getKeyTitle(requestKey) != null && !CommonFunction.getKeyTitle(requestKey).isEmpty()) {
							TableRow tableRow = new TableRow(AEPSReportOld.this);
							tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
							tableRow.setPadding(15, 5, 10, 5);
							TextView textView = new TextView(this);
							textView.setPadding(2, 2, 2, 2);
							textView.setGravity(Gravity.START);
							textView.setText(CommonFunction.getKeyTitle(requestKey));
							tableRow.addView(textView);

							TextView textsap = new TextView(this);
							textsap.setPadding(2, 2, 2, 2);
							textsap.setGravity(Gravity.START);
							textsap.setText(" : ");
							tableRow.addView(textsap);

							TextView textView2 = new TextView(this);
							textView2.setPadding(2, 2, 2, 2);
							textView2.setGravity(Gravity.START);
							// The weight on the value cell lets it take the width left over after
							// the title and separator cells.
							textView2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.3f));
							textView2.setText(reportData.get(requestKey).toString());
							textView2.setTextColor(getResources().getColor(R.color.black));
							tableRow.addView(textView2);

							printJsonObj.put(CommonFunction.getKeyTitle(requestKey), reportData.getString(requestKey));
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
								textView.setTextAppearance(getApplicationContext(), R.style.PDFText);
							} else {
								textView.setTextAppearance(R.style.PDFText);
							}

							main_view.addView(tableRow);
						}
					}
				} catch (JSONException e) {
					// A failure on one key skips just that row; the loop continues with the
					// remaining keys.
					e.printStackTrace();
				}
			}
			// Only a non-empty "miniStatementData" array produces the second table.
			if (reportData.has("miniStatementData")) {
				JSONArray miniDataArray = reportData.getJSONArray("miniStatementData");
				if (miniDataArray.length() > 0) {
					showMiniStatementTable(miniDataArray);
				}
			}

		} catch (Exception e) {
			// Any parse failure here leaves the table partly filled or empty; nothing is shown to
			// the user.
			e.printStackTrace();
		}

	}

	/**
	 * Builds a bordered grid whose columns come from the JSON string in
	 * AepsActivityNew.miniStateTableHeaders, in that object's key order, and returns at once when
	 * that string is empty.
	 */
	private void showMiniStatementTable(JSONArray miniDataArray) throws Exception {

		if (!AepsActivityNew.miniStateTableHeaders.isEmpty()) {
			JSONObject miniStateTableHeadersObj = new JSONObject(AepsActivityNew.miniStateTableHeaders);
			Iterator<String> iterator = miniStateTableHeadersObj.keys();
			ArrayList<String> miniStateTableKeys = new ArrayList<>();

			while (iterator.hasNext()) {
				miniStateTableKeys.add(iterator.next());
			}

			TableLayout miniStatementTable = findViewById(R.id.miniStatementTable);

			TableRow headerTableRow = new TableRow(AEPSReportOld.this);
			TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
			headerTableRow.setLayoutParams(tableRowLayoutParams);
			headerTableRow.setPadding(10, 5, 10, 0);

			for (String miniStateTableKey : miniStateTableKeys) {
				try {
					// Header cells are created only for non-blank labels, while data rows below
					// add a cell for every key.
					if (!miniStateTableHeadersObj.getString(miniStateTableKey).trim().isEmpty()) {
						TextView headerTextView = new TextView(AEPSReportOld.this);
						headerTextView.setPadding(10, 7, 10, 7);
						headerTextView.setGravity(Gravity.START);
						headerTextView.setText(miniStateTableHeadersObj.getString(miniStateTableKey));
						headerTextView.setBackgroundResource(R.drawable.table_border);
						headerTableRow.addView(headerTextView);
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
							headerTextView.setTextAppearance(getApplicationContext(), R.style.PDFText);
						} else {
							headerTextView.setTextAppearance(R.style.PDFText);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			miniStatementTable.addView(headerTableRow);

			// Rows are capped at AepsActivityNew.miniStateRecordNo; with 20 entries and a cap of
			// 10, only the first 10 are shown.
			for (int index = 0; index < miniDataArray.length() && index < AepsActivityNew.miniStateRecordNo; index++) {
				JSONObject currentObj = miniDataArray.getJSONObject(index);
				TableRow dataTableRow = new TableRow(AEPSReportOld.this);
				dataTableRow.setLayoutParams(tableRowLayoutParams);
				dataTableRow.setPadding(10, 0, 10, 0);
				for (String key : miniStateTableKeys) {
					try {
						// A record lacking one of the header keys throws here and that cell is
						// skipped, so the row has one fewer cell.
						String value = currentObj.getString(key).trim();
						TextView dataTextView = new TextView(AEPSReportOld.this);
						dataTextView.setPadding(10, 7, 10, 7);
						dataTextView.setGravity(Gravity.START);
						if (!value.isEmpty()) {
							// Values of 18 or more characters are cut to their first 18; a
							// 25-character description keeps 18.
							if (value.length() > 17) {
								value = value.substring(0, 18);
							}
							dataTextView.setText(value);
						} else {
							dataTextView.setText("N/A");
						}
						dataTextView.setBackgroundResource(R.drawable.table_border);
						dataTableRow.addView(dataTextView);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				miniStatementTable.addView(dataTableRow);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_download:
				callDownload();
				break;
			case R.id.btn_cancel:
				// Cancel and back both return RESULT_OK, so the caller cannot tell the two exits
				// apart.
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.printPage:
				printReceipt();
				break;
			case R.id.shareOnWhatsapp:
				shareReceiptOnCustomerWhatsapp();
				break;
		}
	}

	/**
	 * Opens a dialog prefilled with the customer number; sending needs at least 10 characters in
	 * the number field and a ticked terms box.
	 */
	private void shareReceiptOnCustomerWhatsapp() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		dialog = new Dialog(AEPSReportOld.this);
		dialog.setContentView(R.layout.share_receipt_confiration_dialog);
		dialog.setCancelable(true);
		EditText editTextCustomerMobileNo = dialog.findViewById(R.id.customerMobileNo);
		editTextCustomerMobileNo.setText(customerMobileNo);
		TextView termNCondition = dialog.findViewById(R.id.t_n_c);
		CheckBox chkTnC = dialog.findViewById(R.id.terms);
		Button btnSend = dialog.findViewById(R.id.send);
		Button btnClose = dialog.findViewById(R.id.close);
		termNCondition.setPaintFlags(termNCondition.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		termNCondition.setOnClickListener(view ->
				new Tooltip.Builder(view, R.style.Tooltip)
						.setCancelable(true)
						.setDismissOnClick(false)
						.setCornerRadius(20f)
						.setGravity(Gravity.BOTTOM)
						.setText(getString(R.string.term_n_condition))
						.show());
		// Ticking the box only recolours the send button; the actual check happens in the send
		// handler.
		chkTnC.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				btnSend.setBackgroundColor(AEPSReportOld.this.getResources().getColor(R.color.colorBtnSubmit));
			} else {
				btnSend.setBackgroundColor(AEPSReportOld.this.getResources().getColor(R.color.light_grey));
			}
		});
		btnClose.setOnClickListener(view -> dialog.dismiss());
		btnSend.setOnClickListener(view -> {
			if (editTextCustomerMobileNo.getText().toString().isEmpty() || editTextCustomerMobileNo.getText().length() < 10) {
				Toast.makeText(AEPSReportOld.this, "Please enter valid mobile no.", Toast.LENGTH_SHORT).show();
			} else if (chkTnC.isChecked()) {
				try {

					HashMap<String, Object> params = new HashMap<>();
					params.put("flag", "SENDNOTIFICATION");
					params.put("txnid", transactionId);
					params.put("mobile", editTextCustomerMobileNo.getText().toString());
					// The result comes back through returnToActivity, matched by the
					// "WhatsApp_Receipt" tag passed below.
					params.put("service", "MATM");

					new AsyncJWTApi(params, AEPSReportOld.this,
							AEPSReportOld.this, private_key, public_key, "WhatsApp_Receipt")
							.execute("https://cashout.payments.example/PwAeps/sendWhatsappReceipt.jwt", api_username, api_password);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(dialog.getWindow().getAttributes());
		// The dialog takes 90% of the screen width; on a 1080-pixel-wide display that is 1080 -
		// 108 = 972.
		layoutParams.width = width - (width / 10);
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.show();
		// Attributes are applied after show() so the width set here is the one used on screen.
		dialog.getWindow().setAttributes(layoutParams);
	}

	private void printReceipt() {

		Intent result = new Intent();
		result.putExtra("pdf_generate", printJsonObj.toString());
		result.putExtra("trans_mode", getIntent().getStringExtra("trans_mode"));
		result.putExtra("provider_id", getIntent().getStringExtra("provider_id"));
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] pemission, @NonNull int[] grantResults) {
		// Request code 123 is the storage-permission request; a grant re-runs the download step
		// that was waiting for it.
		if (requestCode == 123) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				callDownload();
			} else {
				Toast.makeText(this, getResources().getString(R.string.no_storage_permission), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Draws the view into a new ARGB_8888 bitmap of the given size; Bitmap.createBitmap throws if
	 * width or height is zero, as happens for a view not yet laid out.
	 */
	public static Bitmap loadBitmapFromView(View v, int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.draw(c);
		return b;
	}

	private void callDownload() {
		if (Utility.checkPermission(AEPSReportOld.this)) {
			// The first tap builds the file; once boolean_save is set, later taps rebuild the path
			// from timeStamp and open it.
			if (boolean_save) {
				File f = new File(Environment.getExternalStorageDirectory().getPath() + "/Receipt" + timeStamp + ".pdf");

				if (f.exists()) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					// The file is shared through a FileProvider content URI with a read grant,
					// since the viewer app runs in another process.
					Uri photoURI = FileProvider.getUriForFile(AEPSReportOld.this, "com.misavia.mobileapp.providerLocal", f);
					i.setDataAndType(photoURI, "application/pdf");
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

					try {
						startActivity(i);
					} catch (ActivityNotFoundException ex) {
						// When no app handles PDFs, a store listing for a PDF reader is opened
						// instead.
						i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader&hl=en"));
						startActivity(i);
					}
				} else {
					Toast.makeText(getApplicationContext(), "Failed to open pdf.", Toast.LENGTH_LONG).show();
				}
			} else {
				// createPdf dismisses this dialog when it finishes, so it must exist before that
				// call.
				progressDialog = new ProgressDialog(AEPSReportOld.this);
				progressDialog.setMessage("Please wait");
				progressDialog.show();
				createPdf(loadBitmapFromView(pdf_view, pdf_view.getWidth(), pdf_view.getHeight()));
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void createPdf(Bitmap bitmap) {

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		float hight = displaymetrics.heightPixels;
		float width = displaymetrics.widthPixels;

		int convertHighet = (int) hight, convertWidth = (int) width;

		PdfDocument document = new PdfDocument();
		PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(convertWidth, convertHighet, 1).create();
		PdfDocument.Page page = document.startPage(pageInfo);
		Canvas canvas = page.getCanvas();
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		canvas.drawPaint(paint);
		canvas.drawBitmap(bitmap, 0f, 0f, paint);
		document.finishPage(page);
		// The elapsed-time stamp gives each write a distinct name, such as "Receipt123456.pdf" in
		// the root of external storage.
		timeStamp = String.valueOf(SystemClock.elapsedRealtime());
		String targetPdf = Environment.getExternalStorageDirectory().getPath() + "/Receipt" + timeStamp + ".pdf";
		File filePath = new File(targetPdf);
		try (FileOutputStream outputStream = new FileOutputStream(filePath)) {
			document.writeTo(outputStream);
			btn_download.setText("View PDF");
			boolean_save = true;
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "Something wrong to create PDF ", Toast.LENGTH_LONG).show();
		}
		document.close();
		progressDialog.dismiss();
	}

	@Override
	public void returnToActivity(String data, String TAG) {
		if (TAG.equalsIgnoreCase("WhatsApp_Receipt")) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				JSONObject jsonObject = new JSONObject(data);
				JSONObject dataObj = jsonObject.getJSONObject("finalResponse").getJSONObject("data");
				Toast.makeText(this, dataObj.getString("msg"), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.getMessage();
				e.printStackTrace();
			}
		}
	}
}
