/*
 * Fetches the details of the last transaction with a POST that carries the retailer's state,
 * machine id and party code, then writes the parsed fields into text views. getData runs on a new
 * thread, but onCreate joins that thread, so the activity waits for the request to finish. getData
 * and the handler share errMsg: the worker sets it, and the handler reads it after getData's
 * finally block sends the message. A non-blank errMsg produces a toast and closes the screen.
 */
package com.misavia.mobileapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import utility.CommonFunction;
import utility.ConnectionOperation;
import utility.Log;
import utility.RetailerInfo;

public class ReprintActivity extends Activity  {
    TextView tno,ttype,opt,mobile,amt,dt,tm,bal,status;
    /**
     * Created while the activity is being constructed, so it uses the looper of the thread that
     * builds the activity.
     */
    hHandler myHandler = new hHandler(this);
    private ProgressDialog dialog;
    String tag="Reprint";
    private String errMsg = "";

    /**
     * Returns true only when the text starts with "~~~" and ends with "$$$". For example,
     * "~~~A##B$$$" passes, while "" and "~~~A" fail.
     */
    public static boolean validatResponse(String obj) {
        if (!obj.startsWith("~~~")) {
            return false;
        } else if (!obj.endsWith("$$$")) {
            return false;
        } else {
            return true;
        }
    }
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_reprint);
        Log.d(tag,"-- Reprint Details --");

        tno = (TextView) findViewById(R.id.txtreprinttransno);
        ttype = (TextView) findViewById(R.id.txtreprinttranstype);
        opt = (TextView) findViewById(R.id.txtreprintopt);
        mobile = (TextView) findViewById(R.id.txtreprintmobileno);
        amt = (TextView) findViewById(R.id.txtreprintamount);
        dt = (TextView) findViewById(R.id.txtreprintdate);
        tm = (TextView) findViewById(R.id.txtreprinttime);
        bal = (TextView) findViewById(R.id.txtreprintbalance);
        status = (TextView) findViewById(R.id.txtreprintstatus);
        dialog = CommonFunction.getProgressDialog(ReprintActivity.this);
        Thread r = new Thread(new Runnable() {
            public void run() {
                try {

                    getData();

                } catch (Exception e) {
                    CommonFunction.log("New Thread Exception" + e);
                }
            }
        });
        r.start();
        try {
            r.join();
        } catch (Exception e) {
            CommonFunction.log("New Thread JOIN Exception" + e);
        }

    }
    private void getData(){
        try {
            // Cleared first so the handler treats a blank value as success.
            errMsg = "";
            RetailerInfo ri = new RetailerInfo();
            String strstate = ri.getState(this);
            String strmachineid = ri.getMachine_id(this);
            String strresp = "";

            String strAgentId = ri.getMisavia_party_code(this);

            new ConnectionOperation();
            // The host is read from the "reprint.host" system property, with a built-in default if
            // it is unset.
            String strMainUrl = System.getProperty("reprint.host", "https://172.20.2.33") + "/mainlinkpos/mobile/" + "pw_reprint.php3";
            Map<String, String> params = new HashMap<String, String>();
            params.put("state", strstate);
            params.put("brand", "PW");
            params.put("device", "MOBILE");
            params.put("machineid", strmachineid);
            params.put("appver", "4.66.9");
            params.put("loginstatus", "LIVE");
            params.put("countercode", strAgentId);

            Log.d(tag,"Reprint URL :"+ strMainUrl);
            Log.d(tag,"Params :"+ params);
            strresp = ConnectionOperation.performBalPostCall(strMainUrl, params);
            Log.d(tag,"Reprint Response :"+ strresp);

            if (strresp.trim().equals("")) {
                errMsg = getResources().getString(R.string.network_error_message);
            } else {
                if (strresp.startsWith("#Error_")) {
                    // "#Error_" is seven characters long, and the last three characters are
                    // dropped as well. For example, "#Error_Bad$$$" gives "Bad". A reply shorter
                    // than ten characters throws here and is reported through the catch block.
                    strresp = strresp.substring(7, strresp.length() - 3);
                    errMsg = strresp;
                } else {
                    if (validatResponse(strresp) == false) {
                        errMsg = getResources().getString(R.string.common_error_message);
                    } else {

                            // strip the "~~~" prefix and "$$$" suffix, then split the fields
                            strresp = strresp.substring(3, strresp.length()
                                    - 3);
                            // Turns "%$" into "##" so both separators split the same way.
                            strresp = strresp.replace("%$", "##");
                            String[] arrResp = strresp.split("##");
                            // Only fields 0, 1, 3, 4, 6, 9, 10 and 11 are shown; the others are
                            // ignored. A reply with fewer than twelve fields throws, and the catch
                            // sets the network error message.
                            ttype.setText(arrResp[0]);
                            bal.setText(arrResp[1]);
                            tno.setText(arrResp[3]);
                            String strLastTransNo = arrResp[3];
                            // Saves the transaction number so Profile_Fragment can show it as the
                            // last transaction.
                            ri.setLastTransNo(this,strLastTransNo);
                            String strDate = arrResp[4];
                            // The reply gives seconds, and the formatters expect milliseconds. For
                            // example, "60" becomes 60000.
                            strDate = (Long.parseLong(strDate) * 1000) + "";
                            dt.setText(CommonFunction.getFormattedDate(Long.parseLong(strDate)));
                            tm.setText(CommonFunction.getFormattedTime(Long.parseLong(strDate)));
                            opt.setText(arrResp[6]);
                            mobile.setText(arrResp[9]);
                            amt.setText(arrResp[10]);
                            status.setText(arrResp[11]);
                        }

                }
            }
        } catch (Exception e) {
            Log.d(tag, "IO Exception" + e.getMessage());
                errMsg = getResources().getString(R.string.network_error_message) + e;


        }  finally {
            // Runs on every path, so the handler always gets the chance to dismiss the dialog.
            myHandler.sendEmptyMessage(0);
        }

    }

    /**
     * Holds the activity only through a weak reference, so a queued message does not keep the
     * activity alive.
     */
    static class hHandler extends Handler {
        private final WeakReference<ReprintActivity> mTarget;

        hHandler(ReprintActivity one) {
            mTarget = new WeakReference<ReprintActivity>(one);
        }

        public void handleMessage(Message msg) {
            ReprintActivity target = mTarget.get();
            target.dialog.dismiss();
            // On success the screen stays open showing the fields. On error the message is shown
            // and the activity closes.
            if (!target.errMsg.trim().equals("")) {
                Toast.makeText(target, target.errMsg, Toast.LENGTH_LONG).show();
                target.finish();

            }

        }
    }
}
