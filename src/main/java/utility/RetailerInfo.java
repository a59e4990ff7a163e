/*
 * Keeps the signed-in retailer's profile, payment endpoints and API credentials in one private
 * SharedPreferences file named HEADER_RETAILER_INFO, with a getter and setter for each key.
 * setAllRetailerInfo takes a server response and copies each field found under its data object
 * into the file through the setters. It then scans the modules array for the payments menus and
 * passes their api_details strings to setPayUTransactionApis or setUPITransactionApis. Some values
 * are encrypted on write and decrypted on read: the login name, email, branch, branch code,
 * contact number and both sets of API credentials. Their key is the first 16 characters of
 * CommonFunction.newMd5 of the stored party code, so that code must be stored before those values
 * are written or read. The class has no fields; each call reopens the same file, and
 * clearRetailerInfo empties it.
 */
package utility;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because no instance fields exist, any RetailerInfo instance behaves the same, which is why
 * methods here freely create new RetailerInfo() just to read the party code.
 */
public class RetailerInfo {

    /**
     * Unlike every other value here, this flag is stored as a boolean; it shares the file with the
     * profile keys, so clearRetailerInfo also resets it to false.
     */
    public static void setDontRemind(boolean dontremind, Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putBoolean("dontremind", dontremind);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getDontRemind call right after sees the new value even before the disk write
        // finishes.
        HeaderPrefsEditor.apply();
    }

    /**
     * Returns false until setDontRemind has stored a value, and again after clearRetailerInfo.
     */
    public static boolean getDontRemind(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getBoolean("dontremind", false);
    }

