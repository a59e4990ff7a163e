/*
 * Runs the micro ATM screen from setup to receipt. onCreate reads credentials and endpoint URLs
 * from the launching intent, then asks the master-data endpoint which modes are enabled, and
 * initViews turns that answer into pager tabs. Fragments call verifyUserWithServer, and its answer
 * supplies the keys that proceedTransaction encrypts into the request and header for
 * MainTransactionActivity. Both server answers arrive in returnToActivity and are told apart by
 * tag. onActivityResult decrypts the result with the content key saved during verification and
 * opens MATMReceipt. Because of that, verification must finish before a transaction result can be
 * read.
 */
package com.misavia.micro_atm;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.data.model.DeviceData;
import com.ralvario.finosdk.activity.DeviceSettingActivity;
import com.ralvario.finosdk.activity.MainTransactionActivity;
import com.ralvario.finosdk.encryption.AES_BC;
import com.ralvario.finosdk.helpers.Utils;
import com.ralvario.finosdk.models.ErrorSingletone;
import com.google.android.material.tabs.TabLayout;
import com.misavia.ezetap.AsyncJWTApi;
import com.misavia.mobileapp.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.Log;
import utility.RetailerInfo;

/**
 * Acts as the AsyncJWTApi callback, so each server response re-enters through returnToActivity,
 * and the tag it carries decides which branch handles it.
 */
public class MicroATM extends AppCompatActivity implements AsyncJWTApi.CallBackData {

    /**
     * TAG marks the master-data request and TAG1 marks the transaction verification request;
     * returnToActivity compares the incoming tag against these two exact strings.
     */
    private final static String TAG = "Micro_ATM";
    private final static String TAG1 = "Verify_User";
    private TabLayout tabLayout;
    private ViewPager pager;
    private ProgressBar progressBar;
    private ImageView setting;
    private TextView tv_marquee,report;
    private JSONArray jsonArrayFaq = new JSONArray();
    private JSONArray mobNoPrefixArray = new JSONArray();
    /**
     * Filled from the api_details extra in onCreate, except provider_code, which is set by the
     * verification response, and merchantId, which is set from the retailer contact number in
     * checkUserAccessFromServer.
     */
    private String api_username,api_password,private_key,public_key,jwtKey,provider_code,merchantId;
    /**
     * reqClientEncryptionKey holds the content AES key from the last verification response, and
     * onActivityResult needs it to decrypt the transaction result. mATM_Mode and customerMobileNo
     * are remembered from verifyUserWithServer so the receipt can show them.
     */
    private String reqClientEncryptionKey,finoInitiateUrl,masterDataUrl,mATM_Mode,customerMobileNo,report_url,crmdetails,masterCRMUrl,raise_ticket_url,get_ticket_url,serviceName, whatsAppCallBackUrl;
    /**
     * Set only when the withdraw mode is enabled. Otherwise they keep the int default of 0, and
     * that is what getItem passes to every tab.
     */
    private int minAmount,maxAmount;
    private String serviceId;
    /**
     * Static, so the flag outlives this instance; it is written only when the master data contains
     * the key, so a value from an earlier screen can remain.
     */
    static boolean showWhatsAppButton;

