/*
 * Runs the main screen after launch: a bottom tab bar, a left navigation drawer, an
 * unread-notification badge, profile-picture editing, mobile OTP verification and a one-time
 * upload of the retailer's location. onCreate reads an optional notification payload, either from
 * the launching intent or from a stored value that it then clears, and sets up the tab host.
 * Guests get fixed tabs that send any tap other than the first to NewMainActivity. Logged-in users
 * get four placeholder tabs and a login-data request; returnDataToClass then rebuilds the tabs,
 * drawer, badge receiver and location prompt from that response. Because saveView2,
 * notificationurl and navigationDrawer_class are assigned only inside that response handling, the
 * badge and drawer methods rely on it having run first.
 */
package com.misavia.mobileapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.data.model.AllServices;
import com.data.model.Dynamic_Tab_Data;
import com.data.model.Login_Data_Model;
import com.data.model.Module_Menu;
import com.data.model.Modules_Data;
import com.data.model.NotificationListView;
import com.data.model.VersionCheckData;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.notification.MyAndroidFirebaseMsgService;
import com.misavia.profile.ProfileWithSwipe;
import com.misavia.webviews.drawer.DashBoardFragment;
import com.stericson.RootTools.RootTools;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.GPSTracker;
import utility.Log;
import utility.MultiPartApiCall;
import utility.RetailerInfo;

/**
 * Each implemented callback feeds one flow. SignUpAPICall results arrive in returnDataToClass,
 * GPSTracker calls returnToActivity, MediaChooserAction reports through returnURIToactivity and
 * returnChooseAction, and the profile upload answers through returnMultiPartDataToClass.
 */