    /**
     * Copies the response into preferences field by field; there is no rollback, so on failure
     * part way through the keys written before the failure stay stored and the rest keep their old
     * values.
     */
    public void setAllRetailerInfo(Context context, JSONObject retailerResponse) {
        try {
            JSONObject data;
            // The data object is required: if it is missing or not an object, getJSONObject
            // throws, the outer catch swallows it and nothing at all is written.
            data = retailerResponse.getJSONObject("data");
            // Each has() guard leaves the stored value untouched when the key is absent, so a
            // partial response only overwrites the fields it carries. Android's getString returns
            // numbers and booleans in text form, which is why every value ends up stored as a
            // string.
            if (data.has("account_type"))
                setAccount_type(context, data.getString("account_type"));
            if (data.has("id"))
                setId(context, data.getString("id"));
            if (data.has("user_id"))
                setUser_id(context, data.getString("user_id"));
            // The party code is stored here, before the login name, email, branch, branch code and
            // contact number below. Their setters derive the encryption key from whatever party
            // code is stored at that moment, and apply() has already updated the in-memory copy
            // they read.
            if (data.has("misavia_party_code"))
                setMisavia_party_code(context, data.getString("misavia_party_code"));
            // Goes through the encrypting setter, so the stored value is ciphertext and only
            // getMisavia_login_name returns the readable form.
            if (data.has("misavia_login_name"))
                setMisavia_login_name(context, data.getString("misavia_login_name"));
            // Stored as received, without encryption.
            if (data.has("misavia_pw_uid"))
                setMisavia_pw_uid(context, data.getString("misavia_pw_uid"));
            if (data.has("code"))
                setCode(context, data.getString("code"));
            if (data.has("name"))
                setName(context, data.getString("name"));
            if (data.has("business_name"))
                setBusiness_name(context, data.getString("business_name"));
            if (data.has("personal_name"))
                setPersonal_name(context, data.getString("personal_name"));
            if (data.has("username"))
                setUsername(context, data.getString("username"));
            // Encrypted on write like the login name; reading the raw preference key directly
            // would give ciphertext.
            if (data.has("email"))
                setEmail(context, data.getString("email"));
            if (data.has("agent_id"))
                setAgent_id(context, data.getString("agent_id"));
            if (data.has("agent_code"))
                setAgent_code(context, data.getString("agent_code"));
            // The JSON key and the stored key are both spelled adddress_1 and adddress_2; the
            // spelling has to stay the same on the server side, here and in the getters or the
            // value is lost.
            if (data.has("adddress_1"))
                setAdddress_1(context, data.getString("adddress_1"));
            if (data.has("adddress_2"))
                setAdddress_2(context, data.getString("adddress_2"));
            if (data.has("area"))
                setArea(context, data.getString("area"));
            if (data.has("city"))
                setCity(context, data.getString("city"));
            if (data.has("district"))
                setDistrict(context, data.getString("district"));
            // state_id, state_code, state and misavia_state are four separate keys; only getState
            // links two of them, by falling back to misavia_state.
            if (data.has("state_id"))
                setState_id(context, data.getString("state_id"));
            if (data.has("state_code"))
                setState_code(context, data.getString("state_code"));
            if (data.has("state"))
                setState(context, data.getString("state"));
            // Branch and branch code are both encrypted with the party-code key; branch_id just
            // below is stored as plain text.
            if (data.has("branch"))
                setBranch(context, data.getString("branch"));
            if (data.has("branch_code"))
                setBranch_code(context, data.getString("branch_code"));
            if (data.has("branch_id"))
                setBranch_id(context, data.getString("branch_id"));
            if (data.has("country"))
                setCountry(context, data.getString("country"));
            // Encrypted with the party-code key like the email.
            if (data.has("contact_no"))
                setContact_no(context, data.getString("contact_no"));
            if (data.has("pincode"))
                setPincode(context, data.getString("pincode"));
            if (data.has("status"))
                setStatus(context, data.getString("status"));
            // Stored as the server's string; callers compare text, not a boolean.
            if (data.has("is_onboarding_completed"))
                setIs_onboarding_completed(context, data.getString("is_onboarding_completed"));
            if (data.has("pan_number"))
                setPan_number(context, data.getString("pan_number"));
            if (data.has("source"))
                setSource(context, data.getString("source"));
            // The JSON key misavia_state is stored through setPWState under the same key name, and
            // getState returns it when no state value has been stored.
            if (data.has("misavia_state"))
                setPWState(context, data.getString("misavia_state"));
            if (data.has("source_id"))
                setSource_id(context, data.getString("source_id"));
            if (data.has("campaign_id"))
                setCampaign_id(context, data.getString("campaign_id"));
            if (data.has("created_at"))
                setCreated_at(context, data.getString("created_at"));
            if (data.has("updated_at"))
                setUpdated_at(context, data.getString("updated_at"));
            if (data.has("RetailerDbSerno"))
                setRetailerDbSerno(context, data.getString("RetailerDbSerno"));
            if (data.has("AgentName"))
                setAgentName(context, data.getString("AgentName"));
            // Balance is kept as text exactly as the server sent it; any arithmetic is left to
            // callers, who must parse it.
            if (data.has("balance"))
                setBalance(context, data.getString("balance"));
            if (data.has("ClientIp"))
                setClientIp(context, data.getString("ClientIp"));
            if (data.has("LastTransNo"))
                setLastTransNo(context, data.getString("LastTransNo"));
            // The JSON key transaction_password_updated_at is stored under the different
            // preference key TransactionPasswordUpdatedAt, which is the key
            // getTransactionPasswordUpdatedAt reads.
            if (data.has("transaction_password_updated_at"))
                setTransactionPasswordUpdatedAt(context, data.getString("transaction_password_updated_at"));
            // The JSON and stored key is is_aadhaar_rejected even though the accessor names use
            // Adhaar.
            if (data.has("is_aadhaar_rejected"))
                setIs_Adhaar_Rejected(context, data.getString("is_aadhaar_rejected"));
            if (data.has("workflow_url_for_mobile"))
                setWorkFlow(context, data.getString("workflow_url_for_mobile"));
            if (data.has("has_retailer_locations"))
                setHasRetailerLocation(context, data.getString("has_retailer_locations"));
            if (data.has("location_message"))
                setLocationMessage(context, data.getString("location_message"));
            if (data.has("profile_image_url"))
                setProfileImageURL(context, data.getString("profile_image_url"));

            // getJSONObject throws if pw_login_data is present but not an object; the catch then
            // skips everything after this point, including the modules scan.
            if (data.has("pw_login_data")) {
                JSONObject pw_login_data = data.getJSONObject("pw_login_data");
                if (pw_login_data.has("machine_id"))
                    setMachine_id(context, pw_login_data.getString("machine_id"));
                if (pw_login_data.has("disk_serial_no"))
                    setDisk_serial_no(context, pw_login_data.getString("disk_serial_no"));
                if (pw_login_data.has("pw_session_id"))
                    setPw_session_id(context, pw_login_data.getString("pw_session_id"));
            }
            // Kept as a string, so callers check the text form of the flag.
            if (data.has("reset_password_required"))
                setResetPasswordRequired(context, data.getString("reset_password_required"));

            // Unlike the fields above, modules has no has() guard: a response without it throws
            // here and, after the catch, all fields above remain stored but no payment APIs are
            // updated.
            JSONArray menuResponse = data.getJSONArray("modules");
            for (int i = 0; i < menuResponse.length(); i++) {
                JSONObject moduleMenu = menuResponse.getJSONObject(i);
                // Module names match case-insensitively, so android_payments and ANDROID_PAYMENTS
                // both qualify. A module without a name throws and stops the scan of the remaining
                // modules.
                if (moduleMenu.getString("name").equalsIgnoreCase("android_payments")) {
                    JSONArray moduleMenus = moduleMenu.getJSONArray("menus");
                    // Every menu of a matching module is examined; one lacking legacy_ref_code
                    // throws and ends the scan there.
                    for (int j = 0; j < moduleMenus.length(); j++) {
                        JSONObject jsonObject = moduleMenus.getJSONObject(j);
                        String legacy_ref_code = jsonObject.getString("legacy_ref_code");
                        // An olp menu sends its api_details text to setPayUTransactionApis, which
                        // parses it as JSON itself; getString yields the text form even when
                        // api_details is a nested object.
                        if (legacy_ref_code.equalsIgnoreCase("olp")) {
                            String api_details = jsonObject.getString("api_details");
                            setPayUTransactionApis(context, api_details);
                        }
                        // The two checks are independent ifs, and if several menus share a code
                        // each one is applied in order, so the last one in the array wins.
                        if (legacy_ref_code.equalsIgnoreCase("upi")) {
                            String api_details = jsonObject.getString("api_details");
                            setUPITransactionApis(context,api_details);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Catches every Exception, including runtime ones from the key derivation in the
            // nested setters, so callers get no signal that the update stopped part way.
            e.printStackTrace();
        }
    }

    // set if retailer location store or not
    public void setHasRetailerLocation(Context context, String location) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("has_retailer_locations", location);
        HeaderPrefsEditor.apply();
    }

    /**
     * Returns an empty string when no value has been stored, which callers must treat as not known
     * rather than as false.
     */
    public String getHasRetailerLocation(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("has_retailer_locations", "");
    }

    // set if retailer location store message
    public void setLocationMessage(Context context, String location) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("location_message", location);
        HeaderPrefsEditor.apply();
    }

    /**
     * Empty string when the response carried no location_message.
     */
    public String getLocationMessage(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("location_message", "");
    }

    // set onboarding workflow for mobile
    public void setWorkFlow(Context context, String workFlow) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("workflow_url_for_mobile", workFlow);
        HeaderPrefsEditor.apply();
    }

    /**
     * Empty string if no workflow URL has been stored.
     */
    public String getWorkFlow(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("workflow_url_for_mobile", "");
    }

    // To get and set KYC completed or not for mobile
    public void setKYC(Context context, String kyc_completed) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("is_kyc_completed", kyc_completed);
        HeaderPrefsEditor.apply();
    }