    /**
     * The spinner stays visible from here until the first server response reaches
     * returnToActivity. Views are looked up before the extras are read because initViews later
     * relies on them being non-null.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.micro_atm_lay);

        TextView title = (TextView) findViewById(a1pay.pgsdk.R.id.title);
        title.setText("Micro ATM");

        ImageView img_Back = (ImageView)findViewById(R.id.img_Back);
        img_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.matm_progress);
        progressBar.setVisibility(View.VISIBLE);

        findViews();

        // Without extras, every credential and URL stays null, yet the master-data request is
        // still sent.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            title.setText(extras.getString("service_group_name"));

            // All seven nested keys are required. The first one that is missing throws, and the
            // fields after it stay null.
            String apiDetails = extras.getString("api_details");
            try {
                JSONObject apiDetails_obj = new JSONObject(apiDetails);

                JSONObject loginCredentials = apiDetails_obj.getJSONObject("login_credentials");
                api_username = loginCredentials.getString("api_username");
                api_password = loginCredentials.getString("api_password");
                private_key = loginCredentials.getString("private_key");
                public_key = loginCredentials.getString("public_key");
                jwtKey = loginCredentials.getString("jwtKey");

                JSONObject urlDetails = apiDetails_obj.getJSONObject("urls");
                raise_ticket_url = urlDetails.getString("raise_ticket_url");
                get_ticket_url = urlDetails.getString("get_ticket_url");

                finoInitiateUrl = urlDetails.getString("trans_initiate_url");
                masterDataUrl = urlDetails.getString("matm_master_data");
                report_url = urlDetails.getString("report_url");
                masterCRMUrl = urlDetails.getString("master_crm_url");

            } catch (JSONException e) {
                // A parse failure is only printed, so the screen continues with whatever fields
                // were assigned before the exception.
                e.printStackTrace();
            }
        }

        // Must run after the URLs are parsed, because masterDataUrl is passed to the request.
        checkUserAccessFromServer();
    }

    /**
     * Sends the retailer's identity and encrypted tokens to the master-data URL. The response
     * comes back tagged TAG and builds the tabs in initViews.
     */
    private void checkUserAccessFromServer() {

        HashMap<String, Object> params = new HashMap<>();
        RetailerInfo retailerInfo = new RetailerInfo();
        params.put("partycode", retailerInfo.getMisavia_party_code(this));
        params.put("state", retailerInfo.getState(this));
        params.put("countercode", retailerInfo.getMisavia_party_code(this));
        params.put("brand", "PW");
        params.put("device", "MOBILE");

        RetailerInfo retailerInfo1 = new RetailerInfo();

        merchantId = retailerInfo1.getContact_no(this);
        // The first 16 characters of CommonFunction.newMd5 of the party code serve as the AES key
        // for both the access token and the device token, and verifyUserWithServer derives the
        // same key again.
        String newMD5 = CommonFunction.newMd5(retailerInfo1.getMisavia_party_code(this));
        String substring = newMD5.substring(0, 16);
        String encrypted = CommonFunction.AESEncrypt(substring,CommonFunction.getAccessToken(this));
        String encrypted1 = CommonFunction.AESEncrypt(substring, CommonFunction.getXDeviceToken(this));

        params.put("accesstoken", encrypted);
        params.put("dtk", encrypted1);
        params.put("app_type", "RETAILER_ANDROID");

        // The three strings are passed positionally as URL, username and password; the same order
        // is used in verifyUserWithServer.
        AsyncJWTApi asyncJWTApi = new AsyncJWTApi(params, this, this, private_key, public_key, TAG);
        asyncJWTApi.execute(new String[]{masterDataUrl,api_username,api_password});
    }


    /**
     * Makes the settings icon visible at once; the report link stays in its layout state until the
     * transReport flag turns it on.
     */
    private void findViews() {


        pager = (ViewPager) findViewById(R.id.matm_pager);
        tabLayout = (TabLayout) findViewById(R.id.matm_tabs);
        setting = (ImageView) findViewById(R.id.setting);
        setting.setVisibility(View.VISIBLE);
        tv_marquee = (TextView) findViewById(R.id.tv_marquee);
        report = (TextView) findViewById(R.id.report);
    }

