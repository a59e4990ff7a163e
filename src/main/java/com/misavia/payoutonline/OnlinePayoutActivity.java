/*
 * Runs the payout screen. It reads endpoint URLs and credentials from the JSON "api_details"
 * extra, then chains two signed AsyncJWTApi requests before any tab exists. The beneficiary
 * request fires at the end of onCreate. Its reply is stored and starts the FAQ request, and the
 * FAQ reply supplies the marquee text, FAQ list, CRM details and error-code URL. Only then are the
 * tab fragments created, so the pager stays empty until both replies arrive. The adapter hands
 * every fragment one shared bundle of URLs, keys and beneficiary data, and the report link
 * forwards the report credentials and CRM details to PayoutReport.
 */
package com.misavia.payoutonline;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.misavia.aeps.FgmtErrorCodes;
import com.misavia.aeps.FgmtFAQ;
import com.misavia.ezetap.AsyncJWTApi;
import com.misavia.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.RetailerInfo;

/**
 * Both network replies come back through returnToActivity, and the tag given to each AsyncJWTApi
 * tells them apart.
 */
public class OnlinePayoutActivity extends AppCompatActivity implements AsyncJWTApi.CallBackData {

    /**
     * Filled from the "api_details" extra in onCreate. They stay null when the extra is missing,
     * and a missing key throws, which leaves every later field in that try block null.
     */
    private String beneficiary_url, transaction_url, api_username, api_password, payout_report_url;
    private String report_api_username, report_api_password;
    private String private_key, public_key;
    /**
     * Passed to AsyncJWTApi and handed back as gsonValue, so returnToActivity knows which request
     * answered.
     */
    private final String BENEFICTAG = "GETBENEFICTAG";
    private final String GETFAQTAG = "GETFAQTAG";
    private TextView tvReport, tv_marquee;
    /**
     * Raw beneficiary reply, kept unparsed and given to every fragment as "beneficiary_data".
     */
    private String benefData;
    private RetailerInfo retInfo = new RetailerInfo();
    /**
     * JSON text of the "crmdetails" object from the FAQ reply. It is null until that reply
     * arrives, so a report opened earlier receives null.
     */
    private String crmdetails;
    private String masterdata_url, raise_ticket_url, get_ticket_url, faq_api_url, error_codes_url;
    private String jwtKey;
    /**
     * Replaced by the "faq" array of the FAQ reply; its length decides whether the FAQ tab is
     * added.
     */
    private JSONArray jsonArrayFaq = new JSONArray();
    private ViewPager viewPager;
    private TabLayout tabLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_payout);
        TextView mTitle = (TextView) findViewById(R.id.title);
        ImageView imgViewBack = (ImageView) findViewById(R.id.img_Back);
        imgViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_marquee = (TextView) findViewById(R.id.tv_marquee);
        tvReport = (TextView) findViewById(R.id.tvReport);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.payout_tabs);

        // Without extras every URL stays null, and the check below shows the error toast.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mTitle.setText(extras.getString("header_name"));
            String api_details = extras.getString("api_details");

            try {
                // The JSON needs "urls" and "login_credentials" objects. A missing key throws
                // JSONException, which is only logged, and the fields assigned before it keep
                // their values.
                JSONObject jsonPayoutObj = new JSONObject(api_details);
                JSONObject jsonPayoutUrls = jsonPayoutObj.getJSONObject("urls");
                beneficiary_url = jsonPayoutUrls.getString("get_benificary_detail");
                transaction_url = jsonPayoutUrls.getString("start_transaction");
                payout_report_url = jsonPayoutUrls.getString("payout_report_url");
                // These four URLs are trimmed of surrounding whitespace; the three above are used
                // exactly as given.
                masterdata_url=jsonPayoutUrls.getString("masterdata_url").trim();
                raise_ticket_url=jsonPayoutUrls.getString("raise_ticket_url").trim();
                get_ticket_url=jsonPayoutUrls.getString("get_ticket_url").trim();
                faq_api_url=jsonPayoutUrls.getString("faq_api_url").trim();

                JSONObject jsonLoginCredential = jsonPayoutObj.getJSONObject("login_credentials");
                api_username = jsonLoginCredential.getString("api_username");
                api_password = jsonLoginCredential.getString("api_password");
                report_api_password = jsonLoginCredential.getString("report_api_password");
                report_api_username = jsonLoginCredential.getString("report_api_username");
                private_key = jsonLoginCredential.getString("private_key");
                public_key = jsonLoginCredential.getString("public_key");
                jwtKey = jsonLoginCredential.getString("jwtKey");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // This only warns; onCreate goes on and still sends the beneficiary request.
        if (TextUtils.isEmpty(beneficiary_url) || TextUtils.isEmpty(transaction_url)) {
            Toast.makeText(OnlinePayoutActivity.this, getResources().getString(R.string.error_api_details), Toast.LENGTH_SHORT).show();
        }
        // Fields are read at click time, so crmdetails holds the FAQ data only if that reply has
        // already arrived.
        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent otpIntent = new Intent(OnlinePayoutActivity.this, PayoutReport.class);
                otpIntent.putExtra("api_username", report_api_username);
                otpIntent.putExtra("api_password", report_api_password);
                otpIntent.putExtra("payout_report_url", payout_report_url);
                otpIntent.putExtra("private_key", private_key);
                otpIntent.putExtra("public_key", public_key);
                otpIntent.putExtra("crmdetails", crmdetails);
                otpIntent.putExtra("masterdata_url",masterdata_url);
                otpIntent.putExtra("raise_ticket_url", raise_ticket_url);
                otpIntent.putExtra("get_ticket_url", get_ticket_url);
                otpIntent.putExtra("jwt_key", jwtKey);
                startActivity(otpIntent);
            }
        });
        retInfo = new RetailerInfo();
        String state = retInfo.getState(OnlinePayoutActivity.this);
        String strRetailId = retInfo.getMisavia_party_code(OnlinePayoutActivity.this);

        String machine_id = retInfo.getMachine_id(OnlinePayoutActivity.this);
        // Request body for the beneficiary call; countercode and agentcode both carry the retailer
        // party code.
        HashMap<String, Object> requestFieldMap = new HashMap<>();
        requestFieldMap.put("state", state);
        requestFieldMap.put("brand", "PW");
        requestFieldMap.put("countercode", strRetailId);
        requestFieldMap.put("device", "MOBILE");
        requestFieldMap.put("apptype", "MPOS");
        requestFieldMap.put("machineid", machine_id);
        requestFieldMap.put("appver", "4.66.9");
        requestFieldMap.put("agentcode", strRetailId);
        // The AES key is the first 16 characters of newMd5's result for the party code, and it
        // encrypts both the access token and the device token. A result shorter than 16 characters
        // would make substring throw.
        String md5 = CommonFunction.newMd5(strRetailId);
        String newKey = md5.substring(0, 16);
        String strAES128AKey = CommonFunction.AESEncrypt(newKey, CommonFunction.getAccessToken(this));
        String dtk = CommonFunction.AESEncrypt(newKey, CommonFunction.getXDeviceToken(this));
        requestFieldMap.put("dtk", dtk);
        requestFieldMap.put("accesstoken", strAES128AKey);
        // execute receives the URL, username and password as task parameters, and the reply
        // returns tagged BENEFICTAG.
        new AsyncJWTApi(requestFieldMap, OnlinePayoutActivity.this,
                OnlinePayoutActivity.this, private_key, public_key, BENEFICTAG).execute(beneficiary_url, api_username, api_password);
    }

    /**
     * A BENEFICTAG reply is stored raw and starts the FAQ request; a GETFAQTAG reply is parsed and
     * builds the tabs; any other tag is ignored. A JSON error in the FAQ reply is only logged and
     * leaves the pager without an adapter.
     */
    @Override
    public void returnToActivity(String response, String gsonValue) {

        try {
            if(gsonValue.equals(BENEFICTAG)){
                benefData = response;
                HashMap<String, Object> requestFieldMap = new HashMap<>();
                requestFieldMap.put("countercode", retInfo.getMisavia_party_code(OnlinePayoutActivity.this));
                // The FAQ request sends only the countercode and reuses the main credentials and
                // keys.
                new AsyncJWTApi(requestFieldMap, OnlinePayoutActivity.this,
                        OnlinePayoutActivity.this, private_key, public_key, GETFAQTAG).execute(faq_api_url, api_username, api_password);
            } else if(gsonValue.equals(GETFAQTAG)){
                // Expects {"data": {...}}. "faq" and "crmdetails" are read with get*, so their
                // absence aborts the tab setup, while "marquee" and "error_code" are optional.
                JSONObject resultObj = new JSONObject(response);
                JSONObject jsonObject = resultObj.getJSONObject("data");

                JSONArray jsonArrayMarquee = jsonObject.optJSONArray("marquee");
                // Runs only when "marquee" is not a JSON array, and then shows its string form if
                // it is non-empty. setSelected(true) lets a marquee-ellipsized TextView scroll.
                if(jsonArrayMarquee == null && !(jsonArrayMarquee instanceof JSONArray)) {
                    String marqueeResponse = jsonObject.optString("marquee");
                    if (!TextUtils.isEmpty(marqueeResponse)) {

                        tv_marquee.setText(marqueeResponse);
                        tv_marquee.setVisibility(View.VISIBLE);
                        tv_marquee.setSelected(true);
                    }
                }
                jsonArrayFaq = jsonObject.getJSONArray("faq");
                JSONObject crmDetailsobj = jsonObject.getJSONObject("crmdetails");
                crmdetails = crmDetailsobj.toString();

                JSONArray jsonArrayErrorCode = jsonObject.optJSONArray("error_code");
                // A string "error_code" becomes the URL for the Error Codes tab. An array leaves
                // error_codes_url null, so that tab is omitted.
                if(jsonArrayErrorCode == null && !(jsonArrayErrorCode instanceof JSONArray)) {
                    error_codes_url = jsonObject.optString("error_code");
                }
                // Tabs are ordered INSTANT, REGULAR, then Error Codes if a URL was found, then FAQ
                // if the array is non-empty. For example, error_code "" with three FAQ entries
                // gives INSTANT, REGULAR, FAQ.
                ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
                adapter.addFrag(new FgmtInstantTransfer(), "INSTANT");
                adapter.addFrag(new FgmtRegularTransfer(), "REGULAR");
                if(!TextUtils.isEmpty(error_codes_url))
                    adapter.addFrag(new FgmtErrorCodes(), "Error Codes");
                if(jsonArrayFaq.length() > 0) {
                    adapter.addFrag(new FgmtFAQ(), "FAQ");
                }
                viewPager.setAdapter(adapter);
                // Tabs are built from getPageTitle, so this call must follow setAdapter.
                tabLayout.setupWithViewPager(viewPager);
                // All three callbacks are empty, so page changes trigger no extra work.
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds fragments and titles in two parallel lists, where index i of each describes the same
     * tab.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {

            // Builds a fresh bundle on every call from the activity's fields at that moment, so
            // every tab receives identical keys whatever its type.
            Bundle bundle = new Bundle();
            bundle.putString("transaction_url", transaction_url);
            bundle.putString("api_username", api_username);
            bundle.putString("api_password", api_password);
            bundle.putString("private_key", private_key);
            bundle.putString("public_key", public_key);
            bundle.putString("beneficiary_data", benefData);
            bundle.putString("faq_data", jsonArrayFaq.toString());
            bundle.putString("error_codes_url", error_codes_url);
            mFragmentList.get(position).setArguments(bundle);
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }


        /**
         * Appends to both lists together so positions in getItem and getPageTitle stay matched.
         */
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }

}
