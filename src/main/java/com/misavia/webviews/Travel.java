/*
 * Uses the WebView and title from WebView_BaseClass to POST a form of retailer, device, network,
 * GPS and token fields to a URL from the intent extras. As in Loan, the URL and legacy reference
 * code come from the extras or from saved state, and the activity shows a toast and finishes when
 * either is empty. Unlike Loan it reads getPWState, encodes the tokens with URLEncoder, and adds a
 * timestamp, a promotion type and the device's IP addresses.
 */
package com.misavia.webviews;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.misavia.mobileapp.R;

import java.net.URLEncoder;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

import utility.CommonFunction;
import utility.IPDetails;
import utility.RetailerInfo;

public class Travel extends WebView_BaseClass{

    private String webUrl="", legacyRefCode="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_common_layout);
        // title and web are inherited fields used below, so this setup call has to come before
        // them.
        initializeWebView(this);
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                webUrl= null;
                legacyRefCode= null;
            } else {
                webUrl= extras.getString("webUrl");
                legacyRefCode= extras.getString("legacy_ref_code");
                String servicename = extras.getString("servicename");
                // The service name is only set on first creation; it is not kept in the saved
                // state.
                title.setText(servicename);
            }
        } else {
            webUrl= (String) savedInstanceState.getSerializable("webUrl");
            legacyRefCode= (String) savedInstanceState.getSerializable("legacy_ref_code");
        }

        if(!TextUtils.isEmpty(webUrl) && !TextUtils.isEmpty(legacyRefCode)) {
            String clientip=IPDetails.getLocalIpAddress();
            RetailerInfo info= new RetailerInfo();
            String state=info.getPWState(this);
            String machine_id = info.getMachine_id(this);
            String lastTransNo = info.getLastTransNo(this);
            String misavia_party_code = info.getMisavia_party_code(this);
            String disk_serial_no = info.getDisk_serial_no(this);
            Date d = new Date();
            // Milliseconds since the epoch, sent as timeStamp.
            long millisecond = d.getTime();

            String mdkey=CommonFunction.newMd5(info.getMisavia_party_code(this));
            // Same key derivation as Loan: the first 16 characters of the MD5 of the party code.
            String md3key = mdkey.substring(0,16);
            String account_type = info.getAccount_type(this);

            String url = webUrl;
            try {
                // URLEncoder produces form encoding, so a '+' in the ciphertext becomes %2B and a
                // space becomes '+', which the receiving form parser decodes back.
                String accessToken = URLEncoder.encode(CommonFunction.AESEncrypt(md3key, CommonFunction.getAccessToken(this)),"utf-8");
                String dtk= URLEncoder.encode(CommonFunction.AESEncrypt(md3key, CommonFunction.getXDeviceToken(this)),"utf-8");

                // promotion_type is "video" only when legacyRefCode is exactly "videos": "videos"
                // gives video, while "Videos" or "banner" give image.
                String postData="connmode=public&state=" + state + "&brand="+ "PW" + "&device="+"MOBILE"+"&machineid=" + machine_id +"&appver=" + "4.66.9"
                        + "&transno=" + lastTransNo + "&countercode=" + misavia_party_code + "&diskserialno=" + disk_serial_no + "&clientip="+clientip + "&hostip=" + CommonFunction.getIPAddress(true) + "&agentcode=" + info.getMisavia_party_code(this)+"&appinterface=NATIVE"+"&promotion_type="+(legacyRefCode.equals("videos")?"video":"image")+"&apptype=MPOS&loginstatus=LIVE&misavia="+legacyRefCode
                        +"&connmode=PUBLIC"
                        +CommonFunction.getGpsData(this)
                        +"&accesstoken="+accessToken + "&dtk=" + dtk+ "&timeStamp="+ millisecond +"&account_type="+account_type
                        +"&lasttransno="+misavia_party_code;
                web.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this,getResources().getString(R.string.unable_to_load),Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("webUrl", webUrl);
        outState.putString("legacy_ref_code", legacyRefCode);
    }
}
