/*
 * Reads payment fields from the launching Intent's extras and packs them into a JSON object. The
 * JSON is encrypted with a key made from apiKey, then Base64- and URL-encoded. The result is
 * stored in PGParams along with the gateway URL for PGWebView to post, after which this activity
 * hands off and closes. Without extras it only shows a toast. A nested AsyncTask can separately
 * POST a plain field string from getChecsumData and toast on failure.
 */
package a1pay.pgsdk;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity {

    private String        URL               ;
    private String        amount            ;
    private String        apiKey            ;
    private String        dateTime          ;
    private String        merchantId        ;
    private String        txnId             ;
    private String        custMobile        ;	
    private String        custMail          ;
    private String        returnURL         ;
    private String        udf3              ;
    private String        udf1              ;
    private String        udf2              ;
    private String        udf4              ;
    private String        udf5              ;
    /**
     * These defaults hold only when there are no extras. When extras exist, every field is
     * reassigned from them, so a missing txnType or channelId key becomes null.
     */
    private String        txnType           = "DIRECT";
    public String        channelId         = "0";
    private String        instrumentId      ;
    private String        productId         ;
    private String        isMultiSettlement ;
    private String        cardDetails       ;
    private String        cardType       ;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        
   	    Bundle extras = getIntent().getExtras(); 	    
  	    if (extras != null) { 
  	    	URL                 = (String) extras.get("URL");
    		// The caller must pass whole units: "150" becomes "150.00". A missing key yields
    		// "null.00", and "150.5" would become "150.5.00".
    		amount       		= (String) extras.get("amount") + ".00";
    		apiKey              = (String) extras.get("apiKey");   
    		dateTime            = (String) extras.get("dateTime");   
    		merchantId          = (String) extras.get("merchantId");   
    		txnId               = (String) extras.get("txnId");   
    		custMobile          = (String) extras.get("custMobile");   
    		custMail            = (String) extras.get("custMail");   
    		returnURL           = (String) extras.get("returnURL");   
    		udf3                = (String) extras.get("udf3");   
    		udf1                = (String) extras.get("udf1");   
    		udf2                = (String) extras.get("udf2");   
    		udf4                = (String) extras.get("udf4");   
    		udf5                = (String) extras.get("udf5");   
    		txnType             = (String) extras.get("txnType");   
    		channelId           = (String) extras.get("channelId");   
    		instrumentId        = (String) extras.get("instrumentId");   
    		productId           = (String) extras.get("productId");   
    		isMultiSettlement   = (String) extras.get("isMultiSettlement");   
    		cardDetails         = (String) extras.get("cardDetails");   
    		cardType         = (String) extras.get("cardType");

    		processPayment();
  	    } else {
  	    	 // Duration 1 is Toast.LENGTH_LONG. Nothing is posted and the activity stays open.
  	    	 Toast.makeText(getBaseContext(), "One or more parameters missing!", 1).show();    	    	 
  	    }
    }
	
	private void processPayment() {

    	try {
	    	JSONObject paramsJSON = new JSONObject();
	    	// With org.json, putting a null value removes the key, so any field absent from the
	    	// extras is simply left out of the JSON.
	    	paramsJSON.put("URL", URL);
	    	paramsJSON.put("amount", amount);
	    	paramsJSON.put("apiKey", apiKey);
	    	paramsJSON.put("dateTime", dateTime);
	    	paramsJSON.put("merchantId", merchantId);
	    	paramsJSON.put("txnId", txnId);
	    	paramsJSON.put("custMobile", custMobile);
	    	paramsJSON.put("custMail", custMail);
	    	paramsJSON.put("returnURL", returnURL);
	    	paramsJSON.put("udf3", udf3);
	    	paramsJSON.put("udf1", udf1);
	    	paramsJSON.put("udf2", udf2);
	    	paramsJSON.put("udf4", udf4);
	    	paramsJSON.put("udf5", udf5);
	    	paramsJSON.put("txnType", txnType);
	    	paramsJSON.put("channelId", channelId);            
	    	paramsJSON.put("instrumentId", instrumentId);
	    	paramsJSON.put("productId", productId);
	    	paramsJSON.put("isMultiSettlement", isMultiSettlement);
	    	paramsJSON.put("cardDetails", cardDetails); 
	    	paramsJSON.put("cardType", cardType);

	    	// Must be set before PGWebView starts, since it builds the post URL from this value
	    	// and checks bridge calls against it.
	    	PGParams.sURL = URL;
	        String data = paramsJSON.toString();
	        String encData = encryptData(data);
   			// Base64 output can hold '+', '/' and '='. These must be percent-encoded inside a form
   			// body, e.g. "a+b=" becomes "a%2Bb%3D".
   			String checkSum = "merchantId=" + merchantId + "&reqData=" + URLEncoder.encode(encData); 
   			PGParams.finalDataToPost = checkSum; // For WebView
   			Intent webViewScreen = new Intent(this, PGWebView.class); 
   			startActivity(webViewScreen);
   			// Finishing here keeps Back from the web view from reopening this screen and
   			// reposting.
   			finish();

    	} catch (Exception e) {
	   	    // Any JSON or encryption exception lands here. The user sees a toast and PGWebView is
	   	    // never started.
	   	    Toast.makeText(getBaseContext(), "Transaction Failed!", 1).show();    	    
    	}
    }    	
	    	
    public String getChecsumData() throws Exception {

    	// Values are joined as-is without URL encoding. HttpAsyncTask writes this string as its
    	// request body.
    	String dataTobePosted = "merchantId=" + merchantId + "&txnId=" + txnId + "&dateTime=" + dateTime + "&amount=" + amount + "&apiKey=" + apiKey + "&custMobile=" + custMobile + "&custMail=" + custMail + "&channelId=" + channelId + "&txnType=" + txnType ;
    	System.out.println("DATA >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");    	
    	return dataTobePosted;	    
    }


    private String encryptData(String dataToEncrypt) throws Exception {
    	// The key bytes are apiKey repeated twice in UTF-8, so a 16-byte apiKey yields a 32-byte
    	// key. Both key and plaintext go to AES4all.demo2encrypt with the padding name
    	// "PKCS7Padding".
    	String encKey = apiKey + apiKey;	    
    	byte[] skey= encKey.getBytes("UTF-8");	
	    byte[] pdatas = dataToEncrypt.getBytes("UTF-8");	    
	    byte[] pdatae = AES4all.demo2encrypt(skey,"PKCS7Padding",pdatas);	    
	    // NO_WRAP keeps the Base64 text on one line with no line breaks, so it stays a single form
	    // value.
	    String finalEnc = Base64.encodeToString(pdatae, Base64.NO_WRAP);
	    
	    return finalEnc;
    } 
    
    
 // WebService Call Back
    
    private class HttpAsyncTask extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... parm) {
            HttpURLConnection urlConnection = null;
            try {            	
                java.net.URL uRL = null;
                System.out.println("1.......");
                uRL = new java.net.URL(parm[0]);
                System.out.println("1......."+parm[0] );
                urlConnection = (HttpURLConnection) uRL.openConnection();
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(getChecsumData());

                System.out.println("2.......");
                writer.flush();
                writer.close();
                os.close();
                int responseCode=urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br=new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuffer response = new StringBuffer("");
                    String responseline;
                    // Uses if rather than a loop, so only the first line of the response body is
                    // returned.
                    if ((responseline = br.readLine()) != null) {
                        response.append(responseline);
                    }
                    br.close();
                    return response.toString();
                }else
                    return null;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        @Override
        protected void onPostExecute(String result) {
        	// Only a null result is acted on, with a failure toast; any non-null response is
        	// ignored here.
        	if(result == null){
        		Toast.makeText(getBaseContext(), "Transaction Failed!", 1).show();
        	
        	}
        }
    }
}
