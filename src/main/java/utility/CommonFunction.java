/*
 * Keeps the login session in one private preferences file through the prefs, get and put helpers.
 * setAuthToken and setXDeviceToken store what HttpConnection later reads for its headers, and
 * logout, or handleErrorCode401 after a refused call, wipes that session and restarts the app. The
 * remaining helpers are stateless calls for screens: crypto wrappers that turn failures into "",
 * dialog builders that show themselves, validators that flag bad input on a field or in a toast,
 * and date, location and lookup helpers. Apart from preferences, the only static state is the
 * title map that putTitles fills.
 */
package utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.data.model.PlanServices;
import com.misavia.mobileapp.R;
import com.misavia.mobileapp.playStoreCall;

import org.json.JSONObject;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Static helpers shared by every screen: session tokens, the AES and MD5 helpers, dialogs,
 * validators and small data helpers. Session values live in their own preferences file, apart
 * from RetailerInfo's, so clearing one leaves the other alone.
 */
public class CommonFunction {

    /**
     * Name of the private preferences file that holds every session key below. Missing string keys
     * read as "" and missing booleans read as false.
     */
    private static final String PREFS = "COMMON_FUNCTION_PREFS";
    public static String IMAGE_DIRECTORY_NAME = "RetailAgent";
    public static String subDir = "Documents";

