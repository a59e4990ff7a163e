/*
 * Shows a micro-ATM transaction receipt built from a JSON string in the launching intent. It can
 * save that receipt as a one-page PDF, or hand a WhatsApp share request to AsyncJWTApi. onCreate
 * fills a table from the JSON and copies each displayed title/value pair into printJsonObj.
 * onClick sends button taps to the download, print, share and close actions. The first download
 * renders pdf_view to a bitmap, writes a PDF to external storage and sets boolean_save, so later
 * taps open that saved file instead. The share dialog's request is answered through
 * returnToActivity, matched by the "WhatsApp_Receipt" tag.
 */
package com.misavia.micro_atm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.Utility;

public class MATMReceipt extends Activity implements View.OnClickListener, AsyncJWTApi.CallBackData {
	/**
	 * Becomes true only after a PDF is written successfully, which switches callDownload from
	 * creating a PDF to viewing the saved one; timeStamp holds the file-name suffix of that saved
	 * file so the path can be rebuilt.
	 */
	private boolean boolean_save;
	private Button btn_download;
	private LinearLayout pdf_view;
	private ProgressDialog progressDialog;
	private String timeStamp;
	/**
	 * Draws the view into a new ARGB bitmap of the given size; Bitmap.createBitmap throws if width
	 * or height is zero or less, so the view must already be laid out.
	 */
	public static Bitmap loadBitmapFromView(View v, int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.draw(c);
		return b;
	}

