package com.misavia.ezetap;

import static com.misavia.ezetap.ServicesTestSupport.dialogText;
import static com.misavia.ezetap.ServicesTestSupport.find;
import static com.misavia.ezetap.ServicesTestSupport.login;
import static com.misavia.ezetap.ServicesTestSupport.select;
import static com.misavia.mobileapp.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.test.core.app.ApplicationProvider;

import com.misavia.mobileapp.AppTestRunner;
import com.misavia.mobileapp.R;
import com.misavia.standin.ServicesRoutes;
import com.misavia.standin.State;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class CashPointTest {
    private final Context app = ApplicationProvider.getApplicationContext();

    @Test
    public void activationRegistersTheReaderAndChargesItsRent() throws Exception {
        JSONObject data = login(app);
        ServicesRoutes.cashPointDevice(null);
        Intent intent = new Intent(app, CashPointActivateActivity.class)
                .putExtra("api_details", find(data, "CashPointActivation").getString("api_details"));
        CashPointActivateActivity screen = Robolectric.buildActivity(CashPointActivateActivity.class, intent).setup().get();
        Spinner rent = screen.findViewById(R.id.spnRentFreq);
        idleUntil(() -> rent.getCount() == 5, 10000);
        select(screen.findViewById(R.id.spnDeviceProvider), "TapPoint");
        select(screen.findViewById(R.id.spnModelNo), "TP-200");
        select(screen.findViewById(R.id.spnDeviceBank), "State Bank");
        select(rent, "Quarterly");
        assertEquals("826.0", ((EditText) screen.findViewById(R.id.etNetAmt)).getText().toString());
        EditText serial = screen.findViewById(R.id.etSerialNo);
        serial.setText("TP201");
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals(app.getString(R.string.invalid_device_sno), String.valueOf(serial.getError()));

        double before = Double.parseDouble(State.retailerString("balance"));
        serial.setText("TP2000777");
        screen.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> dialogText().contains("TP2000777 is activated"), 10000);
        assertEquals(before - 826, Double.parseDouble(State.retailerString("balance")), 0.001);

        screen.findViewById(R.id.btnSubmit).performClick(); // the same reader twice
        idleUntil(() -> "Device TP2000777 is already registered".equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void retailerWithoutReaderAsksForOneOnce() throws Exception {
        JSONObject data = login(app);
        ServicesRoutes.cashPointDevice(null);
        String saveUrl = new JSONObject(find(data, "CASH").getJSONArray("services").getJSONObject(0).getJSONArray("service_menus")
                .getJSONObject(0).getString("api_details")).getJSONObject("urls").getString("savecashout");
        Intent intent = new Intent(app, CashPointRequestActivity.class).putExtra("DeviceStatus", "NEW").putExtra("saveCashoutUrl", saveUrl);
        CashPointRequestActivity screen = Robolectric.buildActivity(CashPointRequestActivity.class, intent).setup().get();
        screen.findViewById(R.id.tvProceed).performClick();
        idleUntil(() -> dialogText().equals(app.getString(R.string.success_crm)), 10000);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        screen.findViewById(R.id.tvProceed).performClick();
        idleUntil(() -> "Your earlier request is still open".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(dialogText().isEmpty());
    }
}
