/*
 * Logs in, opens web screens reached from the drawer, the home grid and the OnePay gateway under
 * Robolectric, and checks the exact URL each gives its WebView, or the URL and form it posts as
 * ShadowPostWebView records them. Each request is then replayed with fetch, so the served page is
 * checked too. logIn runs before every test and leaves the login reply in loginData and
 * MainActivity in main. open turns a drawer entry into its Intent, and start builds that screen.
 */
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
import android.widget.GridView;
import android.widget.TabHost;

import androidx.test.core.app.ApplicationProvider;

import a1pay.pgsdk.PGParams;

import com.misavia.mobileapp.AccountLogin;
import com.misavia.mobileapp.AppTestRunner;
import com.misavia.mobileapp.MainActivity;
import com.misavia.mobileapp.R;
import com.misavia.mobileapp.TestSupport;
import com.misavia.standin.Crypto;
import com.misavia.webviews.drawer.Reports;

import org.json.JSONArray;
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
import java.net.URLEncoder;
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
    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        loginData = AccountLogin.login(ctx, AccountLogin.PASSWORD);
        main = AccountLogin.launchMain(new Intent(ctx, MainActivity.class));
    }

    private static Activity start(Intent intent) throws Exception {
        // Loads the class named by the intent's component and runs Robolectric's setup, so the
        // WebView already has its URL on return. An intent without a component, or one naming a
        // non-Activity class, throws here.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The screen a drawer entry opens. */
    private Activity open(String group, String child) throws Exception {
        return start(AccountLogin.fromDrawer(main, group, child));
    }

    private static ShadowPostWebView webOf(Activity a) {
        // Every screen here keeps its WebView under the id webBillCollection. Shadow.extract gives
        // the ShadowPostWebView installed by @Config, which holds both the last loaded URL and the
        // posted URL and bytes.
        return Shadow.extract((WebView) a.findViewById(R.id.webBillCollection));
    }

    /** The retailer parameters of the GET pages. */
    private String retailerQuery() throws Exception {
        JSONObject device = loginData.getJSONObject("pw_login_data");
        // Whole URLs are compared with assertEquals, so the parameter order and fixed values here
        // must match what the screens build, character for character. Values go in without URL
        // encoding, and clientip is read at call time.
        return "?state=" + loginData.getString("misavia_state") + "&brand=PW&device=MOBILE&machineid=" + device.getString("machine_id")
                + "&appver=4.66.9&transno=" + loginData.getString("LastTransNo") + "&countercode=" + loginData.getString("misavia_party_code")
                + "&diskserialno=" + device.getString("disk_serial_no") + "&loginstatus=LIVE&connmode=public&apptype=MPOS&clientip="
                + IPDetails.getLocalIpAddress() + "&account_type=" + loginData.getString("account_type");
    }

    /** Status and body of the page, fetched (GET, or POST of a form) as the WebView would. */
    static String[] fetch(String url, byte[] form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A form makes this a POST: with doOutput set, HttpURLConnection sends the bytes as the
        // body and switches from GET to POST. The bytes go out as given, already URL-encoded.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form);
            }
        }
        // At status 400 or above the body sits in the error stream and getInputStream would throw.
        // Reading the error stream means the page text is still returned for use as a failure
        // message.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String[]{String.valueOf(c.getResponseCode()), new String(in.readAllBytes(), StandardCharsets.UTF_8)};
        }
    }

    private static Map<String, String> form(byte[] data) throws Exception {
        Map<String, String> out = new HashMap<>();
        // Each pair splits at its first '=', and only values are decoded; putIfAbsent keeps the
        // first of repeated names. For example, 'a=1&b=x%40y&a=2' gives a=1 and b=x@y. A pair with
        // no '=' throws.
        for (String pair : new String(data, StandardCharsets.UTF_8).split("&")) {
            out.putIfAbsent(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        return out;
    }

    @Test
    public void resetTransactionPasswordPageIsLoadedWithTheRetailerAndItsBridge() throws Exception {
        Activity a = open("Control Panel", "Reset Transaction Password");
        ShadowPostWebView web = webOf(a);
        String url = AccountLogin.menu(loginData, "android_control_panel", "resettxnpswd").getString("web_url") + retailerQuery();
        assertEquals(url, web.getLastLoadedUrl());
        Object bridge = web.getJavascriptInterface("MyAndroid");
        // Since API 17, page scripts reach only methods marked @JavascriptInterface, so the
        // bridge's showToast must carry the annotation.
        assertTrue(bridge.getClass().getMethod("showToast", String.class).isAnnotationPresent(JavascriptInterface.class));
        String[] page = fetch(url, null);
        assertEquals("200", page[0]);
        assertTrue(page[1], page[1].contains("New transaction password"));

        // With no active network the screen must load the bundled error page instead of web_url. A
        // new screen is opened because the first has already loaded.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("file:///android_asset/weberror.html",
                webOf(open("Control Panel", "Reset Transaction Password")).getLastLoadedUrl());
    }

    @Test
    public void loanPagePostsTheRetailerFormWithTokensTheServerAccepts() throws Exception {
        ShadowPostWebView web = webOf(open("Loans", "Apply for a Loan"));
        assertEquals(AccountLogin.menu(loginData, "android_loans", "epaylater-loan").getString("web_url"), web.postedUrl);
        Map<String, String> form = form(web.postedData);
        assertEquals("epaylater-loan", form.get("misavia"));
        assertEquals(loginData.getString("username"), form.get("login"));
        // The access token travels encrypted under a key partyKey derives from the party code.
        // Decrypting it with Crypto must give back the stored token.
        assertEquals(CommonFunction.getAccessToken(ctx), Crypto.aesDecrypt(Crypto.partyKey(loginData.getString("misavia_party_code")), form.get("accesstoken")));
        String[] page = fetch(web.postedUrl, web.postedData);
        assertEquals(page[1], "200", page[0]);
        assertTrue(page[1].contains(loginData.getString("business_name")));
    }

    @Test
    public void travelPagePostsThePromotionAndRetailerForm() throws Exception {
        ShadowPostWebView web = webOf(open("Promotions", "Videos"));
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
        Activity report = open("Reports", "Transaction Report");
        // Report and dashboard screens add misavia, set to their menu key, after the retailer
        // query.
        String url = AccountLogin.menu(loginData, "android_reports", "TrReport").getString("web_url") + retailerQuery() + "&misavia=TrReport";
        assertEquals(url, webOf(report).getLastLoadedUrl());
        assertTrue(fetch(url, null)[1].contains("<table"));

        Activity dashboard = open("Dashboard 4.16", "Business Dashboard");
        url = AccountLogin.menu(loginData, "android_dashboard_4_16", "dashboard").getString("web_url") + retailerQuery() + "&misavia=dashboard";
        assertEquals(url, webOf(dashboard).getLastLoadedUrl());
        assertEquals("200", fetch(url, null)[0]);

        // a requested service on the home grid: its workflow page
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("home");
        // The grid may not exist right after the tab switch, so the test idles until it does, with
        // a limit of 10000.
        TestSupport.idleUntil(() -> main.findViewById(R.id.gridview) != null, 10000);
        JSONArray groups = loginData.getJSONArray("service_groups");
        // Grid positions are taken to follow the order of service_groups. With no Loans group
        // nothing is clicked, the next started activity is null, and start fails.
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getString("display_name").equals("Loans")) {
                ((GridView) main.findViewById(R.id.gridview)).performItemClick(null, i, 0);
            }
        }
        Activity workflow = start(shadowOf(main).getNextStartedActivity());
        // A grid service opens its workflow page: workflow_url_for_mobile, then retailerQuery,
        // then a service_request_id that must be 7002 here.
        url = loginData.getString("workflow_url_for_mobile") + retailerQuery() + "&service_request_id=7002";
        assertEquals(url, webOf(workflow).getLastLoadedUrl());
        String[] page = fetch(url, null);
        assertTrue(page[1], page[1].contains("<h3>Loans</h3>") && page[1].contains("REQUESTED"));

        ShadowToast.reset();
        // Reports started bare, without the extras a drawer Intent carries, must toast
        // unable_to_load and finish itself.
        Activity missing = Robolectric.buildActivity(Reports.class).setup().get();
        assertEquals(ctx.getString(R.string.unable_to_load), ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
    }

    @Test
    public void iciciPaySureLoadsThePageNamedInItsApiDetails() throws Exception {
        Activity a = open("Payments", "ICICI PaySure");
        // For this entry the URL lives in api_details, a JSON string inside the menu entry, not in
        // web_url.
        String page = new JSONObject(AccountLogin.menu(loginData, "android_payments", "icici-paysure").getString("api_details")).getString("web_url");
        String url = page + retailerQuery() + "&misavia=icici-paysure";
        assertEquals(url, webOf(a).getLastLoadedUrl());
        assertTrue(fetch(url, null)[1].contains("<h3>ICICI PaySure</h3>"));
    }

    @Test
    public void onePayPagePostsTheGatewayFormAndItsBridgeOpensTheNamedScreen() throws Exception {
        // what the add-money OnePay route (PayUHomeNew) puts in PGParams before it opens the payment page
        PGParams.sURL = "https://api.example/pw/olp/onepay";
        // finalDataToPost is already a URL-encoded form, so the posted bytes can be compared with
        // it as a string.
        PGParams.finalDataToPost = "merchantId=UPIMERCHANT100234&reqData=" + URLEncoder.encode(Crypto.aesEncrypt("0123456789abcdef", "{}"), "UTF-8");
        Activity a = Robolectric.buildActivity(OnePayActivity.class).setup().get();
        ShadowPostWebView web = webOf(a);
        assertEquals("https://api.example/pw/olp/onepay/payprocessor", web.postedUrl);
        assertEquals(PGParams.finalDataToPost, new String(web.postedData, StandardCharsets.UTF_8));

        Object bridge = web.getJavascriptInterface("JSInterface");
        // Calls the JSInterface bridge by reflection, as page script would, with a class name. The
        // screen must start that class and finish itself.
        bridge.getClass().getMethod("changeActivity", String.class).invoke(bridge, MainActivity.class.getName());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