    /**
     * Each lookahead scans the whole input, so one upper case letter, one lower case letter, one
     * digit and one non-word character are all required. matches() then needs the entire string to
     * be 8 to 15 characters from the listed set. For example, "Abcdef1!" passes and "abcdef1!"
     * fails.
     */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Z])(?=.*[a-z])(?=.*\\d)(?=.*\\W)[A-Za-z\\d$@$!%*?&]{8,15}");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * Process-wide lookup from a key to its display title. putTitles adds to it and it is never
     * cleared.
     */
    private static final Map<String, String> keyTitles = new HashMap<>();

    /**
     * Every session read and write goes through this single file, opened fresh on each call from
     * whatever context is passed.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * apply() writes asynchronously, but a later get in the same process already sees the new
     * value.
     */
    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    // ---- crypto and hashing ----

    public static String AESEncrypt(String key, String plain) {
        // A null result and any exception both become "", so callers cannot tell a failure from an
        // empty plain text.
        try {
            String data = AESNew.encrypt(key, plain).getData();
            // Line breaks are removed so the cipher text comes back as one unbroken string.
            return data == null ? "" : data.replace("\n", "").replace("\r", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Empty or null input returns "" at once, without calling the decryptor.
     */
    public static String AESDecryptData(String key, String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return "";
        }
        try {
            String data = AESNew.decrypt(key, encrypted).getData();
            return data == null ? "" : data;
        } catch (Exception e) {
            return "";
        }
    }

    public static String AESDecryptEkyc(String key, String data) {
        return AESDecryptData(key, data);
    }

    public static String encryptData(String key, String data) {
        return AESEncrypt(key, data);
    }

    public static String decryptData(String key, String data) {
        return AESDecryptData(key, data);
    }

    /**
     * Hashes the UTF-8 bytes and writes each of the 16 digest bytes as two lower case hex digits,
     * which always gives 32 characters. Masking with 0xff keeps negative bytes in 0 to 255.
     */
    public static String newMd5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The date uses the device clock and default time zone. ConnectionOperation hashes it into its
     * daily token.
     */
    public static String getCurrentyyyyMMddDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    // ---- session and state ----

    public static String getAccessToken(Context context) {
        return get(context, "access_token");
    }

    /**
     * Joins the type and the token with a space. For example, "Bearer" and "abc" give "Bearer
     * abc", while an empty type gives "abc" after the trim. With no token the result is "", even
     * when a type is stored.
     */
    public static String getAuthToken(Context context) {
        String type = get(context, "token_type");
        String token = getAccessToken(context);
        return TextUtils.isEmpty(token) ? "" : (type + " " + token).trim();
    }

    public static void setAuthToken(Context context, String tokenType, String accessToken) {
        prefs(context).edit().putString("token_type", tokenType).putString("access_token", accessToken).apply();
    }

    public static String getXDeviceToken(Context context) {
        return get(context, "device_token");
    }

    public static void setXDeviceToken(Context context, String deviceToken) {
        put(context, "device_token", deviceToken);
    }

    public static boolean isLoggedIn(Context context) {
        return prefs(context).getBoolean("logged_in", false);
    }

    public static void setLoggedIn(boolean loggedIn, Context context) {
        prefs(context).edit().putBoolean("logged_in", loggedIn).apply();
    }

    /**
     * Clears the retailer data, then the tokens and the login flag, and then relaunches the app's
     * entry activity. NEW_TASK with CLEAR_TASK drops the whole back stack, so no screen of the old
     * session stays reachable.
     */
    public static void logout(Context context) {
        new RetailerInfo().clearRetailerInfo(context);
        setAuthToken(context, "", "");
        setLoggedIn(false, context);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Handler for the "401" reply that HttpConnection returns. The toast is shown before the
     * restart so the user sees why they were logged out.
     */
    public static void handleErrorCode401(Context context, boolean showMessage) {
        if (showMessage) {
            Toast.makeText(context, R.string.session_expired, Toast.LENGTH_LONG).show();
        }
        logout(context);
    }

    public static String getFCMToken(Context context) {
        return get(context, "fcm_token");
    }

    public static void setFCMToken(Context context, String token) {
        put(context, "fcm_token", token);
    }

    public static boolean getAllowNotification(Context context) {
        return prefs(context).getBoolean("allow_notification", false);
    }

    public static void setAllowNotification(Context context, boolean allow) {
        prefs(context).edit().putBoolean("allow_notification", allow).apply();
    }

    public static void setIsNotificationOn(Context context, String on) {
        put(context, "notification_on", on);
    }

    public static String getIsNotificationOnData(Context context) {
        return get(context, "notification_data");
    }

    public static void setIsNotificationOnData(Context context, String data) {
        put(context, "notification_data", data);
    }

    public static void setBankValidationConfirmMessage(Context context, String message) {
        put(context, "bank_validation_message", message);
    }

    public static String getBankValidationConfirmMessage(Context context) {
        return get(context, "bank_validation_message");
    }

    /**
     * Removes the two app-private files by name. deleteFile only returns false when a file is
     * absent.
     */
    public static void clearFileData(Context context) {
        context.deleteFile("PlanId");
        context.deleteFile("TotalAmount");
    }

    // ---- dialogs and messages ----

    public static ProgressDialog getProgressDialog(Context context) {
        // The dialog is already showing and cannot be cancelled by the user, so the caller must
        // dismiss it.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.please_wait));
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * With finish set, the OK button also closes the activity. The dialog cannot be dismissed in
     * any other way.
     */
    public static void displayFinishAlert(final Activity activity, String message, final boolean finish) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok_string, (dialog, which) -> {
                    dialog.dismiss();
                    if (finish) {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Returns the shown dialog at index 0 and its OK TextView at index 1. The caller casts them
     * back and sets the click action, because the OK view has no listener of its own here.
     */
    public static Object[] commonDialog(Context context, String type, String title, String message, String button, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.common_dialog);
        dialog.setCancelable(cancelable);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
        TextView ok = dialog.findViewById(R.id.dialog_ok);
        ok.setText(button);
        dialog.show();
        return new Object[]{dialog, ok};
    }

    public static void showToastShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void log(String message) {
        Log.d("CommonFunction", message);
    }

    /**
     * Each button reports its choice to the callback as "update", "dontshow" or "cancel".
     */
    public static void updateApplication(Activity activity, boolean unused, final playStoreCall callback, boolean isForce, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.update_available)
                .setMessage(message)
                .setCancelable(!isForce)
                .setPositiveButton(R.string.update, (dialog, which) -> callback.getplaystoreCall("update"));
        // A forced update offers only the update button and cannot be cancelled.
        if (!isForce) {
            builder.setNeutralButton(R.string.dont_show_again, (dialog, which) -> callback.getplaystoreCall("dontshow"))
                    .setNegativeButton(R.string.cancel, (dialog, which) -> callback.getplaystoreCall("cancel"));
        }
        builder.show();
    }

    public static void openSuccessDialogPlanPurchase(final Context context, JSONObject data, final boolean stay) {
        String status = data.optString("paid_status");
        // On success the message names the plan by "plan_name", or by "plan_id" when the name is
        // missing. Any other status, including an empty one, is shown as text in the status
        // message.
        String message = "SUCCESS".equalsIgnoreCase(status)
                ? context.getString(R.string.plan_purchase_success, data.optString("plan_name", data.optString("plan_id")))
                : context.getString(R.string.plan_purchase_status, status);
        new AlertDialog.Builder(context)
                .setTitle(R.string.service_plan)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok_string, (dialog, which) -> {
                    dialog.dismiss();
                    // The finish step only applies when the context is an Activity. With stay set,
                    // the screen stays open.
                    if (!stay && context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                })
                .show();
    }

    // ---- validation ----

    public static boolean validateOTP(Context context, String otp) {
        // The input is trimmed before matching, so " 1234 " passes. Anything other than 4 to 8
        // digits shows a toast and returns false.
        if (otp == null || !otp.trim().matches("\\d{4,8}")) {
            Toast.makeText(context, R.string.enter_valid_otp, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static boolean validateMobile(Context context, String mobile, EditText field) {
        // The number must be exactly 10 digits with a first digit of 6 to 9, with no trim.
        // "9876543210" passes, and "5876543210" or " 9876543210" fail, putting the error on the
        // field.
        if (mobile == null || !mobile.matches("[6-9]\\d{9}")) {
            field.setError(context.getString(R.string.incorrect_mobile_no));
            return false;
        }
        return true;
    }

    /** True when the number is NOT a valid mobile number. */
    public static boolean ValidateMobileNo(String mobile) {
        return mobile == null || !mobile.matches("[6-9]\\d{9}");
    }

    /** DTH (service code "10") or data card ("9") number. */
    public static boolean validateDthNo(Context context, String number, EditText field, String serviceCode) {
        // Service code "9" needs exactly 10 digits. Every other code, null included, accepts 8 to
        // 12 digits and reports the DTH message.
        String rule = "9".equals(serviceCode) ? "\\d{10}" : "\\d{8,12}";
        if (number == null || !number.matches(rule)) {
            field.setError(context.getString("9".equals(serviceCode) ? R.string.invalid_data_card_no : R.string.invalid_dth_no));
            return false;
        }
        return true;
    }

    /** True when the password is too weak. */
    public static boolean validatePassword(String password) {
        // Returns true for null input too, which callers read as a rejected password.
        return password == null || !PASSWORD.matcher(password).matches();
    }

    /**
     * The address is trimmed before matching, and null returns false.
     */
    public static boolean checkEmailId(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean emailValidator(String email) {
        return checkEmailId(email);
    }

    // ---- network ----

    public static boolean isNetworkConnectedNOToast(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network, the device counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        boolean connected = isNetworkConnectedNOToast(context);
        if (!connected) {
            Toast.makeText(context, R.string.check_connection, Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    /**
     * Returns the first address of the requested family that is not loopback, in interface order,
     * or "" when there is none or the lookup throws.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    String text = address.getHostAddress();
                    // IPv6 text always contains ':' and IPv4 text never does.
                    boolean isIPv4 = text.indexOf(':') < 0;
                    if (!address.isLoopbackAddress() && isIPv4 == useIPv4) {
                        // For IPv6, the zone after '%' is cut off and the rest is upper-cased, so
                        // "fe80::1%wlan0" gives "FE80::1".
                        return isIPv4 ? text : text.split("%")[0].toUpperCase(Locale.US);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("CommonFunction", "getIPAddress: " + e.getMessage());
        }
        return "";
    }

    /**
     * Returns a query string fragment. With no fix, or when the lookup throws, it is
     * "&latitude=0.0&longitude=0.0".
     */
    public static String getGpsData(Context context) {
        double latitude = 0.0, longitude = 0.0;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The GPS provider is only read with fine location permission. Otherwise the lookup
            // falls back to the network provider.
            Location last = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ? lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            if (last == null) {
                // No permission check is made here. A SecurityException from this call is caught
                // below and leaves both coordinates at 0.0.
                last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (last != null) {
                latitude = last.getLatitude();
                longitude = last.getLongitude();
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.d("CommonFunction", "getGpsData: " + e.getMessage());
        }
        return "&latitude=" + latitude + "&longitude=" + longitude;
    }

    // ---- data helpers ----

    /** Days from one "y-M-d" date to another (months as Calendar gives them, 0-based in both). */
    public static long getDateDiff(String from, String to) {
        // The two parse calls only check that both strings fit "y-M-d". The count itself comes
        // from dayStart. Text that fails to parse or split gives 0, and a from date later than to
        // gives a negative count.
        SimpleDateFormat format = new SimpleDateFormat("y-M-d", Locale.US);
        try {
            format.parse(to);
            format.parse(from);
            return TimeUnit.MILLISECONDS.toDays(dayStart(to) - dayStart(from));
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * Expects "year-month-day" numbers separated by '-'. Too few parts or a non-number throw a
     * RuntimeException, which getDateDiff turns into 0.
     */
    private static long dayStart(String date) {
        String[] parts = date.trim().split("-");
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time of day, so both instants fall on midnight and their difference
        // is a whole number of days.
        calendar.clear();
        calendar.set(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
        return calendar.getTimeInMillis();
    }

    public static String getFormattedDate(long millis) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date(millis));
    }

    public static String getFormattedTime(long millis) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /**
     * Merges every key of the JSON into the map. A key that is already present takes the new
     * title, and values are read as strings.
     */
    public static void putTitles(JSONObject titles) {
        Iterator<String> keys = titles.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            keyTitles.put(key, titles.optString(key));
        }
    }

    /**
     * Returns null for a key that putTitles has never seen.
     */
    public static String getKeyTitle(String key) {
        return keyTitles.get(key);
    }

    /** AEPS provider code to the provider id that picks the receipt logo ("3" Yes Bank, "7" Fingpay, "1" other banks). */
    public static String getProviderId(String providerCode) {
        if (TextUtils.isEmpty(providerCode)) {
            return "";
        }
        String code = providerCode.toUpperCase(Locale.US);
        // The Yes Bank test runs first, so a code that matches both names gives "3". Matching is
        // case-insensitive, so "fingpay" gives "7".
        if (code.contains("YBL") || code.contains("YES")) {
            return "3";
        }
        return code.contains("FING") ? "7" : "1";
    }

    /**
     * Sums into a float and returns its text form. A null or empty list gives "0.0".
     */
    public static String getTotalSuggestedPrice(ArrayList<PlanServices> services) {
        float total = 0;
        if (services != null) {
            for (PlanServices service : services) {
                total += service.getSuggested_trading_balance();
            }
        }
        return String.valueOf(total);
    }
}
