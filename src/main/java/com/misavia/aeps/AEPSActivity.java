/*
 * Hosts a tabbed screen whose tabs come from a chain of network requests, and builds the PID
 * option and Auth XML strings that biometric capture uses. onCreate reads URLs and credentials
 * from the launching intent and starts the first request. Each reply comes back through
 * returnToActivity, which tells the reply apart by its keys, stores what it needs in fields and
 * starts the next request. A reply with none of the known keys ends the chain: it builds the pager
 * adapter, whose fragments get every stored field as string arguments. The static helpers are
 * self-contained and return an empty string if XML building fails.
 */
package com.misavia.aeps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import java.util.List;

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
 * Its fields fill up in stages over the request chain, so the adapter can only run safely once the
 * final reply has arrived and every earlier branch has set its field.
 */
public class AEPSActivity extends AppCompatActivity implements AsyncJWTAeps.CallBackData
{
    private String TAG = "AEPSActivity";
    private ImageView imgViewBack;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView report,tv_marquee;

    /**
     * Only the URLs and credentials read in onCreate are filled at start. crmdetails,
     * error_codes_url, device_type and provider_code are set later by returnToActivity.
     */
    private String aeps_url,api_username, api_password, report_api_username, report_api_password, aeps_report_url, masterdata_url, crmdetails,
            private_key, public_key,faq_api_url,error_codes_url,jwtKey,
            raise_ticket_url, get_ticket_url,bank_details_url,device_type,provider_code,map_device_url,
            login_url;

    /**
     * Request parameters passed to every AsyncJWTAeps call. onCreate puts in countercode and the
     * bcdetail branch adds bc_provider_code, so later requests get both keys.
     */
    private HashMap<String, Object> mapData = new HashMap<>();
    /**
     * jsonLoginData holds the reply that had username and password, and jsonBankList holds the
     * bank object. getItem calls toString on both, so both replies must have arrived before any
     * tab is built.
     */
    private  JSONObject jsonBankList,jsonLoginData;
    /**
     * Both start as empty strings so the fragment arguments are never null when the bank reply has
     * no typeOptions.
     */
    private  String bc_agent_device_no,bc_agent_device_code,biometricFormat="",mobNoPrefixArray="";
    /**
     * Both start empty, so jsonArrayFaq.length() is 0 and no FAQ tab appears unless the final
     * reply supplies a faq array.
     */
    private JSONArray jsonArrayFaq = new JSONArray(),deviceTypesArray = new JSONArray();