    /**
     * Builds the tab set from data.mode, where each key present with a true value adds a tab or
     * enables a view. The settings and report clicks are wired only here, after the data has
     * loaded. Any exception, such as a missing mode or crmdetails object, closes the activity
     * through finish().
     */
    private void initViews(JSONObject jsonObject1) {

        try {
            final ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
            DeviceData data = new DeviceData();
            JSONObject jsonObject = jsonObject1.getJSONObject("data");
            // Both optional keys are read only if present, so older responses without them leave
            // the earlier values in place.
            if (jsonObject.has("showWhatsAppButton")) {
                showWhatsAppButton = jsonObject.getBoolean("showWhatsAppButton");
            }
            if (jsonObject.has("whatsAppCallBackUrl")) {
                whatsAppCallBackUrl = jsonObject.getString("whatsAppCallBackUrl");
            }
            // Tabs appear in the order keys() yields the mode keys. For example,
            // {"FAQ":true,"balanceEnq":true} gives FAQ first and Balance Enquiry second.
            JSONObject jsonObject_search = jsonObject.getJSONObject("mode");
            Iterator<String> iterator = jsonObject_search.keys();
            while (iterator.hasNext()) {

                // Unknown keys fall through with no effect. Keys such as minAmount inside mode
                // also match no case and are read only by the withdraw branch.
                switch (iterator.next()) {
                    case "balanceEnq":
                        if (jsonObject_search.getBoolean("balanceEnq")) {
                            BalanceEnquiry balanceEnquiry = new BalanceEnquiry();
                            adapter.addFrag(balanceEnquiry, "Balance Enquiry", data);
                        }
                        break;
                    case "withdraw":
                        if (jsonObject_search.getBoolean("withdraw")) {
                            // Without limits in mode, withdraw uses 100 and 1000.
                            // {"withdraw":true,"minAmount":500} gives a range of 500 to 1000.
                            if(jsonObject_search.has("minAmount")){
                                minAmount = jsonObject_search.getInt("minAmount");
                            }else {
                                minAmount = 100;
                            }

                            if(jsonObject_search.has("maxAmount")){
                                maxAmount = jsonObject_search.getInt("maxAmount");
                            }else {
                                maxAmount = 1000;
                            }

                            CashWithdrawal cashWithdrawal = new CashWithdrawal();
                            adapter.addFrag(cashWithdrawal, "Withdraw", data);
                        }
                        break;
                    // Sale reuses CashWithdrawal under a different title. The fragment reads
                    // tabTitle from its arguments to tell the two apart.
                    case "sale":
                        if (jsonObject_search.getBoolean("sale")) {
                            CashWithdrawal cashWithdrawal = new CashWithdrawal();
                            adapter.addFrag(cashWithdrawal, "Sale", data);
                        }
                        break;
                    case "FAQ":
                        if (jsonObject_search.getBoolean("FAQ")) {
                            // The faq array is required once FAQ is true, and it reaches the
                            // fragment as a string through getItem's faq_data argument.
                            jsonArrayFaq = jsonObject.getJSONArray("faq");
                            FAQ_MicroATM faq_fragment = new FAQ_MicroATM();
                            adapter.addFrag(faq_fragment, "FAQ", data);
                        }
                        break;

                    // This mode adds no tab; it only reveals the report link, whose click handler
                    // is set further down.
                    case "transReport":
                        if (jsonObject_search.getBoolean("transReport")) {
                            report.setVisibility(View.VISIBLE);
                        }
                        break;
                    case "marquee":
                        if (jsonObject_search.getBoolean("marquee")) {
                            // Once marquee is true the text key is required, but an empty string
                            // leaves the banner hidden. setSelected(true) is what starts the
                            // scrolling text.
                            String msg = jsonObject.getString("marquee");
                            if (!TextUtils.isEmpty(msg)) {
                                tv_marquee.setText(msg);
                                tv_marquee.setVisibility(View.VISIBLE);
                                tv_marquee.setSelected(true);
                            }
                        }

                        break;
                }
            }

            // crmdetails is mandatory, and a missing object ends the activity through the catch.
            // It is kept as a string only to forward it to the reports screen.
            JSONObject crmdetails_obj = jsonObject.getJSONObject("crmdetails");
            crmdetails = crmdetails_obj.toString();
            if (jsonObject.has("keyTitle")) {
                CommonFunction.putTitles(jsonObject.getJSONObject("keyTitle"));
            }

            if(jsonObject.has("mobNoPrefixArray")){
                mobNoPrefixArray = jsonObject.getJSONArray("mobNoPrefixArray");
            }

            if(jsonObject.has("service_name")){
                serviceName = jsonObject.getString("service_name");
            } else{
                serviceName = "";
            }

            // The adapter is attached only after every tab is added, because getCount is read from
            // the list at that point.
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // instantiateItem returns the fragment already held for that position. Every
                    // fragment passed to addFrag must implement FragmentInterface, or this cast
                    // throws.
                    MicroATM.FragmentInterface fi = (FragmentInterface) adapter.instantiateItem(pager, i);
                    if (fi != null) {   //check if the fragment is valid or not.
                        fi.fragmentBecameVisible();   //call the created fragmentBecameVisible() of interface
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            tabLayout.setupWithViewPager(pager);

            final MicroATM microATM = this;

            // Request code 2 routes the settings result to the DeviceConnectionDtls branch of
            // onActivityResult.
            setting.setOnClickListener(view -> {
                Intent intent = new Intent(microATM, DeviceSettingActivity.class);
                intent.putExtra("IS_PAIR_DEVICE", true);
                microATM.startActivityForResult(intent, 2);
            });


            // Request code 3 has no branch in onActivityResult, so whatever the reports screen
            // returns is ignored.
            report.setOnClickListener(view -> {
                Intent intent = new Intent(microATM, MicroATMReports.class);
                intent.putExtra("api_username", microATM.api_username);
                intent.putExtra("api_password", microATM.api_password);
                intent.putExtra("private_key", microATM.private_key);
                intent.putExtra("public_key", microATM.public_key);
                intent.putExtra("jwt_key", microATM.jwtKey);
                intent.putExtra("report_url", microATM.report_url);
                intent.putExtra("crmdetails", microATM.crmdetails);
                intent.putExtra("masterdata_url", microATM.masterCRMUrl);
                intent.putExtra("raise_ticket_url", microATM.raise_ticket_url);
                intent.putExtra("get_ticket_url", microATM.get_ticket_url);
                intent.putExtra("service_name", microATM.serviceName);
                intent.putExtra("whatsAppCallBackUrl", microATM.whatsAppCallBackUrl);
                microATM.startActivityForResult(intent, 3);

            });

        } catch (Exception e) {
            // Any failure while building the tabs closes the screen without a message.
            finish();
        }
    }

    //use the interface to refresh the fragment
    public interface FragmentInterface {
        /**
         * Called from onPageSelected each time a tab becomes the current page, so a fragment can
         * refresh its content.
         */
        void fragmentBecameVisible();
    }

    /**
     * Keeps the fragments and titles in two parallel lists filled by addFrag; the same index must
     * refer to the same tab in both.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        DeviceData data;

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Builds the arguments each time it is called, so a fragment gets the field values current
         * at that moment. For example, provider_code is null until a verification response has
         * arrived.
         */
        @Override
        public Fragment getItem(int position) {

            String misavia_party_code = new RetailerInfo().getMisavia_party_code(MicroATM.this);

            Bundle bundle = new Bundle();
            bundle.putString("partyCode",misavia_party_code);
            bundle.putString("api_username",api_username);
            bundle.putString("api_password",api_password);
            bundle.putString("private_key",private_key);
            bundle.putString("public_key",public_key);
            bundle.putString("provider_code",provider_code);
            bundle.putInt("minAmount",minAmount);
            bundle.putInt("maxAmount",maxAmount);
            bundle.putString("faq_data",jsonArrayFaq.toString());
            bundle.putString("merchantId",merchantId);
            bundle.putString("service_name",serviceName);


            // These two entries differ between tabs. tabTitle tells the withdraw and sale
            // fragments apart, and the prefix array is passed as JSON text.
            bundle.putString("tabTitle", mFragmentTitleList.get(position));
            bundle.putString("mobNoPrefixArray",mobNoPrefixArray.toString());
            mFragmentList.get(position).setArguments(bundle);
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Records the fragment and its title at the same index. Only the last DeviceData passed is
         * kept.
         */
        void addFrag(Fragment fragment, String title, DeviceData data) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            this.data = data;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Called by the tab fragments to start a transaction. It sends the same identity and token
     * fields as the master-data request, plus the amount, payment mode and customer number. The
     * response returns tagged TAG1 and goes on to proceedTransaction.
     */
    void verifyUserWithServer(String paymentBy, String amount,String customerMobileNo) {

        this.customerMobileNo = customerMobileNo;

        HashMap<String, Object> params = new HashMap<>();
        RetailerInfo retailerInfo = new RetailerInfo();
        params.put("partycode", retailerInfo.getMisavia_party_code(this));
        params.put("state", retailerInfo.getState(this));
        params.put("countercode", retailerInfo.getMisavia_party_code(this));
        params.put("brand", "PW");
        params.put("device", "MOBILE");


        String newMD5 = CommonFunction.newMd5(retailerInfo.getMisavia_party_code(this));
        String substring = newMD5.substring(0, 16);
        String encrypted = CommonFunction.AESEncrypt(substring,CommonFunction.getAccessToken(this));
        String encrypted1 = CommonFunction.AESEncrypt(substring, CommonFunction.getXDeviceToken(this));

        params.put("accesstoken", encrypted);
        params.put("dtk", encrypted1);
        params.put("apptype", "RETAILER_ANDROID");
        params.put("appinterface", "MPOS");


        // If the package lookup fails, appver is left out of the request instead of being sent
        // empty.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pInfo != null) {
            int version = pInfo.versionCode;
            params.put("appver", version);
        }

        params.put("account_type", retailerInfo.getAccount_type(this));
        params.put("paymentBy", paymentBy);
        // Saved so the receipt can label the result, for example "MATM Withdraw" if paymentBy is
        // "Withdraw".
        mATM_Mode = paymentBy;
        params.put("amount", amount);
        params.put("customerMobileNo", customerMobileNo);
        params.put("mobileno", merchantId);

        AsyncJWTApi asyncJWTApi = new AsyncJWTApi(params, this, this, private_key, public_key, TAG1);
        asyncJWTApi.execute(new String[]{finoInitiateUrl,api_username,api_password});
    }

    /**
     * Encrypts the request and header built from the verification values and starts the
     * transaction screen with request code 1. Its result is decrypted in onActivityResult.
     */
    public void proceedTransaction(Map params) {

        Intent intent = new Intent(this, MainTransactionActivity.class);

        // getEncryptedRequest reads the serviceId field, so returnToActivity must set it before
        // this call.
        String reqData = this.getEncryptedRequest(params);
        String headerData = getEncryptedHeader(params);

        intent.putExtra("RequestData", reqData);
        intent.putExtra("HeaderData", headerData);
        intent.putExtra("ReturnTime", 1);

        startActivityForResult(intent, 1);

    }

    /**
     * Builds the request JSON and encrypts it with contentAesKey, stripping newlines from the
     * encoded text. On any exception the empty string is returned and still sent to the
     * transaction screen.
     */
    private String getEncryptedRequest(final Map params) {
        String encryptedReq = "";
        JSONObject reqJSON = new JSONObject();
        try {
            reqJSON.put("MerchantId", merchantId);
            reqJSON.put("SERVICEID", serviceId);
            // An empty returnUrl is replaced by a fixed address; any other value, including one
            // that is missing, is copied as is.
            if (params.containsKey("returnUrl") && params.get("returnUrl").toString().isEmpty()) {
                reqJSON.put("RETURNURL", "http://203.0.113.10:8024/PaymentBankBCAPI/uiservice.svc/ClientValidationResponse");
            } else {
                reqJSON.put("RETURNURL", params.get("returnUrl"));
            }
            reqJSON.put("Version", "1000");
            reqJSON.put("Amount", params.get("amount"));
            reqJSON.put("ClientRefID", params.get("transRefNo"));

            Log.d("Request Data::: ", reqJSON.toString());
            // This throws if contentAesKey is absent, and the catch then returns the empty string.
            encryptedReq = AES_BC.getInstance().encryptEncode(reqJSON.toString(), params.get("contentAesKey").toString());
            encryptedReq = Utils.replaceNewLine(encryptedReq);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return encryptedReq;
    }

    /**
     * Encrypts the AuthKey and ClientId pair with headerAesKey. It is static because it depends
     * only on the map, and it returns an empty string when a JSONException is caught.
     */
    private static String getEncryptedHeader(final Map params) {
        String encryptedHead = "";
        JSONObject loginJSON = new JSONObject();
        try {
            loginJSON.put("AuthKey", params.get("authKey"));
            loginJSON.put("ClientId", params.get("matmClientId"));

            encryptedHead = AES_BC.getInstance().encryptEncode(loginJSON.toString(), params.get("headerAesKey").toString());
            encryptedHead = Utils.replaceNewLine(encryptedHead);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return encryptedHead;
    }

    /**
     * Handles two result paths: request code 1 is the transaction result and request code 2 is the
     * device-settings result. Either path needs RESULT_OK and a non-null intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        boolean returnIntent = intent != null;
        boolean successResultCode = resultCode == RESULT_OK;

        // Both flags are already computed, so using & here changes nothing compared with &&.
        if ((returnIntent & successResultCode) && requestCode == 1) {
            if (intent.hasExtra("ClientResponse")) {
                String clientResponse = intent.getStringExtra("ClientResponse");
                // Decrypted with the content key saved from the verification response; the plain
                // text becomes the receipt's pdf_generate extra.
                String decrypted = AES_BC.getInstance().decryptDecode(Utils.replaceNewLine(clientResponse), reqClientEncryptionKey);
                Log.d("Fino responce: ", decrypted);

                showStatusScreen(decrypted);

            } else if (intent.hasExtra("ErrorDtls")) {
                String errorResponse = intent.getStringExtra("ErrorDtls");
                if (!errorResponse.equalsIgnoreCase("")) {
                    try {
                        // Only the text before the first pipe is shown. For "Timeout|E42" the
                        // dialog reads "Error Message : Timeout".
                        String[] parts = errorResponse.split("\\|");
                        if (parts.length > 0) {
                            String errorMsg = parts[0];
                            Utils.showOneBtnDialog(this, getString(R.string.STR_INFO), "Error Message : " + errorMsg, false);
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.d("Micro ATM", e.getMessage());
                    }
                }
            }

            // Runs after either kind of transaction result, including one that had neither extra.
            ErrorSingletone.getFreshInstance();
        } else if ((successResultCode & returnIntent) && requestCode == 2
                && intent.hasExtra("DeviceConnectionDtls")) {
            // Needs at least two pipe-separated parts. "Connected|Paired" shows both, while text
            // without a pipe shows no dialog.
            String connectionResponse = intent.getStringExtra("DeviceConnectionDtls");
            if (!connectionResponse.equalsIgnoreCase("")) {
                try {
                    String[] parts = connectionResponse.split("\\|");
                    if (parts.length > 1) {
                        String connectionStatus = parts[0];
                        String msg = parts[1];
                        Utils.showOneBtnDialog(this, getString(R.string.STR_INFO), "Status : " + connectionStatus + "\nDetails : " + msg, false);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.d("Device Conn.", e.getMessage());
                }
            }
        }
    }

    /**
     * Passes the decrypted result, the mode label and the values kept from verification to the
     * receipt screen. It is started without a request code, so its outcome does not reach
     * onActivityResult.
     */
    private void showStatusScreen(String decrypted) {
        Intent intent = new Intent(this, MATMReceipt.class);
        intent.putExtra("api_username", api_username);
        intent.putExtra("api_password", api_password);
        intent.putExtra("private_key", private_key);
        intent.putExtra("public_key", public_key);
        intent.putExtra("customerMobileNo", customerMobileNo);
        intent.putExtra("pdf_generate", decrypted);
        intent.putExtra("trans_mode", "MATM " + mATM_Mode);
        intent.putExtra("provider_id", provider_code);
        // clientRefId is the sndtransno value from the last verification response, the same value
        // sent as ClientRefID in the encrypted request.
        intent.putExtra("transactionId", clientRefId);
        intent.putExtra("whatsAppCallBackUrl", whatsAppCallBackUrl);
        startActivity(intent);
    }

    /**
     * Shared across instances; each call to randomString draws from this single generator.
     */
    static SecureRandom rnd = new SecureRandom();

    /**
     * The alphabet has 62 characters: 10 digits, 26 upper-case and 26 lower-case letters.
     */
    static final String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /**
     * Each position picks an index from 0 to 61 uniformly, so a length of 8 gives 8 characters
     * from AB.
     */
    private String randomString(int length) {
        StringBuilder buf = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            buf.append(AB.charAt(rnd.nextInt(AB.length())));
        }

        return buf.toString();
    }

    /**
     * Written in returnToActivity and read in showStatusScreen, so it holds the reference of the
     * most recent verification.
     */
    private String clientRefId;

    /**
     * Handles both server responses. The TAG response builds the tabs, and the TAG1 response
     * collects the transaction values and keys and starts the transaction. Any other tag only
     * hides the spinner.
     */
    @Override
    public void returnToActivity(String response, String Tag) {

        // the verification response carries the transaction keys, so it is not logged
        Log.d(Tag, "Response: " + (Tag.equals(TAG1) ? "<redacted>" : response));

        // Hidden before parsing, so the spinner disappears even when the response fails to parse.
        progressBar.setVisibility(View.GONE);

        try {
            // A parse error in the master data is only printed, leaving the screen without tabs
            // but still open.
            if (Tag.equals(TAG)) {
                JSONObject jsonObject = new JSONObject(response);
                initViews(jsonObject);

            } else if (Tag.equals(TAG1)) {
                Log.d(Tag, "Response: <redacted>");
                JSONObject jsonObject = new JSONObject(response);

                String amount = jsonObject.getString("amount");
                String returnUrl = jsonObject.getString("matmCallbackUrl");
                String transRefNo = jsonObject.getString("sndtransno");
                // Stored before any optional key is read, so the receipt can use it even when
                // later fields are missing.
                clientRefId = transRefNo;
                // Without provider_id the code falls back to "5". This value reaches the receipt
                // and any fragment whose arguments are built afterwards.
                if(jsonObject.has("provider_id")){
                    provider_code = jsonObject.getString("provider_id");
                } else{
                    provider_code = "5";
                }

                // Required. It must be assigned before proceedTransaction, because
                // getEncryptedRequest reads the field and not the map.
                serviceId = jsonObject.getString("serviceIdMatmType");

                Map<String, String> params = new HashMap<>();
                params.put("amount", amount);
                params.put("returnUrl", returnUrl);
                params.put("transRefNo", transRefNo);

                String authKey = jsonObject.getString("MATM_AUTHKEY");
                String headerAesKey = jsonObject.getString("MATM_HEADER_AES_KEY");
                String contentAesKey = jsonObject.getString("MATM_CONTENT_AES_KEY");
                String matmClientId = jsonObject.getString("MATM_CLIENT_ID");

                params.put("authKey", authKey);
                params.put("headerAesKey", headerAesKey);
                params.put("contentAesKey", contentAesKey);
                // Kept beyond this call because the transaction result arrives later in
                // onActivityResult and is decrypted with this same key.
                reqClientEncryptionKey = contentAesKey;
                params.put("matmClientId", matmClientId);

                if (jsonObject.has("keyTitle")) {
                    CommonFunction.putTitles(jsonObject.getJSONObject("keyTitle"));
                }
                // Reached only when all the required keys were present, since any getString on a
                // missing key jumps to the catch first.
                proceedTransaction(params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only a failed verification gets a dialog; for a master-data failure the cause is
            // only printed.
            if (Tag.equals(TAG1)) {
                Utils.showOneBtnDialog(this, getString(R.string.STR_INFO), "Unable to start the transaction. Please try again.", false);
            }
        }
    }
}
