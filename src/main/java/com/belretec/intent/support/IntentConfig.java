/*
 * Static helpers gather device facts for payment requests: a transaction id, the telephony device
 * id, the SIM's ICCID, Wi-Fi IP and MAC, Bluetooth address and Android id, plus a network check
 * and a blocking alert. The SIM slot that is read depends on flags from SimSlotInfo and on a
 * "SIMSTATE" value in shared preferences, where "D1S1" selects the first slot or subscription and
 * "D2S2" the second. getIccId passes its result through resolveDeviceId, which keeps a value only
 * if it is 19 or 20 digits or F characters and otherwise falls back to a device id. Most readers
 * catch exceptions and return "" or a default instead of throwing.
 */
package com.belretec.intent.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.belretec.intent.common.data.sim.SimSlotInfo;

import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntentConfig {
	
	/**
	 * These fields are static but not final, so BASE_URL can be reassigned, yet the derived URLs
	 * below keep the value it had when the class was loaded.
	 */
	public static String BASE_URL = "https://upi.yesbank.in:8443/upi";
	public static String STATUS_QUERY_URL = BASE_URL + "/meTransStatusQuery";
    public static String LOG_INTENT_URL = BASE_URL + "/logIntent";
	public static String COLLECT_URL = BASE_URL + "/meTransCollectSvc";
    public static String VIRTUAL_ADDRESS_URL = BASE_URL + "/checkVirtualAddressME";

	/**
	 * "YES" plus 32 hex digits is 35 characters; after upper-casing, the cut to 30 keeps "YES" and
	 * the first 27 hex digits of the random UUID.
	 */
	public static String generateTransactionId() {
		String string = "YES" + UUID.randomUUID().toString().replace("-", "");
		String transactionId = string.toUpperCase();
        transactionId = transactionId.substring(0, 30);
		return transactionId;
	}
	
	/**
	 * NoSuchMethodError is an Error, not an Exception, so it needs its own catch if the slot
	 * overload is missing; both catches return "".
	 */
	public static String getDeviceId(Context context) {
		try {
            String sim_state = context.getSharedPreferences("SIMSTATE",Context.MODE_PRIVATE).getString("SIMSTATE","NA");
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // On API 22 and above, the saved state selects slot 0 for "D1S1" or slot 1 for "D2S2";
            // any other value, including the "NA" default, falls through to the call with no
            // argument.
            if(Build.VERSION.SDK_INT >= 22) {
                if (sim_state.equalsIgnoreCase("D1S1"))
                    return telephonyManager.getDeviceId(0);
                else if (sim_state.equalsIgnoreCase("D2S2"))
                    return telephonyManager.getDeviceId(1);
            }
            return telephonyManager.getDeviceId();
		} catch (NoSuchMethodError e) {
			return "";
		} catch (Exception e) {
			return "";
		}
	}

    /* Returns the given value when it consists of 19 or 20 digits or F characters, otherwise a device id read from the telephony service */

    public static String resolveDeviceId(Context context,String cf3Value, boolean isPhoneReadStatePermissionGranted) {
        // These flags are only handed to getDeviceIdFromSlots, which reads them again itself and
        // uses these values only if that read fails.
        boolean isOS630 = false;
        boolean isPhone1cardAvailable1 = false;
        boolean isPhone1cardAvailable2 = false;
        try {
            SimSlotInfo ss = SimSlotInfo.getInstance(context);
            isPhone1cardAvailable1 = ss.isSimOneAvailable();
            isPhone1cardAvailable2 = ss.isSimTwoAvailable();
            isOS630 = ss.isOS630();
        } catch (Exception e) {
            // flags that could not be read stay false
        }
        try {
            // matches() must cover the whole string, so the reluctant quantifier has no effect: a
            // 20-digit value is returned unchanged, while 18 or 21 characters, or any letter other
            // than F, fail the test.
            Pattern p = Pattern.compile("[0-9Ff]{19,20}?");
            Matcher m = p.matcher(cf3Value);
            if (m.matches()) {
                return cf3Value;
            } else if(isPhoneReadStatePermissionGranted) {
                return getDeviceIdFromSlots(context,isOS630, isPhone1cardAvailable1, isPhone1cardAvailable2);
            } else {
                return getDeviceId(context);
            }

        }catch (Exception e){
            // A null value makes matcher throw and ends here, where the choice is the same as for
            // a value that does not match.
            if(isPhoneReadStatePermissionGranted) {
                return getDeviceIdFromSlots(context,isOS630, isPhone1cardAvailable1, isPhone1cardAvailable2);
            }else {
                return getDeviceId(context);
            }
        }
    }
	/**
	 * The flag parameters are only fallbacks and are replaced whenever SimSlotInfo can be read.
	 * The result is one id, or two joined as "first#second" when both slots are used.
	 */
	public static String getDeviceIdFromSlots(Context context, boolean isOS630, boolean isPhone1cardAvailable1, boolean isPhone1cardAvailable2) {
		try {
            try {
                SimSlotInfo ss = SimSlotInfo.getInstance(context);
                isPhone1cardAvailable1 = ss.isSimOneAvailable();
                isPhone1cardAvailable2 = ss.isSimTwoAvailable();
                isOS630 = ss.isOS630();
            } catch (Exception e) {
                // keep the flags passed in
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // When both slots are flagged, API 22 and above returns both ids; below 22 the code
            // falls through to the default call at the end.
            if(isOS630 && isPhone1cardAvailable1 && isPhone1cardAvailable2){
                if(Build.VERSION.SDK_INT>=22){
                    String imei1 = telephonyManager.getDeviceId(0);
                    String imei2 = telephonyManager.getDeviceId(1);
                    return  imei1+"#"+imei2;
                }
            }else if(isOS630 && isPhone1cardAvailable1){
                if(Build.VERSION.SDK_INT>=22){
                    return telephonyManager.getDeviceId(0);
                }
            }else if(isOS630 && isPhone1cardAvailable2) {
                if (Build.VERSION.SDK_INT >= 22) {
                    try {
                        // When only slot two is flagged, the second active subscription is used if
                        // there are two, otherwise the only one, and its slot index chooses the
                        // id. A null list throws here and falls back to the default id.
                        SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                        List<SubscriptionInfo> list = subscriptionManager.getActiveSubscriptionInfoList();
                        SubscriptionInfo subscriptionInfo;
                        if (list.size() == 2) {
                            subscriptionInfo = list.get(1);
                        } else if (list.size() == 1) {
                            subscriptionInfo = list.get(0);
                        } else {
                            return telephonyManager.getDeviceId(0);
                        }
                        return telephonyManager.getDeviceId(subscriptionInfo.getSimSlotIndex());
                    } catch (Exception ex) {
                        // fall back to the default device id below
                    }
                } else {
                    return telephonyManager.getDeviceId();
                }
            }else{
                // With no usable flags, the number of active subscriptions decides: two give both
                // ids joined by "#", one gives slot 0, and none gives the default.
                if(Build.VERSION.SDK_INT>=22) {
                    try {
                        SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                        List<SubscriptionInfo> list = subscriptionManager.getActiveSubscriptionInfoList();
                        if (list.size() == 2) {
                            String imei1 = telephonyManager.getDeviceId(0);
                            String imei2 = telephonyManager.getDeviceId(1);
                            return imei1 + "#" + imei2;
                        } else if (list.size() == 1){
                            return telephonyManager.getDeviceId(0);
                        }else {
                            return telephonyManager.getDeviceId();
                        }
                    } catch (Exception ex) {
                        // fall back to the default device id below
                    }
                }else {
                    return telephonyManager.getDeviceId();
                }
            }
            // Reached on API below 22 in the first two branches, or when a subscription lookup
            // throws.
            return telephonyManager.getDeviceId();
        } catch (Exception e) {
            // Any failure here, such as a SecurityException from the telephony calls, returns "".
            return "";
        }
	}

	public static String valueOrEmpty(String value) {
		return (value == null) ? "" : value;
	}
	
	/**
	 * The context must be an Activity, because OK casts it and finishes it. The dialog cannot be
	 * cancelled, so only OK closes it.
	 */
	public static void showAlert(final Context context, String msgTxt, String alertTitle){
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setMessage(msgTxt).setTitle(alertTitle).setCancelable(false)
		.setNegativeButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				((Activity)context).finish();
			}
		});
		
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}
	
	public static String getWifiIpAddress(Context context) {
	    try {
	        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    	String ipAddress = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());

	        if (ipAddress.equalsIgnoreCase("0.0.0.0") && ipAddress != null) {
	        	ipAddress = "127.0.0.1";
	        } else {
	        	ipAddress = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
	        }
			return ipAddress;
		} catch (Exception e) {
			return "127.0.0.1";
		}
	}

	public static String valueOrNA(String value) {
		return (value == null) ? "NA" : value;
	}

	/**
	 * Returns true whenever an active network exists, even if it is not yet connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager 
		      = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * Picks a subscription using the same flags and saved state, reads its ICCID or falls back to
	 * the SIM serial number, and passes the result through resolveDeviceId without permission, so
	 * a value that fails the pattern is replaced by getDeviceId's result.
	 */
	public static String getIccId(Context context) {
		try {
            String sim_state = context.getSharedPreferences("SIMSTATE",Context.MODE_PRIVATE).getString("SIMSTATE","NA");
            boolean isOS630 = false;
            boolean isPhone1cardAvailable1 = false;
            boolean isPhone1cardAvailable2 = false;
            try {
                SimSlotInfo ss = SimSlotInfo.getInstance(context);
                isPhone1cardAvailable1 = ss.isSimOneAvailable();
                isPhone1cardAvailable2 = ss.isSimTwoAvailable();
                isOS630 = ss.isOS630();
            } catch (Exception e) {
                // flags that could not be read stay false
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            SubscriptionInfo subscriptionInfo = null;
            // When both slots are flagged, "D1S1" takes the first active subscription and "D2S2"
            // the second; any other state leaves none chosen, so the SIM serial number is used.
            if(isOS630 && isPhone1cardAvailable1 && isPhone1cardAvailable2){
                if(sim_state.equalsIgnoreCase("D1S1")){
                    if(Build.VERSION.SDK_INT>=22) {
                        SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                        List<SubscriptionInfo> list = subscriptionManager.getActiveSubscriptionInfoList();
                        try {
                            subscriptionInfo = list.get(0);
                        } catch (Exception ex) {
                            // fall back to the SIM serial number below
                        }
                    }
                } else if(sim_state.equalsIgnoreCase("D2S2")){
                    if(Build.VERSION.SDK_INT>=22){
                        SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                        List<SubscriptionInfo> list = subscriptionManager.getActiveSubscriptionInfoList();
                        try {
                            subscriptionInfo = list.get(1);
                        } catch (Exception ex) {
                            // fall back to the SIM serial number below
                        }
                    }
                }
            }else if(isOS630 && isPhone1cardAvailable1){
                if(sim_state.equalsIgnoreCase("D1S1")) {
                    if (Build.VERSION.SDK_INT >= 22) {
                        SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                        List<SubscriptionInfo> list = subscriptionManager.getActiveSubscriptionInfoList();
                        try {
                            subscriptionInfo = list.get(0);
                        } catch (Exception ex) {
                            // fall back to the SIM serial number below
                        }
                    }
                }
            }else if(isOS630 && isPhone1cardAvailable2){
                // When only slot two is flagged, a subscription is chosen only for "D2S2": the
                // second if two are active, otherwise the first.
                if(sim_state.equalsIgnoreCase("D2S2")) {
                    if (Build.VERSION.SDK_INT >= 22) {
                        SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                        List<SubscriptionInfo> list = subscriptionManager.getActiveSubscriptionInfoList();
                        int size = list.size();
                        try {
                            if (size == 2) {
                                subscriptionInfo = list.get(1);
                            } else {
                                subscriptionInfo = list.get(0);
                            }
                        } catch (Exception ex) {
                            // fall back to the SIM serial number below
                        }
                    }
                }
            }
            else{
                // With two active subscriptions, "D2S2" takes the second and any other state the
                // first; with one, the first. An empty list makes get throw inside the inner catch
                // and leaves none chosen.
                if(Build.VERSION.SDK_INT>=22) {
                    SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                    List<SubscriptionInfo> list = subscriptionManager.getActiveSubscriptionInfoList();
                    int size = list.size();
                    try {
                        if (size == 2) {
                            if(sim_state.equalsIgnoreCase("D2S2")) {
                                subscriptionInfo = list.get(1);
                            } else {
                                subscriptionInfo = list.get(0);
                            }
                        } else {
                            subscriptionInfo = list.get(0);
                        }
                    } catch (Exception ex) {
                        // fall back to the SIM serial number below
                    }
                }
            }
            String iccId;
            // If reading the chosen subscription's ICCID throws, the SIM serial number is used,
            // just as when no subscription was chosen.
            if (subscriptionInfo != null) {
                try {
                    iccId = subscriptionInfo.getIccId();
                } catch (Exception ex) {
                    iccId = telephonyManager.getSimSerialNumber();
                }
            } else {
                iccId = telephonyManager.getSimSerialNumber();
            }
            return resolveDeviceId(context, iccId, false);
		} catch (Exception e) {
			// Failures outside the inner catches, such as a null subscription list reaching
			// size(), pass a value that cannot match the pattern, so getDeviceId's result is
			// returned.
			return resolveDeviceId(context,"",false);
		}
    }
	
	/**
	 * Any exception, for example from a missing Wi-Fi service, gives "".
	 */
	public static String getMacAddress2(Context context) {
		String macAddress = "";
		try {
			WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			macAddress = manager.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			macAddress = "";
		}
		return macAddress;
	}

	public static String getBluetoothAddress(Context context) {
		String bluetoothAddress = "";
		try {
			// Settings.Secure.getString returns null for a missing key, so only exceptions turn
			// into "".
			bluetoothAddress = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
		} catch (Exception e) {
			bluetoothAddress = "";
		}
		return bluetoothAddress;
	}

	public static String getAndroidId(Context context) {
		String androidId = "";
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
		} catch (Exception e) {
			androidId = "";
		}
		return androidId;
	}

}
