/*
 * Shows and edits a retailer's personal profile from a JSON string shaped as data.personal_info,
 * first taken from the fragment arguments and later replaced through refreshDATA or update.
 * setDataInFields fills the views and locks each field that already has a server value, and the
 * save handler uses that locked state (isClickable) to decide which fields go into a request. A
 * plain save goes out as one PUT through AsyncPutCall, while a change to login name, mobile or
 * email made after pressing the edit button first asks for an OTP and then submits the shared
 * requestJson with the code. The per-field update dialogs run their own two-step flow: send an
 * OTP, then verify. Every network reply comes back to returnDataToClass, which dispatches on the
 * tag string passed with the call.
 */
package com.misavia.profile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Service;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.misavia.mobileapp.R;
import com.misavia.mobileapp.SignUpAPICall;
import com.misavia.mobileapp.UpdateableFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.Log;
import utility.RetailerInfo;

/**
 * Serves as the callback for both async helpers, the swipe-to-refresh listener and the parent's
 * update hook; replies are told apart only by tag, so each tag used below must be distinct among
 * the calls this class makes.
 */
public class PersonalDetailsFragment extends Fragment implements AsyncPutCall.CallBackToClass,
        SignUpAPICall.CallBackToClass, SwipeRefreshLayout.OnRefreshListener, UpdateableFragment {

    /**
     * Static so that the static nested DatePickerFragment, which holds no reference to this
     * fragment, can write the chosen date into it; each findViewsById call points it at the newest
     * view.
     */
    private static TextView tvDateofbirth;
    /**
     * Tag for the profile PUT; replies carrying it are handled in the first branch of
     * returnDataToClass.
     */
    private final String SAVE_API_TAG = "PERSONALDATA";
    private final String VERIFYEMAIL_TAG = "VERIFYEMAIL";
    private final String SEND_OTP_TAG = "TO_SEND_OTP";
    private final String RESEND_OTP_TAG = "RESEND_OTP";
    private final String UPDATE_LOGINNAME_TAG = "UPDATE_LOGINNAME";
    private final String UPDATE_MOBILENO_TAG = "UPDATE_MOBILENO";
    /**
     * Dialog mode keys passed to showUpdateDialog; Email_Id also serves as the reply tag for the
     * email verify call, so returnDataToClass checks it next to UPDATE_LOGINNAME_TAG and
     * UPDATE_MOBILENO_TAG.
     */
    private final String Login_Name = "Login_Name";
    private final String Mobile_No = "Mobile_No";
    private final String Email_Id = "Email_Id";
    /**
     * Verification flags as received from the server, where "1" means verified; the plain save
     * echoes them back unchanged whenever it sends email or mobile.
     */
    private String is_email_verified;
    private String is_mobile_verified;
    /**
     * Parallel arrays: index i of qualif_Key is the server value and index i of qualif_List is the
     * label shown in the spinner, so both must keep the same order and length; index 0 is a
     * placeholder that is never sent.
     */
    private String[] qualif_Key = new String[]{"SELECT", "BELOW_10TH", "10TH_PASS", "12TH_PASS", "GRADUATE", "POST_GRADUATE"};
    private String[] qualif_List = new String[]{"SELECT", "BELOW 10TH", "10TH PASS", "12TH PASS", "GRADUATE", "POST GRADUATE"};
    /**
     * Filled by setQalifSpinner, mapping a label to its key, e.g. "POST GRADUATE" to
     * "POST_GRADUATE", so the selected spinner label can be turned back into the server value.
     */
    private HashMap<String, String> qualif_KeyMap = new HashMap();
    private EditText etLoginName;
    private EditText etName;
    private EditText etMobileNo;
    private EditText etEmailId;
    private EditText etAddressLine1;
    private EditText etAddressLine2;
    /**
     * etField and etOtp belong to whichever dialog showUpdateDialog or showOTPDialog built last;
     * they are replaced on each build and read again by the reply handlers after the call returns.
     */
    private EditText etField;
    private EditText etOtp;
    private Spinner spnEducation;
    private RadioButton rbMale;
    private RadioButton rbFemale;
    private RadioButton rbSingle;
    private RadioButton rbMarried;
    private TextView tvSave;
    private TextView tvMobileNo;
    private TextView tvEmailId;
    private TextView tvVerifyMobile;
    private TextView tvVerifyEmail;
    private TextView tvLoginName;
    private TextView tvName;
    private TextInputLayout input_layout_name;
    private TextInputLayout input_layout_mobile;
    private TextInputLayout input_layout_emailid;
    private TextInputLayout input_layout_retailername;
    private FloatingActionButton fab_edit;
    private ImageView imgUpdateMobileNo;
    private ImageView imgUpdateEmailId;
    private RetailerInfo retInfo;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Elapsed-realtime timestamp of the last accepted date-of-birth click, used to drop a second
     * click within one second.
     */
    private long mLastClickTime = 0;
    /**
     * Set by the edit button and cleared after a successful OTP submit; while true, a save that
     * changes login name, mobile or email takes the OTP route.
     */
    private boolean updateFlag = false;
    /**
     * The dialog last shown by showUpdateDialog or showOTPDialog; reply handlers look up its views
     * and dismiss it.
     */
    private Dialog update_dialog;


    /**
     * Tag for the OTP request made from the save button when login details change; a successful
     * reply opens showOTPDialog.
     */
    private final String UPDATE_FIELD_SEND_OTP_TAG = "UPDATE_FIELD_SEND_OTP";

    private final String UPDATE_SUBMIT_OTP_TAG = "UPDATE_SUBMIT_OTP_TAG";
    /**
     * Built by the save handler on the OTP route and reused by showOTPDialog, which adds "otp" and
     * submits it; the UPDATE_SUBMIT_OTP reply handler reads it again to see whether email was part
     * of the change. It stays null until the save handler first takes that route.
     */
    private JSONObject requestJson;
    /**
     * Action button of the current dialog; its label doubles as the step marker, because
     * showUpdateDialog's click handler compares it with the send_otp and update strings.
     */
    private Button tvVerifyOtpButton;
    private TextView tvResendOtp;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment; the
     * profile data arrives through newInstance instead.
     */
    public PersonalDetailsFragment() {

    }

    /**
     * Stores the profile JSON under "profile_data"; onCreateView reads it back, and later updates
     * overwrite the same key.
     */
    public static PersonalDetailsFragment newInstance(String bigString) {
        PersonalDetailsFragment fragment = new PersonalDetailsFragment();
        Bundle args = new Bundle();
        args.putString("profile_data", bigString);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Parses the text with the yyyy-MM-dd pattern and formats it back with the same pattern, so a
     * valid picker date comes out unchanged; on a ParseException it returns an empty string, which
     * the plain save's validate() then reports as a missing date of birth.
     */
    private static String dateFormatYYMMDD(String serverDate) {
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(serverDate);
            return new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * When the network check passes, asks the parent, which must be a ProfileWithSwipe for the
     * cast to hold, to reload with the "personalrefresh" key; without a connection it stops the
     * spinner at once, since no call is made that could lead to it being stopped.
     */
    @Override
    public void onRefresh() {
        if (CommonFunction.isNetworkConnected(getActivity())) {
            ((ProfileWithSwipe) getParentFragment()).APICall("personalrefresh");
        } else
            swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Takes new profile JSON: stops the refresh spinner, keeps the JSON in the arguments, refills
     * the fields and puts the edit button back to its plain icon. It leaves updateFlag as it is
     * and does not unlock fields.
     */
    void refreshDATA(String jsonData) {
        swipeRefreshLayout.setRefreshing(false);
        //add json data to args so that our fragment contains updated info all the time
        getArguments().putString("profile_data", jsonData);
        setDataInFields(jsonData);
        fab_edit.setImageDrawable(ContextCompat.getDrawable(getActivity(), android.R.drawable.ic_menu_edit));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_personal_details, container, false);

        // Order matters here: views must be bound before the spinner gets its adapter, and
        // setQalifSpinner must run before setDataInFields, because it installs the adapter that
        // setSelection needs and sets the date-of-birth click listener, which makes the view
        // clickable; setting that listener after the fill would undo the lock placed on a known
        // date.
        findViewsById(view);
        setQalifSpinner();

        // Without arguments nothing is filled and every field stays editable.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String json = bundle.getString("profile_data");
            setDataInFields(json);
        }

        setOnClickSave();

        //adding listener on mobile no
        etMobileNo.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Removes the green check as soon as the typed number differs from the loaded one;
                // it only clears it, so typing the old number again does not restore it.
                // setDataInFields assigns mobileNo before calling setText, so a refill never
                // counts as a change.
                if (!mobileNo.equals(etMobileNo.getText().toString().trim())) {
                    tvVerifyMobile.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                }
            }
        });

        //adding listener on email id
        etEmailId.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Same rule for email, compared with the loaded emailId.
                if (!emailId.equals(etEmailId.getText().toString().trim())) {
                    tvVerifyEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                }
            }
        });


        return view;
    }

    /**
     * Binds the views, creates retInfo and wires the click actions that do not depend on loaded
     * data; the mobile and email update icons get their listeners later in setDataInFields, and
     * only when a value exists.
     */
    private void findViewsById(View view) {

        swipeRefreshLayout = view.findViewById(R.id.refresh);
        // Pull-to-refresh is handled by this fragment's own onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);

        input_layout_name = view.findViewById(R.id.input_layout_name);
        input_layout_mobile = view.findViewById(R.id.input_layout_mobile);
        input_layout_emailid = view.findViewById(R.id.input_layout_emailid);

        input_layout_retailername = view.findViewById(R.id.input_layout_retailername);

        etLoginName = view.findViewById(R.id.etLoginName);
        tvLoginName = view.findViewById(R.id.tvLoginName);
        retInfo = new RetailerInfo();

        // The login name update icon is wired here whatever the loaded data holds.
        ImageView imgUpdateLoginName = view.findViewById(R.id.imgUpdateLoginName);
        imgUpdateLoginName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdateDialog(Login_Name, "Update Login Name", "Login Name");
            }
        });

        TextView tvPartyCode = view.findViewById(R.id.tvPartyCode);
        // The party code comes from RetailerInfo rather than from the profile JSON, so refilling
        // the fields does not change it.
        tvPartyCode.setText(retInfo.getMisavia_party_code(getActivity()));


        etName = view.findViewById(R.id.etName);
        tvName = view.findViewById(R.id.tvName);

        etMobileNo = view.findViewById(R.id.etMobileNo);
        tvMobileNo = view.findViewById(R.id.tvMobileNo);
        tvEmailId = view.findViewById(R.id.tvEmailId);
        imgUpdateMobileNo = view.findViewById(R.id.imgUpdateMobileNo);
        imgUpdateEmailId = view.findViewById(R.id.imgUpdateEmailId);

        etEmailId = view.findViewById(R.id.etEmailId);
        tvVerifyMobile = view.findViewById(R.id.tvVerifyMobile);
        tvVerifyEmail = view.findViewById(R.id.tvVerifyEmail);
        tvDateofbirth = view.findViewById(R.id.tvDateofbirth);

        rbMale = view.findViewById(R.id.rb_male);
        rbFemale = view.findViewById(R.id.rb_female);
        rbSingle = view.findViewById(R.id.rbSingle);
        rbMarried = view.findViewById(R.id.rbMarried);

        etAddressLine1 = view.findViewById(R.id.etAddressLine1);
        etAddressLine2 = view.findViewById(R.id.etAddressLine2);

        spnEducation = view.findViewById(R.id.spnEducation);

        tvSave = view.findViewById(R.id.tvSave);

        tvVerifyMobile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        tvVerifyEmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Asks the server to resend the email verification link, with the reply returning
                // under VERIFYEMAIL_TAG; setDataInFields makes this view unclickable once the
                // email is verified.
                FragmentActivity mContext = getActivity();
                String uri = "https://api.service.example/api/v1/email/resend_verification_link";
                new SignUpAPICall(uri, 1, VERIFYEMAIL_TAG, PersonalDetailsFragment.this, mContext).execute();
            }
        });

        fab_edit = view.findViewById(R.id.fab_edit);
        fab_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Enters edit mode: only login name, mobile and email are unlocked, the other
                // fields stay as setDataInFields left them, and updateFlag makes the next save
                // compare these three with the loaded values.
                fab_edit.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.edit_icon));
                updateFlag = true;
                tvLoginName.setVisibility(View.GONE);
                enableView(etLoginName);

                enableView(etMobileNo);
                enableView(etEmailId);
            }
        });
    }

    /**
     * Reads data.personal_info and copies each value into its view, locking a view whenever the
     * server supplied a value. Values are read with getString, so a missing key throws and the
     * catch ends the fill at that point, leaving the remaining views as they were; a JSON null
     * comes back as the text "null", which is why each value is checked against that string as
     * well as for emptiness.
     */
    private void setDataInFields(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);

            // Both data and personal_info must be objects; otherwise getJSONObject throws before
            // any view changes.
            JSONObject jsonObject = jsonObj.getJSONObject("data");
            JSONObject personal_info = jsonObject.getJSONObject("personal_info");
            //username, name, mobile,email, gender (M/F),date_of_birth,username,marital_status(1-single,2-married)
            String username = personal_info.getString("username");
            loginname = username;
            String name = personal_info.getString("name");
            String mobile = personal_info.getString("mobile");
            mobileNo = mobile;
            String email = personal_info.getString("email");
            emailId = email;
            String gender = personal_info.getString("gender");
            String marital_status = personal_info.getString("marital_status");
            String date_of_birth = personal_info.getString("date_of_birth");
            String personal_address_line_1 = personal_info.getString("personal_address_line_1");
            String personal_address_line_2 = personal_info.getString("personal_address_line_2");

            // The login name field is locked after every fill, even when empty; only the edit
            // button unlocks it.
            etLoginName.setText(loginname);
            disbaleView(etLoginName);

            is_mobile_verified = personal_info.getString("is_mobile_verified");
            // Only the verified case is handled, so an unverified mobile keeps whatever check
            // state the view already had.
            if (is_mobile_verified.equals("1")) {
                tvVerifyMobile.setText("");
                tvVerifyMobile.setClickable(false);
                tvVerifyMobile.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_green, 0, 0, 0);

            }
            is_email_verified = personal_info.getString("is_email_verified");

            // Email has both branches, so a refill can bring the Verify link back after the
            // address changes.
            if (is_email_verified.equals("1")) {
                tvVerifyEmail.setText("");
                tvVerifyEmail.setClickable(false);
                tvVerifyEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_green, 0, 0, 0);
            } else {
                tvVerifyEmail.setText("Verify");
                tvVerifyEmail.setClickable(true);
                tvVerifyEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            String education_qualification = personal_info.getString("education_qualification");


            // Case-insensitive match against the server keys; e.g. "graduate" selects index 4. If
            // nothing matches, the spinner keeps its current position, which is index 0 "SELECT"
            // on the first fill.
            for (int i = 0; i < qualif_Key.length; i++) {
                if (qualif_Key[i].equalsIgnoreCase(education_qualification)) {
                    spnEducation.setSelection(i);
                    break;
                }
            }


            // With a known name, the read-only label replaces the edit field and its layout;
            // etName still gets the text and is locked so the save handler leaves it out.
            if (!TextUtils.isEmpty(name) && !name.equals("null")) {
                etName.setText(name);
                disbaleView(etName);
                tvName.setText(name);
                tvName.setVisibility(View.VISIBLE);
                etName.setVisibility(View.GONE);
                input_layout_retailername.setVisibility(View.GONE);
            }

            // The update icon gets a listener only when a mobile number exists; without one,
            // etMobileNo stays editable and the plain save sends it.
            if (!TextUtils.isEmpty(mobile) && !mobile.equals("null")) {
                tvMobileNo.setText(mobile);

                etMobileNo.setText(mobile);
                disbaleView(etMobileNo);

                imgUpdateMobileNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUpdateDialog(Mobile_No, "Update Mobile Number", "Mobile Number");
                    }
                });
            }
            // Email follows the mobile pattern: label and field filled, field locked, update icon
            // wired.
            if (!TextUtils.isEmpty(email) && !email.equals("null")) {
                tvEmailId.setText(email);
                etEmailId.setText(email);
                disbaleView(etEmailId);

                imgUpdateEmailId.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUpdateDialog(Email_Id, "Update Email Id", "Email Id");
                    }
                });
            }
            // Locking the date view also blocks the picker, since the picker is opened from this
            // view's click listener.
            if (!TextUtils.isEmpty(date_of_birth) && !date_of_birth.equals("null")) {
                tvDateofbirth.setText(date_of_birth);
                disbaleView(tvDateofbirth);

            }

            // A known gender is shown as a fixed, checked button without its radio circle, and the
            // other option is hidden; being unclickable also keeps it out of save requests. Any
            // value other than M or F leaves both options open.
            if (gender.equalsIgnoreCase("M")) {
                rbMale.setChecked(true);
                rbMale.setClickable(false);
                rbMale.setButtonDrawable(android.R.color.transparent);
                rbFemale.setVisibility(View.GONE);
            } else if (gender.equalsIgnoreCase("F")) {
                rbFemale.setChecked(true);
                rbFemale.setButtonDrawable(android.R.color.transparent);
                rbFemale.setClickable(false);
                rbMale.setVisibility(View.GONE);
            }

            // Same locking for marital status, where "1" means single and "2" married.
            if (marital_status.equals("1")) {
                rbSingle.setChecked(true);
                rbSingle.setClickable(false);
                rbSingle.setButtonDrawable(android.R.color.transparent);
                rbMarried.setVisibility(View.GONE);
            } else if (marital_status.equals("2")) {
                rbMarried.setChecked(true);
                rbMarried.setClickable(false);
                rbMarried.setButtonDrawable(android.R.color.transparent);
                rbSingle.setVisibility(View.GONE);
            }

            // Address lines follow the same rule: filled and locked when present, left editable
            // when missing.
            if (!TextUtils.isEmpty(personal_address_line_1) && !personal_address_line_1.equals("null")) {
                etAddressLine1.setText(personal_address_line_1);
                disbaleView(etAddressLine1);
            }

            if (!TextUtils.isEmpty(personal_address_line_2) && !personal_address_line_2.equals("null")) {
                etAddressLine2.setText(personal_address_line_2);
                disbaleView(etAddressLine2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Also wires the date-of-birth picker; onCreateView runs this before the data fill so that a
     * known date stays locked.
     */
    private void setQalifSpinner() {

        for (int i = 0; i < qualif_List.length; i++) {

            // Builds the label-to-key map from the two parallel arrays.
            qualif_KeyMap.put(qualif_List[i], qualif_Key[i]);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item, qualif_List);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // spinner_item draws the closed spinner and the platform layout draws the open list.
        spnEducation.setAdapter(dataAdapter);

        tvDateofbirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uses to prevent double click
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    // Example: a click at elapsed 5000 ms followed by one at 5600 ms gives 600 <
                    // 1000, so the second is ignored and the stored time stays 5000.
                    return;
                } else {
                    mLastClickTime = SystemClock.elapsedRealtime();
                }

                // The picker writes its result through the static tvDateofbirth reference.
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });
    }

    /**
     * This method sets on click event for save event.
     */
    private void setOnClickSave() {

        // The save button picks one of two routes. With updateFlag set and at least one of login
        // name, mobile or email differing from the loaded value, it builds requestJson and asks
        // for an OTP; otherwise it validates the form and sends the editable fields in one PUT.
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RetailerInfo retInfo = new RetailerInfo();

                //login name, mobile or email changed: update them through OTP
                if (updateFlag && (!loginname.equals(etLoginName.getText().toString().trim()) || !mobileNo.equals(etMobileNo.getText().toString().trim()) || !emailId.equals(etEmailId.getText().toString().trim()))) {
                    //checking validation
                    requestJson = new JSONObject();


                    // Each changed identity field is checked before it is added, and the first
                    // failure shows a message and stops the whole save; a login name needs at
                    // least 5 characters after trimming, so "abcd" is rejected.
                    if (!loginname.equals(etLoginName.getText().toString().trim())) {
                        if (TextUtils.isEmpty(etLoginName.getText().toString().trim()) || etLoginName.getText().toString().trim().length() < 5) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.login_name_validation), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            requestJson.put("username", etLoginName.getText().toString().trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                    // A changed mobile needs at least 10 characters after trimming; length is the
                    // only test made here.
                    if (!mobileNo.equals(etMobileNo.getText().toString().trim())) {
                        if (TextUtils.isEmpty(etMobileNo.getText().toString().trim()) || etMobileNo.getText().toString().trim().length() < 10) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.enter_valid_mobile_number), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            requestJson.put("mobile", etMobileNo.getText().toString().trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!emailId.equals(etEmailId.getText().toString().trim())) {

                        // An empty email and a badly formed one get different messages.
                        if (TextUtils.isEmpty(etEmailId.getText().toString().trim())) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.enteremail), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!TextUtils.isEmpty(etEmailId.getText().toString().trim()) && !CommonFunction.checkEmailId(etEmailId.getText().toString().trim())) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.invalid_mailid), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            requestJson.put("email", etEmailId.getText().toString().trim());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Fields that are still editable ride along in the same OTP request under the
                    // same isClickable rule as the plain save; validate() is not called on this
                    // route.
                    if (etName.isClickable()) {
                        if (validatePersonName(etName.getText().toString().trim())) {
                            Toast.makeText(getActivity(), "Name should have alphabets and (.) character only", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            requestJson.put("personal_name", etName.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    if (tvDateofbirth.isClickable()) {
                        try {
                            requestJson.put("date_of_birth", tvDateofbirth.getText().toString().trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Only an unlocked, checked option is sent, so a gender fixed by the server is
                    // not sent again.
                    if (rbMale.isChecked() && rbMale.isClickable()) {
                        try {
                            requestJson.put("gender", "M");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (rbFemale.isChecked() && rbFemale.isClickable()) {
                        try {
                            requestJson.put("gender", "F");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (rbSingle.isChecked() && rbSingle.isClickable()) {
                        try {
                            requestJson.put("marital_status", "1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (rbMarried.isChecked() && rbMarried.isClickable()) {
                        try {
                            requestJson.put("marital_status", "2");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    if (etAddressLine1.isClickable()) {
                        try {
                            requestJson.put("personal_address_line_1", etAddressLine1.getText().toString().trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    if (!TextUtils.isEmpty(etAddressLine2.getText().toString().trim()) && etAddressLine2.isClickable()) {

                        try {
                            requestJson.put("personal_address_line_2", etAddressLine2.getText().toString().trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // Position 0 is the "SELECT" placeholder, so education is sent only after a
                    // real choice, as its server key from qualif_KeyMap.
                    if (spnEducation.getSelectedItemPosition() != 0 && spnEducation.isClickable()) {

                        try {
                            requestJson.put("education_qualification", qualif_KeyMap.get(spnEducation.getSelectedItem()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (requestJson.length() > 0) {

                        FragmentActivity mContext = getActivity();
                        String url = "https://api.service.example/api/v1/update-login-details/send-otp";

                        // The reply is handled under UPDATE_FIELD_SEND_OTP_TAG, which opens the
                        // OTP dialog that adds the code to this same requestJson and submits it.
                        new SignUpAPICall(url, 0, UPDATE_FIELD_SEND_OTP_TAG, PersonalDetailsFragment.this, mContext).execute(requestJson);


                    }


                } else {
                    //checking validation
                    if (validate()) {


                        // Only fields that are still editable go into the PUT; a field locked by
                        // setDataInFields already has a server value and is skipped. Example: if
                        // the server sent name and gender but no address, the address is sent and
                        // the name and gender are not.
                        JSONObject request = new JSONObject();

                        try {

                            if (etName.isClickable()) {
                                if (validatePersonName(etName.getText().toString().trim())) {
                                    Toast.makeText(getActivity(), "Name should have alphabets and (.) character only", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                request.put("personal_name", etName.getText().toString());
                            }
                            if (tvDateofbirth.isClickable()) {
                                request.put("date_of_birth", tvDateofbirth.getText().toString().trim());
                            }

                            // Email and mobile are sent with their stored verification flags, and
                            // only while their fields are editable, either because the server had
                            // no value or because edit mode unlocked them.
                            if (etEmailId.getVisibility() == View.VISIBLE && etEmailId.isClickable()) {
                                request.put("email", etEmailId.getText().toString().trim());
                                request.put("is_email_verified", is_email_verified);
                            }

                            if (etMobileNo.getVisibility() == View.VISIBLE && etMobileNo.isClickable()) {
                                request.put("mobile", etMobileNo.getText().toString().trim());
                                request.put("is_mobile_verified", is_mobile_verified);
                            }

                            if (rbMale.isChecked() && rbMale.isClickable()) {
                                request.put("gender", "M");

                            } else if (rbFemale.isChecked() && rbFemale.isClickable()) {
                                request.put("gender", "F");
                            }

                            if (rbSingle.isChecked() && rbSingle.isClickable()) {
                                request.put("marital_status", "1");
                            } else if (rbMarried.isChecked() && rbMarried.isClickable()) {
                                request.put("marital_status", "2");
                            }
                            if (etAddressLine1.isClickable()) {
                                request.put("personal_address_line_1", etAddressLine1.getText().toString().trim());

                            }

                            if (!TextUtils.isEmpty(etAddressLine2.getText().toString().trim()) && etAddressLine2.isClickable()) {

                                request.put("personal_address_line_2", etAddressLine2.getText().toString().trim());
                            }

                            if (spnEducation.getSelectedItemPosition() != 0 && spnEducation.isClickable()) {

                                request.put("education_qualification", qualif_KeyMap.get(spnEducation.getSelectedItem()));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // When every field is locked the request stays empty, and an alert says
                        // the details are already saved instead of a call being made.
                        if (request.length() > 0) {

                            FragmentActivity mContext = getActivity();
                            String url = "https://api.service.example/api/v1/retailer/profile";
                            // The reply returns under SAVE_API_TAG.
                            new AsyncPutCall(url, SAVE_API_TAG, PersonalDetailsFragment.this, mContext).execute(request);
                        } else
                            CommonFunction.displayFinishAlert(getActivity(), "Personal details already updated", false);
                    }
                }


            }
        });
    }

    private boolean validate() {

        if (TextUtils.isEmpty(etName.getText().toString().trim())) {
            Toast.makeText(getActivity(), "Please Enter Your Name", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!rbMale.isChecked() && !rbFemale.isChecked()) {
            Toast.makeText(getActivity(), "Please Select Your Gender", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!rbSingle.isChecked() && !rbMarried.isChecked()) {
            Toast.makeText(getActivity(), "Please Select Your Marital Status", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(tvDateofbirth.getText().toString().trim())) {
            Toast.makeText(getActivity(), "Please Select Your Date Of Birth", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(etAddressLine1.getText().toString().trim())) {
            Toast.makeText(getActivity(), "Please Enter Your Address", Toast.LENGTH_SHORT).show();
            return false;
        }


        return true;
    }

    /**
     * Dispatches each async reply by the tag it was started with; within a branch, a reply holding
     * "status" is handled as an error, and one holding "success_message" or "data" as success.
     */
    @Override
    public void returnDataToClass(String uri, String responseDATA) {
        if (!TextUtils.isEmpty(uri) && uri.equalsIgnoreCase(SAVE_API_TAG)) {

            Log.d("PW Personal", "Response DATA: " + responseDATA);
            try {
                JSONObject jsonObject = new JSONObject(responseDATA);
                if (jsonObject.has("status")) {
                    // For "Invalid inputs." the generic text is replaced by the first message of
                    // each field error: mobile replaces it, the others are appended after two
                    // spaces. Example: errors {mobile:["A"], email:["B"]} give "A  B"; with only
                    // email they give "Invalid inputs.  B".
                    String messageTSTR = jsonObject.getString("error_message");
                    if (messageTSTR.equals("Invalid inputs.")) {

                        JSONObject jsonObject_validation_errors = jsonObject.getJSONObject("validation_errors");
                        if (jsonObject_validation_errors.has("mobile")) {

                            messageTSTR = jsonObject_validation_errors.getJSONArray("mobile").get(0).toString();
                        }
                        if (jsonObject_validation_errors.has("email")) {

                            messageTSTR = messageTSTR + "  " + jsonObject_validation_errors.getJSONArray("email").get(0).toString();
                        }
                        if (jsonObject_validation_errors.has("personal_name")) {

                            messageTSTR = messageTSTR + "  " + jsonObject_validation_errors.getJSONArray("personal_name").get(0).toString();
                        }

                        if (jsonObject_validation_errors.has("date_of_birth")) {

                            messageTSTR = messageTSTR + "  " + jsonObject_validation_errors.getJSONArray("date_of_birth").get(0).toString();
                        }


                        if (jsonObject_validation_errors.has("education_qualification")) {

                            messageTSTR = messageTSTR + "  " + jsonObject_validation_errors.getJSONArray("education_qualification").get(0).toString();
                        }

                    }
                    Toast.makeText(getActivity(),
                            messageTSTR,
                            Toast.LENGTH_SHORT).show();
                } else if (jsonObject.has("data")) {
                    // The whole successful reply goes to refreshDATA, so it must carry the same
                    // data.personal_info shape as the initial profile; the fields are refilled and
                    // relocked from it.
                    refreshDATA(responseDATA);
                    CommonFunction.displayFinishAlert(getActivity(), "Personal details are updated.", false);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (uri.equalsIgnoreCase(VERIFYEMAIL_TAG)) {

            // Reply to the verification link request: success shows an alert, an error a toast.
            try {
                JSONObject jsonObject = new JSONObject(responseDATA);

                if (jsonObject.has("success_message")) {
                    String messageTSTR = jsonObject.getString("success_message");

                    CommonFunction.displayFinishAlert(getActivity(), messageTSTR, false);

                } else if (jsonObject.has("status")) {
                    String messageTSTR = jsonObject.getString("error_message");
                    Toast.makeText(getActivity(),
                            messageTSTR,
                            Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (uri.equals(SEND_OTP_TAG)) {

            try {
                JSONObject jsonObject = new JSONObject(responseDATA);
                if (jsonObject.has("status")) {
                    String messageTSTR = "";
                    // Field errors are joined from every key in validation_errors, each first
                    // message prefixed with two spaces, e.g. {mobile:["taken"]} gives "  taken";
                    // without that object the error_message is shown.
                    if (jsonObject.has("validation_errors")) {
                        JSONObject jsonObject_validation_errors = jsonObject.getJSONObject("validation_errors");
                        Iterator<String> keys = jsonObject_validation_errors.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            messageTSTR = messageTSTR + "  " + jsonObject_validation_errors.getJSONArray(key).get(0).toString();

                        }
                    }
                    else
                    {
                        messageTSTR = jsonObject.getString("error_message");
                    }


                    Toast.makeText(getActivity(),
                            messageTSTR,
                            Toast.LENGTH_LONG).show();
                } else if (jsonObject.has("success_message")) {
                    // A sent OTP moves the update dialog to its second step: the value is locked,
                    // the OTP input, resend link and server message appear, and the button label
                    // becomes the update string, which showUpdateDialog's click handler reads as
                    // the verify step. Resends from that dialog use this same tag, so they repeat
                    // the switch.
                    disbaleView(etField);
                    etOtp.setVisibility(View.VISIBLE);
                    tvResendOtp.setVisibility(View.VISIBLE);
                    TextView tvMessage = update_dialog.findViewById(R.id.tvMessage);
                    tvMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText(jsonObject.getString("success_message"));
                    tvVerifyOtpButton.setText(getResources().getString(R.string.update));

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (uri.equals(UPDATE_LOGINNAME_TAG) || uri.equals(UPDATE_MOBILENO_TAG) || uri.equals(Email_Id)) {

            // Replies to the verify calls of the three update dialogs; on "Invalid inputs." the
            // first OTP error replaces the message.
            try {
                JSONObject jsonObject = new JSONObject(responseDATA);

                if (jsonObject.has("status")) {
                    if (jsonObject.has("error_message")) {
                        String messageTSTR = jsonObject.getString("error_message");
                        if (messageTSTR.equals("Invalid inputs.")) {
                            JSONObject jsonObject_validation_errors = jsonObject.getJSONObject("validation_errors");
                            if (jsonObject_validation_errors.has("otp")) {

                                messageTSTR = jsonObject_validation_errors.getJSONArray("otp").get(0).toString();
                            }

                        }
                        Toast.makeText(getActivity(),
                                messageTSTR,
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (jsonObject.has("success_message")) {
                    RetailerInfo retInfo = new RetailerInfo();
                    //Update Layout
                    if (uri.equals(UPDATE_LOGINNAME_TAG)) {
                        // The new login name is also stored through RetailerInfo, while for mobile
                        // and email the stored profile JSON is rewritten so a later rebuild of the
                        // view shows the new value.
                        tvLoginName.setText(etField.getText().toString().trim());
                        retInfo.setUsername(getActivity(), etField.getText().toString().trim());
                    } else if (uri.equals(UPDATE_MOBILENO_TAG)) {
                        tvMobileNo.setText(etField.getText().toString().trim());
                        String json = getArguments().getString("profile_data");
                        // The stored JSON is parsed three times: the changed personal_info is put
                        // into a fresh copy of data, that data into a fresh copy of the root, and
                        // the root is saved back under "profile_data".
                        JSONObject personalInfoJSONObject = new JSONObject(json).getJSONObject("data").getJSONObject("personal_info").put("mobile", etField.getText().toString().trim());
                        JSONObject dataJSOnObject = new JSONObject(json).getJSONObject("data").put("personal_info", personalInfoJSONObject);
                        JSONObject finalJSONObject = new JSONObject(json).put("data", dataJSOnObject);
                        getArguments().putString("profile_data", finalJSONObject.toString());


                    } else if (uri.equals(Email_Id)) {
                        tvEmailId.setText(etField.getText().toString().trim());
                        String json = getArguments().getString("profile_data");
                        JSONObject personalInfoJSONObject = new JSONObject(json).getJSONObject("data").getJSONObject("personal_info").put("email", etField.getText().toString().trim());
                        JSONObject dataJSOnObject = new JSONObject(json).getJSONObject("data").put("personal_info", personalInfoJSONObject);
                        JSONObject finalJSONObject = new JSONObject(json).put("data", dataJSOnObject);
                        getArguments().putString("profile_data", finalJSONObject.toString());
                    }
                    Toast.makeText(getActivity(),
                            jsonObject.getString("success_message"),
                            Toast.LENGTH_SHORT).show();
                    // Closes the update dialog only on success; an error leaves it open for
                    // another try.
                    update_dialog.dismiss();

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (uri.equals(UPDATE_FIELD_SEND_OTP_TAG)) {

            try {
                JSONObject jsonObject = new JSONObject(responseDATA);
                // An OTP was sent for the save-button route, so the dialog that collects it is
                // opened with the server's message.
                if (jsonObject.has("success_message")) {

                    showOTPDialog("Submit_OTP", jsonObject.getString("success_message"));

                } else if (jsonObject.has("error_message") && jsonObject.has("status")) {
                    String messageTSTR = jsonObject.getString("error_message");
                    // isNull is checked first so a JSON null validation_errors is treated like a
                    // missing one; otherwise the first username, email and mobile errors are
                    // appended after two spaces.
                    JSONObject jsonObject_validation_errors = jsonObject.isNull("validation_errors") ? null : jsonObject.optJSONObject("validation_errors");
                    if (jsonObject_validation_errors != null && jsonObject_validation_errors instanceof JSONObject) {
                        if (jsonObject_validation_errors.has("username")) {
                            messageTSTR = messageTSTR + "  " + jsonObject_validation_errors.getJSONArray("username").get(0).toString();
                        }
                        if (jsonObject_validation_errors.has("email")) {
                            messageTSTR = messageTSTR + "  " + jsonObject_validation_errors.getJSONArray("email").get(0).toString();
                        }
                        if (jsonObject_validation_errors.has("mobile")) {
                            messageTSTR = messageTSTR + "  " + jsonObject_validation_errors.getJSONArray("mobile").get(0).toString();
                        }

                        Toast.makeText(getActivity(), messageTSTR, Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(getActivity(), messageTSTR, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // An unreadable reply is reported to the user here, while the other branches only
                // log.
                Toast.makeText(getActivity(), getResources().getString(R.string.data_not_received), Toast.LENGTH_SHORT).show();
            }
        } else if (uri.equals(UPDATE_SUBMIT_OTP_TAG)) {

            try {
                JSONObject jsonObject = new JSONObject(responseDATA);

                if (jsonObject.has("success_message")) {
                    // A successful submit ends edit mode: icon reset, updateFlag cleared and the
                    // three identity fields locked. The mobile check mark is shown whatever was
                    // changed, and if the request carried an email the Verify link comes back so
                    // the new address can be confirmed.
                    update_dialog.dismiss();
                    CommonFunction.displayFinishAlert(getActivity(), jsonObject.getString("success_message"), false);
                    fab_edit.setImageDrawable(ContextCompat.getDrawable(getActivity(), android.R.drawable.ic_menu_edit));
                    updateFlag = false;
                    disbaleView(etLoginName);
                    disbaleView(etMobileNo);
                    disbaleView(etEmailId);

                    tvVerifyMobile.setText("");
                    tvVerifyMobile.setClickable(false);
                    tvVerifyMobile.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_green, 0, 0, 0);

                    if (requestJson.has("email")) {
                        tvVerifyEmail.setText("Verify");
                        tvVerifyEmail.setClickable(true);
                        tvVerifyEmail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } else if (jsonObject.has("error_message")) {
                    Toast.makeText(getActivity(), jsonObject.getString("error_message"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (uri.equals(RESEND_OTP_TAG)) {

            try {
                JSONObject jsonObject = new JSONObject(responseDATA);
                // Resend replies from the OTP dialog only show a toast and leave the dialog as it
                // is.
                if (jsonObject.has("success_message")) {
                    Toast.makeText(getActivity(), jsonObject.getString("success_message"), Toast.LENGTH_SHORT).show();
                } else if (jsonObject.has("error_message")) {
                    Toast.makeText(getActivity(), jsonObject.getString("error_message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sets clickable and enabled together; the save handler reads isClickable to decide whether a
     * field is still open for input and so belongs in a request.
     */
    private void enableView(View view) {

        view.setClickable(true);
        view.setEnabled(true);
    }

    /**
     * Locks a view: disabled stops input and clicks, and not clickable marks the value as known so
     * the save handler leaves it out.
     */
    private void disbaleView(View view) {

        view.setClickable(false);
        view.setEnabled(false);
    }


    /**
     * Builds the two-step dialog for one identity field, chosen by tag, and stores its views in
     * the shared fields so returnDataToClass can change them when replies arrive. The first click
     * sends an OTP for the entered value; once a successful reply relabels the button, the next
     * click sends the value and code to be verified.
     */
    private void showUpdateDialog(final String tag, String title, String hint) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        update_dialog = new Dialog(getActivity());
        update_dialog.setContentView(R.layout.updatefield_layout);
        update_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        TextView tvTitle = update_dialog.findViewById(R.id.alertTitle);
        tvTitle.setText(title);

        etField = update_dialog.findViewById(R.id.etField);
        etField.setHint(hint);

        etOtp = update_dialog.findViewById(R.id.etOtp);


        // Mobile input is limited to digits and to 10 characters.
        if (tag.equals(Mobile_No)) {
            etField.setInputType(InputType.TYPE_CLASS_NUMBER);
            etField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open for the new dialog; the button handler hides it again
        // before each request.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        tvVerifyOtpButton = update_dialog.findViewById(R.id.tvVerifyOtpButton);
        tvVerifyOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hide the keyboard
                if (etField != null) {

                    InputMethodManager imm = (InputMethodManager)
                            getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etField.getWindowToken(), 0);
                }

                if (tag.equals(Login_Name)) {
                    if (tvVerifyOtpButton.getText().equals(getResources().getString(R.string.send_otp))) {
                        // The login name travels in the query string, so it is URL-encoded, and
                        // the JSON body is left empty.
                        String OTP_UPDATE_URL = "?login_field=username&username=" + Uri.encode(etField.getText().toString().trim());

                        JSONObject request = new JSONObject();

                        String url = "https://api.service.example/api/v1/update-login-fields/otp/username" + OTP_UPDATE_URL;
                        new SignUpAPICall(url, 1, SEND_OTP_TAG, PersonalDetailsFragment.this, getActivity()).execute(request);
                    } else if (tvVerifyOtpButton.getText().equals(getResources().getString(R.string.update))) {

                        // Verify step for login name: the name, the code and the UPDATE_USERNAME
                        // action go to the verify endpoint, with the reply under
                        // UPDATE_LOGINNAME_TAG.
                        JSONObject request = new JSONObject();

                        try {
                            request.put("action", "UPDATE_USERNAME");
                            request.put("username", etField.getText().toString().trim());
                            request.put("otp", etOtp.getText().toString().trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The code goes through validateOTP before the verify call is started; the
                        // request body is built before that check either way.
                        String otp = etOtp.getText().toString().trim();

                        if (CommonFunction.validateOTP(getActivity(), otp)) {

                            FragmentActivity mContext = getActivity();
                            String url = "https://api.service.example/api/v1/verify-otp";

                            new SignUpAPICall(url, 0, UPDATE_LOGINNAME_TAG, PersonalDetailsFragment.this, mContext).execute(request);

                        }

                    }
                } else if (tag.equals(Mobile_No)) {

                    // For mobile the number goes in the body as mobile_number, and the reply comes
                    // back under SEND_OTP_TAG like the other fields.
                    if (tvVerifyOtpButton.getText().equals(getResources().getString(R.string.send_otp))) {

                        JSONObject request = new JSONObject();

                        try {
                            request.put("mobile_number", etField.getText().toString().trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        FragmentActivity mContext = getActivity();
                        String url = "https://api.service.example/api/v1/update-mobile";

                        new SignUpAPICall(url, 0, SEND_OTP_TAG, PersonalDetailsFragment.this, mContext).execute(request);
                    } else if (tvVerifyOtpButton.getText().equals(getResources().getString(R.string.update))) {

                        // Verify step for mobile: number, code and the UPDATE_MOBILE action, with
                        // the reply under UPDATE_MOBILENO_TAG.
                        JSONObject request = new JSONObject();

                        try {
                            request.put("action", "UPDATE_MOBILE");
                            request.put("mobile_number", etField.getText().toString().trim());
                            request.put("otp", etOtp.getText().toString().trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String otp = etOtp.getText().toString().trim();

                        if (CommonFunction.validateOTP(getActivity(), otp)) {
                            FragmentActivity mContext = getActivity();
                            String url = "https://api.service.example/api/v1/verify-otp";

                            new SignUpAPICall(url, 0, UPDATE_MOBILENO_TAG, PersonalDetailsFragment.this, mContext).execute(request);

                        }

                    }


                } else if (tag.equals(Email_Id)) {
                    if (tvVerifyOtpButton.getText().equals(getResources().getString(R.string.send_otp))) {

                        // The email is checked with emailValidator before any request; an invalid
                        // one only marks the field with an error.
                        if (!TextUtils.isEmpty(etField.getText().toString().trim()) && CommonFunction.emailValidator(etField.getText().toString().trim())) {
                            JSONObject request = new JSONObject();
                            try {
                                request.put("email_id", etField.getText().toString().trim());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String url = "https://api.service.example/api/v1/send-update-email-otp";
                            new SignUpAPICall(url, 0, SEND_OTP_TAG, PersonalDetailsFragment.this, getActivity()).execute(request);
                        } else
                            etField.setError(getResources().getString(R.string.emailid_enter_valid_id));


                    } else if (tvVerifyOtpButton.getText().equals(getResources().getString(R.string.update))) {

                        JSONObject request = new JSONObject();

                        try {
                            request.put("action", "UPDATE_EMAIL");
                            request.put("email_id", etField.getText().toString().trim());
                            request.put("otp", etOtp.getText().toString().trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String otp = etOtp.getText().toString().trim();

                        if (CommonFunction.validateOTP(getActivity(), otp)) {
                            String url = "https://api.service.example/api/v1/update-email-by-otp";

                            // Uses Email_Id as the reply tag, which returnDataToClass accepts next
                            // to the login name and mobile tags.
                            new SignUpAPICall(url, 0, Email_Id, PersonalDetailsFragment.this, getActivity()).execute(request);

                        }

                    }
                }
            }

        });


        tvResendOtp = update_dialog.findViewById(R.id.tvResendOtp);

        // Resend picks the URL and action by field; login name and mobile share one endpoint and
        // differ only in action. Its reply uses SEND_OTP_TAG, so a successful resend runs the
        // second-step switch again.
        tvResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject request = new JSONObject();

                String url = "";

                if (tag.equals(Login_Name)) {

                    url = "https://api.service.example/api/v1/resend-otp";

                    try {
                        request.put("action", "UPDATE_USERNAME");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (tag.equals(Mobile_No)) {

                    url = "https://api.service.example/api/v1/resend-otp";

                    try {
                        request.put("action", "UPDATE_MOBILE");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (tag.equals(Email_Id)) {

                    url = "https://api.service.example/api/v1/resend-update-email-otp";
                    try {
                        request.put("action", "UPDATE_EMAIL");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                new SignUpAPICall(url, 0, SEND_OTP_TAG, PersonalDetailsFragment.this, getActivity()).execute(request);
            }
        });


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(update_dialog.getWindow().getAttributes());
        // The dialog takes three quarters of the screen width; e.g. a 1080 px wide screen gives
        // 1080 - 270 = 810 px, with the height fitting the content.
        lp.width = width - width / 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        update_dialog.show();
        update_dialog.getWindow().setAttributes(lp);


    }


    /**
     * Builds the OTP-only dialog for the save-button route from the same layout: the field input
     * is hidden, the message from the send-OTP reply is shown, and submitting adds the code to
     * requestJson and posts it under UPDATE_SUBMIT_OTP_TAG.
     */
    private void showOTPDialog(String type, String text) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        update_dialog = new Dialog(getActivity());
        update_dialog.setContentView(R.layout.updatefield_layout);
        update_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        TextView tvMessage = update_dialog.findViewById(R.id.tvMessage);
        tvMessage.setText(text);
        tvMessage.setVisibility(View.VISIBLE);


        // etField is pointed at this dialog's hidden input, so the shared field and the keyboard
        // hiding below refer to the current dialog.
        etField = update_dialog.findViewById(R.id.etField);
        etField.setVisibility(View.GONE);

        // A local final etOtp is used here instead of the field, so the listener reads this
        // dialog's own input.
        final EditText etOtp = update_dialog.findViewById(R.id.etOtp);
        etOtp.setVisibility(View.VISIBLE);


        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        tvVerifyOtpButton = update_dialog.findViewById(R.id.tvVerifyOtpButton);
        tvVerifyOtpButton.setText(getResources().getString(R.string.submit));

        tvVerifyOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hide the keyboard
                if (etField != null) {

                    InputMethodManager imm = (InputMethodManager)
                            getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etField.getWindowToken(), 0);
                }

                try {
                    // put replaces any code from an earlier try, so the body holds the changed
                    // fields from the save handler plus the latest code; it needs requestJson to
                    // have been built by the save handler first.
                    requestJson.put("otp", etOtp.getText().toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String otp = etOtp.getText().toString().trim();


                if (CommonFunction.validateOTP(getActivity(), otp)) {
                    String url = "https://api.service.example/api/v1/update-login-details";

                    // The reply is handled under UPDATE_SUBMIT_OTP_TAG, which ends edit mode on
                    // success.
                    new SignUpAPICall(url, 0, UPDATE_SUBMIT_OTP_TAG, PersonalDetailsFragment.this, getActivity()).execute(requestJson);

                }
            }

        });


        tvResendOtp = update_dialog.findViewById(R.id.tvResendOtp);
        tvResendOtp.setVisibility(View.VISIBLE);
        tvResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject request = new JSONObject();

                String url = "";

                try {
                    // Resend here uses the single LOGIN_DETAILS_UPDATE action and RESEND_OTP_TAG,
                    // whose reply only shows a toast.
                    request.put("action", "LOGIN_DETAILS_UPDATE");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                url = "https://api.service.example/api/v1/resend-otp";
                new SignUpAPICall(url, 0, RESEND_OTP_TAG, PersonalDetailsFragment.this, getActivity()).execute(request);
            }
        });


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(update_dialog.getWindow().getAttributes());
        lp.width = width - width / 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        update_dialog.show();
        update_dialog.getWindow().setAttributes(lp);


    }

    /**
     * Values from the last fill, used as the baseline: the save handler and the text watchers
     * treat a field as changed when its trimmed text differs from these. They start empty, so
     * before any fill every non-empty entry counts as a change.
     */
    private String loginname = "", mobileNo = "", emailId = "";


    /**
     * Returns true when the name holds a digit or one of the listed symbols, so callers treat true
     * as invalid and show the alphabets-only message; letters, spaces and "." give false, e.g.
     * "Abc. Def" passes.
     */
    public boolean validatePersonName(String personName) {
        System.out.println("personalName" + personName);
        CharSequence inputStr = personName;

        // The pattern is run with find(). It therefore matches any digit or listed symbol
        // anywhere in the input. "Abc-" and "A1bc" match, while "Abc." does not, because "." is
        // not in the set.
        String patternStr = "[0-9\\!\\\"\\#\\$\\%\\&\\'\\(\\)\\*\\+\\,\\-\\/\\:\\;\\<\\>\\=\\?\\@\\[\\]\\{\\}\\\\\\^\\_\\`\\~]+";

        Pattern pattern = Pattern.compile(patternStr);

        Matcher matcher = pattern.matcher(inputStr);
        return matcher.find();
    }

    /**
     * Refresh hook from UpdateableFragment; handled exactly like refreshDATA.
     */
    @Override
    public void update(String jsonData) {
        refreshDATA(jsonData);
    }

    /**
     * Date picker dialog for Date of birth
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        private int mChosenDate;


        /**
         * Opens the picker on today's date with this fragment as the date listener.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);

            // The year, month and day were read before c is moved back, so the dialog starts at
            // today while the latest selectable date is 18 years before now.
            c.add(Calendar.YEAR, -18);
            datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
            return datePickerDialog;

        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // The picker's month is zero-based, so 1 is added and both month and day are
            // zero-padded, e.g. month 0 and day 7 become "01" and "07"; the text then passes
            // through dateFormatYYMMDD and lands in the static date view.
            tvDateofbirth.setText(dateFormatYYMMDD(year + "-" + String.format("%02d", month + 1) + "-" + String.format("%02d", day)));
        }

    }

}