    /**
     * Returns a single-line PidOptions document with one Opts element and a CustOpts parameter. A
     * null or empty argument falls back to format "1"; any other value is copied as the format
     * attribute. Every other option is fixed, for example fCount 1, pidVer 2.0 and a 20000
     * timeout. Any exception in building or serializing returns "".
     */
    protected static String createPidOptXML(String fMinString) {
        try {
            createSecugenPidXML(fMinString);
            String pCount = "0";
            String fCountString = "1";
            String format="";
            //Adding if else condition to set fmris value
            if(fMinString!=null && fMinString.length()>0){
                format = fMinString;
            }else{
                format = "1";
            }
            String fTypeString = "0";
            String iCount = "0";
            String iType = "0";
            String pType = "0";
            String pidVerString = "2.0";
            String timeoutString = "20000";
            String otpString = "";
            String wadhString = "";
            String poshString = "UNKNOWN";
            String envelope = "live";

            String envValue = "";
            // With envelope fixed to "live", env is written as "P".
            if (envelope.equalsIgnoreCase("live")) {
                envValue = "P";
            } else {
                envValue = "PP";
            }


            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            docFactory.setNamespaceAware(true);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            // Along with the transformer's standalone property, this sets the standalone flag in
            // the XML declaration that heads the output.
            doc.setXmlStandalone(true);
            Element rootElement = doc.createElement("PidOptions");
            doc.appendChild(rootElement);


            Attr attr = doc.createAttribute("ver");
            attr.setValue("1.0");
            rootElement.setAttributeNode(attr);

            // All capture settings are attributes of this one Opts element. Attributes are added
            // in a fixed order, but an XML consumer does not rely on attribute order.
            Element staff = doc.createElement("Opts");
            rootElement.appendChild(staff);

            attr = doc.createAttribute("fCount");
            attr.setValue(fCountString);
            staff.setAttributeNode(attr);

            attr = doc.createAttribute("fType");
            attr.setValue(fTypeString);
            staff.setAttributeNode(attr);

            attr = doc.createAttribute("iCount");
            attr.setValue(iCount);
            staff.setAttributeNode(attr);

            attr = doc.createAttribute("iType");
            attr.setValue(iType);
            staff.setAttributeNode(attr);

            attr = doc.createAttribute("pCount");
            attr.setValue(pCount);
            staff.setAttributeNode(attr);

            attr = doc.createAttribute("pType");
            attr.setValue(pType);
            staff.setAttributeNode(attr);

            attr = doc.createAttribute("format");
            attr.setValue(format);
            staff.setAttributeNode(attr);

            attr = doc.createAttribute("pidVer");
            attr.setValue(pidVerString);
            staff.setAttributeNode(attr);


            attr = doc.createAttribute("timeout");
            attr.setValue(timeoutString);
            staff.setAttributeNode(attr);

            attr = doc.createAttribute("otp");
            attr.setValue(otpString);
            staff.setAttributeNode(attr);

            attr = doc.createAttribute("env");
            attr.setValue(envValue);
            staff.setAttributeNode(attr);

            attr = doc.createAttribute("wadh");
            attr.setValue(wadhString);
            staff.setAttributeNode(attr);

            attr = doc.createAttribute("posh");
            attr.setValue(poshString);
            staff.setAttributeNode(attr);

            // Demo has empty text content, so it serializes as an empty element.
            Element demo = doc.createElement("Demo");
            demo.setTextContent("");
            rootElement.appendChild(demo);

            // CustOpts holds one Param with name ValidationKey and the fixed text value set below.
            Element custOpts = doc.createElement("CustOpts");
            rootElement.appendChild(custOpts);

            Element param = doc.createElement("Param");
            custOpts.appendChild(param);

            attr = doc.createAttribute("name");
            attr.setValue("ValidationKey");
            param.setAttributeNode(attr);

            attr = doc.createAttribute("value");
            attr.setValue("ONLY USE FOR LOCKED DEVICES.");
            param.setAttributeNode(attr);

            // serialize the document to a string
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty("standalone", "yes");
            DOMSource source = new DOMSource(doc);
            StringWriter sw = new StringWriter();

            StreamResult result = new StreamResult(sw);
            transformer.transform(source, result);
            // Removes every carriage return and line feed, so the result fits on one line for logs
            // and for passing along as a string.
            String xmlString = sw.getBuffer().toString().replaceAll("\n|\r", "");

            // Turns escaped angle brackets back into literal ones after serialization. For example
            // "&lt;x&gt;" inside an attribute value becomes "<x>".
            xmlString = xmlString.replaceAll("&lt;", "<");
            xmlString = xmlString.replaceAll("&gt;", ">");
            Log.e("Pid Options", xmlString);

            return xmlString;

        } catch (Exception pce) {
            // Callers get "" rather than an exception when parser or transformer setup fails, so
            // they have to check for an empty result.
            return "";
        }
    }

