/*
 * Runs a tabbed transaction screen. It reads endpoint URLs and credentials from the launch
 * intent's api_details JSON, then makes four server requests strictly one after another: login,
 * device mapping, bank details and FAQ. Each request is started from the previous one's handler in
 * returnToActivity. The responses fill instance fields, plus package-static fields that other
 * classes read. Only after the FAQ response does initiateUserInterface build one pager tab per
 * typeOptions.mode entry, plus optional Error Codes, FAQ and Complaint tabs; a failed parse at any
 * step stops the chain and leaves the pager empty. Static helpers build capture-option and Auth
 * XML strings from a caller-supplied format.
 */
package com.misavia.aeps;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.data.model.DeviceData;
import com.google.android.material.tabs.TabLayout;
import com.misavia.mobileapp.R;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import utility.CommonFunction;
import utility.Log;
import utility.RetailerInfo;

/**
 * Implements CallBackData so each AepsServerRequest started here reports back through
 * returnToActivity, carrying the tag it was created with.
 */
public class AepsActivityNew extends AppCompatActivity implements AepsServerRequest.CallBackData {

    /**
     * Maps a lowercased tab key to that tab's field titles, whose keys are lowercased with spaces
     * removed. It is static, so it is shared by every instance of this activity and outlives any
     * single one; a tab key seen again replaces its earlier map.
     */
    static HashMap<String, Map<String, String>> keyTitles = new HashMap<String, Map<String, String>>();
    /**
     * These statics are set only from the bank-details response, and each only when its key is
     * present. Being static, a value from an earlier launch stays in place when a later response
     * omits that key.
     */
    static int miniStateRecordNo;
    static boolean showWhatsAppButton;
    static boolean showShareButton;
    static String miniStateTableHeaders;
    static boolean adhaarVerifyReruired;
    private String aeps_report_url;
    /**
     * Parameter map handed to every AepsServerRequest. It starts with menu_name and countercode;
     * bc_provider_code is added after device mapping, so the bank-details and FAQ requests carry
     * it too.
     */
    private HashMap<String, Object> mapData = new HashMap<>();
    private String aeps_url, bank_details_url, map_device_url, login_url;
    private String api_username, api_password;
    /**
     * Both are set while the request chain runs. ViewPagerAdapter.getItem calls toString on both,
     * so the adapter can only serve pages after the chain completes, which holds because the tabs
     * are built from the FAQ handler.
     */
    private JSONObject jsonLoginData, jsonBankData;
    private TextView tv_marquee;
    private ViewPager viewPager;
    private TextView reportBtn;
    /**
     * Passed to every server request and into each fragment's arguments, alongside the API
     * username and password.
     */
    private String private_key, public_key;
    private String bc_agent_device_no, bc_agent_device_code, provider_code, device_type;
    private String report_api_password, report_api_username;
    private JSONArray lastUsedBanks;
    private JSONArray providerBanks;
    private String crmdetails, raise_ticket_url, masterdata_url, get_ticket_url, jwtKey;
    private String defaultShareUrl;
    /**
     * Shows a dialog that cannot be dismissed by back or outside taps; only OK closes it. The
     * message sits in a selectable TextView so the user can copy it.
     */
    protected static void showMessageDialogue(final Context context, String message, String title) {
        TextView messageText = new TextView(context);
        messageText.setText(message);
        messageText.setTextIsSelectable(true);

        new AlertDialog.Builder(context).setCancelable(false).
                setTitle(title).
                setView(messageText).
                setPositiveButton("OK", (dialog, which) -> dialog.cancel()).show();
    }
    /**
     * These start as empty values rather than null, so getItem puts "", an empty array or an empty
     * object into fragment arguments when the bank-details or FAQ response omits the matching key.
     */
    private String biometricFormat = "";
    private String noteMessage = "";
    private JSONArray jsonArrayFaq = new JSONArray();
    private String reportFilters = "";
    private String whatsAppCallBackUrl ="";
    private String choseProviderText ="";
    private boolean reportFiltersDisplay = false;
    /**
     * Filled from the FAQ response's error_code array. A non-empty list adds the Error Codes tab,
     * and getItem forwards only its first entry.
     */
    private ArrayList<String> error_codes_url = new ArrayList<>();
    private JSONObject jsonComplaintBank = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps);

        reportBtn = (TextView) findViewById(R.id.report);
        // Hidden until initiateUserInterface runs, so a report cannot be opened before the request
        // chain has finished.
        reportBtn.setVisibility(View.GONE);

        TextView main_title = (TextView) findViewById(a1pay.pgsdk.R.id.title);

        ImageView img_Back = (ImageView) findViewById(R.id.img_Back);
        img_Back.setOnClickListener(view -> finish());

        tv_marquee = (TextView) findViewById(R.id.tv_marquee);

        // With no extras nothing is parsed, aeps_url stays null, and the guard below closes the
        // activity.
        Bundle bookpayintent = getIntent().getExtras();
        if (bookpayintent != null) {

            String api_details;

            String Service_GroupName = bookpayintent.getString("service_group_name");
            main_title.setText(Service_GroupName);

            String menuName = bookpayintent.getString("menu_name");
            // Sent with every request through mapData.
            mapData.put("menu_name", menuName);

            api_details = bookpayintent.getString("api_details");
            // Every key here is required. The first missing one throws, and the catch then clears
            // aeps_url so the check below closes the activity.
            try {
                JSONObject jsonApiDetails = new JSONObject(api_details);

                JSONObject jsonUrls = jsonApiDetails.getJSONObject("urls");

                aeps_url = jsonUrls.getString("aeps_url");
                bank_details_url = jsonUrls.getString("bank_details_url");
                map_device_url = jsonUrls.getString("map_device_url");
                login_url = jsonUrls.getString("login_url");
                aeps_report_url = jsonUrls.getString("aeps_report_url");
                masterdata_url = jsonUrls.getString("masterdata_url");
                raise_ticket_url = jsonUrls.getString("raise_ticket_url");
                get_ticket_url = jsonUrls.getString("get_ticket_url");

                faq_api_url = jsonUrls.getString("faq_api_url");

                JSONObject jsonCredentials = jsonApiDetails.getJSONObject("login_credentials");

                api_username = jsonCredentials.getString("api_username");
                api_password = jsonCredentials.getString("api_password");
                report_api_password = jsonCredentials.getString("report_api_password");
                report_api_username = jsonCredentials.getString("report_api_username");
                private_key = jsonCredentials.getString("private_key");
                public_key = jsonCredentials.getString("public_key");
                jwtKey = jsonCredentials.getString("jwtKey");

            } catch (JSONException e) {
                e.printStackTrace();
                aeps_url = null;
            }
            Log.d("AepsActivityNew", "Service_GroupName: " + Service_GroupName + "  api_url: " + aeps_url);
        }
        // Any JSON failure above nulls aeps_url, and a missing api_username leaves it null, so
        // either case shows the error toast and ends the activity before any request is made.
        if (TextUtils.isEmpty(aeps_url) || TextUtils.isEmpty(api_username)) {
            Toast.makeText(this, getResources().getString(R.string.error_api_details), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The report screen receives two credential pairs under different keys:
        // "api_username"/"api_password" hold the report credentials, while
        // "apiUsername"/"apiPassword" hold the main API ones. crmdetails, reportFilters and the
        // share URLs are read when the button is tapped, so they reflect the completed chain.
        reportBtn.setOnClickListener(view -> {
            Intent aepsReportIntent = new Intent(AepsActivityNew.this, AEPSReport.class);
            aepsReportIntent.putExtra("api_username", report_api_username);
            aepsReportIntent.putExtra("api_password", report_api_password);
            aepsReportIntent.putExtra("apiUsername", api_username);
            aepsReportIntent.putExtra("apiPassword", api_password);
            aepsReportIntent.putExtra("aeps_report_url", aeps_report_url);
            aepsReportIntent.putExtra("private_key", private_key);
            aepsReportIntent.putExtra("public_key", public_key);


            aepsReportIntent.putExtra("crmdetails", crmdetails);
            aepsReportIntent.putExtra("masterdata_url", masterdata_url);
            aepsReportIntent.putExtra("raise_ticket_url", raise_ticket_url);
            aepsReportIntent.putExtra("get_ticket_url", get_ticket_url);
            aepsReportIntent.putExtra("jwt_key", jwtKey);
            aepsReportIntent.putExtra("reportFilters" , reportFilters);
            aepsReportIntent.putExtra("reportFiltersDisplay" , reportFiltersDisplay);
            aepsReportIntent.putExtra("whatsAppCallBackUrl", whatsAppCallBackUrl);
            aepsReportIntent.putExtra("defaultShareUrl", defaultShareUrl);

            startActivity(aepsReportIntent);
        });
        viewPager = (ViewPager) findViewById(R.id.aeps_viewpager);
        RetailerInfo retailerInfo = new RetailerInfo();
        String PartyCode = retailerInfo.getMisavia_party_code(this);
        // The retailer party code goes out with every request as countercode.
        mapData.put("countercode", PartyCode);

        // Starts the chain. The LoginReqTAG passed here is what returnToActivity matches on to
        // start device mapping next.
        new AepsServerRequest(mapData, this, this, private_key, public_key, LoginReqTAG).execute(login_url, api_username, api_password);
    }

    /**
     * Tags that route each response to its branch in returnToActivity. They are compared with
     * equals, so the strings must stay distinct.
     */
    private final String FaqDataTAG = "FAQ_API",
            LoginReqTAG = "Login_API",
            MapDeviceTag = "Map_Device_URL",
            BankDetailTag = "Bank_Detail_API";


    /*********************************************
     * Handles server responses by tag, chaining login, device mapping,
     * bank details and FAQ requests before building the tabs.
     *********************************************/

    @Override
    public void returnToActivity(String responseTag, String rechargeResponse) {

        if (responseTag.equals(LoginReqTAG)) {
            try {
                JSONObject responseData = new JSONObject(rechargeResponse);
                // The chain moves on only when the login JSON has both username and password.
                // Otherwise, or on a parse error, nothing more is requested and no tabs appear.
                if (responseData.has("username") && responseData.has("password")) {
                    System.out.println("map_device_url  " + map_device_url);
                    jsonLoginData = responseData;
                    new AepsServerRequest(mapData, this, this, private_key, public_key, MapDeviceTag).execute(map_device_url, api_username, api_password);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This branch appears before the device-mapping branch, but it runs third in time: it is
        // only reached after the MapDeviceTag handler requests it. The branches are independent if
        // blocks, so exactly one matches per tag.
        if (responseTag.equals(BankDetailTag)) {
            try {
                JSONObject jsonBankDetail = new JSONObject(rechargeResponse);
                // Every typeOptions key is optional. A value present with the wrong type throws
                // JSONException, which skips jsonBankData and the FAQ request, so the UI is never
                // built.
                if (jsonBankDetail.has("typeOptions")){
                    JSONObject jsonTypeOptions = jsonBankDetail.getJSONObject("typeOptions");
                    if (jsonTypeOptions.has("biometricFormat"))
                        biometricFormat = jsonTypeOptions.getString("biometricFormat");
                    if (jsonTypeOptions.has("keyTitle"))
                        CommonFunction.putTitles( jsonTypeOptions.getJSONObject("keyTitle"));
                    if (jsonTypeOptions.has("miniStateTableHeaders"))
                        miniStateTableHeaders = jsonTypeOptions.getString("miniStateTableHeaders");
                    if (jsonTypeOptions.has("miniStateRecordCount"))
                        miniStateRecordNo = jsonTypeOptions.getInt("miniStateRecordCount");
                    if (jsonTypeOptions.has("reportFilters"))  {
                        reportFilters = jsonTypeOptions.getString("reportFilters");
                    }
                    if (jsonTypeOptions.has("reportFiltersDisplay")) {
                        reportFiltersDisplay = jsonTypeOptions.getBoolean("reportFiltersDisplay");
                    }
                    if (jsonTypeOptions.has("choseProviderText")) {
                     choseProviderText = jsonTypeOptions.getString("choseProviderText");
                    }
                    if (jsonTypeOptions.has("verifyAdhaar")){
                        adhaarVerifyReruired= jsonTypeOptions.getBoolean("verifyAdhaar");
                    }
                    if (jsonTypeOptions.has("note") ){
                        noteMessage = jsonTypeOptions.getString("note");
                    }
                    // Reset to an empty object when absent, so getItem always has something to
                    // serialize. The Complaint tab itself depends on the key being present in
                    // jsonBankData, not on this field.
                    if (jsonTypeOptions.has("complaintBankData"))
                        jsonComplaintBank = jsonTypeOptions.getJSONObject("complaintBankData");
                    else
                        jsonComplaintBank = new JSONObject();
                    if (jsonTypeOptions.has("showWhatsAppButton")) {
                        showWhatsAppButton = jsonTypeOptions.getBoolean("showWhatsAppButton");
                    }
                    if (jsonTypeOptions.has("whatsAppCallBackUrl")) {
                        whatsAppCallBackUrl = jsonTypeOptions.getString("whatsAppCallBackUrl");
                    }
                    if (jsonTypeOptions.has("showShareButton")) {
                        showShareButton = jsonTypeOptions.getBoolean("showShareButton");
                    }
                    if (jsonTypeOptions.has("defaultShareUrl")) {
                        defaultShareUrl = jsonTypeOptions.getString("defaultShareUrl");
                    }

                }

                // Kept whole for initiateUserInterface and for every fragment's jsonBankList
                // argument. It is assigned only after all option reads succeed.
                jsonBankData = jsonBankDetail;
                // The FAQ request is the last in the chain; its handler builds the tabs.
                new AepsServerRequest(mapData, this, this, private_key, public_key, FaqDataTAG).execute(faq_api_url, api_username, api_password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (responseTag.equals(MapDeviceTag)) {
            try {
                JSONObject responseObj = new JSONObject(rechargeResponse);


                // bcdetail is required and throws if missing. Each of its four keys is optional,
                // and a missing one leaves the matching field null.
                JSONObject bcDetail = responseObj.getJSONObject("bcdetail");
                if (bcDetail.has("provider_code"))
                    provider_code = bcDetail.getString("provider_code");
                if (bcDetail.has("bc_agent_device_no"))
                    bc_agent_device_no = bcDetail.getString("bc_agent_device_no");
                if (bcDetail.has("bc_agent_device_code"))
                    bc_agent_device_code = bcDetail.getString("bc_agent_device_code");
                if (bcDetail.has("bc_agent_device_type"))
                    device_type = bcDetail.getString("bc_agent_device_type");

                // Added before the bank-details request so that request, and the FAQ request after
                // it, carry the provider code; the value is null if bcdetail had none.
                mapData.put("bc_provider_code", provider_code);
                new AepsServerRequest(mapData, this, this, private_key, public_key, BankDetailTag).execute(bank_details_url, api_username, api_password);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (responseTag.equals(FaqDataTAG)) {
            try {
                JSONObject jsonResponse = new JSONObject(rechargeResponse);

                JSONObject jsonTopData = jsonResponse.getJSONObject("data");
                // An array-valued marquee is skipped. Any other value must exist, or getString
                // throws and the tabs are never built.
                if (jsonTopData.optJSONArray("marquee") == null) {
                    String marqueeData = jsonTopData.getString("marquee");
                    if (!TextUtils.isEmpty(marqueeData)) {
                        // API 24 and up take the flag-based fromHtml; older versions use the
                        // single-argument form.
                        if (Build.VERSION.SDK_INT >= 24) {
                            tv_marquee.setText(Html.fromHtml(marqueeData, Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            tv_marquee.setText(Html.fromHtml(marqueeData));
                        }
                        tv_marquee.setVisibility(View.VISIBLE);
                        // A TextView marquee only scrolls while the view is selected, so the text
                        // would stay static without this.
                        tv_marquee.setSelected(true);
                    }
                }

                // faq and crmdetails are required. A missing one throws before
                // initiateUserInterface, leaving the screen without tabs. error_code is optional,
                // read with optJSONArray.
                jsonArrayFaq = jsonTopData.getJSONArray("faq");
                crmdetails = jsonTopData.getJSONObject("crmdetails").toString();
                JSONArray jsonArrayError = jsonTopData.optJSONArray("error_code");

                if (jsonArrayError != null) {
                    for (int index = 0; index < jsonArrayError.length(); index++) {
                        error_codes_url.add(jsonArrayError.getString(index));
                    }
                }

                // Tabs are built here, only after all four responses have been parsed.
                initiateUserInterface(jsonBankData);
            } catch (JSONException j) {
                j.printStackTrace();
            }
        }

    }

    /**
     * Builds the pager from the stored bank-details JSON. It adds one AepsUiFragment per
     * typeOptions.mode entry, then Error Codes, FAQ and Complaint tabs when their data exists,
     * wires the TabLayout and shows the report button. All fragments get the same DeviceData. Any
     * exception is only printed, which can leave the pager without an adapter.
     */
    private void initiateUserInterface(JSONObject jsonBankList) {
        try {
            reportBtn.setVisibility(View.VISIBLE);
            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
            DeviceData deviceData = new DeviceData();
            deviceData.setBc_agent_device_code(bc_agent_device_code);
            deviceData.setBc_agent_device_no(bc_agent_device_no);
            deviceData.setBc_provider_code(provider_code);

            JSONObject jsTypeOptions = new JSONObject();
            // Without typeOptions the empty object yields no mode tabs, and only the optional
            // extra tabs can appear.
            if (jsonBankList.has("typeOptions"))
                jsTypeOptions = jsonBankList.getJSONObject("typeOptions");

            // Counts only mode tabs. With three mode entries plus Error Codes and FAQ there are
            // five pages, and this counter ends at 3.
            int tabrednerLimit = 0;
            if (jsTypeOptions.has("mode")) {
                JSONObject jsTabs = jsTypeOptions.getJSONObject("mode");
                Iterator<?> keys = jsTabs.keys();
                tabrednerLimit = 0;
                while (keys.hasNext()) {
                    String tabKey = (String) keys.next();
                    JSONObject jsTab = jsTabs.getJSONObject(tabKey);
                    // Writes the mode key into the tab's own JSON, so the fragment receiving
                    // tabData can tell which mode it serves.
                    jsTab.put("tabKey", tabKey);
                    // Each mode entry must contain keyTitle and tabTitle. A missing one throws,
                    // stops the loop and skips setAdapter, so no tabs show.
                    putTitles(tabKey, jsTab.getJSONObject("keyTitle"));
                    adapter.addFrag(new AepsUiFragment(), jsTab.getString("tabTitle"), deviceData, jsTab.toString());
                    tabrednerLimit++;
                }
            }
            // Extra tabs always follow the mode tabs in this fixed order; they get an empty
            // tabData string.
            if (error_codes_url.size() > 0)
                adapter.addFrag(new FgmtErrorCodes(), "Error Codes",deviceData,"");
            if (jsonArrayFaq.length() > 0)
                adapter.addFrag(new FgmtFAQ(), "FAQ" , deviceData,"");
            if (jsTypeOptions.has("complaintBankData"))
                adapter.addFrag(new ComplaintBankFragment(), "Complaint", deviceData, "");

            viewPager.setAdapter(adapter);

            TabLayout tabLayout = (TabLayout) findViewById(R.id.aeps_tabs);

            tabLayout.setupWithViewPager(viewPager);
            viewPager.setSaveFromParentEnabled(false);
            // Keeping as many off-screen pages as there are mode tabs keeps every transaction page
            // alive while the user moves between tabs. ViewPager treats values below 1 as 1, so
            // zero mode tabs still works.
            viewPager.setOffscreenPageLimit(tabrednerLimit);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageSelected(int position) {
                    // instantiateItem returns the fragment already held for that position. Every
                    // page fragment must implement FragmentInterface, or this cast throws inside
                    // the listener.
                    FragmentInterface fragment = (FragmentInterface) adapter.instantiateItem(viewPager, position);
                    fragment.fragmentBecameVisible();
                }
                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        } catch (JSONException j) {
            j.printStackTrace();
        }catch (Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the tab key has no title map, and null when the tab exists but the key does
     * not. keyName is only lowercased here, so it matches only when passed without the spaces
     * putTitles removes. A null tabKey or keyName throws NullPointerException.
     */
    public static String getKeyTitle(String tabKey, String keyName) {
        String keyTitle = "";
        Map<String, String> tabTitles = keyTitles.get(tabKey.toLowerCase());
        if (tabTitles != null)
            keyTitle = tabTitles.get(keyName.toLowerCase());
        return keyTitle;
    }

    /**
     * Normalizes each title key by removing spaces and lowercasing, so "Account No" is stored as
     * "accountno".
     */
    public static void putTitles(String tabKey, JSONObject keyTiles) {
        Map<String, String> tabTitles = new HashMap<>();
        try {
            Iterator<?> jsKeys = keyTiles.keys();
            while (jsKeys.hasNext()) {
                String key = (String) jsKeys.next();
                String normalizedKey = key.replace(" ", "");
                normalizedKey = normalizedKey.toLowerCase();
                tabTitles.put(normalizedKey, keyTiles.getString(key));
            }
        } catch (JSONException j) {
            // The error is swallowed; the titles read before the failing key are still stored
            // below.
            j.getMessage();
        }
        // Stored even after a JSON error, holding the titles read so far. A repeated tabKey
        // replaces the earlier map. Stored lowercased, as getKeyTitle looks it up.
        keyTitles.put(tabKey.toLowerCase(), tabTitles);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps three parallel lists indexed by page position: fragments, titles and per-tab JSON.
     * addFrag appends to all three at once, so the lists always have equal length.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final List<String> fragmentData = new ArrayList<>();
        /**
         * Overwritten by every addFrag. Since initiateUserInterface passes the same DeviceData to
         * each call, all pages read the same device values.
         */
        DeviceData data;

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Builds the arguments when the pager asks for a page. The shared credentials and fetched
         * data are the same for every page; only tabData varies by position. The bundle is
         * attached to the stored fragment instance, which is then returned.
         */
        @Override
        public Fragment getItem(int position) {
            RetailerInfo retailerInfo = new RetailerInfo();
            String PartyCode = retailerInfo.getMisavia_party_code(AepsActivityNew.this);
            Bundle bundle = new Bundle();

            bundle.putString("partyCode", PartyCode);
            bundle.putString("api_url", aeps_url);
            bundle.putString("api_username", api_username);
            bundle.putString("api_password", api_password);
            bundle.putString("private_key", private_key);
            bundle.putString("public_key", public_key);

            bundle.putString("jsonBankList", jsonBankData.toString());
            bundle.putString("device_type", device_type);
            bundle.putString("provider_code", provider_code);
            bundle.putString("whatsAppCallBackUrl", whatsAppCallBackUrl);
            bundle.putString("choseProviderText",choseProviderText);
            bundle.putString("jsonLoginData", jsonLoginData.toString());
            bundle.putString("noteMessage",noteMessage);

            bundle.putString("bc_agent_device_no", data.getBc_agent_device_no());
            bundle.putString("bc_agent_device_code", data.getBc_agent_device_code());
            bundle.putString("faq_data", jsonArrayFaq.toString());
            bundle.putString("complaint_data", jsonComplaintBank.toString());
            bundle.putString("defaultShareUrl", defaultShareUrl);

            // Only the first error-code URL is forwarded; without any, the argument is an empty
            // string.
            if (error_codes_url.size() > 0)
                bundle.putString("error_codes_url", error_codes_url.get(0));
            else
                bundle.putString("error_codes_url", "");

            bundle.putString("biometricFormat", biometricFormat);
            // An empty string for the Error Codes, FAQ and Complaint pages; the mode JSON,
            // including its injected tabKey, for transaction pages.
            bundle.putString("tabData", fragmentData.get(position));
            mFragmentList.get(position).setArguments(bundle);
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Appending to all three lists together keeps index i pointing to the same page in each.
         */
        public void addFrag(Fragment fragment, String title, DeviceData deviceData, String tabData) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            data = deviceData;
            fragmentData.add(tabData);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Builds a PidOptions document with one Opts element, a Demo element and a CustOpts parameter,
     * and serializes it as a standalone XML string. A null or empty format becomes "1". Any
     * exception returns "", so callers must treat an empty result as failure.
     */
    protected static String createPidOptXML(String strFormat) {
        StringWriter sb = null;
        try {
            createSecugenPidXML(strFormat);
            String bioMetricFormat = strFormat;
            if (bioMetricFormat == null || bioMetricFormat.length() <= 0)
                bioMetricFormat = "1";

            String hostType = "live";

            if (hostType.equalsIgnoreCase("live")) {
            }
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();
            // Together with the standalone output property below, this makes the declaration carry
            // standalone="yes".
            doc.setXmlStandalone(true);
            Element rootElement = doc.createElement("PidOptions");
            doc.appendChild(rootElement);

            Attr attrVer = doc.createAttribute("ver");
            attrVer.setValue("1.0");
            rootElement.setAttributeNode(attrVer);

            Element opts = doc.createElement("Opts");
            rootElement.appendChild(opts);

            Attr attrFCount = doc.createAttribute("fCount");
            attrFCount.setValue("1");
            opts.setAttributeNode(attrFCount);

            Attr attrFType = doc.createAttribute("fType");
            attrFType.setValue("0");
            opts.setAttributeNode(attrFType);

            Attr attrICount = doc.createAttribute("iCount");
            attrICount.setValue("0");
            opts.setAttributeNode(attrICount);

            Attr attrIType = doc.createAttribute("iType");
            attrIType.setValue("0");
            opts.setAttributeNode(attrIType);

            Attr attrPCount = doc.createAttribute("pCount");
            attrPCount.setValue("0");
            opts.setAttributeNode(attrPCount);

            Attr attrPType = doc.createAttribute("pType");
            attrPType.setValue("0");
            opts.setAttributeNode(attrPType);

            Attr attrFormat = doc.createAttribute("format");
            // The only caller-driven value in the options; every other attribute is fixed.
            attrFormat.setValue(bioMetricFormat);
            opts.setAttributeNode(attrFormat);

            Attr attrPidVer = doc.createAttribute("pidVer");
            attrPidVer.setValue("2.0");
            opts.setAttributeNode(attrPidVer);

            Attr attrTimeout = doc.createAttribute("timeout");
            attrTimeout.setValue("20000");
            opts.setAttributeNode(attrTimeout);

            Attr attrOtp = doc.createAttribute("otp");
            attrOtp.setValue("");
            opts.setAttributeNode(attrOtp);

            Attr attrEnv = doc.createAttribute("env");
            attrEnv.setValue("P");
            opts.setAttributeNode(attrEnv);

            Attr attrWadh = doc.createAttribute("wadh");
            attrWadh.setValue("");
            opts.setAttributeNode(attrWadh);

            Attr attrPosh = doc.createAttribute("posh");
            attrPosh.setValue("UNKNOWN");
            opts.setAttributeNode(attrPosh);

            // PidOption/Demo
            Element demo = doc.createElement("Demo");
            demo.setTextContent("");
            rootElement.appendChild(demo);


            Element custOpts = doc.createElement("CustOpts");
            rootElement.appendChild(custOpts);

            Element custParam = doc.createElement("Param");
            custOpts.appendChild(custParam);

            Attr attrParamName = doc.createAttribute("name");
            attrParamName.setValue("ValidationKey");
            custParam.setAttributeNode(attrParamName);

            Attr attrParamValue = doc.createAttribute("value");
            attrParamValue.setValue("ONLY USE FOR LOCKED DEVICES.");
            custParam.setAttributeNode(attrParamValue);

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformerPidOpt = tf.newTransformer();
            transformerPidOpt.setOutputProperty("standalone", "yes");
            DOMSource source = new DOMSource(doc);
            sb = new StringWriter();
            StreamResult result = new StreamResult(sb);

            transformerPidOpt.transform(source, result);


            String strPidOptXML = sb.getBuffer().toString();

            // Flattens the XML to one line by deleting every CR and LF.
            strPidOptXML = strPidOptXML.replaceAll("\n|\r", "");
            // The transformer escapes < and > inside text and attribute values; these two lines
            // turn them back into raw characters.
            strPidOptXML = strPidOptXML.replaceAll("&lt;", "<");
            strPidOptXML = strPidOptXML.replaceAll("&gt;", ">");

            Log.e("Pid Options", strPidOptXML);
            return strPidOptXML;

        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Builds an Auth skeleton: Uses, Meta and Skey elements whose attributes are created but never
     * given values, so each serializes as an empty attribute. Empty Hmac and Signature elements
     * are added too, plus a Data element whose type depends on the format. It flattens and
     * unescapes the output like createPidOptXML and returns "" on any exception.
     */
    protected static String createSecugenPidXML(String strFormat) {
        StringWriter sb = null;
        try {
            String bioMetricFormat = strFormat;


            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();
            doc.setXmlStandalone(true);
            Element rootElement = doc.createElement("Auth");
            doc.appendChild(rootElement);

            Attr attrVer = doc.createAttribute("uid");
            rootElement.setAttributeNode(attrVer);
            Attr attrrc = doc.createAttribute("rc");

            rootElement.setAttributeNode(attrrc);
            Attr attrtid = doc.createAttribute("tid");
            rootElement.setAttributeNode(attrtid);
            Attr attrac = doc.createAttribute("ac");

            rootElement.setAttributeNode(attrac);
            Attr attrsa = doc.createAttribute("sa");
            rootElement.setAttributeNode(attrsa);
            Attr attrver = doc.createAttribute("ver");
            rootElement.setAttributeNode(attrver);
            Attr attrtxn = doc.createAttribute("txn");

            rootElement.setAttributeNode(attrtxn);
            Attr attrlk = doc.createAttribute("lk");

            rootElement.setAttributeNode(attrlk);

            Element opts = doc.createElement("Uses");
            rootElement.appendChild(opts);
            Attr attrpi = doc.createAttribute("pi");

            opts.setAttributeNode(attrpi);
            Attr attrpa = doc.createAttribute("pa");

            opts.setAttributeNode(attrpa);
            Attr attrpfa = doc.createAttribute("pfa");

            opts.setAttributeNode(attrpfa);
            Attr attrbio = doc.createAttribute("bio");

            opts.setAttributeNode(attrbio);
            Attr attrpt = doc.createAttribute("pt");

            opts.setAttributeNode(attrpt);
            Attr attrpin = doc.createAttribute("pin");

            opts.setAttributeNode(attrpin);
            Attr attrotp = doc.createAttribute("otp");

            opts.setAttributeNode(attrotp);


            Element opts2 = doc.createElement("Meta");
            rootElement.appendChild(opts2);
            Attr attrudc = doc.createAttribute("udc");

            opts2.setAttributeNode(attrudc);
            Attr attrrdsId = doc.createAttribute("rdsId");

            opts2.setAttributeNode(attrrdsId);
            Attr attrrdsVer = doc.createAttribute("rdsVer");

            opts2.setAttributeNode(attrrdsVer);
            Attr attrdpId = doc.createAttribute("dpId");

            opts2.setAttributeNode(attrdpId);
            Attr attrdc = doc.createAttribute("dc");

            opts2.setAttributeNode(attrdc);
            Attr attrmi = doc.createAttribute("mi");

            opts2.setAttributeNode(attrmi);
            Attr attrmc = doc.createAttribute("mc");

            opts2.setAttributeNode(attrmc);


            Element opts3 = doc.createElement("Skey");
            rootElement.appendChild(opts3);
            Attr attrname1 = doc.createAttribute("ci");

            opts3.setAttributeNode(attrname1);

            Element Hmac = doc.createElement("Hmac");
            rootElement.appendChild(Hmac);

            Element data = doc.createElement("Data");
            rootElement.appendChild(data);
            // Repeats the default from createPidOptXML: a null or empty format becomes "1".
            if (strFormat != null && strFormat.length() > 0)
                bioMetricFormat = strFormat;
            else
                bioMetricFormat = "1";
            Attr attrparamtype = doc.createAttribute("type");

            // Format "0" gives type="X" and "1" gives type="P". Any other format, such as "2",
            // leaves type as an empty attribute.
            if (bioMetricFormat.equals("0")) {
                attrparamtype.setValue("X");
            } else if (bioMetricFormat.equals("1")) {
                attrparamtype.setValue("P");
            }

            data.setAttributeNode(attrparamtype);


            Element signature = doc.createElement("Signature");
            rootElement.appendChild(signature);

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformerPidOpt = tf.newTransformer();
            transformerPidOpt.setOutputProperty("standalone", "yes");
            DOMSource source = new DOMSource(doc);
            sb = new StringWriter();
            StreamResult result = new StreamResult(sb);

            transformerPidOpt.transform(source, result);


            String strPidOptXML = sb.getBuffer().toString();

            strPidOptXML = strPidOptXML.replaceAll("\n|\r", "");
            strPidOptXML = strPidOptXML.replaceAll("&lt;", "<");
            strPidOptXML = strPidOptXML.replaceAll("&gt;", ">");

            Log.e("Auth", strPidOptXML);
            return strPidOptXML;

        } catch (Exception ex) {
            return "";
        }

    }

    /**
     * Builds a PidOptions document with only the Opts element: no Demo or CustOpts. Unlike
     * createPidOptXML, pType is empty and the XML declaration is left out. A null or empty format
     * becomes "1", and any exception returns "".
     */
    protected static String createPrecisionPidOptXML(String strFormat) {
        StringWriter sb = null;
        try {
            String bioMetricFormat = strFormat;
            if (bioMetricFormat == null || bioMetricFormat.length() <= 0)
                bioMetricFormat = "1";
            String hostType = "live";

            if (hostType.equalsIgnoreCase("live")) {

            }
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();
            doc.setXmlStandalone(true);
            Element rootElement = doc.createElement("PidOptions");
            doc.appendChild(rootElement);

            Attr attrVer = doc.createAttribute("ver");
            attrVer.setValue("1.0");
            rootElement.setAttributeNode(attrVer);

            Element opts = doc.createElement("Opts");
            rootElement.appendChild(opts);

            Attr attrFCount = doc.createAttribute("fCount");
            attrFCount.setValue("1");
            opts.setAttributeNode(attrFCount);

            Attr attrFType = doc.createAttribute("fType");
            attrFType.setValue("0");
            opts.setAttributeNode(attrFType);

            Attr attrICount = doc.createAttribute("iCount");
            attrICount.setValue("0");
            opts.setAttributeNode(attrICount);

            Attr attrIType = doc.createAttribute("iType");
            attrIType.setValue("0");
            opts.setAttributeNode(attrIType);

            Attr attrPCount = doc.createAttribute("pCount");
            attrPCount.setValue("0");
            opts.setAttributeNode(attrPCount);

            Attr attrPType = doc.createAttribute("pType");
            attrPType.setValue("");
            opts.setAttributeNode(attrPType);

            Attr attrFormat = doc.createAttribute("format");
            attrFormat.setValue(bioMetricFormat);
            opts.setAttributeNode(attrFormat);

            Attr attrPidVer = doc.createAttribute("pidVer");
            attrPidVer.setValue("2.0");
            opts.setAttributeNode(attrPidVer);

            Attr attrTimeout = doc.createAttribute("timeout");
            attrTimeout.setValue("20000");
            opts.setAttributeNode(attrTimeout);

            Attr attrOtp = doc.createAttribute("otp");
            attrOtp.setValue("");
            opts.setAttributeNode(attrOtp);

            Attr attrEnv = doc.createAttribute("env");
            attrEnv.setValue("P");
            opts.setAttributeNode(attrEnv);

            Attr attrWadh = doc.createAttribute("wadh");
            attrWadh.setValue("");
            opts.setAttributeNode(attrWadh);

            Attr attrPosh = doc.createAttribute("posh");
            attrPosh.setValue("UNKNOWN");
            opts.setAttributeNode(attrPosh);

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformerPidOpt = tf.newTransformer();
            // The output has no leading <?xml ...?> declaration, so the string starts directly
            // with the PidOptions element.
            transformerPidOpt.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            DOMSource source = new DOMSource(doc);
            sb = new StringWriter();
            StreamResult result = new StreamResult(sb);

            transformerPidOpt.transform(source, result);


            String strPidOptXML = sb.getBuffer().toString();

            strPidOptXML = strPidOptXML.replaceAll("\n|\r", "");
            strPidOptXML = strPidOptXML.replaceAll("&lt;", "<");
            strPidOptXML = strPidOptXML.replaceAll("&gt;", ">");

            Log.e("Precision Pid Options", strPidOptXML);
            return strPidOptXML;

        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Set in onCreate from urls.faq_api_url. It is required there, and is used only for the last
     * request in the chain.
     */
    private String faq_api_url;


    /**
     * Every page fragment must implement this, because onPageSelected casts each selected page to
     * it.
     */
    public interface FragmentInterface {
        // Called when the fragment's page is selected in the pager
        void fragmentBecameVisible();
    }

}