    /**
     * Returns an empty string until setKYC has run.
     */
    public String getKYC(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("is_kyc_completed", "");
    }

    /* MISAVIA UNIQUE VALUE */
    public String getMachine_id(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("machine_id", "");
    }

    /**
     * Stored as plain text.
     */
    public void setMachine_id(Context context, String machine_id) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("machine_id", machine_id);
        HeaderPrefsEditor.apply();
    }

    /**
     * Empty string when pw_login_data lacked disk_serial_no.
     */
    public String getDisk_serial_no(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("disk_serial_no", "");
    }

    /**
     * Stored as plain text.
     */
    public void setDisk_serial_no(Context context, String disk_serial_no) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("disk_serial_no", disk_serial_no);
        HeaderPrefsEditor.apply();
    }

    /**
     * Overwritten each time a response with pw_login_data.pw_session_id is loaded.
     */
    public void setPw_session_id(Context context, String pw_session_id) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("pw_session_id", pw_session_id);
        HeaderPrefsEditor.apply();
    }

    /**
     * Empty string when no session id has been stored.
     */
    public String getPw_session_id(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("pw_session_id", "");
    }

    /**
     * The id is kept as a string even when the server sends a number.
     */
    public String getId(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("id", "");
    }

    public void setId(Context context, String id) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("id", id);
        HeaderPrefsEditor.apply();
    }

    /**
     * Stored as received under account_type.
     */
    public void setAccount_type(Context context, String account_type) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("account_type", account_type);
        HeaderPrefsEditor.apply();
    }

    public String getAccount_type(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("account_type", "");
    }

    /**
     * Kept separate from id; both are stored as strings.
     */
    public String getUser_id(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("user_id", "");
    }

    public void setUser_id(Context context, String user_id) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("user_id", user_id);
        HeaderPrefsEditor.apply();
    }

    /**
     * Returned in plain text; every encrypted accessor calls this first to derive its key, so the
     * result of each of those depends on what is stored here.
     */
    public String getMisavia_party_code(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("misavia_party_code", "");
    }

    /**
     * Changing the party code changes the key used by all encrypted accessors, so values encrypted
     * under the old code cannot be decrypted correctly afterwards and have to be written again.
     */
    public void setMisavia_party_code(Context context, String misavia_party_code) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("misavia_party_code", misavia_party_code);
        HeaderPrefsEditor.apply();
    }

    /**
     * Reads the ciphertext and decrypts it with the key derived from the current party code.
     * substring(0, 16) requires the newMd5 result to have at least 16 characters, otherwise a
     * StringIndexOutOfBoundsException is thrown.
     */
    public String getMisavia_login_name(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        String key = header_retailer_info.getString("misavia_login_name", "");
        return CommonFunction.AESDecryptData(CommonFunction.newMd5(new RetailerInfo().getMisavia_party_code(context)).substring(0, 16), key);
    }

    /**
     * The key is derived inside this call, so the party code must already be stored or the value
     * is encrypted with a key derived from an empty party code.
     */
    public void setMisavia_login_name(Context context, String misavia_login_name) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        String encrypted_misavia_login_name = CommonFunction.AESEncrypt(CommonFunction.newMd5(new RetailerInfo().getMisavia_party_code(context)).substring(0, 16), misavia_login_name);
        HeaderPrefsEditor.putString("misavia_login_name", encrypted_misavia_login_name);
        HeaderPrefsEditor.apply();
    }

    /**
     * Stored and returned as plain text, unlike the login name above.
     */
    public String getMisavia_pw_uid(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("misavia_pw_uid", "");
    }

    public void setMisavia_pw_uid(Context context, String misavia_pw_uid) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("misavia_pw_uid", misavia_pw_uid);
        HeaderPrefsEditor.apply();
    }

    /**
     * Stored as plain text under code.
     */
    public String getCode(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("code", "");
    }

    public void setCode(Context context, String code) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("code", code);
        HeaderPrefsEditor.apply();
    }


    /**
     * name, business_name and personal_name are three independent keys; none falls back to
     * another.
     */
    public String getName(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("name", "");
    }

    public void setName(Context context, String name) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("name", name);
        HeaderPrefsEditor.apply();
    }

    /**
     * Empty string when no business name has been stored.
     */
    public String getBusiness_name(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("business_name", "");
    }

    public void setBusiness_name(Context context, String business_name) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("business_name", business_name);
        HeaderPrefsEditor.apply();
    }

    /**
     * Empty string when no personal name has been stored.
     */
    public String getPersonal_name(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("personal_name", "");
    }

    public void setPersonal_name(Context context, String personal_name) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("personal_name", personal_name);
        HeaderPrefsEditor.apply();
    }

    /**
     * Stored as plain text, unlike the login name, which is encrypted.
     */
    public String getUsername(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("username", "");
    }

    public void setUsername(Context context, String username) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("username", username);
        HeaderPrefsEditor.apply();
    }

    /**
     * Decrypts with the current party-code key; the same 16-character substring requirement as the
     * login name applies.
     */
    public String getEmail(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        String key = header_retailer_info.getString("email", "");
        return CommonFunction.AESDecryptData(CommonFunction.newMd5(new RetailerInfo().getMisavia_party_code(context)).substring(0, 16), key);
    }

    /**
     * Encrypts before storing, so the party code must be stored first for getEmail to decrypt it
     * later.
     */
    public void setEmail(Context context, String email) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        String encrypted_email = CommonFunction.AESEncrypt(CommonFunction.newMd5(new RetailerInfo().getMisavia_party_code(context)).substring(0, 16), email);
        HeaderPrefsEditor.putString("email", encrypted_email);
        HeaderPrefsEditor.apply();
    }

    /**
     * agent_id, agent_code and AgentName are independent keys, each set from its own JSON field.
     */
    public String getAgent_id(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("agent_id", "");
    }

    public void setAgent_id(Context context, String agent_id) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("agent_id", agent_id);
        HeaderPrefsEditor.apply();
    }

    /**
     * Empty string when no agent code has been stored.
     */
    public String getAgent_code(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("agent_code", "");
    }

    public void setAgent_code(Context context, String agent_code) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("agent_code", agent_code);
        HeaderPrefsEditor.apply();
    }

    /**
     * Key spelled adddress_1, matching the setter and the JSON field read by setAllRetailerInfo.
     */
    public String getAdddress_1(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("adddress_1", "");
    }

    public void setAdddress_1(Context context, String adddress_1) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("adddress_1", adddress_1);
        HeaderPrefsEditor.apply();
    }

    /**
     * Key spelled adddress_2, matching the setter and the JSON field.
     */
    public String getAdddress_2(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("adddress_2", "");
    }

    public void setAdddress_2(Context context, String adddress_2) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("adddress_2", adddress_2);
        HeaderPrefsEditor.apply();
    }

    /**
     * area, city, district and country are plain-text keys with an empty-string default.
     */
    public String getArea(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("area", "");
    }

    public void setArea(Context context, String area) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("area", area);
        HeaderPrefsEditor.apply();
    }

    /**
     * Empty string when no city has been stored.
     */
    public String getCity(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("city", "");
    }

    public void setCity(Context context, String city) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("city", city);
        HeaderPrefsEditor.apply();
    }

    /**
     * Empty string when no district has been stored.
     */
    public String getDistrict(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("district", "");
    }

    public void setDistrict(Context context, String district) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("district", district);
        HeaderPrefsEditor.apply();
    }

    /**
     * Returned as the stored string even when it holds a number.
     */
    public String getState_id(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("state_id", "");
    }

    public void setState_id(Context context, String state_id) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("state_id", state_id);
        HeaderPrefsEditor.apply();
    }

    /**
     * Empty string when no state code has been stored.
     */
    public String getState_code(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("state_code", "");
    }

    public void setState_code(Context context, String state_code) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("state_code", state_code);
        HeaderPrefsEditor.apply();
    }

    /**
     * Reads the misavia_state key directly, with no fallback.
     */
    public String getPWState(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("misavia_state", "");
    }

    /**
     * Stores under misavia_state, which getState also reads as its fallback.
     */
    public void setPWState(Context context, String state) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("misavia_state", state);
        HeaderPrefsEditor.apply();
    }

    /**
     * The state key wins when present; otherwise misavia_state is used. For example, with only
     * misavia_state stored as X this returns X, with state stored as Y it returns Y, and with
     * state stored as an empty string it returns that empty string.
     */
    public String getState(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("state", header_retailer_info.getString("misavia_state", ""));
    }

    /**
     * Despite the parameter name, this writes the state key, not misavia_state.
     */
    public void setState(Context context, String misavia_state) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("state", misavia_state);
        HeaderPrefsEditor.apply();
    }

    /**
     * Decrypts the stored branch name with the party-code key; the 16-character substring
     * requirement applies.
     */
    public String getBranch(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        String encrypted_branch_name = header_retailer_info.getString("branch", "");
        return CommonFunction.AESDecryptData(CommonFunction.newMd5(new RetailerInfo().getMisavia_party_code(context)).substring(0, 16), encrypted_branch_name);
    }

    /**
     * Encrypts the branch name with the key derived from the party code stored at call time.
     */
    public void setBranch(Context context, String branch) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        String encrypted_branch_name = CommonFunction.AESEncrypt(CommonFunction.newMd5(new RetailerInfo().getMisavia_party_code(context)).substring(0, 16), branch);
        HeaderPrefsEditor.putString("branch", encrypted_branch_name);
        HeaderPrefsEditor.apply();
    }

    /**
     * Same decryption path as getBranch, under the branch_code key.
     */
    public String getBranch_code(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        String encrypted_branch_code = header_retailer_info.getString("branch_code", "");
        return CommonFunction.AESDecryptData(CommonFunction.newMd5(new RetailerInfo().getMisavia_party_code(context)).substring(0, 16), encrypted_branch_code);
    }

    /**
     * Encrypted like the branch name, so reading the raw key gives ciphertext.
     */
    public void setBranch_code(Context context, String branch_code) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        String encrypted_branch_code = CommonFunction.AESEncrypt(CommonFunction.newMd5(new RetailerInfo().getMisavia_party_code(context)).substring(0, 16), branch_code);
        HeaderPrefsEditor.putString("branch_code", encrypted_branch_code);
        HeaderPrefsEditor.apply();
    }

    /**
     * Plain text, unlike the branch name and branch code.
     */
    public String getBranch_id(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("branch_id", "");
    }

    public void setBranch_id(Context context, String branch_id) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("branch_id", branch_id);
        HeaderPrefsEditor.apply();
    }

    /**
     * Empty string when no country has been stored.
     */
    public String getCountry(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("country", "");
    }

    public void setCountry(Context context, String country) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("country", country);
        HeaderPrefsEditor.apply();
    }

    /**
     * Decrypts the stored contact number with the current party-code key.
     */
    public String getContact_no(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        String key = header_retailer_info.getString("contact_no", "");
        return CommonFunction.AESDecryptData(CommonFunction.newMd5(new RetailerInfo().getMisavia_party_code(context)).substring(0, 16), key);
    }

    /**
     * Encrypts the number before storing it under contact_no.
     */
    public void setContact_no(Context context, String contact_no) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        String encrypted_phone = CommonFunction.AESEncrypt(CommonFunction.newMd5(new RetailerInfo().getMisavia_party_code(context)).substring(0, 16), contact_no);
        HeaderPrefsEditor.putString("contact_no", encrypted_phone);
        HeaderPrefsEditor.apply();
    }

    /**
     * Kept as text, so leading zeros survive.
     */
    public String getPincode(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("pincode", "");
    }

    public void setPincode(Context context, String pincode) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("pincode", pincode);
        HeaderPrefsEditor.apply();
    }

    /**
     * Status text exactly as sent by the server.
     */
    public String getStatus(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("status", "");
    }

    public void setStatus(Context context, String status) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("status", status);
        HeaderPrefsEditor.apply();
    }

    /**
     * Returns the stored string, or an empty string if none was stored.
     */
    public String getIs_onboarding_completed(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("is_onboarding_completed", "");
    }

    public void setIs_onboarding_completed(Context context, String is_onboarding_completed) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("is_onboarding_completed", is_onboarding_completed);
        HeaderPrefsEditor.apply();
    }

    /**
     * Stored as plain text.
     */
    public String getPan_number(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("pan_number", "");
    }

    public void setPan_number(Context context, String pan_number) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("pan_number", pan_number);
        HeaderPrefsEditor.apply();
    }

    /**
     * source and source_id are separate keys, each set from its own JSON field.
     */
    public String getSource(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("source", "");
    }

    public void setSource(Context context, String source) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("source", source);
        HeaderPrefsEditor.apply();
    }

    /**
     * Empty string when no source id has been stored.
     */
    public String getSource_id(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("source_id", "");
    }

    public void setSource_id(Context context, String source_id) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("source_id", source_id);
        HeaderPrefsEditor.apply();
    }

    /**
     * Empty string when no campaign id has been stored.
     */
    public String getCampaign_id(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("campaign_id", "");
    }

    public void setCampaign_id(Context context, String campaign_id) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("campaign_id", campaign_id);
        HeaderPrefsEditor.apply();
    }

    /**
     * Timestamp text as sent; it is not parsed or reformatted.
     */
    public String getCreated_at(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("created_at", "");
    }

    public void setCreated_at(Context context, String created_at) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("created_at", created_at);
        HeaderPrefsEditor.apply();
    }

    /**
     * Timestamp text as sent; it is not parsed or reformatted.
     */
    public String getUpdated_at(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("updated_at", "");
    }

    public void setUpdated_at(Context context, String updated_at) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("updated_at", updated_at);
        HeaderPrefsEditor.apply();
    }


    /**
     * Keys here are case-sensitive, so RetailerDbSerno must match exactly what setAllRetailerInfo
     * reads from the JSON.
     */
    public String getRetailerDbSerno(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("RetailerDbSerno", "");
    }

    public void setRetailerDbSerno(Context context, String retailerDbSerno) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("RetailerDbSerno", retailerDbSerno);
        HeaderPrefsEditor.apply();
    }

    /**
     * Stored under AgentName, separate from agent_id and agent_code.
     */
    public String getAgentName(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("AgentName", "");
    }

    public void setAgentName(Context context, String agentName) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("AgentName", agentName);
        HeaderPrefsEditor.apply();
    }

    /**
     * Empty string when no balance has been stored; callers that parse it must handle that case.
     */
    public String getBalance(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("balance", "");
    }

    public void setBalance(Context context, String balance){
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("balance", balance);
        HeaderPrefsEditor.apply();
    }

    /**
     * Stored under ClientIp.
     */
    public String getClientIp(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("ClientIp", "");
    }

    public void setClientIp(Context context, String clientIp){
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("ClientIp", clientIp);
        HeaderPrefsEditor.apply();
    }

    /**
     * Empty string when no transaction number has been stored.
     */
    public String getLastTransNo(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("LastTransNo", "");
    }

    public void setLastTransNo(Context context, String lastTransNo){
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("LastTransNo", lastTransNo);
        HeaderPrefsEditor.apply();
    }

    /**
     * setAllRetailerInfo never fills this key; it is only set by direct calls to the setter.
     */
    public String getEzetapDeviceSerno(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("EzetapDeviceSerno", "");
    }

    /**
     * Stored as plain text.
     */
    public void setEzetapDeviceSerno(Context context, String ezetapDeviceSerno){
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("EzetapDeviceSerno", ezetapDeviceSerno);
        HeaderPrefsEditor.apply();
    }

    /**
     * Reads TransactionPasswordUpdatedAt, the key the setter writes, not the JSON field name.
     */
    public String getTransactionPasswordUpdatedAt(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("TransactionPasswordUpdatedAt", "");
    }

    /**
     * Called from setAllRetailerInfo with the value of transaction_password_updated_at.
     */
    public void setTransactionPasswordUpdatedAt(Context context, String transactionPasswordUpdatedAt){
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("TransactionPasswordUpdatedAt", transactionPasswordUpdatedAt);
        HeaderPrefsEditor.apply();
    }

    /**
     * Stored as the server's string.
     */
    public String getIs_Adhaar_Rejected(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("is_aadhaar_rejected", "");
    }

    public void setIs_Adhaar_Rejected(Context context, String is_aadhaar_rejected){
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("is_aadhaar_rejected", is_aadhaar_rejected);
        HeaderPrefsEditor.apply();
    }

    /* OLP api's banks, Hash api, Transaction api, Get balance, api user name, api password*/
    // payment mode
    public String getPaymentModeApi(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("PaymentMode", "");
    }

    /**
     * Holds urls.payuhash from the olp api_details.
     */
    public String getPayUHashApi(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("PayUHash", "");
    }

    // transaction api
    public String getPayUTransactionApi(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("PayUTransactionApi", "");
    }

    // api of get balance
    public String getPayUGetBalanceApi(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("GetBalance", "");
    }

    // api user name
    public String getPayUApiUserName(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        String encrypted_user_name = header_retailer_info.getString("ApiUsername", "");
        return CommonFunction.AESDecryptData(CommonFunction.newMd5(new RetailerInfo().getMisavia_party_code(context)).substring(0, 16), encrypted_user_name);
    }

    // api password
    public String getPayUApiPassword(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        String encrypted_password = header_retailer_info.getString("ApiPassword", "");
        return CommonFunction.AESDecryptData((CommonFunction.newMd5(new RetailerInfo().getMisavia_party_code(context))).substring(0, 16), encrypted_password);
    }

    // set payment mode, transaction, balance api
    public void setPayUTransactionApis(Context context, String Api) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();

        // The key is computed before the try block, so a short newMd5 result throws outside this
        // method's JSONException catch; setAllRetailerInfo's catch then handles it.
        String api_key = CommonFunction.newMd5(new RetailerInfo().getMisavia_party_code(context)).substring(0, 16);
        try {
            // Api must be a JSON object in text form; anything else throws JSONException and
            // nothing is stored.
            JSONObject targetEndPointApi = new JSONObject(Api);
            JSONObject urls = targetEndPointApi.getJSONObject("urls");
            // All seven urls fields are required: if any is missing, getString throws before
            // apply(), so the staged values are dropped and the earlier olp values stay in place.
            HeaderPrefsEditor.putString("PaymentMode", urls.getString("payment_mode"));
            HeaderPrefsEditor.putString("PayUTransactionApi", urls.getString("transaction"));
            HeaderPrefsEditor.putString("PayUHash", urls.getString("payuhash"));
            HeaderPrefsEditor.putString("GetBalance", urls.getString("getbalance"));
            HeaderPrefsEditor.putString("master_banks_mode", urls.getString("master_banks_mode"));
            HeaderPrefsEditor.putString("init_transaction", urls.getString("init_transaction"));
            HeaderPrefsEditor.putString("upi_pw_response", urls.getString("upi_pw_response"));
            // The username and password are encrypted with the key derived above;
            // login_credentials is required as well.
            JSONObject login_credentials = targetEndPointApi.getJSONObject("login_credentials");
            HeaderPrefsEditor.putString("ApiUsername", CommonFunction.AESEncrypt(api_key, login_credentials.getString("api_username")));
            HeaderPrefsEditor.putString("ApiPassword", CommonFunction.AESEncrypt(api_key, login_credentials.getString("api_password")));
            // The jwt keys are stored exactly as received, without AESEncrypt, and jwt_credentials
            // must be present or the whole block is dropped.
            JSONObject jwt_credentials = targetEndPointApi.getJSONObject("jwt_credentials");
            HeaderPrefsEditor.putString("jwt_private_key", jwt_credentials.getString("jwt_private_key"));
            HeaderPrefsEditor.putString("jwt_public_key", jwt_credentials.getString("jwt_public_key"));
            // Runs only once every field has been read, which makes the update all-or-nothing for
            // this block.
            HeaderPrefsEditor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returned as stored, since the jwt keys are never encrypted.
     */
    public String getjwt_private_key(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("jwt_private_key", "");
    }

    /**
     * Returned as stored, since the jwt keys are never encrypted.
     */
    public String getjwt_public_key(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("jwt_public_key", "");
    }

    /**
     * Set from urls.master_banks_mode in the olp details.
     */
    public String getmaster_banks_mode(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("master_banks_mode", "");
    }
    /**
     * Set from urls.init_transaction in the olp details.
     */
    public String getinit_transaction(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("init_transaction", "");
    }
    /**
     * Set from urls.upi_pw_response in the olp details, not by setUPITransactionApis.
     */
    public String getupi_pw_response(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("upi_pw_response", "");
    }

    /**
     * Set from urls.response_api by setUPITransactionApis.
     */
    public String getUPIResponseApi(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("UPIResponseApi", "");
    }

    /**
     * Set from urls.transaction_api by setUPITransactionApis.
     */
    public String getUPITransactionApi(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("UPITransactionApi", "");
    }

    /* UPI API user name, password and merchant key */
    public String getUPIApiUserName(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        String encrypted_user_name = header_retailer_info.getString("UPIApiUsername", "");
        return CommonFunction.AESDecryptData(CommonFunction.newMd5(new RetailerInfo().getMisavia_party_code(context)).substring(0, 16), encrypted_user_name);
    }

    /**
     * Decrypts UPIApiPassword; the same key rules as the other encrypted values apply.
     */
    public String getUPIUApiPassword(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        String encrypted_password = header_retailer_info.getString("UPIApiPassword", "");
        return CommonFunction.AESDecryptData((CommonFunction.newMd5(new RetailerInfo().getMisavia_party_code(context))).substring(0, 16), encrypted_password);
    }

    /**
     * Works like the olp setter but uses different JSON field names and its own preference keys,
     * so the two sets of credentials never overwrite each other.
     */
    public void setUPITransactionApis(Context context, String apiDetails) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        // Computed outside the try block, so a substring failure reaches the caller rather than
        // the JSONException catch.
        String api_key = CommonFunction.newMd5(new RetailerInfo().getMisavia_party_code(context)).substring(0, 16);
        try {
            JSONObject object = new JSONObject(apiDetails);
            JSONObject urls = object.getJSONObject("urls");
            // Both url fields are required; a missing one aborts before apply() and keeps the
            // previous UPI values.
            HeaderPrefsEditor.putString("UPITransactionApi", urls.getString("transaction_api"));
            HeaderPrefsEditor.putString("UPIResponseApi", urls.getString("response_api"));
            JSONObject login_credentials = object.getJSONObject("login_credentials");
            HeaderPrefsEditor.putString("UPIApiUsername", CommonFunction.AESEncrypt(api_key, login_credentials.getString("api_username")));
            HeaderPrefsEditor.putString("UPIApiPassword", CommonFunction.AESEncrypt(api_key, login_credentials.getString("api_password")));
            // The merchant key is stored as received, unlike the username and password above.
            HeaderPrefsEditor.putString("UPIApiMerchantKey", login_credentials.getString("merchant_key"));
            // Committed only after all five values were read successfully.
            HeaderPrefsEditor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the merchant key as stored, with no decryption step.
     */
    public String getUPIMerchantKey(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("UPIApiMerchantKey", "");
    }

    /**
     * Empty string when the response had no profile_image_url.
     */
    public String getProfileImageURL(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("profile_image_url", "");
    }

    /**
     * Stores the URL text unchanged.
     */
    public void setProfileImageURL(Context context, String profile_image_url) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("profile_image_url", profile_image_url);
        HeaderPrefsEditor.apply();
    }

    /**
     * String flag; empty when the response never contained reset_password_required.
     */
    public String getResetPasswordRequired(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        return header_retailer_info.getString("reset_password_required", "");
    }

    /**
     * Stored as received, like the other string flags.
     */
    public void setResetPasswordRequired(Context context, String reset_password_required) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.putString("reset_password_required", reset_password_required);
        HeaderPrefsEditor.apply();
    }

    /**
     * Removes every key in HEADER_RETAILER_INFO, including the static dontremind flag and the
     * party code, so later encrypted writes use a key derived from an empty party code until a new
     * one is stored.
     */
    public void clearRetailerInfo(Context context) {
        SharedPreferences header_retailer_info = context.getSharedPreferences("HEADER_RETAILER_INFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor HeaderPrefsEditor = header_retailer_info.edit();
        HeaderPrefsEditor.clear();
        HeaderPrefsEditor.apply();
    }
}