    // Builds an empty Auth XML skeleton
    protected static String createSecugenPidXML(String fmriString) {
        // Builds the Auth tree with attributes created without values, so they serialize as empty
        // strings, for example uid="". Only Data's type attribute gets a value, taken from the
        // argument.
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            docFactory.setNamespaceAware(true);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            {
                doc.setXmlStandalone(true);
                Element rootElement = doc.createElement("Auth");
                doc.appendChild(rootElement);

                // The order of attribute creation does not fix the order of output, because the
                // DOM stores an element's attributes as a named map.
                Attr attr = doc.createAttribute("uid");
                rootElement.setAttributeNode(attr);

                attr = doc.createAttribute("rc");
                rootElement.setAttributeNode(attr);

                attr = doc.createAttribute("tid");
                rootElement.setAttributeNode(attr);

                attr = doc.createAttribute("ac");
                rootElement.setAttributeNode(attr);

                attr = doc.createAttribute("sa");
                rootElement.setAttributeNode(attr);

                attr = doc.createAttribute("ver");
                rootElement.setAttributeNode(attr);

                attr = doc.createAttribute("txn");
                rootElement.setAttributeNode(attr);

                attr = doc.createAttribute("lk");
                rootElement.setAttributeNode(attr);
                Element Uses = doc.createElement("Uses");
                rootElement.appendChild(Uses);

                attr = doc.createAttribute("pi");
                Uses.setAttributeNode(attr);

                attr = doc.createAttribute("pa");
                Uses.setAttributeNode(attr);

                attr = doc.createAttribute("pfa");
                Uses.setAttributeNode(attr);

                attr = doc.createAttribute("bio");
                Uses.setAttributeNode(attr);

                attr = doc.createAttribute("pt");
                Uses.setAttributeNode(attr);

                attr = doc.createAttribute("pin");
                Uses.setAttributeNode(attr);

                attr = doc.createAttribute("otp");
                Uses.setAttributeNode(attr);
                Element Meta = doc.createElement("Meta");
                rootElement.appendChild(Meta);


                attr = doc.createAttribute("udc");
                Meta.setAttributeNode(attr);


                attr = doc.createAttribute("rdsId");
                Meta.setAttributeNode(attr);

                attr = doc.createAttribute("rdsVer");
                Meta.setAttributeNode(attr);

                attr = doc.createAttribute("dpId");
                Meta.setAttributeNode(attr);

                attr = doc.createAttribute("dc");
                Meta.setAttributeNode(attr);

                attr = doc.createAttribute("mi");
                Meta.setAttributeNode(attr);

                attr = doc.createAttribute("mc");
                Meta.setAttributeNode(attr);

                Element skey = doc.createElement("Skey");
                rootElement.appendChild(skey);


                attr = doc.createAttribute("ci");
                skey.setAttributeNode(attr);


                Element hmac = doc.createElement("Hmac");
                rootElement.appendChild(hmac);


                Element data = doc.createElement("Data");
                rootElement.appendChild(data);

                // "0" maps to type X and "1" to P. A null or empty argument also gives P, as the
                // else branch shows. Any other non-empty value, such as "2", adds type with no
                // value set, so it serializes as type="".
                if(fmriString!=null && fmriString.length()>0){
                    attr = doc.createAttribute("type");
                    if(fmriString.equals("0")) {
                        attr.setValue("X");
                    }else if(fmriString.equals("1")){
                        attr.setValue("P");
                    }
                    data.setAttributeNode(attr);
                }else{
                    attr = doc.createAttribute("type");
                    attr.setValue("P");
                    data.setAttributeNode(attr);
                }
                Element signature = doc.createElement("Signature");
                rootElement.appendChild(signature);

            }

            // serialize the document to a string
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty("standalone", "yes");
            DOMSource source = new DOMSource(doc);
            StringWriter sw = new StringWriter();

            StreamResult result = new StreamResult(sw);
            transformer.transform(source, result);

            // Flattened to one line and unescaped the same way as the PID options string.
            String xmlString = sw.getBuffer().toString().replaceAll("\n|\r", "");

            xmlString = xmlString.replaceAll("&lt;", "<");
            xmlString = xmlString.replaceAll("&gt;", ">");
            Log.e("Auth", xmlString);

            return xmlString;

        } catch (Exception pce) {
            return "";
        }
    }

    /**
     * Like createPidOptXML, with three differences: pType is empty, there are no Demo or CustOpts
     * elements, and the XML declaration is left out of the output. The format fallback is the
     * same: null or "" gives "1".
     */
    protected static String createPrecisionPidOptXML(String fmriString) {
        try {
            String pCount = "0";
            String fCountString = "1";
            String format="",pidVerString = "2.0";

            //Adding if else condition to set fmris value
            if(fmriString!=null && fmriString.length()>0){
                format = fmriString;
            }else{
                format = "1";
            }

            String fTypeString = "0";
            String iCount = "0";
            String iType = "0";
            // Empty here, where the other PID options builder uses "0". It serializes as pType="".
            String pType = "";
            String timeoutString = "20000";
            String otpString = "";
            String wadhString = "";
            String poshString = "UNKNOWN";
            String envelope = "live";
            String envValue = "";
            if (envelope.equalsIgnoreCase("live")) {
                envValue = "P";
            } else {
                envValue = "PP";
            }

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            docFactory.setNamespaceAware(true);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            // root elements
            Document doc = docBuilder.newDocument();
            doc.setXmlStandalone(true);
            Element rootElement = doc.createElement("PidOptions");
            doc.appendChild(rootElement);


            Attr attr = doc.createAttribute("ver");
            attr.setValue("1.0");
            rootElement.setAttributeNode(attr);

            Element staff = doc.createElement("Opts");
            rootElement.appendChild(staff);

            attr = doc.createAttribute("fCount");
            attr.setValue(fCountString);
            staff.setAttributeNode(attr);

            attr = doc.createAttribute("fType");
            attr.setValue(fTypeString);
            staff.setAttributeNode(attr);

            attr = doc.createAttribute("iCount");
            attr.setValue(iCount);
            staff.setAttributeNode(attr);

            attr = doc.createAttribute("iType");
            attr.setValue(iType);
            staff.setAttributeNode(attr);

            attr = doc.createAttribute("pCount");
            attr.setValue(pCount);
            staff.setAttributeNode(attr);

            attr = doc.createAttribute("pType");
            attr.setValue(pType);
            staff.setAttributeNode(attr);

            attr = doc.createAttribute("format");
            attr.setValue(format);
            staff.setAttributeNode(attr);

            attr = doc.createAttribute("pidVer");
            attr.setValue(pidVerString);
            staff.setAttributeNode(attr);


            attr = doc.createAttribute("timeout");
            attr.setValue(timeoutString);
            staff.setAttributeNode(attr);

            attr = doc.createAttribute("otp");
            attr.setValue(otpString);
            staff.setAttributeNode(attr);

            attr = doc.createAttribute("env");
            attr.setValue(envValue);
            staff.setAttributeNode(attr);

            attr = doc.createAttribute("wadh");
            attr.setValue(wadhString);
            staff.setAttributeNode(attr);

            attr = doc.createAttribute("posh");
            attr.setValue(poshString);
            staff.setAttributeNode(attr);

            // serialize the document to a string
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // Leaves out the leading declaration, so the string starts directly with the
            // PidOptions tag.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            DOMSource source = new DOMSource(doc);
            StringWriter sw = new StringWriter();

            StreamResult result = new StreamResult(sw);
            transformer.transform(source, result);
            String xmlString = sw.getBuffer().toString().replaceAll("\n|\r", "");

            xmlString = xmlString.replaceAll("&lt;", "<");
            xmlString = xmlString.replaceAll("&gt;", ">");

            Log.e("Precision Pid Options", xmlString);

            return xmlString;

        } catch (Exception pce) {
            return "";
        }
    }

    /**
     * Shows a modal dialog that the back button and outside taps cannot close. The OK button
     * cancels it, which is the only way to dismiss it.
     */
    protected static void showMessageDialogue(Context context, String strMsg, String strTitle) {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(strTitle)
                .setMessage(strMsg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                })
                .show();

    }

    /**
     * Reads the API details from the intent, closes the screen if the AEPS URL or username is
     * missing, wires the back and report views, then sends the login request. The tabs are not
     * built here; the request chain builds them later in returnToActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps);

        report = (TextView) findViewById(R.id.report);
        // The title view is looked up through an R class from another package. If that id is not
        // in this layout, findViewById returns null and setText below throws.
        TextView tv_title = (TextView) findViewById(a1pay.pgsdk.R.id.title);

        imgViewBack = (ImageView) findViewById(R.id.img_Back);
        imgViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_marquee = (TextView) findViewById(R.id.tv_marquee);
        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        String api_details;
        // With no extras, aeps_url stays null and the check below closes the activity.
        if (bundle != null) {
            String Service_GroupName = bundle.getString("service_group_name");
            tv_title.setText(Service_GroupName);

            api_details = bundle.getString("api_details");
            try {
                // Expects api_details to hold two objects, urls and login_credentials. A missing
                // bundle string or bad JSON also ends in the JSONException catch.
                JSONObject jobj_api_details = new JSONObject(api_details);
                // Each getString throws if its key is missing. The catch then clears aeps_url so
                // the check below closes the activity.
                JSONObject jobj_api_url = jobj_api_details.getJSONObject("urls");
                aeps_url = jobj_api_url.getString("aeps_url");
                bank_details_url = jobj_api_url.getString("bank_details_url");
                map_device_url  = jobj_api_url.getString("map_device_url");
                login_url  = jobj_api_url.getString("login_url");
                aeps_report_url = jobj_api_url.getString("aeps_report_url");
                masterdata_url = jobj_api_url.getString("masterdata_url");
                raise_ticket_url = jobj_api_url.getString("raise_ticket_url");
                get_ticket_url = jobj_api_url.getString("get_ticket_url");
                faq_api_url = jobj_api_url.getString("faq_api_url");

                JSONObject jobj_login_credentials = jobj_api_details.getJSONObject("login_credentials");
                api_username = jobj_login_credentials.getString("api_username");
                api_password = jobj_login_credentials.getString("api_password");
                report_api_password = jobj_login_credentials.getString("report_api_password");
                report_api_username = jobj_login_credentials.getString("report_api_username");
                private_key = jobj_login_credentials.getString("private_key");
                public_key = jobj_login_credentials.getString("public_key");
                jwtKey = jobj_login_credentials.getString("jwtKey");
            } catch (JSONException e) {
                e.printStackTrace();
                aeps_url = null;
            }
            Log.d(TAG, "Service_GroupName: " + Service_GroupName + "  api_url: " + aeps_url);
        }

        // finish() does not end onCreate, so it is followed by a return.
        if (TextUtils.isEmpty(aeps_url) || TextUtils.isEmpty(api_username)) {
            Toast.makeText(AEPSActivity.this, getResources().getString(R.string.error_api_details), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Passes the report credentials and URLs to AEPSReport. crmdetails is null until the final
        // reply has been handled, so an early tap sends a null extra.
        report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent i = new Intent(AEPSActivity.this, AEPSReport.class);
                i.putExtra("api_username", report_api_username);
                i.putExtra("api_password", report_api_password);
                i.putExtra("aeps_report_url", aeps_report_url);
                i.putExtra("private_key", private_key);
                i.putExtra("public_key", public_key);
                i.putExtra("crmdetails", crmdetails);
                i.putExtra("masterdata_url", masterdata_url);
                i.putExtra("raise_ticket_url", raise_ticket_url);
                i.putExtra("get_ticket_url", get_ticket_url);
                i.putExtra("jwt_key",jwtKey);
                startActivity(i);
            }

        });

        viewPager = (ViewPager) findViewById(R.id.aeps_viewpager);
        // The party code is sent as countercode with every request in the chain, because mapData
        // is passed each time.
        String misavia_party_code = new RetailerInfo().getMisavia_party_code(this);
        mapData.put("countercode", misavia_party_code);

        // Starts the chain with the login URL. Every reply comes back through returnToActivity on
        // this activity.
        new AsyncJWTAeps(mapData,AEPSActivity.this,AEPSActivity.this,private_key,public_key)
                .execute(login_url,api_username, api_password);
    }

    /**
     * Tells replies apart by their keys, in this order: username and password (login), bank,
     * bcdetail, and anything else as final data. The chain runs login, then map_device_url,
     * bcdetail, bank_details_url, bank, faq_api_url, then final data. A reply holding both bank
     * and bcdetail is handled as bank, because that branch is checked first. Any JSONException not
     * caught inside a branch closes the activity.
     */
    @Override
    public void returnToActivity(String re) {
        try {
            // Each response triggers the next request in the chain
            JSONObject jObj = new JSONObject(re);

            // Login reply. It is kept whole for the fragments, and the device mapping request goes
            // next.
            if (jObj.has("username") && jObj.has("password")){
                System.out.println("map_device_url  "+ map_device_url);
                jsonLoginData = jObj;
                new AsyncJWTAeps(mapData,AEPSActivity.this,AEPSActivity.this,private_key,public_key)
                        .execute(map_device_url,api_username, api_password);

            }else if(jObj.has("bank")){
               // getJSONObject throws if bank is not an object, and the outer catch then closes
               // the screen. After typeOptions is read, the FAQ request goes next.
               jsonBankList  = jObj.getJSONObject("bank");

               if(jsonBankList.has("typeOptions")){
                   JSONObject jsonOtherData = jsonBankList.getJSONObject("typeOptions");
                   // biometricFormat stays "" when the key is missing, and the fragments receive
                   // it that way.
                   if(jsonOtherData.has("biometricFormat")){
                       biometricFormat = jsonOtherData.getString("biometricFormat");
                   }

                   if (jsonOtherData.has("keyTitle")){
                       // Hands the keyTitle object to CommonFunction.putTitles before any tab
                       // exists, so its titles are in place before the fragments are built.
                       CommonFunction.putTitles(jsonOtherData.getJSONObject("keyTitle"));
                   }
                   if (jsonOtherData.has("mobNoPrefixArray")){
                       // Stored as the array's JSON text, for example ["6","7"], because fragment
                       // arguments only carry strings.
                       JSONArray jsonArray = jsonOtherData.getJSONArray("mobNoPrefixArray");
                       mobNoPrefixArray = jsonArray.toString();
                   }
               }

                //Getting Faq Data
                new AsyncJWTAeps(mapData,AEPSActivity.this,AEPSActivity.this,private_key,public_key)
                        .execute(faq_api_url,api_username, api_password);

            }else if(jObj.has("bcdetail")){
                    // A malformed bcdetail is logged here and not rethrown. The chain then
                    // stops and the activity is closed.
                    try {
                        // All four getString calls must succeed before mapData is changed and the
                        // bank request is sent. One missing key skips both.
                        JSONObject jObjBCDetail = jObj.getJSONObject("bcdetail");
                        device_type = jObjBCDetail.getString("bc_agent_device_type");
                        provider_code = jObjBCDetail.getString("provider_code");
                        bc_agent_device_no = jObjBCDetail.getString("bc_agent_device_no");
                        bc_agent_device_code = jObjBCDetail.getString("bc_agent_device_code");
                        // Put in before the bank details request, so that request and all later
                        // ones carry the provider code.
                        mapData.put("bc_provider_code",provider_code);
                        new AsyncJWTAeps(mapData, AEPSActivity.this, AEPSActivity.this, private_key, public_key)
                                .execute(bank_details_url, api_username, api_password);


                    } catch (JSONException e) {
                        e.printStackTrace();
                        finish();
                    }


            }else{
                // Final reply. It must have a data object, or getJSONObject throws and the outer
                // catch closes the screen.
                JSONObject jobj_login_data = jObj.getJSONObject("data");

                // optJSONArray returns null when marquee is a string. Only then is getString used
                // and the banner shown; an array value is ignored. getString throws if marquee is
                // missing.
                JSONArray jsonArrMarquee =  jobj_login_data.optJSONArray("marquee");
                if (jsonArrMarquee!=null&& jsonArrMarquee instanceof JSONArray){
                    //do nothing
                }else {
                    String marquee = jobj_login_data.getString("marquee");
                    if (!TextUtils.isEmpty(marquee)) {
                        tv_marquee.setText(marquee);
                        tv_marquee.setVisibility(View.VISIBLE);
                        tv_marquee.setSelected(true);
                    }
                }
                // faq and crmdetails are required keys. A missing faq array or crmdetails object
                // throws and closes the activity.
                jsonArrayFaq = jobj_login_data.getJSONArray("faq");
                crmdetails = jobj_login_data.getJSONObject("crmdetails").toString();

                // Same pattern as marquee: an array value leaves error_codes_url null, which hides
                // the Error Codes tab. A string becomes the URL, and a missing key throws.
                JSONArray jsonArr = jobj_login_data.optJSONArray("error_code");
                if (jsonArr!=null&& jsonArr instanceof JSONArray){
                    //do nothing
                }else {
                    error_codes_url = jobj_login_data.getString("error_code");
                }



                // Tabs are added in a fixed order: Withdraw, Deposit, Balance Enquiry, Error
                // Codes, FAQ. Each appears only if its condition holds. Every tab gets the same
                // DeviceData.
                ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
                DeviceData data = new DeviceData();
                data.setBc_agent_device_code(bc_agent_device_code);
                data.setBc_agent_device_no(bc_agent_device_no);
                data.setBc_provider_code(provider_code);
               // Without typeOptions or mode, none of the three transaction tabs is added. Once
               // mode exists, getBoolean throws if any of withdraw, deposit or balanceEnq is
               // missing.
               if (jsonBankList!=null && jsonBankList.has("typeOptions")){
                  if(jsonBankList.getJSONObject("typeOptions").has("mode")){
                     JSONObject jsonObject_mode = jsonBankList.getJSONObject("typeOptions").getJSONObject("mode");
                     if (jsonObject_mode.getBoolean("withdraw")){
                         adapter.addFrag(new FgmtWithdraw(), "Withdraw",data);
                     }

                      if (jsonObject_mode.getBoolean("deposit")){
                          adapter.addFrag(new FgmtDeposit(), "Deposit",data);
                      }

                      if (jsonObject_mode.getBoolean("balanceEnq")){
                          adapter.addFrag(new FgmtBalanceInquiry(), "Balance Enquiry",data);
                      }
                  }
               }

                // Empty or null URL means no Error Codes tab.
                if(!TextUtils.isEmpty(error_codes_url)) {
                    adapter.addFrag(new FgmtErrorCodes(), "Error Codes", data);
                }

               // The FAQ tab appears only when the faq array has at least one entry.
               if(jsonArrayFaq.length()>0){
                   adapter.addFrag(new FgmtFAQ(), "FAQ",data);
               }

                // The adapter is set before setupWithViewPager so the tab layout can read the page
                // count and titles from it.
                viewPager.setAdapter(adapter);
                tabLayout = (TabLayout) findViewById(R.id.aeps_tabs);
                tabLayout.setupWithViewPager(viewPager);
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // instantiateItem returns the fragment the adapter already has for that
                        // position, or creates it. The cast requires every tab fragment to
                        // implement FragmentInterface; a fragment that does not throws
                        // ClassCastException here.
                        FragmentInterface fragment = (FragmentInterface) adapter.instantiateItem(viewPager, position);
                        if (fragment != null) {
                            fragment.fragmentBecameVisible();
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        } catch (JSONException e) {
            // Also reached for the final reply, so a malformed data object closes the screen
            // rather than showing a part-built pager.
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Adds nothing to the superclass. Results still reach fragments through the fragment manager's
     * own dispatch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Implemented by tab fragments so they hear from onPageSelected when they become the current
     * page.
     */
    public interface FragmentInterface {
        public void fragmentBecameVisible();
    }

    /**
     * Holds fragments and titles in two parallel lists, filled by addFrag before it is attached.
     * getItem fills in a fragment's arguments the moment the pager asks for it.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Index i in this list matches index i in the title list, since addFrag appends to both
         * together.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        /**
         * Set by each addFrag call, so it holds the last DeviceData passed in. All the calls in
         * returnToActivity pass the same object.
         */
        DeviceData data;

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {

            // Arguments are built fresh on each call from the activity's current fields.
            // jsonBankList and jsonLoginData must not be null by then, or toString throws.
            String partyCode = new RetailerInfo().getMisavia_party_code(AEPSActivity.this);

            Bundle bundle = new Bundle();
            bundle.putString("partyCode", partyCode);
            bundle.putString("api_url",aeps_url);
            bundle.putString("api_username",api_username);
            bundle.putString("api_password",api_password);
            bundle.putString("private_key",private_key);
            bundle.putString("public_key",public_key);
            bundle.putString("jsonBankList",jsonBankList.toString());
            bundle.putString("device_type",device_type);
            bundle.putString("provider_code",provider_code);
            bundle.putString("jsonLoginData",jsonLoginData.toString());
            bundle.putString("bc_agent_device_no",data.getBc_agent_device_no());
            bundle.putString("bc_agent_device_code",data.getBc_agent_device_code());
            bundle.putString("faq_data",jsonArrayFaq.toString());
            bundle.putString("error_codes_url", error_codes_url);
            bundle.putString("biometricFormat",biometricFormat);
            bundle.putString("mobNoPrefixArray",mobNoPrefixArray);
            // The fragment stored at this position is returned, not a new one. getItem can set its
            // arguments again if the pager asks for the position again.
            mFragmentList.get(position).setArguments(bundle);
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Append only. The pager does not learn of a fragment added after setAdapter unless
         * notifyDataSetChanged is called, because getCount is read from this list.
         */
        public void addFrag(Fragment fragment, String titl,DeviceData data) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(titl);
            this.data = data;
        }

        /**
         * Titles shown on the tabs come from the same index as the fragment in mFragmentList.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
