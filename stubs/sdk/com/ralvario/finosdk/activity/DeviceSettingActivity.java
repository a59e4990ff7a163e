package com.ralvario.finosdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cardreader.connection.listener.ConnectListener;
import com.cardreader.core.DeviceManager;

/**
 * Stand-in for the micro-ATM SDK's reader settings screen: with "IS_PAIR_DEVICE" it pairs the card reader in
 * range (com.cardreader stand-in) and answers RESULT_OK with "DeviceConnectionDtls" = "status|details".
 */
public class DeviceSettingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().getBooleanExtra("IS_PAIR_DEVICE", false)) {
            finish();
            return;
        }
        DeviceManager.getInstance(this).connect(DeviceManager.READER, DeviceManager.PIN, new ConnectListener() {
            @Override
            public void onError(int code, String message) {
                answer("Not connected|" + message);
            }

            @Override
            public void onConnected() {
                answer("Connected|Card reader " + DeviceManager.READER + " paired");
            }
        });
    }

    private void answer(String details) {
        setResult(RESULT_OK, new Intent().putExtra("DeviceConnectionDtls", details));
        finish();
    }
}