	/**
	 * Holds only the rows actually shown, keyed by display title, so two JSON keys that map to the
	 * same title leave just the later value.
	 */
	private JSONObject printJsonObj = new JSONObject();
	/**
	 * Each of these is set only when its extra is present in the intent; otherwise it stays null.
	 */
	private String whatsAppCallBackUrl, customerMobileNo, api_username, api_password, public_key, private_key, transactionId;
	private Dialog dialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aeps_report_pdf);
		ImageView img_provider = (ImageView) findViewById(R.id.img_provider);
		btn_download = (Button) findViewById(R.id.btn_download);
		Button btn_close = (Button) findViewById(R.id.btn_cancel);
		btn_download.setOnClickListener( this);
		btn_close.setOnClickListener( this);
		(findViewById(R.id.printPage)).setOnClickListener(this);
		TextView service_heading = (TextView) findViewById(R.id.service_heading);
		TableLayout main_view = (TableLayout) findViewById(R.id.main_view);
		pdf_view = (LinearLayout) findViewById(R.id.pdf_view);
		Button shareOnWhatsapp = (Button) findViewById(R.id.shareOnWhatsapp);
		String pdf_generate = "";
		String trans_mode = "";
		String provider_id = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			pdf_generate = extras.getString("pdf_generate","");
			trans_mode = extras.getString("trans_mode","");
			provider_id = extras.getString("provider_id","");
			if (extras.containsKey("whatsAppCallBackUrl")) {
				whatsAppCallBackUrl = extras.getString("whatsAppCallBackUrl");
			}
			if (extras.containsKey("customerMobileNo")) {
				customerMobileNo = extras.getString("customerMobileNo");
			}
			if (extras.containsKey("api_username")) {
				api_username = extras.getString("api_username");
			}
			if (extras.containsKey("api_password")) {
				api_password = extras.getString("api_password");
			}
			if (extras.containsKey("public_key")) {
				public_key = extras.getString("public_key");
			}
			if (extras.containsKey("private_key")) {
				private_key = extras.getString("private_key");
			}
			if (extras.containsKey("transactionId")) {
				transactionId = extras.getString("transactionId");
			}
		}
		// The static flag only controls visibility; the click listener below is attached either
		// way.
		if (MicroATM.showWhatsAppButton) {
			shareOnWhatsapp.setVisibility(View.VISIBLE);
		} else {
			shareOnWhatsapp.setVisibility(View.GONE);
		}
		shareOnWhatsapp.setOnClickListener(this);
		// Provider ids "1", "7" and "3" pick a logo; any other id keeps whatever image the layout
		// defines.
		if(provider_id.equals("1"))
			img_provider.setImageResource(R.drawable.bank_logo);
		else if(provider_id.equalsIgnoreCase("7"))
			img_provider.setImageResource(R.drawable.fing_pay_logo);
		else if(provider_id.equalsIgnoreCase("3"))
			img_provider.setImageResource(R.drawable.ybllogo);

        service_heading.setText("Customer Copy - " + trans_mode);
        try {
            JSONObject jsonObject = new JSONObject(pdf_generate);
            Iterator<String> iteratorObj = jsonObject.keys();
			// First pass finds the key with the most characters, then a throwaway TextView
			// measured with measure(0,0) (unspecified size) gives its natural pixel width plus 4.
			int keyMaxLength=0;
			String keyLogest="";
            while (iteratorObj.hasNext()) {
                String key = iteratorObj.next();
				if(keyMaxLength<key.length())
				{
					keyMaxLength=key.length();
					keyLogest=key;
				}
            }
			TextView tv=new TextView(this);
			tv.setText(keyLogest);
			tv.measure(0,0);
			keyMaxLength=tv.getMeasuredWidth()+4;

			System.out.println(keyLogest+" keylenght "+keyMaxLength);

			// The first iterator is exhausted, so a fresh one is needed for the second pass.
			iteratorObj = jsonObject.keys();
            while (iteratorObj.hasNext()) {
                try {
                    String key = iteratorObj.next();
                    // Rows are skipped for blank values and for keys with no title; for example
                    // {"amount":"500","rrn":""} yields only an amount row, if amount has a title.
                    if (!jsonObject.getString(key).trim().isEmpty()) {
                        if (CommonFunction.getKeyTitle(key) != null && !CommonFunction.getKeyTitle(key).isEmpty()) {
                            TableRow tableRow = new TableRow(this);
                            tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                            tableRow.setPadding(15, 5, 10, 5);
							tv=new TextView(this);
                            tv.setPadding(2, 2, 2, 2);
                            tv.setGravity(Gravity.START);
                            tv.setText(CommonFunction.getKeyTitle(key));
                            tableRow.addView(tv);

                            TextView tv1 = new TextView(this);
                            tv1.setPadding(2, 2, 2, 2);
                            tv1.setGravity(Gravity.START);
                            tv1.setText(" : ");
                            tableRow.addView(tv1);

                            TextView tv2 = new TextView(this);
                            tv2.setPadding(2, 2, 2, 2);
                            tv2.setGravity(Gravity.START);
                            // The 0.3 weight lets the value column take the row's leftover width.
                            tv2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.3f));
                            tv2.setText(jsonObject.get(key).toString());
                            tv2.setTextColor(getResources().getColor(R.color.black));
                            tableRow.addView(tv2);
                            printJsonObj.put(CommonFunction.getKeyTitle(key), jsonObject.getString(key));
                            // setTextAppearance(int) exists only from API 23; older devices need
                            // the Context overload. Only the title column gets the PDFText style.
                            if (Build.VERSION.SDK_INT < 23) {
                                tv.setTextAppearance(getApplicationContext(), R.style.PDFText);
                            } else {
                                tv.setTextAppearance(R.style.PDFText);
                            }
                            main_view.addView(tableRow);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel:
				// -1 is Activity.RESULT_OK; the back button returns the same result.
				setResult(-1);
				finish();
				break;
			case R.id.btn_download:
				callDownload();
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
	 * The dialog is kept in a field so returnToActivity can dismiss it once the server replies.
	 */
	private void shareReceiptOnCustomerWhatsapp() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		dialog = new Dialog(MATMReceipt.this);
		dialog.setContentView(R.layout.share_receipt_confiration_dialog);
		dialog.setCancelable(true);
		EditText customerMobileNo_et = dialog.findViewById(R.id.customerMobileNo);
		customerMobileNo_et.setText(customerMobileNo);
		TextView t_n_c = dialog.findViewById(R.id.t_n_c);
		CheckBox terms = dialog.findViewById(R.id.terms);
		Button send = dialog.findViewById(R.id.send);
		Button close = dialog.findViewById(R.id.close);
		t_n_c.setPaintFlags(t_n_c.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		t_n_c.setOnClickListener((View.OnClickListener) view -> {
			new Tooltip
					.Builder(view, R.style.Tooltip)
					.setCancelable(true)
					.setDismissOnClick(false)
					.setCornerRadius(20F)
					.setGravity(Gravity.BOTTOM)
					.setText(getString(R.string.term_n_condition))
					.show();
		});
		// The checkbox only recolors the send button; the send handler checks isChecked itself, so
		// a tap while unchecked does nothing and shows no message.
		terms.setOnCheckedChangeListener((compoundButton, b) -> {
			if(b) {
				int clr = (getResources().getColor(R.color.colorBtnSubmit));
				send.setBackgroundColor(clr);
			}else {
				send.setBackgroundColor(getResources().getColor(R.color.light_grey));
			}
		});
		close.setOnClickListener(e -> {
			dialog.dismiss();
		});
		send.setOnClickListener(e -> {
			// Anything shorter than 10 characters is rejected, for example "98765"; longer input
			// is accepted unchanged.
			if(customerMobileNo_et.getText().toString().isEmpty() || customerMobileNo_et.getText().length() < 10){
				Toast.makeText(this, "Please enter valid mobile no.", Toast.LENGTH_SHORT).show();
				return;
			}
			if(terms.isChecked()){
				try {
					HashMap<String, Object> jsonRequestAPI = new HashMap<>();
					jsonRequestAPI.put("flag", "SENDNOTIFICATION");
					jsonRequestAPI.put("txnid", transactionId);
					jsonRequestAPI.put("mobile", customerMobileNo_et.getText().toString());
					jsonRequestAPI.put("service", "MATM");
					AsyncJWTApi mTask;
					mTask = new AsyncJWTApi(jsonRequestAPI, MATMReceipt.this,
							MATMReceipt.this, private_key, public_key,
							"WhatsApp_Receipt");
					// The three execute arguments are the callback URL and the API credentials
					// taken from the intent extras.
					mTask.execute(whatsAppCallBackUrl, api_username, api_password);
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}
		});
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		// The dialog takes 90% of the screen width, for example 1080 - 108 = 972 pixels on a
		// 1080-pixel-wide display.
		lp.width = width - (width / 10);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Packs the displayed pairs from printJsonObj and the original trans_mode and provider_id
	 * extras into an Intent.
	 */
	private void printReceipt() {
		String pdf_generate = printJsonObj.toString();
		Intent i = new Intent();
		i.putExtra("pdf_generate",pdf_generate);
		i.putExtra("trans_mode",getIntent().getStringExtra("trans_mode"));
		i.putExtra("provider_id",getIntent().getStringExtra("provider_id"));
	}

	public void onBackPressed() {
		setResult(-1);
		finish();
	}

	/**
	 * Handles only request code 123. If permission is granted the download is retried; a denial or
	 * empty result shows a toast.
	 */
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == 123) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				callDownload();
				return;
			}
			Toast.makeText(this, getResources().getString(R.string.no_storage_permission), Toast.LENGTH_SHORT).show();
		}
	}

	private void callDownload() {
		if (Utility.checkPermission(this)) {
			File file;
			Intent intent;
			// Once a PDF exists, the path is rebuilt from the stored timeStamp and shared through
			// the FileProvider authority.
			if (this.boolean_save) {
                file = new File(Environment.getExternalStorageDirectory().getPath() + "/Receipt" + timeStamp + ".pdf");
                if (file.exists()) {
                    intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(FileProvider.getUriForFile(this, "com.misavia.mobileapp.providerLocal", file), "application/pdf");
                    // 67108864 is FLAG_ACTIVITY_CLEAR_TOP; setFlags replaces all flags, so it must
                    // come before the addFlags calls or it would wipe them.
                    intent.setFlags(67108864);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // With no app able to view PDFs, this opens the store page of a PDF reader
                        // instead.
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader&hl=en")));
                    }
                } else {
                    // Reached when the saved file has since been removed from storage.
                    Toast.makeText(getApplicationContext(), "Failed to open pdf.", Toast.LENGTH_LONG).show();
                }
			} else {
				// The progress dialog is dismissed at the end of createPdf, which runs
				// synchronously on the UI thread.
				this.progressDialog = new ProgressDialog(this);
				this.progressDialog.setMessage("Please wait");
				this.progressDialog.show();
				createPdf(MATMReceipt.loadBitmapFromView(this.pdf_view, this.pdf_view.getWidth(), this.pdf_view.getHeight()));
			}
		}
	}

	/**
	 * The page is sized to the screen, not to the bitmap, and the bitmap is drawn at the origin.
	 * Any part beyond the screen is cropped: a 1080x2400 view on a 1080x2340 screen loses its
	 * bottom 60 pixels. Paint color -1 is opaque white, which fills the page background first.
	 */
	@TargetApi(19)
	private void createPdf(Bitmap b) {
		float height;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = (float) displaymetrics.heightPixels;
		float width = (float) displaymetrics.widthPixels;
		PdfDocument document = new PdfDocument();
		PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder((int) width, (int) height, 1).create());
		Canvas canvas = page.getCanvas();
		Paint paint = new Paint();
		paint.setColor(-1);
		canvas.drawPaint(paint);
		canvas.drawBitmap(b, 0.0f, 0.0f, paint);
        document.finishPage(page);
        // The suffix is milliseconds since boot and is stored before writing so callDownload
        // rebuilds the same path. If the write fails, boolean_save stays false and the next tap
        // tries again with a new suffix.
        timeStamp = String.valueOf(SystemClock.elapsedRealtime());
        File myFile = new File(Environment.getExternalStorageDirectory().getPath() + "/Receipt" + timeStamp + ".pdf");
        try (FileOutputStream outputStream = new FileOutputStream(myFile)) {
            document.writeTo(outputStream);
            btn_download.setText("View PDF");
            this.boolean_save = true;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Something wrong to create PDF ", Toast.LENGTH_LONG).show();
        }
		// The document is closed and the progress dialog dismissed whether or not the write
		// succeeded.
		document.close();
		this.progressDialog.dismiss();
	}

	@Override
	public void returnToActivity(String result, String responseFor) {
		// Only replies tagged "WhatsApp_Receipt" are handled; the tag matches the one passed to
		// AsyncJWTApi in the share dialog.
		if (responseFor.equalsIgnoreCase("WhatsApp_Receipt")) {
			try {
				if(dialog != null) {
					dialog.dismiss();
				}
				// Expects finalResponse.data.msg. A missing level or a non-JSON reply throws and
				// is only logged, and the dialog has already been dismissed by then.
				JSONObject jsonFinalObject = new JSONObject(result);
				Toast.makeText(this, jsonFinalObject.getJSONObject("finalResponse").getJSONObject("data").getString("msg"), Toast.LENGTH_SHORT).show();
			} catch (Exception ex) {
				ex.getMessage();
				ex.printStackTrace();
			}
		}
	}
}
