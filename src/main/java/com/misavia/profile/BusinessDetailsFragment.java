/*
 * Shows the business section of a retailer profile from a JSON string kept in the fragment
 * arguments, locking fields the server already holds and letting the user fill in the rest.
 * onCreateView binds the views, then fragmentData parses "data.business_info" into a model.
 * checkForAlreadyAvailableData marks which fields are missing, and fillAllData fills the form and
 * picks how the area is chosen. A pin-code area lookup (tag "ZIPDETAIL") and the save PUT (tag
 * "BUSINESSDETAIL") both answer through returnDataToClass, which either fills the area spinner or
 * re-renders from the updated profile. The required flags, mCityMap and businessPinCodeId are
 * state shared across these steps, and the flags must be cleared before any re-render because
 * nothing here sets them back to false.
 */
package com.misavia.profile;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.data.model.ProfileBusinessDetailModel;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.misavia.mobileapp.R;
import com.misavia.mobileapp.SignUpAPICall;
import com.misavia.mobileapp.UpdateableFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import utility.CommonFunction;
import utility.RetailerInfo;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BusinessDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BusinessDetailsFragment extends Fragment implements SignUpAPICall.CallBackToClass, AsyncPutCall.CallBackToClass, UpdateableFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private RelativeLayout gstView;
    private RelativeLayout rl_business, rl_spinnerArea;
    private Spinner spinnerBusinessType, spinnerArea;
    private EditText etBusinessType, etName, etAddress1, etAddress2, etPin, etArea;
    private TextView tvPin, etGSTINno, tvSave, tvBusinessType, tvAreaTitle;
    private ImageView image_view;
    private ScrollView scrollView;

    private TextInputLayout inputLayoutArea, inputLayoutName, inputLayoutBusinessType;
    /**
     * Each flag is true when the server copy lacks that value. That field is then left editable
     * and may be sent on save, and any true flag keeps the Save button visible.
     */
    private boolean isBusinessTypeRequired, isNameRequired, isProprietorNameRequired, isAddress1Required, isAddress2Required, isPinRequired, isAreaRequired;

    private ArrayAdapter<String> areaAdapter;
    private RequestQueue imageQueue;
    private TextWatcher pinWatcher;
    /**
     * Maps each area label shown in the spinner to its pin-code id. Insertion order is kept so the
     * adapter list, built from keySet(), lists the placeholder first and then the areas in
     * response order.
     */
    private LinkedHashMap<String, String> mCityMap = new LinkedHashMap<>();
    /**
     * Holds the id of the area currently selected in spinnerArea. It is "" until a selection is
     * made and "SELECT" while the placeholder is chosen; save rejects both.
     */
    private String businessPinCodeId = "";

    public BusinessDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * The profile JSON goes in under "profile_data", which fragmentData, refreshDATA and update
     * all read or overwrite. So instances must come from here for getArguments() to be non-null.
     */
    public static BusinessDetailsFragment newInstance(String data) {
        BusinessDetailsFragment fragment = new BusinessDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("profile_data", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Overwrites the stored profile so that a later fragmentData call, including one after view
     * recreation, renders the newest server data instead of the data the fragment was created
     * with.
     */
    void refreshDATA(String data) {
        getArguments().putString("profile_data", data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_business_details, container, false);
        // Widgets must be bound first because fragmentData ends in fillAllData, which writes into
        // every one of them.
        initializeWidgets(v);
        fragmentData();
        return v;
    }

    void fragmentData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String data = bundle.getString("profile_data");
            Log.i("PW", "PROFILE DATA (Business Details): " + data);
            // Clears any area id picked under earlier data so a stale selection is not submitted
            // once the profile has been reloaded.
            businessPinCodeId = "";
            parseData(data);
        }
    }

    /**
     * Silently does nothing when the string is empty or lacks "data" or "data.business_info". Any
     * JSON or parsing failure is caught and printed, so the form just stays as it was.
     */
    private void parseData(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("data")) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    if (dataObj.has("business_info")) {
                        ProfileBusinessDetailModel businessDetailModel = new Gson().fromJson(dataObj.getJSONObject("business_info").toString(), ProfileBusinessDetailModel.class);

                        // The GST acknowledgement image URL sits under "document_info" rather than
                        // "business_info", so it is copied into the model here. The GSTIN block in
                        // fillAllData can then load the image.
                        if (dataObj.has("document_info") && dataObj.optJSONObject("document_info") != null) {
                            if (dataObj.getJSONObject("document_info").has("GST_ACKNOWLEDGEMENT_DOCUMENT")) {
                                businessDetailModel.getGST_ACKNOWLEDGEMENT_DOCUMENT().setS3_url(dataObj.getJSONObject("document_info").getJSONObject("GST_ACKNOWLEDGEMENT_DOCUMENT").getString("s3_url"));
                            }

                        }

                        // The business-type adapter is reset on every parse, so after a save the
                        // spinner starts again from the resource list instead of a previous
                        // choice.
                        ArrayAdapter<String> businessTypeAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, getResources().getStringArray(R.array.arrayBusinessType));
                        businessTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerBusinessType.setAdapter(businessTypeAdapter);

                        fillAllData(businessDetailModel);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initializeWidgets(View v) {
        image_view = (ImageView) v.findViewById(R.id.image_view);
        gstView = (RelativeLayout) v.findViewById(R.id.gstView);
        rl_business = (RelativeLayout) v.findViewById(R.id.rl_business);
        spinnerBusinessType = (Spinner) v.findViewById(R.id.spinner);
        rl_spinnerArea = (RelativeLayout) v.findViewById(R.id.rl_spinnerArea);
        spinnerArea = (Spinner) v.findViewById(R.id.spinnerArea);
        etBusinessType = (EditText) v.findViewById(R.id.input_businessType);
        etName = (EditText) v.findViewById(R.id.input_name);
        etGSTINno = (TextView) v.findViewById(R.id.input_proprietor_name);
        etAddress1 = (EditText) v.findViewById(R.id.input_address_line_1);
        etAddress2 = (EditText) v.findViewById(R.id.input_address_line_2);
        etPin = (EditText) v.findViewById(R.id.input_pin_code);
        etArea = (EditText) v.findViewById(R.id.input_area);
        tvPin = (TextView) v.findViewById(R.id.tvPinAreaName);
        tvBusinessType = (TextView) v.findViewById(R.id.tvBusinessType);
        tvSave = (TextView) v.findViewById(R.id.tvSave);
        tvAreaTitle = (TextView) v.findViewById(R.id.tvAreaTitle);
        scrollView = (ScrollView) v.findViewById(a1pay.pgsdk.R.id.scrollView);

        inputLayoutArea = (TextInputLayout) v.findViewById(R.id.input_layout_area);
        inputLayoutName = (TextInputLayout) v.findViewById(R.id.input_layout_name);
        inputLayoutBusinessType = (TextInputLayout) v.findViewById(R.id.input_layout_businessType);

        clickListenerForSaveButton();
        clickListenerForAreaSpinner();
    }

    /**
     * Saving runs validate first and then builds a JSON body holding only the fields whose
     * required flag is set, so values already on the server are never resent. The PUT is sent only
     * if at least one field went in; otherwise the user is told there is nothing to update.
     */
    private void clickListenerForSaveButton() {
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        boolean check_change = false;
                        if (isBusinessTypeRequired) {
                            // Maps the chosen label back to the numeric code the server uses: shop
                            // 1, firm 2, HUF 3, partnership firm 4. This is the reverse of the
                            // decoding in fillAllData, and any other label, such as the
                            // placeholder, adds nothing.
                            String selectedBusinessType = spinnerBusinessType.getSelectedItem().toString().trim();

                            if (selectedBusinessType.equalsIgnoreCase(getResources().getString(R.string.businessType_shop))) {
                                jsonObject.put("business_type", "1");
                                check_change = true;
                            } else if (selectedBusinessType.equalsIgnoreCase(getResources().getString(R.string.businessType_firm))) {
                                jsonObject.put("business_type", "2");
                                check_change = true;
                            } else if (selectedBusinessType.equalsIgnoreCase(getResources().getString(R.string.businessType_huf))) {
                                jsonObject.put("business_type", "3");
                                check_change = true;
                            } else if (selectedBusinessType.equalsIgnoreCase(getResources().getString(R.string.businessType_partnershipFirm))) {
                                jsonObject.put("business_type", "4");
                                check_change = true;
                            }
                        }
                        if (isNameRequired) {
                            // No empty check is needed here because validate has already required
                            // a non-empty name of at least 8 characters.
                            jsonObject.put("business_name", getEditTextValue(etName));
                            check_change = true;
                        }
                        if (isAddress1Required) {
                            if (!TextUtils.isEmpty(getEditTextValue(etAddress1))) {
                                jsonObject.put("business_address_line_1", getEditTextValue(etAddress1));
                                check_change = true;
                            }
                        }
                        if (isAddress2Required) {
                            if (!TextUtils.isEmpty(getEditTextValue(etAddress2))) {
                                jsonObject.put("business_address_line_2", getEditTextValue(etAddress2));
                                check_change = true;
                            }
                        }
                        if (isPinRequired) {
                            if (!TextUtils.isEmpty(getEditTextValue(etPin))) {
                                jsonObject.put("business_pincode", getEditTextValue(etPin));
                                check_change = true;
                            }
                        }
                        if (isAreaRequired) {
                            Log.d("PW", "INSIDE AREA");
                            // The area id is sent only when a real area is selected. The
                            // placeholder label is excluded here, and its "SELECT" id is excluded
                            // on the next line, because the spinner listener stores "SELECT" for
                            // that entry.
                            if (spinnerArea.getSelectedItem() != null && !spinnerArea.getSelectedItem().toString().trim().equalsIgnoreCase(getResources().getString(R.string.select_area))) {
                                if (!TextUtils.isEmpty(businessPinCodeId) && !businessPinCodeId.equalsIgnoreCase("SELECT")) {
                                    jsonObject.put("business_pincode_id", businessPinCodeId);
                                    check_change = true;
                                }
                            }
                        }
                        Log.e("PW", "PROFILE BUSINESS DETAIL REQUEST DATA: " + jsonObject.toString());

                        if (check_change) {
                            // The answer comes back through returnDataToClass with param
                            // "BUSINESSDETAIL".
                            AsyncPutCall putCall = new AsyncPutCall("https://api.retailer-portal.example/api/v1/retailer/profile", "BUSINESSDETAIL", BusinessDetailsFragment.this, getActivity());
                            putCall.execute(jsonObject);
                        } else
                            Toast.makeText(getActivity(), getResources().getString(R.string.nothing_to_update), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    private void clickListenerForAreaSpinner() {
        spinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos,
                                       long id) {

                // Looks the id up by the displayed label, which works because the labels in the
                // adapter are exactly the keys of mCityMap, upper-cased in returnDataToClass.
                businessPinCodeId = mCityMap.get(adapterView.getSelectedItem().toString());
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * The flags must already reflect this model, so checkForAlreadyAvailableData runs first and
     * sets Save visibility; the area branch below may hide Save again. Each field that has a value
     * is filled and disabled, while empty fields stay editable.
     */
    private void fillAllData(ProfileBusinessDetailModel businessDetailModel) {
        checkForAlreadyAvailableData(businessDetailModel);
        // if retailer does not have PIN code or PIN = 0
        // then initiate the pin code validation.
        boolean is_pin_empty = TextUtils.isEmpty(businessDetailModel.getBusiness_pincode());
        // A pin stored as "000000" parses to 0 and counts as empty, just like a missing one.
        if (!is_pin_empty && Integer.parseInt(businessDetailModel.getBusiness_pincode()) == 0)
            is_pin_empty = true;

        // if retailer does not have PIN Code ID
        // then initiate the area validation.
        boolean is_area_id_empty = TextUtils.isEmpty(businessDetailModel.getBusiness_pincode_id());

        // The pin, area-id and area-name booleans select one of four area branches below. With no
        // pin, branch 1 waits for typing. With a pin but no id, branch 2 asks the server for
        // areas, with or without a name. With a pin and id but no name, branch 3 shows a dialog
        // and hides Save. With all three, branch 4 shows the stored name.
        boolean is_area_name_empty = TextUtils.isEmpty(businessDetailModel.getBusiness_area());

        // BUSINESS TYPE
        if (!TextUtils.isEmpty(businessDetailModel.getBusiness_type())) {
            inputLayoutBusinessType.setVisibility(View.VISIBLE);
            String businessType = businessDetailModel.getBusiness_type().trim();
            // Decodes the stored code with the same 1 to 4 mapping the save handler uses. An
            // unknown code leaves the text field as it was, but the type is still locked and the
            // spinner hidden.
            if (businessType.equalsIgnoreCase("1"))
                etBusinessType.setText(getResources().getString(R.string.businessType_shop));
            else if (businessType.equalsIgnoreCase("2"))
                etBusinessType.setText(getResources().getString(R.string.businessType_firm));
            else if (businessType.equalsIgnoreCase("3"))
                etBusinessType.setText(getResources().getString(R.string.businessType_huf));
            else if (businessType.equalsIgnoreCase("4"))
                etBusinessType.setText(getResources().getString(R.string.businessType_partnershipFirm));

            etBusinessType.setEnabled(false);

            tvBusinessType.setVisibility(View.GONE);
            rl_business.setVisibility(View.GONE);
            spinnerBusinessType.setVisibility(View.GONE);
        } else {
            inputLayoutBusinessType.setVisibility(View.GONE);
            tvBusinessType.setVisibility(View.VISIBLE);
            rl_business.setVisibility(View.VISIBLE);
            spinnerBusinessType.setVisibility(View.VISIBLE);
        }

        // NAME
        if (!TextUtils.isEmpty(businessDetailModel.getName())) {
            etName.setText(businessDetailModel.getName());
            makeEditTextEnableOrDisable(etName, false);
        }

        // GSTIN NO
        if (!TextUtils.isEmpty(businessDetailModel.getGstin())) {
            gstView.setVisibility(View.VISIBLE);
            etGSTINno.setText("GSTIN:  " + businessDetailModel.getGstin());
            // When no image URL is present the image view is hidden, so only the GSTIN text is
            // shown.
            if (!TextUtils.isEmpty(businessDetailModel.getGST_ACKNOWLEDGEMENT_DOCUMENT().getS3_url()))
                imageUpload(businessDetailModel.getGST_ACKNOWLEDGEMENT_DOCUMENT().getS3_url(), image_view);
            else
                image_view.setVisibility(View.GONE);
        }

        // ADDRESS 1
        if (!TextUtils.isEmpty(businessDetailModel.getBusiness_address_line_1())) {
            etAddress1.setText(businessDetailModel.getBusiness_address_line_1());
            makeEditTextEnableOrDisable(etAddress1, false);
        }

        // ADDRESS 2
        if (!TextUtils.isEmpty(businessDetailModel.getBusiness_address_line_2())) {
            etAddress2.setText(businessDetailModel.getBusiness_address_line_2());
            makeEditTextEnableOrDisable(etAddress2, false);
        }

        // PIN CODE
        if (!TextUtils.isEmpty(businessDetailModel.getBusiness_pincode())) {
            // A zero pin is not shown, so the field stays editable, matching is_pin_empty and
            // isPinRequired.
            if (Integer.parseInt(businessDetailModel.getBusiness_pincode()) != 0) {
                etPin.setText(businessDetailModel.getBusiness_pincode());
                makeEditTextEnableOrDisable(etPin, false);
            }
        }

        // Fill the area depending on which of the pin code,
        // area ID and area name are already available.
        if (is_pin_empty) {
            Log.e("PW", "CASE 1");

            // Update the Area Spinner ...
            textWatcherForPinCode();
        } else if ((!is_pin_empty && is_area_id_empty && is_area_name_empty) ||
                (!is_pin_empty && is_area_id_empty && !is_area_name_empty)) {
            Log.e("PW", "CASE 2");

            // Clear the Area Spinner Data ...
            clearAreaSpinner();

            // Make the PIN Code API Call ...
            String apiUrl = "https://api.retailer-portal.example/api/v1/pincode/"
                    + etPin.getText().toString().trim() + "/areas";
            SignUpAPICall mTask = new SignUpAPICall(apiUrl, 1, "ZIPDETAIL", BusinessDetailsFragment.this, getActivity());
            mTask.execute(new JSONObject());

            // The map was just cleared, so this adapter starts empty. returnDataToClass adds the
            // areas to it when the lookup answers.
            areaAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, new ArrayList<String>(mCityMap.keySet()));
            areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerArea.setAdapter(areaAdapter);

        } else if (!is_pin_empty && !is_area_id_empty && is_area_name_empty) {
            Log.e("PW", "CASE 3");
            // Show a dialog telling that the area
            // name was not received.
            final Object[] objects = CommonFunction.commonDialog(getActivity(),
                    "INFORMATIVE", "",
                    getResources().getString(R.string.area_not_received_pw_office), "OK", false);

            TextView tvOK = (TextView) objects[1];
            tvOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Dialog) objects[0]).dismiss();
                }
            });

            // Save is hidden even if other fields are still missing. This sets aside the
            // visibility chosen in checkForAlreadyAvailableData.
            tvSave.setVisibility(View.GONE);

        } else if (!is_pin_empty && !is_area_id_empty && !is_area_name_empty) {
            Log.e("PW", "CASE 4");

            // Show EditText for Area Name
            etArea.setText(businessDetailModel.getBusiness_area());
            inputLayoutArea.setVisibility(View.VISIBLE);

            // Show the retailer's city and state name
            // below the pin code.
            RetailerInfo info = new RetailerInfo();
            String cityName = info.getCity(getActivity());
            String stateName = info.getState(getActivity());

            if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(stateName)) {
                // Each combination of city and state gets its own branch. With both set, the text
                // is the "you are at" string followed by "City, State". With only one set, just
                // that one is shown. With neither set, the label is hidden.
                tvPin.setText(getResources().getString(R.string.you_are_at) + " " + cityName + ", " + stateName);
                tvPin.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(cityName) && TextUtils.isEmpty(stateName)) {
                tvPin.setText(getResources().getString(R.string.you_are_at) + " " + cityName);
                tvPin.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(stateName)) {
                tvPin.setText(getResources().getString(R.string.you_are_at) + " " + stateName);
                tvPin.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(cityName) && TextUtils.isEmpty(stateName)) {
                tvPin.setText("");
                tvPin.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Downloads the image and shows it in the given view. It creates the Volley queue only on
     * first use, and onDestroy stops it. The 0, 0 size arguments ask Volley not to scale the
     * bitmap, and on failure the platform alert icon is shown instead.
     */
    private void imageUpload(String imageURL, final ImageView imageView) {
        if (imageQueue == null)
            imageQueue = Volley.newRequestQueue(getActivity());
        ImageRequest request = new ImageRequest(imageURL,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {

                        imageView.setImageBitmap(bitmap);
                    }
                }, 0, 0, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                imageView.setImageResource(android.R.drawable.ic_dialog_alert);
            }
        });
        imageQueue.add(request);
    }

    /**
     * Any earlier watcher is removed first so that re-running fillAllData after a save does not
     * stack listeners and send duplicate lookups.
     */
    private void textWatcherForPinCode() {
        if (pinWatcher != null)
            etPin.removeTextChangedListener(pinWatcher);
        pinWatcher = new TextWatcher() {
            // Remembers the last full pin sent, so edits that leave the same 6 digits do not
            // re-query.
            String lastpin = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Example: typing 560001 sends one lookup and stores it in lastpin. Deleting one
                // digit to 56000 clears the spinner and resets lastpin, so typing the 1 again
                // sends a fresh lookup.
                if (etPin.getText().toString().length() == 6) {
                    if (!lastpin.equals(etPin.getText().toString())) {
                        clearAreaSpinner();

                        String apiUrl = "https://api.retailer-portal.example/api/v1/pincode/"
                                + etPin.getText().toString().trim() + "/areas";
                        SignUpAPICall mTask = new SignUpAPICall(apiUrl, 1, "ZIPDETAIL", BusinessDetailsFragment.this, getActivity());
                        mTask.execute(new JSONObject());
                    }

                    lastpin = etPin.getText().toString();
                } else if (etPin.getText().toString().length() == 5 && lastpin.length() == 6) {
                    clearAreaSpinner();
                    lastpin = "";
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        etPin.addTextChangedListener(pinWatcher);

        // An empty adapter is attached now so returnDataToClass has something to add the areas
        // into.
        areaAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, new ArrayList<String>(mCityMap.keySet()));
        areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerArea.setAdapter(areaAdapter);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, focusing the offending field. The
     * order is: business type (only while its spinner is visible), non-empty name, name of at
     * least 8 characters, name not ending in symbols, and a pin that is either empty or exactly 6
     * characters.
     */
    private boolean validate() {
        if (spinnerBusinessType.getVisibility() == View.VISIBLE && spinnerBusinessType.getSelectedItem().toString().trim().equalsIgnoreCase(getResources().getString(R.string.businessType_select))) {
            scrollView.fullScroll(View.FOCUS_UP);
            Toast.makeText(getActivity(), getResources().getString(R.string.select_businessType), Toast.LENGTH_SHORT).show();
            spinnerBusinessType.requestFocus();
            // Opens the dropdown so the user can pick a type right away instead of only seeing the
            // toast.
            spinnerBusinessType.performClick();
            return false;
        } else if (TextUtils.isEmpty(etName.getText().toString().trim())) {
            etName.requestFocus();
            etName.setError(getResources().getString(R.string.enter_name));
            return false;
        } else if (getEditTextValue(etName).length() < 8) {
            etName.requestFocus();
            etName.setError(getResources().getString(R.string.name_eight_char));
            return false;
        } else if (validateBusinessName(getEditTextValue(etName))) {
            etName.requestFocus();
            etName.setError(getResources().getString(R.string.validation_business_name));
            return false;
        } else if (!TextUtils.isEmpty(etPin.getText().toString().trim()) && etPin.getText().toString().trim().length() != 6) {
            etPin.requestFocus();
            etPin.setError(getResources().getString(R.string.enter_correct_pin));
            return false;
        }
        return true;
    }

    /**
     * Only ever sets flags to true, so callers that re-render (update and the successful save
     * response) clear all flags first. Otherwise fields filled since the last render would still
     * count as missing.
     */
    private void checkForAlreadyAvailableData(ProfileBusinessDetailModel businessDetailModel) {
        // check which data field require for Update
        if (TextUtils.isEmpty(businessDetailModel.getBusiness_type())) {
            isBusinessTypeRequired = true;
        }
        if (TextUtils.isEmpty(businessDetailModel.getName())) {
            isNameRequired = true;
        }
        if (TextUtils.isEmpty(businessDetailModel.getProprietor_name())) {
            isProprietorNameRequired = true;
        }
        if (TextUtils.isEmpty(businessDetailModel.getBusiness_address_line_1())) {
            isAddress1Required = true;
        }
        if (TextUtils.isEmpty(businessDetailModel.getBusiness_address_line_2())) {
            isAddress2Required = true;
        }
        // The pin counts as missing when it is empty or numerically zero, the same test as
        // is_pin_empty in fillAllData.
        if (TextUtils.isEmpty(businessDetailModel.getBusiness_pincode()) || Integer.parseInt(businessDetailModel.getBusiness_pincode()) == 0) {
            isPinRequired = true;
        }
        if (TextUtils.isEmpty(businessDetailModel.getBusiness_pincode_id())) {
            isAreaRequired = true;
        }

        Log.i("PW", "~~~~~~ BUSINESS TYPE: " + businessDetailModel.getBusiness_type());
        Log.i("PW", "~~~~~~ NAME: " + businessDetailModel.getName());
        Log.i("PW", "~~~~~~ PRO NAME: " + businessDetailModel.getProprietor_name());
        Log.i("PW", "~~~~~~ ADDRESS1: " + businessDetailModel.getBusiness_address_line_1());
        Log.i("PW", "~~~~~~ ADDRESS2: " + businessDetailModel.getBusiness_address_line_2());
        Log.i("PW", "~~~~~~ PINCODE: " + businessDetailModel.getBusiness_pincode());
        Log.i("PW", "~~~~~~ PINCODE ID: " + businessDetailModel.getBusiness_pincode_id());

        if (isBusinessTypeRequired || isNameRequired || isProprietorNameRequired ||
                isAddress1Required || isAddress2Required || isPinRequired || isAreaRequired) {
            tvSave.setVisibility(View.VISIBLE);
        } else {
            tvSave.setVisibility(View.GONE);
        }
    }

    /**
     * Sets all four properties so that a locked field can neither take focus nor react to taps,
     * not just appear greyed out.
     */
    private void makeEditTextEnableOrDisable(EditText editText, boolean isEnable) {
        editText.setFocusable(isEnable);
        editText.setFocusableInTouchMode(isEnable);
        editText.setClickable(isEnable);
        editText.setEnabled(isEnable);
    }

    /**
     * Handles both network answers, told apart by the tag given when the request was made. An
     * empty response is reported as a connection problem before any parsing.
     */
    @Override
    public void returnDataToClass(String param, String response) {
        Log.i("PW", "~~~~~~~~~~~~~~~ BUSINESS DETAIL RESPONSE: " + response);


        // this will happen when response data is empty or null
        if (TextUtils.isEmpty(response)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        if (param.equalsIgnoreCase("ZIPDETAIL")) {
            try {
                JSONObject jObj = new JSONObject(response);
                // The presence of a "status" key marks an error reply, and its error_message is
                // shown as is.
                if (jObj.has("status")) {
                    Toast.makeText(getActivity(), jObj.getString("error_message").trim(), Toast.LENGTH_SHORT).show();
                } else {
                    JSONArray mJson = jObj.getJSONArray("data");

                    mCityMap.clear();

                    if (areaAdapter != null)
                        areaAdapter.clear();

                    if (mJson.length() > 0) {
                        // The placeholder is inserted before the areas so it occupies position 0,
                        // which setSelection(0) then selects. Its "SELECT" id is refused by the
                        // save handler.
                        mCityMap.put(getResources().getString(R.string.select_area), "SELECT");
                        for (int i = 0; i < mJson.length(); i++) {
                            JSONObject mResult = mJson.getJSONObject(i);
                            // Labels are trimmed and upper-cased. Two areas whose names differ
                            // only in case collapse into one entry, and the id of the later one is
                            // kept.
                            mCityMap.put(mResult.getString("area").trim().toUpperCase(), mResult.getString("id").trim());
                            // City and state are read only from the first area, so all areas for
                            // one pin are taken to share them.
                            if (i == 0) {
                                JSONObject cityInfoObj = mResult.getJSONObject("city_state_branch_country");
                                String cityName = cityInfoObj.getString("city");
                                String stateName = cityInfoObj.getString("state_name");
                                String text = getResources().getString(R.string.you_are_at) + " " + cityName + ", " + stateName;
                                tvPin.setText(text);
                                tvPin.setVisibility(View.VISIBLE);
                            }
                        }

                        spinnerArea.setSelection(0);
                        // add all item in Adapter
                        areaAdapter.addAll(new ArrayList<String>(mCityMap.keySet()));
                        rl_spinnerArea.setVisibility(View.VISIBLE);
                        spinnerArea.setVisibility(View.VISIBLE);
                        tvAreaTitle.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_area), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (param.equalsIgnoreCase("BUSINESSDETAIL")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("status")) {
                    // Only the first matching field is reported, checked in a fixed order from
                    // business_type through business_pincode_id, and only the first message in its
                    // array is shown.
                    if (jsonObject.has("validation_errors")) {
                        JSONObject errorObj = jsonObject.getJSONObject("validation_errors");
                        JSONArray jsonArray = null;

                        if (errorObj.has("business_type"))
                            jsonArray = errorObj.getJSONArray("business_type");
                        else if (errorObj.has("business_name"))
                            jsonArray = errorObj.getJSONArray("business_name");
                        else if (errorObj.has("proprietor_name"))
                            jsonArray = errorObj.getJSONArray("proprietor_name");
                        else if (errorObj.has("business_address_line_1"))
                            jsonArray = errorObj.getJSONArray("business_address_line_1");
                        else if (errorObj.has("business_address_line_2"))
                            jsonArray = errorObj.getJSONArray("business_address_line_2");
                        else if (errorObj.has("business_pincode"))
                            jsonArray = errorObj.getJSONArray("business_pincode");
                        else if (errorObj.has("business_pincode_id"))
                            jsonArray = errorObj.getJSONArray("business_pincode_id");

                        if (jsonArray != null && jsonArray.length() > 0)
                            Toast.makeText(getActivity(), jsonArray.getString(0).trim(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("error_message").trim(), Toast.LENGTH_SHORT).show();
                    }
                } else if (jsonObject.has("data")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.details_updated), Toast.LENGTH_SHORT).show();

                    JSONObject dataObj = jsonObject.getJSONObject("data");

                    if (dataObj.has("business_info")) {
                        // Update the data in the local variable
                        // to reflect changes on the UI
                        refreshDATA(response);

                        // Flags are cleared because checkForAlreadyAvailableData, run inside
                        // fillAllData, only sets them; fields the server now holds are then locked
                        // and no longer sent.
                        isBusinessTypeRequired = false;
                        isNameRequired = false;
                        isProprietorNameRequired = false;
                        isAddress1Required = false;
                        isAddress2Required = false;
                        isPinRequired = false;
                        isAreaRequired = false;

                        ProfileBusinessDetailModel businessDetailModel = new Gson().fromJson(dataObj.getJSONObject("business_info").toString(), ProfileBusinessDetailModel.class);

                        ArrayAdapter<String> businessTypeAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, getResources().getStringArray(R.array.arrayBusinessType));
                        businessTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerBusinessType.setAdapter(businessTypeAdapter);

                        fillAllData(businessDetailModel);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Empties the area spinner, forgets the pin-to-id map and hides the area and city/state views,
     * so no area from an earlier pin stays selectable.
     */
    private void clearAreaSpinner() {
        if (areaAdapter != null) {
            areaAdapter.clear();
            areaAdapter.notifyDataSetChanged();
        }

        spinnerArea.setSelection(0);
        mCityMap.clear();

        tvPin.setVisibility(View.GONE);
        rl_spinnerArea.setVisibility(View.GONE);
        spinnerArea.setVisibility(View.GONE);
        tvAreaTitle.setVisibility(View.GONE);
    }

    /**
     * Returns the trimmed text, or "" if reading it fails, so callers can always use
     * TextUtils.isEmpty and length safely.
     */
    private String getEditTextValue(EditText editText) {
        String value = "";
        try {
            value = editText.getText().toString().trim();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * Returns true when the name ends with one or more of the listed symbols, since the pattern is
     * anchored with $ and find() searches the whole string. For example "Ram Stores!" matches,
     * while "A-1 Stores" does not because its hyphen is not at the end.
     */
    public boolean validateBusinessName(String PersonName) {
        System.out.println("personalName" + PersonName);
        String pattern = "[\\!\\\"\\#\\$\\%\\'\\(\\)\\*\\+\\,\\-\\/\\:\\;\\<\\>\\=\\?\\@\\[\\]\\{\\}\\\\\\^\\_\\`\\~]+$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(PersonName);
        return m.find();
    }

    @Override
    public void update(final String data) {
        refreshDATA(data);
        isBusinessTypeRequired = isNameRequired = isProprietorNameRequired = isAddress1Required = isAddress2Required = isPinRequired = isAreaRequired = false;
        fragmentData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any image downloads still pending and drops the queue, so imageUpload would build
        // a new one if called again.
        if (imageQueue != null) {
            imageQueue.stop();
            imageQueue = null;
        }
    }


}