public class MainActivity extends FragmentActivity implements SignUpAPICall.CallBackToClass, GPSTracker.CallBackData,
        MediaChooserAction.returnURI,
        MultiPartApiCall.MultiPartCallBackToClass {

    private final static int MIN_FILE_SIZE_TO_COMPRESS = 300;
    /**
     * These strings are passed as tags to SignUpAPICall, and returnDataToClass switches on the
     * same values to decide how to parse each response. Each tag must stay distinct, or two
     * responses would be parsed the same way.
     */
    private final String VERIFY_OTP_TAG = "VERIFY_OTP_TAG";
    private final String RESEND_OTP = "RESEND_OTP";
    private final String AFTER_LOGIN_DATA = "AFTER_LOGIN_DATA";
    private final String REFRESHBALANCE = "REFRESHBALANCE";
    private final String LOCATION = "LOCATION";
    private final String UNREAD = "UNREAD";
    protected boolean iseyeHide;
    /**
     * Created and registered only after a successful login-data response. onDestroy unregisters it
     * only when it is non-null, so the guest path, which never creates one, is left alone.
     */
    BroadcastReceiver broadcastReceiverP;
    private Context context;
    private FragmentTabHost_Native mTabHost;
    /**
     * Indicator view of the notification tab, which holds the badge TextView belliv. It is
     * assigned only while the login-data response is handled, and the UNREAD handler, the
     * broadcast receiver and stopBellIocn all look the badge up through it.
     */
    private View saveView2;
    /**
     * Avatar on the main screen. It is refreshed from the stored image URL after login data
     * arrives, and set directly from the cropped bitmap before that bitmap is uploaded.
     */
    private CircleImageView profileImg;
    /**
     * Re-assigned every time the avatar dialog is opened, so a crop result updates the image view
     * of the most recently opened dialog.
     */
    private CircleImageView profileImgDialog;
    private DrawerLayout drawer_layout;
    private NavigationDrawer_Class navigationDrawer_class;
    private TextView tv_login;
    /**
     * Full-turn spin played on the badge when a push broadcast arrives. It is built once in
     * onCreate and reused by every receiver call.
     */
    private RotateAnimation rotate;
    /**
     * Location where the camera writes its photo. It is set when the camera intent is started
     * after permission is granted, or through returnURIToactivity, and is handed to the cropper
     * when request 101 returns OK.
     */
    private Uri fileUri;
    private File uploadFile;
    private Uri mCropImageUri;
    /**
     * Volley queue for profile images. setProfilePicture creates it lazily, and onDestroy stops it
     * if it was ever created.
     */
    private RequestQueue imageQueue;
    /**
     * Location string from the notification payload's "data" object, read in onCreate. It is
     * passed to the drawer when the payload's target type is MENU.
     */
    String menu_location = "";
    private GPSTracker gps;
    private String location_landing;
    /**
     * Module list from the login-data response, kept so that the forced password-change check can
     * scan every module's menus.
     */
    private ArrayList<Modules_Data> menudata;
    /**
     * Service groups from the login-data response, exposed through getMyData. The list stays empty
     * until that response arrives, and it is then replaced with a new list rather than filled.
     */
    private ArrayList<AllServices> service = new ArrayList<>();

    public boolean isIseyeHide() {
        return iseyeHide;
    }

    public void setIseyeHide(boolean iseyeHide) {
        this.iseyeHide = iseyeHide;
    }

    /**
     * Returns the field itself. Because the login-data response assigns a new list instead of
     * adding to this one, a caller that took the list earlier keeps the older list.
     */
    public ArrayList<AllServices> getMyData() {
        return this.service;
    }

    @Override
    public void returnURIToactivity(Uri fileUri) {
        // Stored so that the camera result (request code 101) can pass this URI to the cropper.
        this.fileUri = fileUri;
    }

    @Override
    public void returnChooseAction(String userChoosenTask) {
        // Kept so that onRequestPermissionsResult can compare it with "Camera" or "Gallery" once
        // the permission request for code 123 comes back.
        this.userChoosenTask = userChoosenTask;
    }

    /**
     * Parses the upload response as a JSON object that has a "data" object. When "data" carries
     * image_s3_url, the new URL is saved through RetailerInfo so that later setProfilePicture
     * calls load it. When "data" lacks that key, nothing happens. Unparseable output, or output
     * without "data", lands in the catch block.
     */
    @Override
    public void returnMultiPartDataToClass(String tag, String output) {
        Log.d(tag, output);
        try {
            JSONObject jsonObject = new JSONObject(output);
            JSONObject object = jsonObject.getJSONObject("data");
            if (object.has("image_s3_url")) {
                Toast.makeText(context, getResources().getString(R.string.profile_pic_updated), Toast.LENGTH_SHORT).show();
                RetailerInfo retailerInfo = new RetailerInfo();
                retailerInfo.setProfileImageURL(context, object.getString("image_s3_url"));
            }
        } catch (JSONException e) {
            // Reloads both image views from the stored URL, replacing the cropped preview that was
            // shown before the upload, because the response could not be read.
            setProfilePicture(profileImg);
            setProfilePicture(profileImgDialog);
            Toast.makeText(context, getResources().getString(R.string.ezetap_err_some_problem_occuder),
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Raw notification payload JSON. Where read below it is expected to contain a "data" object
     * with "target_type" and "location".
     */
    private String message;
    /**
     * Base URL taken from the Notifications module's api_details. The unread-count request appends
     * its path and the user id to it.
     */
    String notificationurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on messaging auto-init. The token is read once directly, which may return null
        // before one exists, and once through the async listener; both values are only logged.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this,
                new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        Log.e("Token", newToken);
                    }
                });
        Log.e("MainActivity", "onCreate: " + refreshedToken);
        setContentView(R.layout.bottom_tabs);
        message = getIntent().getStringExtra("body");
        // Falls back to a payload stored elsewhere when the intent carries no "body". The stored
        // value is cleared right after it is read, so it is acted on only once.
        if (TextUtils.isEmpty(message)) {
            if (!TextUtils.isEmpty(CommonFunction.getIsNotificationOnData(this))) {
                message = CommonFunction.getIsNotificationOnData(this);
                CommonFunction.setIsNotificationOnData(this, "");
            }
        }
        System.out.println("message Main" + message);
        // A missing or malformed payload is not an error here: any exception is caught, and
        // menu_location keeps its empty default.
        try {
            JSONObject data = new JSONObject(message).getJSONObject("data");
            menu_location = data.getString("location");
        } catch (Exception e) {
            e.printStackTrace();
        }
        location_landing = getIntent().getStringExtra("location");
        System.out.println("message  " + message);
        drawer_layout = findViewById(R.id.drawer_layout);
        // Only onDrawerOpened does work. It hides the soft keyboard of whatever view has focus, so
        // the keyboard does not stay open over the drawer.
        drawer_layout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.
                        INPUT_METHOD_SERVICE);
                View currentFocusedView = getCurrentFocus();
                if (inputManager != null && currentFocusedView != null) {
                    inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
                }
            }

            @Override
            public void onDrawerClosed(View view) {

            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });


        tv_login = findViewById(R.id.tv_login);
        // Set before any listener or tab setup below runs. The click handlers, setProfilePicture
        // and the dialogs all use this field rather than the activity directly.
        context = MainActivity.this;

        profileImg = findViewById(R.id.img_avatar);
        // Opens a dialog with a larger copy of the stored picture and an edit button. The edit
        // button starts MediaChooserAction, whose choice and camera URI come back through the two
        // callbacks above.
        profileImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View view = factory.inflate(R.layout.profile_pic_view, null, false);
                profileImgDialog = view.findViewById(R.id.image_view);
                FloatingActionButton fab_pencil = view.findViewById(R.id.fab_edit_pic);
                fab_pencil.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MediaChooserAction mediaChooserAction = new MediaChooserAction(MainActivity.this, MainActivity.this);
                        // On devices below API 17 the edit button does nothing.
                        if (Build.VERSION.SDK_INT >= 17) {
                            mediaChooserAction.selectImage();
                        }
                    }
                });
                builder.setView(view);
                setProfilePicture(profileImgDialog);
                builder.create();
                builder.show();
            }
        });
        final Intent dummIntent = getIntent();
        mTabHost = findViewById(android.R.id.tabhost);
        // setup must run before any addTab call. R.id.realtabcontent is the container that the tab
        // fragments are placed in.
        mTabHost.setup(context, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);
        // A 0 to 360 degree turn around the view's own centre (0.5, 0.5 relative), lasting 2000 ms
        // with deceleration. fillAfter keeps the final frame once it ends.
        rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setStartOffset(0);
        rotate.setDuration(2000);
        rotate.setFillAfter(true);
        rotate.setInterpolator(context,
                android.R.anim.decelerate_interpolator);
        final Bundle arguments = new Bundle();
        // Picks between the guest layout and the logged-in layout. For logged-in users the real
        // tabs are built later, when the login-data response arrives.
        if (!CommonFunction.isLoggedIn(MainActivity.this)) {

            try {
                // Guests cannot open the drawer by swiping, because it is locked closed.
                disabledrawer();
                tv_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
// when user is not logged-in
                        Intent phaseoneScreen = new Intent(MainActivity.this, NewMainActivity.class);
                        startActivity(phaseoneScreen);
                    }
                });
                // Forwards the pre-login response that came with the launching intent to
                // Home_Fragment, together with a fromTab flag.
                VersionCheckData versionCheckData = dummIntent.getParcelableExtra("pre_login_response");
                arguments.putParcelable("pre_login_response_frag", versionCheckData);
                arguments.putBoolean("fromTab", true);
                View mainTabhost = LayoutInflater.from(this).inflate(R.layout.tab_indicator1, null);
                // Tabs take indices in the order they are added: home is 0, and dashboard, profile
                // and plan (1 to 3) are all PlaceHolder fragments.
                mTabHost.addTab(mTabHost.newTabSpec("home").setIndicator(mainTabhost), Home_Fragment.class, arguments);
                View mainTabhost2 = LayoutInflater.from(this).inflate(R.layout.tab_indicator2, null);
                mTabHost.addTab(mTabHost.newTabSpec("dashboard").setIndicator(mainTabhost2), PlaceHolder.class, null);
                View mainTabhost3 = LayoutInflater.from(this).inflate(R.layout.tab_indicator3, null);
                mTabHost.addTab(mTabHost.newTabSpec("profile").setIndicator(mainTabhost3), PlaceHolder.class, null);
                View mainTabhost4 = LayoutInflater.from(this).inflate(R.layout.tab_indicator4, null);
                mTabHost.addTab(mTabHost.newTabSpec("plan").setIndicator(mainTabhost4), PlaceHolder.class, null);
                // While logged out, selecting any tab other than index 0 jumps back to 0 and opens
                // NewMainActivity. For example, tapping "profile" (index 2) calls
                // setCurrentTab(0). That call fires this listener again with i = 0, which does
                // nothing, so the listener does not loop.
                mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                    @Override
                    public void onTabChanged(String tabId) {
                        int i = mTabHost.getCurrentTab();
                        if (!CommonFunction.isLoggedIn(MainActivity.this)) {
//                            when user is not logged with tab bar clicked
                            if (i != 0) {
//                            when user is not logged in
                                mTabHost.setCurrentTab(0);
                                Intent phaseoneScreen = new Intent(context, NewMainActivity.class);
                                context.startActivity(phaseoneScreen);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
// when user is logged-in
            tv_login.setVisibility(View.GONE);
            String authToken = "https://api.example/api/v1/retailer/login_data?app_type=RETAILER_ANDROID";
            System.out.println("login_data " + authToken);
            new SignUpAPICall(authToken, 1, AFTER_LOGIN_DATA, this, this).execute();
            View mainTabhost = LayoutInflater.from(this).inflate(R.layout.tab_indicator6, null);
            mTabHost.addTab(mTabHost.newTabSpec("dummy").setIndicator(mainTabhost), PlaceHolder.class, null);
            View mainTabhost2 = LayoutInflater.from(this).inflate(R.layout.tab_indicator6, null);
            mTabHost.addTab(mTabHost.newTabSpec("dummy1").setIndicator(mainTabhost2), PlaceHolder.class, null);
            View mainTabhost3 = LayoutInflater.from(this).inflate(R.layout.tab_indicator6, null);
            mTabHost.addTab(mTabHost.newTabSpec("dummy2").setIndicator(mainTabhost3), PlaceHolder.class, null);
            View mainTabhost4 = LayoutInflater.from(this).inflate(R.layout.tab_indicator6, null);
            mTabHost.addTab(mTabHost.newTabSpec("dummy3").setIndicator(mainTabhost4), PlaceHolder.class, null);
        }
    }

    /**
     * Loads the profile image from the URL kept in RetailerInfo and puts it into the given view.
     * Width and height 0 tell Volley not to scale the image down. Any load failure shows the
     * user_default drawable instead. Every call adds a new request to the one shared queue.
     */
    private void setProfilePicture(final ImageView imgView) {
        // The request queue is created on the first call and reused afterwards.
        if (imageQueue == null) {
            imageQueue = Volley.newRequestQueue(context);
        }
        RequestQueue queue = imageQueue;
        try {
            RetailerInfo retailerInfo = new RetailerInfo();
            String URL = retailerInfo.getProfileImageURL(this);
            System.out.println("Profile Image URL " + URL);
            ImageRequest imageRequest = new ImageRequest(
                    URL, new com.android.volley.Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    imgView.setImageBitmap(response);
                }
            }, 0, 0, null,
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            imgView.setImageResource(R.drawable.user_default);
                        }
                    });
            queue.add(imageRequest);
        } catch (NegativeArraySizeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first fragment in the manager's list that is currently visible, or null when
     * none is.
     */
    private Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
// Checking Rooted Device
        try {
            if (RootTools.isAccessGiven()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Alert!");
                builder.setMessage(getResources().getString(R.string.root_device_alert))
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finishAffinity();
                            }
                        });
                builder.create().show();
            }
        } catch (Exception e) {
            Log.e("Root Alert", e.getMessage());
        }
    }


    /**
     * Toggles the left drawer: it closes the drawer when it is open and opens it otherwise.
     */
    public void drawer_Click() {
        if (drawer_layout.isDrawerOpen(Gravity.LEFT)) {
            drawer_layout.closeDrawer(Gravity.LEFT);
        } else {
            drawer_layout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * Routes a notification target. SERVICES goes to the fragment tagged "home", if it is a
     * Home_Fragment. MENU goes to the drawer, but only once the login-data response has created
     * it. Any other target type is ignored.
     */
    public void redirectToAction(String target_type, String location) {
        if (target_type.equals("SERVICES")) {
            String title = "home";
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(title);
            if (fragment != null && fragment instanceof Home_Fragment) {
                ((Home_Fragment) fragment).callFromNotification(location);
            }
        } else if (target_type.equals("MENU")) {
            if (navigationDrawer_class != null) {
                navigationDrawer_class.notificationCall(location);
            }
        }
    }

    /**
     * IDs are positions in the order tabs were added. After login they follow the dynamic list
     * built in returnDataToClass, so an index can point at different tabs depending on which
     * modules the server sent.
     */
    public void switchTab(int ID) {
        mTabHost.setCurrentTab(ID);
    }

    public void disabledrawer() {
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public interface BalanceUpdate {
        void setBalance(String text);
    }

    /**
     * Central handler for every SignUpAPICall response, dispatched on the tag given at request
     * time. The OTP, resend and login-data tags share one empty-output check and one try block.
     * The balance, unread and location tags each parse their own JSON.
     */
    @Override
    public void returnDataToClass(String className, String output) {
        switch (className) {
            case VERIFY_OTP_TAG:
            case RESEND_OTP:
            case AFTER_LOGIN_DATA:
                try {
                    // An empty response is taken as a connection problem. Even then, execution
                    // continues to the setProfilePicture call after this if/else.
                    if (TextUtils.isEmpty(output)) {
                        Toast.makeText(this, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    } else {
                        // A successful verification stores the trimmed device_token, closes the
                        // OTP dialog and asks for login data again. That second response then
                        // builds the tabs that the unverified attempt could not.
                        if (className.equals(VERIFY_OTP_TAG)) {
                            JSONObject dataObject = null;
                            try {
                                dataObject = new JSONObject(output);
                                if (dataObject.has("error_message")) {
                                    Toast.makeText(this, dataObject.getString("error_message"), Toast.LENGTH_SHORT).show();
                                } else if (dataObject.has("success_message")) {
                                    CommonFunction.setXDeviceToken(this, dataObject.getString("device_token").trim());
                                    OTP_dialog.dismiss();
                                    Toast.makeText(this, dataObject.getString("success_message"), Toast.LENGTH_SHORT).show();
                                    String LOGIN = "https://api.example/api/v1/retailer/login_data?app_type=RETAILER_ANDROID";
                                    new SignUpAPICall(LOGIN, 1, AFTER_LOGIN_DATA, this, this).execute();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (className.equals(RESEND_OTP)) {
                            try {
                                JSONObject jsonObject = new JSONObject(output);
                                if (jsonObject.has("error_message")) {
                                    Toast.makeText(this, jsonObject.getString("error_message").trim(), Toast.LENGTH_SHORT).show();
                                } else if (jsonObject.has("success_message")) {
                                    Toast.makeText(this, jsonObject.getString("success_message").trim(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The stored tokens are read before setAllRetailerInfo runs and
                            // written back after it, but only when they are non-empty, so the
                            // values held before the response survive that call. Only the text
                            // before the first space of the auth token is kept; for example, "abc
                            // def" is saved as "abc".
                            String authToken = "";

                            String accessToken = CommonFunction.getAccessToken(this);
                            String authToken1 = CommonFunction.getAuthToken(this);
                            String xDeviceToken = CommonFunction.getXDeviceToken(this);
                            if (!TextUtils.isEmpty(authToken1)) {
                                authToken = authToken1.split(" ")[0];
                            }

                            RetailerInfo retailerInfo = new RetailerInfo();
                            Gson gson = new Gson();
                            JSONObject jsonObject = new JSONObject(output);
                            Log.d("Retailer Info: mainA: ", "Retailer Info: " + jsonObject.toString());
                            retailerInfo.setAllRetailerInfo(MainActivity.this, jsonObject);
                            if (!TextUtils.isEmpty(authToken1) && !TextUtils.isEmpty(accessToken)) {
                                CommonFunction.setAuthToken(MainActivity.this, authToken, accessToken);
                            }
                            if (!TextUtils.isEmpty(xDeviceToken)) {
                                CommonFunction.setXDeviceToken(MainActivity.this, xDeviceToken);
                            }
                            // A "status" key marks a failed response. error_code
                            // MOBILE_NOT_VERIFIED opens the OTP dialog, any other code shows
                            // error_message, and "status" without error_code shows a generic
                            // message. A response without "status" is treated as success and
                            // rebuilds the tabs.
                            if (jsonObject.has("status")) {
                                if (jsonObject.has("error_code")) {
                                    //mobile number not verified
                                    if (jsonObject.getString("error_code").equals("MOBILE_NOT_VERIFIED")) {
                                        otpDialog();
                                    } else {
                                        Toast.makeText(this, jsonObject.getString("error_message"), Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, getResources().getString(R.string.ezetap_err_data_not_received), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Clears the four placeholder tabs, both their indicator views and
                                // their tab specs, before the real tabs are added.
                                for (int i = 0; i <= 4; i++) {
                                    mTabHost.getTabWidget().removeView(mTabHost.getTabWidget().getChildTabViewAt(i));
                                }
                                mTabHost.clearAllTabs();
                                // The "data" object is parsed into Login_Data_Model, and the KYC
                                // status is saved through RetailerInfo before any tab is built.
                                Login_Data_Model login_data_model = gson.fromJson(jsonObject.getJSONObject("data").toString(), Login_Data_Model.class);
                                retailerInfo.setKYC(this, login_data_model.getOnboarding_steps().getKYC().getStatus());
                                ArrayList<Modules_Data> menu_data = login_data_model.getModules();
                                View mainTabhost = LayoutInflater.from(this).inflate(R.layout.tab_indicator1, null);
                                // Kept in a field, unlike the other indicators, because the badge
                                // code later finds belliv inside this view.
                                saveView2 = LayoutInflater.from(this).inflate(R.layout.tab_indicator2, null);
                                View mainTabhost3 = LayoutInflater.from(this).inflate(R.layout.tab_indicator3, null);
                                View mainTabhost4 = LayoutInflater.from(this).inflate(R.layout.tab_indicator4, null);
// temp attach view to show OnBoarding tab
                                View mainTabhostTemp = LayoutInflater.from(this).inflate(R.layout.tab_indicator5, null);

                                ArrayList<Dynamic_Tab_Data> list = new ArrayList<>();
                                menudata = login_data_model.getModules();
                                // Only modules 0 to 3 are examined. Each one is matched by its
                                // display name to a tab, and a name not listed here adds nothing.
                                // The tab order follows the module order; for example, Services,
                                // Dashboard, Notifications, Profile become home, dashboard,
                                // notification and profile at indices 0 to 3.
                                for (int i = 0; i <= 3; i++) {
                                    if (menu_data.get(i).getDisplay_name().equals("Services")) {
                                        Bundle bundle = new Bundle();
                                        service = login_data_model.getService_groups();
                                        // If the notification payload targets SERVICES, its
                                        // location reaches Home_Fragment as the "menu_location"
                                        // argument, so the home tab can open it.
                                        if (!TextUtils.isEmpty(message)) {
                                            try {

                                                JSONObject data = new JSONObject(message).getJSONObject("data");
                                                String target_type = data.getString("target_type");
                                                String loc = data.getString("location");
                                                if (target_type.equals("SERVICES")) {
                                                    bundle.putString("menu_location", loc);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        Dynamic_Tab_Data dynamic_home = new Dynamic_Tab_Data();
                                        dynamic_home.setTAG("home");
                                        dynamic_home.setTabSpec(mTabHost.newTabSpec("home").setIndicator(mainTabhost));
                                        dynamic_home.settClass(Home_Fragment.class);
                                        dynamic_home.setBundle(bundle);
                                        list.add(dynamic_home);
                                    } else if (menu_data.get(i).getDisplay_name().equals("Notifications")) {

                                        Dynamic_Tab_Data notification_Fragment = new Dynamic_Tab_Data();
                                        Bundle notificationbundle = new Bundle();
                                        ArrayList<Module_Menu> menus = login_data_model.getModules().get(i).
                                                getMenus();
                                        // The notification tab receives the whole api_details
                                        // string of the module's first menu. notification_url is
                                        // pulled out of the same JSON for the unread-count
                                        // request; if parsing fails, notificationurl keeps its
                                        // earlier value.
                                        notificationbundle.putString("notificationweburl", menus.get(0).getApi_details());
                                        try {
                                            JSONObject notificationdata = new JSONObject(menus.get(0).getApi_details());
                                            notificationurl = notificationdata.getString("notification_url");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        notification_Fragment.setTAG("notification");
                                        notification_Fragment.setTabSpec(mTabHost.newTabSpec("notification").setIndicator(saveView2));
                                        notification_Fragment.settClass(NotificationFrag.class);
                                        notification_Fragment.setBundle(notificationbundle);
                                        list.add(notification_Fragment);

                                    } else if (menu_data.get(i).getDisplay_name().equals("Dashboard")) {
                                        Bundle bundle = new Bundle();
                                        ArrayList<Module_Menu> menu_menues = login_data_model.getModules().get(i).getMenus();
                                        // Only a first menu of type WEB (case-insensitive) gives
                                        // the dashboard a URL and legacy code. Otherwise
                                        // DashBoardFragment gets an empty bundle.
                                        if (menu_menues.get(0).getImplementation_type().equalsIgnoreCase
                                                ("WEB")) {
                                            String resource = menu_menues.get(0).getWeb_url();
                                            String leg_ref_code = menu_menues.get(0).getLegacy_ref_code();
                                            bundle.putString("weburl", resource);
                                            bundle.putString("leg_Ref_Code", leg_ref_code);
                                        }
                                        Dynamic_Tab_Data dashboard_Fragment = new Dynamic_Tab_Data();
                                        dashboard_Fragment.setTAG("dashboard");
                                        // Inflates a fresh tab_indicator2 view instead of reusing
                                        // saveView2, so the badge shows only on the notification
                                        // tab.
                                        dashboard_Fragment.setTabSpec(mTabHost.newTabSpec("dashboard").setIndicator(LayoutInflater.from(this).inflate(R.layout.tab_indicator2, null)));
                                        dashboard_Fragment.settClass(DashBoardFragment.class);
                                        dashboard_Fragment.setBundle(bundle);
                                        list.add(dashboard_Fragment);
                                    } else if (menu_data.get(i).getDisplay_name().equals("Profile")) {
                                        Dynamic_Tab_Data dynamic_profile = new Dynamic_Tab_Data();
                                        dynamic_profile.setTAG("profile");
                                        dynamic_profile.setTabSpec(mTabHost.newTabSpec("profile").setIndicator(mainTabhost3));
                                        dynamic_profile.settClass(ProfileWithSwipe.class);
                                        Bundle is_profile_completed_bundle = new Bundle();
                                        is_profile_completed_bundle.putParcelable("profile_is_completed", login_data_model.getProfile_completion());
                                        dynamic_profile.setBundle(is_profile_completed_bundle);
                                        list.add(dynamic_profile);
                                    } else if (menu_data.get(i).getDisplay_name().equals("Plans")) {
                                        //check user onboard or not
                                        if (!retailerInfo.getIs_onboarding_completed(this).equals("0")) {
                                            Dynamic_Tab_Data dynamic_plan_fragment = new Dynamic_Tab_Data();
                                            dynamic_plan_fragment.setTAG("plan");
                                            dynamic_plan_fragment.setTabSpec(mTabHost.newTabSpec("plan").setIndicator(mainTabhost4));
                                            dynamic_plan_fragment.settClass(PlanFragment.class);
                                            dynamic_plan_fragment.setBundle(null);
                                            list.add(dynamic_plan_fragment);
                                        }
                                    }
                                }
                                //for onboarding if check user onboard or not
                                if (retailerInfo.getIs_onboarding_completed(this).equals("0")) {
                                    Dynamic_Tab_Data dynamic_OnBoaring_fragment = new Dynamic_Tab_Data();
                                    dynamic_OnBoaring_fragment.setTAG("Onboard");
                                    dynamic_OnBoaring_fragment.setTabSpec(mTabHost.newTabSpec("Onboard").setIndicator(mainTabhostTemp));
                                    dynamic_OnBoaring_fragment.settClass(OnBoardingMainFragment.class);
                                    dynamic_OnBoaring_fragment.setBundle(null);
                                    list.add(list.size(), dynamic_OnBoaring_fragment);
                                }

                                // Tabs are added in list order, so each list position equals the
                                // tab index used by the enabling loop and by setCurrentTab below.
                                for (int i = 0; i < list.size(); i++) {
                                    Dynamic_Tab_Data dynamic_home = list.get(i);
                                    mTabHost.addTab(dynamic_home.getTabSpec(), dynamic_home.gettClass(), dynamic_home.getBundle());
                                }
                                // While onboarding is "0" and KYC is not "completed", every tab
                                // except those tagged "Onboard" or "menu" is disabled. For
                                // example, with home, notification, dashboard, profile and
                                // Onboard, only index 4 stays tappable.
                                for (int i = 0; i < list.size(); i++) {
// User no permission till Documnet approval to acess tabs
                                    Dynamic_Tab_Data dynamic_home = list.get(i);
                                    if (new RetailerInfo().getIs_onboarding_completed(context).equals("0")) {
                                        if (!login_data_model.getOnboarding_steps().getKYC().getStatus().equals("completed")) {
                                            if (dynamic_home.getTAG().equals("Onboard") || dynamic_home.getTAG().equals("menu")) {
                                                mTabHost.getTabWidget().getChildTabViewAt(i).setEnabled(true);
                                            } else {
                                                mTabHost.getTabWidget().getChildTabViewAt(i).setEnabled(false);
                                            }
                                        }
                                    }
                                }
                                // The drawer is built from all modules, not just the first four.
                                // It must exist before the notificationCall below and before any
                                // MENU redirect from redirectToAction.
                                navigationDrawer_class = new NavigationDrawer_Class(findViewById(android.R.id.content), this, login_data_model.getModules());
                                navigationDrawer_class.initializeView();
                                // When a password reset is required, ChangePasswordActivity is
                                // opened with back disabled, once for every menu whose legacy code
                                // is "changepassword" and whose type is NATIVE.
                                if (retailerInfo.getResetPasswordRequired(this).equals("1")) {
                                    for (Modules_Data modules_data : menudata) {
                                        for (Module_Menu module_menu : modules_data.getMenus()) {
                                            if (module_menu.getLegacy_ref_code().equalsIgnoreCase
                                                    ("changepassword") && module_menu.getImplementation_type().equalsIgnoreCase("NATIVE")) {
// Forced password change
                                                Intent notificationIntent = new Intent(context, ChangePasswordActivity.class);
                                                notificationIntent.putExtra("backenabled", false);
                                                context.startActivity(notificationIntent);
                                            }
                                        }
                                    }
                                }
// KYC completed and opened from a notification
                                if (login_data_model.getOnboarding_steps().getKYC().getStatus().equals("completed")
                                        && !TextUtils.isEmpty(message)) {
                                    if (!TextUtils.isEmpty(message)) {
                                        try {

                                            JSONObject data = new JSONObject(message).getJSONObject("data");
                                            String target_type = data.getString("target_type");
                                            String loc = data.getString("location");
                                            if (target_type.equals("NODE")) {
                                                mTabHost.setCurrentTab(whichTab(loc));
                                            } else if (target_type.equals("MENU")) {
                                                navigationDrawer_class.notificationCall(menu_location);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // Without a notification to follow, the user is steered to
                                    // index 3 while onboarding is "0", or to index 2 when the
                                    // profile is incomplete. These indices are positions in the
                                    // list built above.
                                    if (retailerInfo.getIs_onboarding_completed(this).equals("0"))
                                        mTabHost.setCurrentTab(3);
                                    else if (login_data_model.getProfile_completion().getIs_profile_completed().
                                            equals("0"))
                                        mTabHost.setCurrentTab(2); // when profile incomplete
                                }
                                // While no retailer location is stored, a non-cancelable prompt
                                // asks for it. OK creates the GPS tracker and tries to send
                                // straight away; cancel only closes the prompt.
                                // requestWindowFeature runs before show, and
                                // setFeatureDrawableResource after it, as the left-icon feature
                                // needs.
                                if (retailerInfo.getHasRetailerLocation(this).equals("0")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setMessage(retailerInfo.getLocationMessage(this))
                                            .setTitle(context.getResources().getString(R.string.app_name))
                                            .setCancelable(false)
                                            .setIcon(R.drawable.icon)
                                            .setPositiveButton(context.getResources().getString(R.string.ok_string), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    gps = new GPSTracker(MainActivity.this, MainActivity.this, MainActivity.this);
                                                    sendLocationData();
                                                }
                                            })
                                            .setNegativeButton(context.getResources().getString(R.string.canceled), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                                    alert.show();
                                    alert.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
                                }
                                // The unread-count request goes to the base URL from the
                                // Notifications module plus the user id, and its reply is handled
                                // under the UNREAD tag.
                                String notification_url = notificationurl + "/api/v1/unread_notifications?sgs_user_id=" +
                                        new RetailerInfo().getUser_id(this);
                                new SignUpAPICall(notification_url, 1, UNREAD, this, this).execute();
                                // Fires on the app-defined action "m.sent.recieive.P". It adds one
                                // to the badge number, or shows 1 when the badge is empty, then
                                // spins the badge and reloads the visible notification list while
                                // the app is in the foreground. For example, "4" becomes "5".
                                // Non-numeric badge text throws before anything changes, so the
                                // badge stays as it was.
                                broadcastReceiverP = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        TextView belliv = saveView2.findViewById(R.id.belliv);
                                        if (!TextUtils.isEmpty(belliv.getText().toString())) {
                                            try {
                                                int current_count = Integer.parseInt(belliv.getText().toString()) + 1;
                                                // setBackground exists only from API 16 on, so older
                                                // devices use setBackgroundDrawable. The same check
                                                // repeats wherever the badge background is set.
                                                if (Build.VERSION.SDK_INT < 16) {
                                                    belliv.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.golden_circle));
                                                } else {
                                                    belliv.setBackground(ContextCompat.getDrawable(context, R.drawable.golden_circle));
                                                }
                                                belliv.setVisibility(View.VISIBLE);
                                                belliv.setText(current_count + "");
                                                belliv.startAnimation(rotate);
                                                if (!MyAndroidFirebaseMsgService.isAppIsInBackground(getApplicationContext())) {
//call only when app on forground
                                                    refreshNotification();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {

                                            if (Build.VERSION.SDK_INT < 16) {
                                                belliv.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.golden_circle));
                                            } else {
                                                belliv.setBackground(ContextCompat.getDrawable(context, R.drawable.golden_circle));
                                            }
                                            belliv.setVisibility(View.VISIBLE);
                                            int current_count = 1;
                                            belliv.setText(current_count + "");
                                            belliv.startAnimation(rotate);
                                            if (!MyAndroidFirebaseMsgService.isAppIsInBackground(getApplicationContext())) {
//call only when app on forground
                                                refreshNotification();
                                            }
                                        }
                                    }
                                };
                                IntentFilter intentFilterP = new IntentFilter();
                                intentFilterP.addAction("m.sent.recieive.P");
                                registerReceiver(broadcastReceiverP, intentFilterP);
                            }
                        }
                    }
                    // Runs after all three shared tags, including the OTP and resend replies and
                    // the empty-output case, so the avatar is reloaded from the stored URL each
                    // time.
                    setProfilePicture(profileImg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // optString turns a missing key into an empty string, so a partial reply still stores
            // values and calls refreshBalanace, which passes the balance to the fragment named by
            // TAB.
            case REFRESHBALANCE:
                try {
                    JSONObject balanceOBJ = new JSONObject(output);
                    String currentBalance = balanceOBJ.optString("current_balance");
                    String lastTransNo = balanceOBJ.optString("lasttransno");
                    RetailerInfo retailerInfo = new RetailerInfo();
                    retailerInfo.setBalance(this, currentBalance);
                    retailerInfo.setLastTransNo(this, lastTransNo);
                    refreshBalanace(currentBalance);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // meta.total from the reply becomes the badge number. A count above 0 shows it on the
            // gold circle, 0 or less hides the badge, and a non-numeric total is caught, leaving
            // the badge unchanged.
            case UNREAD:
                System.out.println("DATA " + output);
                try {
                    Gson gson = new Gson();
                    JSONObject jsonObject = new JSONObject(output);
                    NotificationListView notificationListView = gson.fromJson
                            (jsonObject.toString(), NotificationListView.class);
                    int coubnt = Integer.parseInt(notificationListView.getMeta().getTotal());
                    if (coubnt > 0) {
                        TextView belliv = saveView2.findViewById(R.id.belliv);
                        if (Build.VERSION.SDK_INT < 16) {
                            belliv.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.golden_circle));
                        } else {
                            belliv.setBackground(ContextCompat.getDrawable(context, R.drawable.golden_circle));
                        }
                        belliv.setVisibility(View.VISIBLE);
                        belliv.setText(coubnt + "");
                    } else {
                        TextView belliv = saveView2.findViewById(R.id.belliv);
                        belliv.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // A reply with success_message marks the location as stored, which stops the prompt
            // and sendLocationData from running again, and stops GPS. Without that key, getString
            // throws first, so the flag stays "0".
            case LOCATION:
                try {
                    JSONObject jsonObject = new JSONObject(output);
                    Toast.makeText(this, jsonObject.getString("success_message"), Toast.LENGTH_SHORT).show();
                    RetailerInfo retailerInfo = new RetailerInfo();
                    retailerInfo.setHasRetailerLocation(this, "1");
                    gps.stopUsingGPS();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Sends the location only while the stored flag is "0". When a provider is available, it takes
     * a fix and posts it, but only when both coordinates are non-zero; a coordinate of exactly 0
     * counts as no fix, and nothing is sent. Without a provider it starts the tracker instead. The
     * tracker callback, the location permission result and the settings result all call back in
     * here to retry.
     */
    private void sendLocationData() {
        RetailerInfo retailerInfo = new RetailerInfo();
        if (retailerInfo.getHasRetailerLocation(this).equals("0")) {
            if (gps.isProviderAvailable()) { // check if GPS enabled
                gps.getLocation();
                double latitude = gps.getLatitude();
                double longitude = gps.getLongitude();
                if (latitude != 0 && longitude != 0) {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("latitude", latitude);
                        params.put("longitude", longitude);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String locationUrl = "https://api.example/api/v1/retailer/location/update";
                    new SignUpAPICall(locationUrl, 0, LOCATION, this, this).execute(params);
                }
            } else {
                gps.startTracker();
            }
        }
    }

    /**
     * Passes the current balance to the TabBaseFragment registered under the stored tab tag.
     */
    public void refreshBalanace(String currentBalance) {
        // TAB is the tag last given to updateBalanceAPI. If no fragment has that tag, or the
        // fragment is not a TabBaseFragment, the balance is dropped without notice.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragmentBaseTab = fragmentManager.findFragmentByTag(TAB);
        if (fragmentBaseTab != null && fragmentBaseTab instanceof TabBaseFragment) {
            ((TabBaseFragment) fragmentBaseTab).balanceUpdate(currentBalance);
        }
    }


    public interface returnImageFile {

        void returnImageData(Uri output);

    }

    @Override
    protected void onDestroy() {
        // Undoes what this activity set up: the push receiver, which exists only after login data
        // arrived, and the image queue, which exists only after the first picture load.
        super.onDestroy();
        if (broadcastReceiverP != null)
            unregisterReceiver(broadcastReceiverP);
        if (imageQueue != null)
            imageQueue.stop();
    }

    /**
     * Maps a NODE notification location to a tab index. For example, DOCUMENT_APPROVED gives 2 and
     * PLAN_PURCHASED gives 3, and any unlisted value falls back to 0.
     */
    private int whichTab(String loc) {
        switch (loc) {
            case "DOCUMENT_APPROVED":
            case "DOCUMENT_REJECTED":
                return 2;
            case "PLAN_PURCHASED":
            case "PLAN_ASSIGNED":
                return 3;
            default:
                return 0;
        }

    }

    /**
     * Reloads the notification list only when the fragment tagged "notification" exists, is a
     * NotificationFrag and is visible, so a hidden tab is left alone.
     */
    public void refreshNotification() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment notification_Fragment = fragmentManager.findFragmentByTag("notification");
        if (notification_Fragment != null && notification_Fragment instanceof NotificationFrag && notification_Fragment.isVisible()) {
            ((NotificationFrag) notification_Fragment).showAPP();
        }
    }

    /**
     * Each social button's view id selects a fixed page address, which is then opened with
     * ACTION_VIEW in whatever app handles it.
     */
    public void buttonClicked(View v) {
        String website = "";
        switch (v.getId()) {
            case R.id.twitter:
                website = "https://twitter.com/exampleco";
                break;
            case R.id.linkedin:
                website = "https://www.linkedin.com/company/exampleco";
                break;
            case R.id.facebook:
                website = "https://www.facebook.com/exampleco/";
                break;
            case R.id.blog:
                website = "https://www.blog.example/blog/";
                break;
            case R.id.youtube:
                website = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID";
                break;
            default:
                break;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
        context.startActivity(intent);
    }

    //    double Back Press
    private boolean doubleBackToExitPressedOnce;

    @Override
    public void onBackPressed() {
        // An open drawer takes the first back press, so no exit or pop happens while it is open.
        if (drawer_layout.isDrawerOpen(Gravity.LEFT)) {
            drawer_layout.closeDrawer(Gravity.LEFT);
            return;
        }
        String tabid = mTabHost.getCurrentTabTag();
        boolean popFragment = true;
        // On a tab tagged "login", the container fragment first tries to pop its own back stack.
        // The exit logic runs only when there was nothing to pop.
        if (tabid != null && tabid.equals("login")) {
            BaseContainerFragment fragment = (BaseContainerFragment) getSupportFragmentManager().findFragmentByTag("login");
            popFragment = !fragment.popFragment();
        }
        if (popFragment) {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            // The first press only warns the user and arms the flag. If no second press comes
            // within 2000 ms, the Handler clears the flag, and the next press warns again.
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Created by otpDialog. It is dismissed by its own cancel button or after a successful
     * VERIFY_OTP reply in returnDataToClass.
     */
    private Dialog OTP_dialog;

    /**
     * Builds the OTP dialog shown when login data reports MOBILE_NOT_VERIFIED. Resend and verify
     * send requests tagged RESEND_OTP and VERIFY_OTP_TAG, and their replies come back through
     * returnDataToClass.
     */
    private void otpDialog() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        OTP_dialog = new Dialog(this);
        OTP_dialog.setContentView(R.layout.otp_layout);
        OTP_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final EditText etOtp = OTP_dialog.findViewById(R.id.etOtp);
        etOtp.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open so the focused OTP field can be typed into at once.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        final TextView imgVerifyOtp = OTP_dialog.findViewById(R.id.imgVerifyOtp);
        TextView tvResendOtp = OTP_dialog.findViewById(R.id.tvResendOtp);
        tvResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("action", "VERIFY_MOBILE");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String url = "https://api.example/api/v1/resend-otp";
                    new SignUpAPICall(url, 0, RESEND_OTP, MainActivity.this, MainActivity.this).execute(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        TextView tvCancel = OTP_dialog.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OTP_dialog.dismiss();
            }
        });
        imgVerifyOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String OTP = etOtp.getText().toString().trim();
                // A request is sent only when CommonFunction.validateOTP accepts the trimmed
                // input; a rejected OTP sends nothing.
                if (CommonFunction.validateOTP(MainActivity.this, OTP)) {
                    if (etOtp != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etOtp.getWindowToken(), 0);
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("action", "VERIFY_MOBILE");
                        jsonObject.put("otp", OTP);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String verifyOtpUrl = "https://api.example/api/v1/verify-otp";
                    new SignUpAPICall(verifyOtpUrl, 0, VERIFY_OTP_TAG, MainActivity.this, MainActivity.this).execute(jsonObject);
                }
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(OTP_dialog.getWindow().getAttributes());
        // The dialog takes three quarters of the screen width; for example, 1080 px gives 1080 -
        // 270 = 810 px. The attributes are applied after show().
        lp.width = width - (width / 4);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        OTP_dialog.show();
        OTP_dialog.getWindow().setAttributes(lp);
    }

    private String userChoosenTask;

    private String TAB;

    /**
     * The tag is stored before the request, so that refreshBalanace can find the target fragment
     * when the REFRESHBALANCE reply arrives.
     */
    public void updateBalanceAPI(String TAB) {
        this.TAB = TAB;
        String REFRESH_URL = "https://api.example/api/v1/retailer/balance";
        new SignUpAPICall(REFRESH_URL, 1, REFRESHBALANCE, this, this).execute();
    }

    /**
     * When the badge holds a number and no notification id is given, the count goes down by one,
     * so "3" becomes "2" and "1" becomes a visible "0". A badge already at 0 or below is hidden. A
     * non-empty id or an empty badge clears it completely, and unparseable text hides it.
     */
    public void stopBellIocn(String notification_id) {
        TextView belliv = saveView2.findViewById(R.id.belliv);
        if (!TextUtils.isEmpty(belliv.getText().toString()) && TextUtils.isEmpty
                (notification_id)) {
            try {
                int current_count = Integer.parseInt(belliv.getText().toString());
                if (current_count > 0) {
                    if (Build.VERSION.SDK_INT < 16) {
                        belliv.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.golden_circle));
                    } else {
                        belliv.setBackground(ContextCompat.getDrawable(context, R.drawable.golden_circle));
                    }
                    belliv.setVisibility(View.VISIBLE);
                    belliv.setText(current_count - 1 + "");
                } else {
                    belliv.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                belliv.setVisibility(View.GONE);
            }
        } else {
            belliv.setBackground(null);
            belliv.setText("");
            belliv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 123 continues the picture flow: after a grant it starts the camera, keeping the
        // photo's URI, or the gallery, depending on the stored choice. Code 5011 retries
        // sendLocationData when either of the first two permissions was granted.
        switch (requestCode) {
            case 123: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (userChoosenTask.equals("Camera")) {
                        MediaChooserAction cameraIntent = new MediaChooserAction(this, this);
                        fileUri = cameraIntent.cameraIntent();
                    } else if (userChoosenTask.equals("Gallery")) {
                        MediaChooserAction galleryIntent = new MediaChooserAction(this, this);
                        galleryIntent.galleryIntent();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "No Storage permission", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 5011: {
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    sendLocationData();
                } else {
                    Toast.makeText(this, "Location access permission is not granted", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResult()", Integer.toString(resultCode));
        // Code 1 is the location-settings result and retries sending on OK. Code 101 crops the
        // camera photo at fileUri. Code 201 crops the gallery pick whenever data is present,
        // without checking resultCode. The crop result is handled last.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case RESULT_OK:
                        sendLocationData();
                        break;
                    case RESULT_CANCELED:
                        Toast.makeText(this, "Location not enabled, user cancelled.", Toast.LENGTH_LONG).show();
                        break;
                }
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    startCropImageActivity(fileUri);
                }
                break;
            case 201:
                if (data != null) {
                    try {
                        startCropImageActivity(data.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Sorry! Failed To Select Image", Toast.LENGTH_SHORT).show();
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    String getCropImgPath = result.getUri().getPath();
                    try {
                        BitmapFactory.Options option = new BitmapFactory.Options();
                        // Decodes at 1/8 of each dimension to save memory; for example, a
                        // 4000x3000 crop becomes 500x375. The preview uses this small bitmap, but
                        // the file that is uploaded is the full crop.
                        option.inSampleSize = 8;
                        Bitmap bitmap = BitmapFactory.decodeFile(getCropImgPath, option);
                        uploadFile = new File(getCropImgPath);
                        profileImg.setVisibility(View.VISIBLE);
                        profileImg.setImageBitmap(bitmap);
                        profileImgDialog.setImageBitmap(bitmap);
                        uploadPicture(uploadFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toast.makeText(this, "Cropping failed", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void startCropImageActivity(Uri imageUri) {
        // The crop screen shows guidelines and allows multi-touch. Its result comes back to
        // onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .start(this);
    }

    /**
     * Sends the single cropped file with no extra fields, tagged "ProfilePicture". The reply comes
     * back through returnMultiPartDataToClass, and exceptions raised while building or starting
     * the call are only printed.
     */
    private void uploadPicture(File uploadFile) {
        try {
            HashMap<String, String> params = new HashMap<>();
            ArrayList<File> fileArrayList = new ArrayList<>();
            fileArrayList.add(uploadFile);
            MultiPartApiCall call = new MultiPartApiCall("ProfilePicture", MainActivity.this, MainActivity.this, params, fileArrayList, "file");
            String url = "https://api.example/api/v1/profile_image";
            call.execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the EXIF orientation tag and returns 90, 180 or 270 degrees for the matching
     * rotations. Any other orientation value, a missing tag or an IOException returns 0.
     */
    public static int getImageOrientation(String imagePath) {
        int rotate = 0;
        try {
            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    @Override
    public void returnToActivity() {
        sendLocationData();
    }

    public void onClickDial(View v) {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = manager.getPhoneType();

        if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
            // No telephony on this device, so calls cannot be placed
            Toast.makeText(this, getResources().getString(R.string.no_call), Toast.LENGTH_SHORT).show();
        } else {
            // The dialog lists two support numbers from its layout. Tapping one opens the dialer
            // pre-filled through ACTION_DIAL, which places no call by itself.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = factory.inflate(R.layout.dialer_dialog_layout, null, false);
            final TextView tv_firstnumber = view.findViewById(R.id.tv_firstnumber);
            final TextView tv_secondnumber = view.findViewById(R.id.tv_secondnumber);
            tv_firstnumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + tv_firstnumber.getText().toString()));
                    startActivity(intent);
                }
            });
            tv_secondnumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + tv_secondnumber.getText().toString()));
                    startActivity(intent);
                }
            });
            builder.setView(view);
            builder.create();
            builder.show();
        }
    }

    public void onClickSendEmail(View v) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + getResources().getString(R.string.emailid))); // only email apps should handle this
        startActivity(intent);
    }
}
