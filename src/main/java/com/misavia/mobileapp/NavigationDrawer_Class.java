/*
 * Builds and drives a navigation drawer: initializeView fills the header with the retailer's
 * business name and party code, turns the module list into an expandable list, and wires expand
 * and click listeners that send taps to screens. Child taps go to menuActivity, which maps a
 * drawer group back to a module entry and picks a screen from the module name, the menu's
 * implementation type (WEB or NATIVE) and its legacy ref code or caption. notificationCall does
 * the same kind of routing from a legacy ref code alone, by scanning every module. The payout path
 * is asynchronous: it stores the menu's API details in payoutApiDetails and starts an AsyncJWTApi
 * call tagged PAYOUTTAG, and returnToActivity reads that field when the response arrives. The
 * context is cast to Activity for alerts, so it must be an Activity.
 */
package com.misavia.mobileapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.data.model.Module_Menu;
import com.data.model.Modules_Data;
import com.misavia.complaint.MyComplaintsActivity;
import com.misavia.complaint.MyTransactions;
import com.misavia.complaint.RequestCallActivity;
import com.misavia.ezetap.AsyncJWTApi;
import com.misavia.ezetap.CashPointActivateActivity;
import com.misavia.payoutonline.OnlinePayoutActivity;
import com.misavia.webviews.Loan;
import com.misavia.webviews.Travel;
import com.misavia.webviews.drawer.RefillPoint;
import com.misavia.webviews.drawer.Reports;
import com.misavia.webviews.drawer.ResetTransactionPassword;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.Log;
import utility.RetailerInfo;

/**
 * Implements AsyncJWTApi.CallBackData so the payout start calls can pass this object as the
 * callback and receive the server reply in returnToActivity.
 */
public class NavigationDrawer_Class implements AsyncJWTApi.CallBackData{
    /**
     * Used to start every screen and, cast to Activity, to show finish alerts, so callers must
     * pass an Activity and not an application context.
     */
    private Context context;
    /**
     * Root view that holds the drawer header text views and the expandable list; it is searched
     * only in initializeView.
     */
    private View view;
    private TextView tv_login,usernamedrawer,addressdrawer;
    /**
     * Module list shared by menuActivity, which reads it by drawer position, and notificationCall,
     * which scans every entry including those that have no drawer group.
     */
    private ArrayList<Modules_Data> menudata;
    /**
     * Position of the group most recently expanded, or -1 before any group has been opened; only
     * the expand listener reads and writes it.
     */
    private int lastExpandedPosition=-1;
    /**
     * Group title to child captions as returned by ExpandableListDataPump; being a LinkedHashMap,
     * its key order is the order in which the titles were inserted, which fixes the order of
     * groups on screen.
     */
    private LinkedHashMap<String, List<String>> expandableListDetail;
    /**
     * Group titles in the map's key order, so index groupPosition gives the title of the tapped
     * group in both click listeners and in the menuActivity alert texts.
     */
    private List<String> expandableListTitle;
    private ExpandableListAdapter expandableListAdapter;
    private ExpandableListView expandableListView;
    /**
     * Raw API details JSON of the payout menu most recently started; it is written just before the
     * async payout call and forwarded to PayoutRequestActivity in returnToActivity, so a second
     * start before the first reply arrives replaces it.
     */
    private String payoutApiDetails;
    /**
     * Tag given to AsyncJWTApi and compared in returnToActivity, so only replies from the payout
     * start are handled there.
     */
    private static final String PAYOUTTAG="CASHPAYOUTTAG";

    /**
     * Only stores the arguments; nothing is bound to the view until initializeView is called.
     */
    public NavigationDrawer_Class(View view, Context context, ArrayList<Modules_Data> menudata) {
        this.view = view;
        this.context = context;
        this.menudata=menudata;
    }

