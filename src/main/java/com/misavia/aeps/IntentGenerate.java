package com.misavia.aeps;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Starts the camera QR scanner (Aadhaar card QR) from a fragment, so that the fragment's own
 * onActivityResult gets the scan with IntentIntegrator.REQUEST_CODE.
 */
public class IntentGenerate extends IntentIntegrator {
    private Fragment fragment;

    public IntentGenerate(Activity activity) {
        super(activity);
    }

    public void forSupportFragmentT(Fragment fragment) {
        this.fragment = fragment;
    }

    public void startScannerForResult() {
        setDesiredBarcodeFormats(QR_CODE);
        setPrompt("Scan the QR code of the Aadhaar card");
        setOrientationLocked(false);
        initiateScan();
    }

    @Override
    protected void startActivityForResult(Intent intent, int code) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, code);
        } else {
            super.startActivityForResult(intent, code);
        }
    }
}
