/*
 * Hosts PayUHomeNew and passes Razorpay payment callbacks to it. On both success and error, the
 * fragment's onBackPressed runs first through tellFragments. The fragment is then handed a string
 * to send to the server: the payment data JSON on success, or the error description on failure.
 */
package com.misavia.mobileapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.util.List;

public class PayuHomeActivity extends AppCompatActivity implements PaymentResultWithDataListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payu_home);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whatever the container already held before adding the fragment.
        transaction.replace(R.id.frgamentview, new PayUHomeNew(), "");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // The fragment is told before the activity handles back, so it acts while still attached.
        tellFragments();
        super.onBackPressed();
    }

    private void tellFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment f : fragments) {
            if (f != null && f instanceof PayUHomeNew)
                ((PayUHomeNew) f).onBackPressed();
        }
    }

    private void updateDataToServer(String response) {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f != null && f instanceof PayUHomeNew)
                ((PayUHomeNew) f).updateRazorPayResponseToServer(response);
        }
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        tellFragments();
        updateDataToServer(paymentData.getData().toString());
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        tellFragments();
        updateDataToServer(s);
    }
}