    /**
     * Must run once before the drawer is used, because the listeners and menuActivity depend on
     * the list fields it sets up here.
     */
    public void initializeView(){

        usernamedrawer=(TextView)view.findViewById(R.id.usernamedrawer);
        addressdrawer=(TextView)view.findViewById(R.id.addressdrawer);
        // Each header field is set only when the stored value is non-empty, so an empty name or
        // party code leaves the layout's own text in place.
        RetailerInfo retailerInfo=new RetailerInfo();
        if (!TextUtils.isEmpty(retailerInfo.getBusiness_name(context)))
            usernamedrawer.setText(retailerInfo.getBusiness_name(context));
        if (!TextUtils.isEmpty(retailerInfo.getMisavia_party_code(context)))
            addressdrawer.setText(retailerInfo.getMisavia_party_code(context));

        expandableListView=(ExpandableListView)view.findViewById(R.id.expandableListView);
        // Builds the title-to-captions map from the same module list that menuActivity later
        // indexes.
        expandableListDetail= ExpandableListDataPump.getData(menudata);
        // Copying the keys into a list allows lookup by group position, which a key set cannot do.
        expandableListTitle= new ArrayList<String>(expandableListDetail.keySet());
        expandableListAdapter=new CustomExpandableListAdapter(context, expandableListTitle, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps the list as an accordion: expanding group 5 while group 2 is open
                // collapses 2 and records 5; expanding the recorded group again skips the collapse
                // because the positions are equal.
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    expandableListView.collapseGroup(lastExpandedPosition);
                }
                // Recorded even on the first expand, when lastExpandedPosition is still -1 and
                // nothing is collapsed.
                lastExpandedPosition = groupPosition;
            }
        });
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                // Groups are matched by their visible title; only "Logout" and "About" act on a
                // group tap, and every other group just expands or collapses.
                if (expandableListTitle.get(groupPosition).equals("Logout")) {
                    CommonFunction.logout(context);
                }
                else if (expandableListTitle.get(groupPosition).equals("About")) {
                    context.startActivity(new Intent(context, AboutApp.class));
                }
                // Returning false lets the list carry on with its default expand or collapse
                // handling after the action above.
                return false;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // All child taps are routed by position; the positions are mapped back to a module
                // and menu inside menuActivity.
                menuActivity(groupPosition,childPosition);
                // False leaves the list's default child-click handling in place.
                return false;
            }
        });
    }


    // Menu groups in the drawer start at index 4 of the module list
    private void menuActivity(int groupPosition,int childPosition){
        // While the onboarding flag reads "0", every group except the one named android_settings
        // is blocked with a KYC alert; settings stays reachable, so its entries such as Logout and
        // Change Password still work.
        if (new RetailerInfo().getIs_onboarding_completed(context).equals("0") && !menudata.get(groupPosition + 4).getName().equalsIgnoreCase("android_settings")) {
            CommonFunction.displayFinishAlert((Activity) context, "Please Complete KYC Process First.", false);
        } else {
            // Payments group: a WEB menu always opens the Travel web view with URL, ref code and
            // caption extras; otherwise the legacy ref code, compared without regard to case,
            // selects the native screen.
            if (menudata.get(groupPosition + 4).getName().equals("android_payments")) {
                Intent intent;
                // Implementation type is compared case-insensitively here and in every branch
                // below, so "web" and "WEB" both match.
                if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("WEB")) {
                    intent = new Intent(context, Travel.class);
                    intent.putExtra("webUrl", menudata.get(groupPosition + 4).getMenus().get(childPosition).getWeb_url());
                    intent.putExtra("legacy_ref_code", menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code());
                    intent.putExtra("servicename", menudata.get(groupPosition + 4).getMenus().get(childPosition).getCaption());
                    context.startActivity(intent);
                } else {
                    // Example: a menu with legacy ref code "OLP" and type "native" matches this
                    // branch and opens PayuHomeActivity with its api_details string.
                    if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code().equalsIgnoreCase("olp")) {
                        if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("NATIVE")) {
                            intent = new Intent(context, PayuHomeActivity.class);
                            intent.putExtra("api_details", menudata.get(groupPosition + 4).getMenus().get(childPosition).getApi_details());
                            context.startActivity(intent);
                        } else
                            CommonFunction.displayFinishAlert((Activity) context, "Online Payment not implemented for web", false);
                    } else if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code().equalsIgnoreCase("upi")) {
                        if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("NATIVE")) {

                        } else
                            CommonFunction.displayFinishAlert((Activity) context, "UPI not implemented for web", false);
                    } else if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code().equalsIgnoreCase("payment-request")) {
                        // Payment request and ICICI Paysure follow the same pattern: a NATIVE menu
                        // opens its screen with the api_details extra, and any other type shows an
                        // alert.
                        if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("NATIVE")) {
                            intent = new Intent(context, PaymentReuestActivity.class);
                            intent.putExtra("api_details", menudata.get(groupPosition + 4).getMenus().get(childPosition).getApi_details());
                            context.startActivity(intent);
                        } else
                            CommonFunction.displayFinishAlert((Activity) context, "Payment request not implemented for web", false);
                    } else if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code().equalsIgnoreCase("icici-paysure")) {
                        if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("NATIVE")) {
                            intent = new Intent(context, ICICIPaySureActivity.class);
                            intent.putExtra("api_details", menudata.get(groupPosition + 4).getMenus().get(childPosition).getApi_details());
                            context.startActivity(intent);
                        } else
                            CommonFunction.displayFinishAlert((Activity) context, "Paysure is not implemented for web", false);
                    } else
                        CommonFunction.displayFinishAlert((Activity) context, "Paysure is not implemented for web", false);
                }
            } else if (menudata.get(groupPosition + 4).getName().equals("android_reports")) {
                // Reports group supports only WEB menus, which open the Reports web view with the
                // usual webUrl, legacy_ref_code and servicename extras.
                if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("WEB")) {
                    Intent intent = new Intent(context, Reports.class);
                    intent.putExtra("webUrl", menudata.get(groupPosition + 4).getMenus().get(childPosition).getWeb_url());
                    intent.putExtra("legacy_ref_code", menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code());
                    intent.putExtra("servicename", menudata.get(groupPosition + 4).getMenus().get(childPosition).getCaption());
                    context.startActivity(intent);
                } else
                    CommonFunction.displayFinishAlert((Activity) context, "Reports not implemented for native", false);
            } else if (menudata.get(groupPosition + 4).getName().equals("android_control_panel")) {
                // Control panel group: any WEB menu opens the ResetTransactionPassword web view
                // whatever its ref code; native menus are chosen by ref code, and a native code
                // other than the two below does nothing.
                if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("WEB")) {
                    Intent intent = new Intent(context, ResetTransactionPassword.class);
                    intent.putExtra("webUrl", menudata.get(groupPosition + 4).getMenus().get(childPosition).getWeb_url());
                    intent.putExtra("legacy_ref_code", menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code());
                    intent.putExtra("servicename", menudata.get(groupPosition + 4).getMenus().get(childPosition).getCaption());
                    context.startActivity(intent);
                } else {
                    // Change Password is launched with backenabled set to true along with its
                    // api_details string.
                    if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code().equalsIgnoreCase("changepassword")) {
                        if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("NATIVE")) {
                            Intent intent = new Intent(context, ChangePasswordActivity.class);
                            intent.putExtra("backenabled", true);
                            intent.putExtra("api_details", menudata.get(groupPosition + 4).getMenus().get(childPosition).getApi_details());
                            context.startActivity(intent);
                        } else
                            CommonFunction.displayFinishAlert((Activity) context, "This is not implemented for web", false);
                    } else if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code().equalsIgnoreCase("CashPointActivation")) {
                        // Cash point activation passes only api_details; the non-native alert
                        // takes its caption from expandableListDetail rather than from the module
                        // list.
                        if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("NATIVE")) {
                            Intent intent = new Intent(context, CashPointActivateActivity.class);
                            intent.putExtra("api_details", menudata.get(groupPosition + 4).getMenus().get(childPosition).getApi_details());
                            context.startActivity(intent);
                        } else
                            CommonFunction.displayFinishAlert((Activity) context, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition) + " is not implemented for WEB", false);
                    }
                }
            } else if (menudata.get(groupPosition + 4).getName().equalsIgnoreCase("android_promotions")) {
                Intent intent;
                // Promotions group acts only on the ref codes "gallery" and "videos", matched with
                // exact case; any other code in this group does nothing on tap.
                if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code().equals("gallery") || menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code().equals("videos")) {
                    if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("WEB")) {
                        intent = new Intent(context, Travel.class);
                        intent.putExtra("webUrl", menudata.get(groupPosition + 4).getMenus().get(childPosition).getWeb_url());
                        intent.putExtra("legacy_ref_code", menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code());
                        intent.putExtra("servicename", menudata.get(groupPosition + 4).getMenus().get(childPosition).getCaption());
                        context.startActivity(intent);
                    } else
                        CommonFunction.displayFinishAlert((Activity) context, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition) + " not implemented for native", false);
                }
            } else if (menudata.get(groupPosition + 4).getName().equalsIgnoreCase("android_loans")) {
                Intent intent;
                // Loans group: WEB menus open the Loan web view, and anything else shows an alert
                // built from the child caption.
                if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("WEB")) {
                    intent = new Intent(context, Loan.class);
                    intent.putExtra("webUrl", menudata.get(groupPosition + 4).getMenus().get(childPosition).getWeb_url());
                    intent.putExtra("legacy_ref_code", menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code());
                    intent.putExtra("servicename", menudata.get(groupPosition + 4).getMenus().get(childPosition).getCaption());
                    context.startActivity(intent);
                } else
                    CommonFunction.displayFinishAlert((Activity) context, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition) + " not implemented for native", false);
            } else if (menudata.get(groupPosition + 4).getName().equals("android_support")) {
                Intent intent;
                // Support group: WEB menus also open the Loan web view; native menus are chosen by
                // ref code, and codes other than the three below do nothing.
                if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("WEB")) {
                    intent = new Intent(context, Loan.class);
                    intent.putExtra("webUrl", menudata.get(groupPosition + 4).getMenus().get(childPosition).getWeb_url());
                    intent.putExtra("legacy_ref_code", menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code());
                    intent.putExtra("servicename", menudata.get(groupPosition + 4).getMenus().get(childPosition).getCaption());
                    context.startActivity(intent);
                } else {
                    if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code().equalsIgnoreCase("complain-view")) {
                        if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("NATIVE")) {
                            // Complaint viewing, complaint logging and call requests each receive
                            // only their api_details string.
                            intent = new Intent(context, MyComplaintsActivity.class);
                            intent.putExtra("api_details", menudata.get(groupPosition + 4).getMenus().get(childPosition).getApi_details());
                            context.startActivity(intent);
                        } else
                            CommonFunction.displayFinishAlert((Activity) context, "Menu is not implemented for web", false);
                    } else if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code().equalsIgnoreCase("complain-log")) {
                        if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("NATIVE")) {
                            intent = new Intent(context, MyTransactions.class);
                            intent.putExtra("api_details", menudata.get(groupPosition + 4).getMenus().get(childPosition).getApi_details());
                            context.startActivity(intent);
                        } else
                            CommonFunction.displayFinishAlert((Activity) context, "Menu is not implemented for web", false);
                    } else if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code().equalsIgnoreCase("request-call")) {
                        if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("NATIVE")) {
                            intent = new Intent(context, RequestCallActivity.class);
                            intent.putExtra("api_details", menudata.get(groupPosition + 4).getMenus().get(childPosition).getApi_details());
                            context.startActivity(intent);
                        } else
                            CommonFunction.displayFinishAlert((Activity) context, "Menu is not implemented for web", false);
                    }
                }
            } else if (menudata.get(groupPosition + 4).getName().equalsIgnoreCase("android_payout")) {
                Intent intent;
                // Payout group: WEB menus open the Loan web view; native menus are chosen by the
                // two payout ref codes below.
                if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("WEB")) {
                    intent = new Intent(context, Loan.class);
                    intent.putExtra("webUrl", menudata.get(groupPosition + 4).getMenus().get(childPosition).getWeb_url());
                    intent.putExtra("legacy_ref_code", menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code());
                    intent.putExtra("servicename", menudata.get(groupPosition + 4).getMenus().get(childPosition).getCaption());
                    context.startActivity(intent);
                } else {
                    if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code().equalsIgnoreCase("PayoutRequestAndroid")) {
                        if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("NATIVE")) {
                            // Stored in the field before the async call because returnToActivity
                            // needs it to forward to PayoutRequestActivity once the reply arrives.
                            payoutApiDetails=menudata.get(groupPosition + 4).getMenus().get(childPosition).getApi_details();
                            // All values start empty, so any key that is never read stays empty
                            // and the URL check below can reject the request.
                            String initpayoutUrl = "";
                            String payoutrequestUrl = "";
                            String apiusername = "";
                            String apipassword = "";
                            String privateKey = "";
                            String publicKey = "";
                            try {
                                // A JSONException stops parsing at the first missing key and keeps
                                // what was read before it; for example, with "urls" present but
                                // "login_credentials" missing, both URLs are set while the
                                // username, password and keys stay empty.
                                JSONObject jsonObject = new JSONObject(payoutApiDetails);
                                JSONObject url_object = jsonObject.getJSONObject("urls");
                                initpayoutUrl = url_object.getString("initpayout");
                                payoutrequestUrl = url_object.getString("payoutrequest");
                                JSONObject token_object = jsonObject.getJSONObject("login_credentials");
                                apiusername = token_object.getString("api_username");
                                apipassword = token_object.getString("api_password");
                                privateKey = token_object.getString("private_key");
                                publicKey = token_object.getString("public_key");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Only the two URLs are checked; payoutrequestUrl is not sent with
                            // this call and serves here only as a presence check.
                            if (!TextUtils.isEmpty(initpayoutUrl) && !TextUtils.isEmpty(payoutrequestUrl)){
                                RetailerInfo retailerInfo=new RetailerInfo();
                                String stateName=retailerInfo.getState(context);
                                String misaviaPartyCode=retailerInfo.getMisavia_party_code(context);
                                String macid=retailerInfo.getMachine_id(context);
                                // Request body for the payout start: state, agent code and machine
                                // id come from RetailerInfo, while brand, device, app type and app
                                // version are fixed values.
                                HashMap<String, Object> datamap = new HashMap<String, Object>();
                                datamap.put("state", stateName);
                                datamap.put("brand", "PW");
                                datamap.put("agentcode", misaviaPartyCode);
                                datamap.put("device", "MOBILE");
                                datamap.put("apptype", "MPOS");
                                datamap.put("machineid", macid);
                                datamap.put("appver", "4.66.9");
                                // The private and public keys, this callback and PAYOUTTAG go to
                                // the constructor; execute takes the URL, username and password in
                                // that order, and the reply comes back through returnToActivity.
                                AsyncJWTApi asyncJWTApi = new AsyncJWTApi(datamap, this, context, privateKey, publicKey, PAYOUTTAG);
                                asyncJWTApi.execute(new String[]{initpayoutUrl, apiusername, apipassword});
                            }else{
                                // Shown when either URL is empty, including when the api_details
                                // JSON could not be parsed at all.
                                Toast.makeText(context, context.getResources().getString(R.string.error_api_details), Toast.LENGTH_SHORT).show();
                            }
                        } else
                            CommonFunction.displayFinishAlert((Activity) context, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition) + " is not implemented for web", false);
                    } else if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code().equalsIgnoreCase("onlinePayoutAndroid")) {
                        if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("NATIVE")) {
                            // Online payout passes the menu caption as header_name together with
                            // its api_details string.
                            intent = new Intent(context, OnlinePayoutActivity.class);
                            intent.putExtra("header_name", menudata.get(groupPosition + 4).getMenus().get(childPosition).getCaption());
                            intent.putExtra("api_details", menudata.get(groupPosition + 4).getMenus().get(childPosition).getApi_details());
                            context.startActivity(intent);
                        }else
                            CommonFunction.displayFinishAlert((Activity)context,"Menu is not implemented for web",false);
                    }
                }
            } else if (menudata.get(groupPosition + 4).getName().equalsIgnoreCase("android_settings")) {
                Intent intent;
                // Settings group: WEB menus open the ResetTransactionPassword web view; native
                // menus are picked first by the ref code "changepassword" and then by caption
                // text, compared case-insensitively.
                if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("WEB")) {
                    intent = new Intent(context, ResetTransactionPassword.class);
                    intent.putExtra("webUrl", menudata.get(groupPosition + 4).getMenus().get(childPosition).getWeb_url());
                    intent.putExtra("legacy_ref_code", menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code());
                    intent.putExtra("servicename", menudata.get(groupPosition + 4).getMenus().get(childPosition).getCaption());
                    context.startActivity(intent);
                } else {
                    if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code().equalsIgnoreCase("changepassword")) {
                        if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("NATIVE")) {
                            intent = new Intent(context, ChangePasswordActivity.class);
                            intent.putExtra("backenabled", true);
                            intent.putExtra("api_details", menudata.get(groupPosition + 4).getMenus().get(childPosition).getApi_details());
                            context.startActivity(intent);
                        } else
                            CommonFunction.displayFinishAlert((Activity) context, "This is not implemented for web", false);
                    } else if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getCaption().equalsIgnoreCase("Terms & Conditions")) {
                        // Terms, About and Logout are matched by caption rather than by ref code,
                        // so renaming a caption on the server changes which branch is taken.
                        if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("NATIVE")) {
                            context.startActivity(new Intent(context, TermsDialogActivity.class));
                        } else
                            CommonFunction.displayFinishAlert((Activity) context, "Menu is not implemented for web", false);
                    } else if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getCaption().equalsIgnoreCase("About Us")) {
                        if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("NATIVE")) {
                            context.startActivity(new Intent(context, AboutApp.class));
                        } else
                            CommonFunction.displayFinishAlert((Activity) context, "Menu is not implemented for web", false);
                    } else if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getCaption().equalsIgnoreCase("Logout")) {
                        if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("NATIVE")) {
                            // Logout runs directly with no confirmation step in this method.
                            CommonFunction.logout(context);
                        } else
                            CommonFunction.displayFinishAlert((Activity) context, "Menu is not implemented for web", false);
                    }
                }
            } else if (menudata.get(groupPosition + 4).getName().equalsIgnoreCase("android_dashboard_4_16")) {
                // The dashboard group opens DashBoardActivity for every child without checking the
                // implementation type, and still passes the web URL, ref code and caption extras.
                Intent intent;
                intent = new Intent(context, DashBoardActivity.class);
                intent.putExtra("webUrl", menudata.get(groupPosition + 4).getMenus().get(childPosition).getWeb_url());
                intent.putExtra("legacy_ref_code", menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code());
                intent.putExtra("servicename", menudata.get(groupPosition + 4).getMenus().get(childPosition).getCaption());
                context.startActivity(intent);
            } else {
                // Any group name not listed above falls back to the Travel web view for WEB menus.
                if (menudata.get(groupPosition + 4).getMenus().get(childPosition).getImplementation_type().equalsIgnoreCase("WEB")) {
                    Intent intent = new Intent(context, Travel.class);
                    intent.putExtra("webUrl", menudata.get(groupPosition + 4).getMenus().get(childPosition).getWeb_url());
                    intent.putExtra("legacy_ref_code", menudata.get(groupPosition + 4).getMenus().get(childPosition).getLegacy_ref_code());
                    intent.putExtra("servicename", menudata.get(groupPosition + 4).getMenus().get(childPosition).getCaption());
                    context.startActivity(intent);
                } else {
                    // The alert text uses the caption held in expandableListDetail for this group
                    // and child, not the caption in the module list.
                    CommonFunction.displayFinishAlert((Activity) context, expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition) + " not implemented for native", false);
                }
            }
        }
    }

    /**
     * Opens the screen for a legacy ref code that arrives from outside the drawer; an empty or
     * null code returns at once.
     */
    public void notificationCall(String legacy_ref_code){
        if(TextUtils.isEmpty(legacy_ref_code))
            return;
        // This gate has no settings exception, unlike menuActivity, so while the flag reads "0"
        // every code, Logout included, only shows the KYC alert.
        if (new RetailerInfo().getIs_onboarding_completed(context).equals("0")){
            CommonFunction.displayFinishAlert((Activity) context,"Please Complete KYC Process First.",false);
        }else {
            try{
                System.out.println("notificationCall");
                // Scans modules and their menus in list order, including modules that have no
                // drawer group, and stops at the first menu whose ref code matches without regard
                // to case.
                for(Modules_Data modules_data:menudata){
                    for(Module_Menu module_menu:modules_data.getMenus()){
                        if (module_menu.getLegacy_ref_code().equalsIgnoreCase(legacy_ref_code)){
                            System.out.println("notificationCall"+legacy_ref_code);
                            // NATIVE and WEB are handled separately; a matching menu of any other
                            // type launches nothing but still ends the search through the return
                            // below.
                            if (module_menu.getImplementation_type().equalsIgnoreCase("NATIVE")){
                                Intent intent;
                                // The switch compares the incoming code with exact case, so a code
                                // that matched above only case-insensitively, such as "OLP",
                                // reaches no case label and nothing is launched.
                                switch (legacy_ref_code){
                                    case "olp":
                                        intent=new Intent(context,PayuHomeActivity.class);
                                        intent.putExtra("api_details",module_menu.getApi_details());
                                        context.startActivity(intent);
                                        break;
                                    case "payment-request":
                                        intent=new Intent(context,PaymentReuestActivity.class);
                                        intent.putExtra("api_details",module_menu.getApi_details());
                                        context.startActivity(intent);
                                        break;

                                    case "changepassword":
                                        intent=new Intent(context,ChangePasswordActivity.class);
                                        intent.putExtra("backenabled",true);
                                        intent.putExtra("api_details",module_menu.getApi_details());
                                        context.startActivity(intent);
                                        break;
                                    // Here these three labels are compared with the ref code,
                                    // whereas menuActivity picks the same three entries by
                                    // caption.
                                    case "Terms & Conditions":
                                        context.startActivity(new Intent(context, TermsDialogActivity.class));
                                        break;
                                    case "Logout":
                                        CommonFunction.logout(context);
                                        break;
                                    case "About Us":
                                        context.startActivity(new Intent(context, AboutApp.class));
                                        break;
                                    // Native reset of the transaction password opens
                                    // ResetTransPasswordActivity with no extras.
                                    case "resettxnpswd":
                                        intent=new Intent(context,ResetTransPasswordActivity.class);
                                        context.startActivity(intent);
                                        break;
                                    // Repeats the payout start from menuActivity for a menu whose
                                    // ref code is "android_payout": parse api_details, check both
                                    // URLs, then send the request tagged PAYOUTTAG.
                                    case "android_payout":
                                        try{
                                            payoutApiDetails=module_menu.getApi_details();
                                            if (module_menu.getImplementation_type().equalsIgnoreCase("NATIVE")){
                                                payoutApiDetails=module_menu.getApi_details();
                                                String initpayoutUrl = "";
                                                String payoutrequestUrl = "";
                                                String apiusername = "";
                                                String apipassword = "";
                                                String privateKey = "";
                                                String publicKey = "";
                                                try {
                                                    JSONObject jsonObject = new JSONObject(payoutApiDetails);
                                                    JSONObject url_object = jsonObject.getJSONObject("urls");
                                                    initpayoutUrl = url_object.getString("initpayout");
                                                    payoutrequestUrl = url_object.getString("payoutrequest");
                                                    JSONObject token_object = jsonObject.getJSONObject("login_credentials");
                                                    apiusername = token_object.getString("api_username");
                                                    apipassword = token_object.getString("api_password");
                                                    privateKey = token_object.getString("private_key");
                                                    publicKey = token_object.getString("public_key");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                if (!TextUtils.isEmpty(initpayoutUrl) && !TextUtils.isEmpty(payoutrequestUrl)){
                                                    RetailerInfo retailerInfo=new RetailerInfo();
                                                    String stateName=retailerInfo.getState(context);
                                                    String misaviaPartyCode=retailerInfo.getMisavia_party_code(context);
                                                    String macid=retailerInfo.getMachine_id(context);
                                                    HashMap<String, Object> datamap = new HashMap<String, Object>();
                                                    datamap.put("state", stateName);
                                                    datamap.put("brand", "PW");
                                                    datamap.put("agentcode", misaviaPartyCode);
                                                    datamap.put("device", "MOBILE");
                                                    datamap.put("apptype", "MPOS");
                                                    datamap.put("machineid", macid);
                                                    datamap.put("appver", "4.66.9");
                                                    // Inside this plain method this refers to the drawer
                                                    // object, so the reply is delivered to
                                                    // returnToActivity just as it is for a drawer tap.
                                                    AsyncJWTApi asyncJWTApi = new AsyncJWTApi(datamap, this, context, privateKey, publicKey, PAYOUTTAG);
                                                    asyncJWTApi.execute(new String[]{initpayoutUrl, apiusername, apipassword});
                                                }else{
                                                    Toast.makeText(context, context.getResources().getString(R.string.error_api_details), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        break;

                                    case "complain-view":
                                        intent = new Intent(context, MyComplaintsActivity.class);
                                        intent.putExtra("api_details", module_menu.getApi_details());
                                        context.startActivity(intent);
                                        break;
                                    case "complain-log":
                                        intent = new Intent(context, MyTransactions.class);
                                        intent.putExtra("api_details", module_menu.getApi_details());
                                        context.startActivity(intent);
                                        break;

                                    case "request-call":
                                        intent = new Intent(context, RequestCallActivity.class);
                                        intent.putExtra("api_details", module_menu.getApi_details());
                                        context.startActivity(intent);
                                        break;
                                }
                            }else if (module_menu.getImplementation_type().equalsIgnoreCase("WEB")){
                                Intent intent;
                                if (module_menu.getLegacy_ref_code().equalsIgnoreCase("RefillPoint")) {
                                    intent = new Intent(context, RefillPoint.class);
                                    intent.putExtra("webUrl", module_menu.getWeb_url());
                                    intent.putExtra("legacy_ref_code", module_menu.getLegacy_ref_code());
                                    intent.putExtra("servicename", module_menu.getCaption());
                                    context.startActivity(intent);
                                }else if (module_menu.getLegacy_ref_code().equals("TrReport") ||
                                        module_menu.getLegacy_ref_code().equals("salesReport") ||
                                        module_menu.getLegacy_ref_code().equals("partyledger") ||
                                        module_menu.getLegacy_ref_code().equals("summarizedledger") ||
                                        module_menu.getLegacy_ref_code().equals("Insurancereport")) {
                                    intent=new Intent(context, Reports.class);
                                    intent.putExtra("webUrl",module_menu.getWeb_url());
                                    intent.putExtra("legacy_ref_code",module_menu.getLegacy_ref_code());
                                    intent.putExtra("servicename",module_menu.getCaption());
                                    context.startActivity(intent);
                                }else if (module_menu.getLegacy_ref_code().equalsIgnoreCase("resettxnpswd")) {
                                    intent=new Intent(context, ResetTransactionPassword.class);
                                    intent.putExtra("webUrl",module_menu.getWeb_url());
                                    intent.putExtra("legacy_ref_code",module_menu.getLegacy_ref_code());
                                    intent.putExtra("servicename",module_menu.getCaption());
                                    context.startActivity(intent);
                                }else if (module_menu.getLegacy_ref_code().equalsIgnoreCase("epaylater-loan-report")||
                                        module_menu.getLegacy_ref_code().equalsIgnoreCase("epaylater-loan")) {
                                    intent=new Intent(context, Loan.class);
                                    intent.putExtra("webUrl",module_menu.getWeb_url());
                                    intent.putExtra("legacy_ref_code",module_menu.getLegacy_ref_code());
                                    intent.putExtra("servicename",module_menu.getCaption());
                                    context.startActivity(intent);
                                } else {
                                    intent=new Intent(context, Travel.class);
                                    intent.putExtra("webUrl",module_menu.getWeb_url());
                                    intent.putExtra("legacy_ref_code",module_menu.getLegacy_ref_code());
                                    intent.putExtra("servicename",module_menu.getCaption());
                                    context.startActivity(intent);
                                }
                            }
                            // Returns after the first matching menu whether or not anything was
                            // launched, so later menus with the same ref code are never reached.
                            return;
                        }
                    }
                }
            }catch (Exception e){
                // Any exception thrown while scanning or launching is printed and not rethrown, so
                // a failed notification leaves the current screen unchanged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void returnToActivity(String jsonData, String tag) {
        // Logs the raw reply before any check, including replies whose tag is not the payout tag.
        Log.d("TAG","Response data: "+jsonData);
        // Replies with any other tag are ignored here.
        if(tag.equalsIgnoreCase(PAYOUTTAG)){
            // Stays empty on the success path, which is what keeps the finally block from showing
            // a dialog.
            String errorMessage="";
            try {
                // A reply that is empty or only whitespace counts as a network error; a null reply
                // throws inside the try and ends with the [00606] message.
                if(jsonData.trim().isEmpty()) {
                    errorMessage=context.getResources().getString(R.string.network_error_message);
                }
                else {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // PartyArr is tested before error, so a reply that carries both keys opens the
                    // payout screen and the error text is ignored.
                    if (jsonObject.has("PartyArr")){
                        JSONObject jPartyArr=jsonObject.getJSONObject("PartyArr");
                        Intent intent=new Intent(context,PayoutRequestActivity.class);
                        // The party object is passed on as a JSON string together with the API
                        // details stored when the payout was started.
                        intent.putExtra("partyDetails",jPartyArr.toString());
                        intent.putExtra("payoutApiDetails",payoutApiDetails);
                        context.startActivity(intent);
                    }else if (jsonObject.has("error")){
                        errorMessage=jsonObject.getString("error");
                    }else {
                        // A valid JSON reply with neither key gets the generic message with code
                        // [00505].
                        errorMessage = context.getResources().getString(R.string.ezetap_err_something_went_wrong) + " [00505]";
                    }
                }

            } catch (Exception e) {
                // Bad JSON or any other exception gives code [00606] followed by the exception's
                // own message.
                errorMessage = context.getResources().getString(R.string.ezetap_err_something_went_wrong) + " [00606] " + e.getMessage();
            }finally {
                // Runs on every path; only a non-empty message opens the dialog, so a successful
                // launch shows nothing.
                if(!TextUtils.isEmpty(errorMessage))
                    displayAlert(errorMessage);

            }
        }
    }

    /**
     * Shows a modal dialog with a fixed title and icon, used only for payout errors in this class.
     */
    private void displayAlert(String data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Retail Hub");
        // setCancelable(false) stops back presses and outside taps from closing it, so OK, whose
        // listener does nothing beyond the dialog's own dismissal, is the only way out.
        builder.setMessage(data).setCancelable(false).setIcon(R.drawable.icon).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


            }
        });

        AlertDialog alert = builder.create();
        // Shown on the context passed in, which must still be a live Activity window when the
        // async reply arrives.
        alert.show();
    }
}
