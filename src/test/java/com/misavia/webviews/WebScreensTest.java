package com.misavia.webviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import com.misavia.mobileapp.AccountLogin;
import com.misavia.mobileapp.AppTestRunner;
import com.misavia.mobileapp.R;
import com.misavia.standin.Crypto;
import com.misavia.webviews.drawer.Reports;
import com.misavia.webviews.drawer.ResetTransactionPassword;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import utility.CommonFunction;
import utility.IPDetails;

/**
 * The web screens hand their WebView the URL (GET) or form (POST) the code builds; the stand-in serves the page for
 * it, as the WebView would fetch it.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowPostWebView.class)
public class WebScreensTest {
    private final Context ctx = ApplicationProvider.getApplicationContext();
    private JSONObject loginData;

    @Before
    public void logIn() throws Exception {
        loginData = AccountLogin.login(ctx, AccountLogin.PASSWORD);
    }

    /** The screen the drawer opens for a WEB menu, with the drawer's extras. */
    private Activity open(Class<? extends Activity> screen, String module, String code) throws Exception {
        JSONObject menu = AccountLogin.menu(loginData, module, code);
        return Robolectric.buildActivity(screen, new Intent(ctx, screen).putExtra("webUrl", menu.getString("web_url"))
                .putExtra("legacy_ref_code", code).putExtra("servicename", menu.getString("caption"))).setup().get();
    }

    private static ShadowPostWebView webOf(Activity a) {
        return Shadow.extract((WebView) a.findViewById(R.id.webBillCollection));
    }

    /** The retailer parameters of the GET pages. */
    private String retailerQuery() throws Exception {
        JSONObject device = loginData.getJSONObject("pw_login_data");
        return "?state=" + loginData.getString("misavia_state") + "&brand=PW&device=MOBILE&machineid=" + device.getString("machine_id")
                + "&appver=4.66.9&transno=" + loginData.getString("LastTransNo") + "&countercode=" + loginData.getString("misavia_party_code")
                + "&diskserialno=" + device.getString("disk_serial_no") + "&loginstatus=LIVE&connmode=public&apptype=MPOS&clientip="
                + IPDetails.getLocalIpAddress() + "&account_type=" + loginData.getString("account_type");
    }

    /** Status and body of the page, fetched (GET, or POST of a form) as the WebView would. */
    static String[] fetch(String url, byte[] form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form);
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String[]{String.valueOf(c.getResponseCode()), new String(in.readAllBytes(), StandardCharsets.UTF_8)};
        }
    }

    private static Map<String, String> form(byte[] data) throws Exception {
        Map<String, String> out = new HashMap<>();
        for (String pair : new String(data, StandardCharsets.UTF_8).split("&")) {
            out.putIfAbsent(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        return out;
    }

    @Test
    public void resetTransactionPasswordPageIsLoadedWithTheRetailerAndItsBridge() throws Exception {
        Activity a = open(ResetTransactionPassword.class, "android_control_panel", "resettxnpswd");
        ShadowPostWebView web = webOf(a);
        String url = AccountLogin.menu(loginData, "android_control_panel", "resettxnpswd").getString("web_url") + retailerQuery();
        assertEquals(url, web.getLastLoadedUrl());
        Object bridge = web.getJavascriptInterface("MyAndroid");
        assertTrue(bridge.getClass().getMethod("showToast", String.class).isAnnotationPresent(JavascriptInterface.class));
        String[] page = fetch(url, null);
        assertEquals("200", page[0]);
        assertTrue(page[1], page[1].contains("New transaction password"));

        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("file:///android_asset/weberror.html",
                webOf(open(ResetTransactionPassword.class, "android_control_panel", "resettxnpswd")).getLastLoadedUrl());
    }

    @Test
    public void loanPagePostsTheRetailerFormWithTokensTheServerAccepts() throws Exception {
        ShadowPostWebView web = webOf(open(Loan.class, "android_loans", "epaylater-loan"));
        assertEquals(AccountLogin.menu(loginData, "android_loans", "epaylater-loan").getString("web_url"), web.postedUrl);
        Map<String, String> form = form(web.postedData);
        assertEquals("epaylater-loan", form.get("misavia"));
        assertEquals(loginData.getString("username"), form.get("login"));
        assertEquals(CommonFunction.getAccessToken(ctx), Crypto.aesDecrypt(Crypto.partyKey(loginData.getString("misavia_party_code")), form.get("accesstoken")));
        String[] page = fetch(web.postedUrl, web.postedData);
        assertEquals(page[1], "200", page[0]);
        assertTrue(page[1].contains(loginData.getString("business_name")));
    }

    @Test
    public void travelPagePostsThePromotionAndRetailerForm() throws Exception {
        ShadowPostWebView web = webOf(open(Travel.class, "android_promotions", "videos"));
        Map<String, String> form = form(web.postedData);
        assertEquals("video", form.get("promotion_type"));
        assertEquals(loginData.getString("misavia_party_code"), form.get("agentcode"));
        assertTrue(form.containsKey("latitude"));
        String[] page = fetch(web.postedUrl, web.postedData);
        assertEquals(page[1], "200", page[0]);
        assertTrue(page[1].contains("<h3>Videos</h3>"));
    }

    @Test
    public void reportAndRequestedServicePagesAreLoadedForTheRetailer() throws Exception {
        Activity report = open(Reports.class, "android_reports", "TrReport");
        String url = AccountLogin.menu(loginData, "android_reports", "TrReport").getString("web_url") + retailerQuery() + "&misavia=TrReport";
        assertEquals(url, webOf(report).getLastLoadedUrl());
        assertTrue(fetch(url, null)[1].contains("<table"));

        Activity workflow = Robolectric.buildActivity(WorkFlowRequested.class, new Intent(ctx, WorkFlowRequested.class)
                .putExtra("serviceId", "7001").putExtra("servicename", "Bus Tickets")).setup().get();
        url = loginData.getString("workflow_url_for_mobile") + retailerQuery() + "&service_request_id=7001";
        assertEquals(url, webOf(workflow).getLastLoadedUrl());
        String[] page = fetch(url, null);
        assertTrue(page[1], page[1].contains("<h3>Bus Tickets</h3>") && page[1].contains("REQUESTED"));

        ShadowToast.reset();
        Activity missing = Robolectric.buildActivity(Reports.class).setup().get();
        assertEquals(ctx.getString(R.string.unable_to_load), ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
    }
}
