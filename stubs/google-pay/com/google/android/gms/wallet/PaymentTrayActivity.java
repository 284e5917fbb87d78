// Stand-in for the Google Pay payment tray (billing: ends unpaid). It ends at once: with a failed task's Status
// it ends RESULT_ERROR; otherwise the user pays (RESULT_OK with the payment data) only when PaymentsClient.paid
// was set by a test, and else closes the tray (RESULT_CANCELED).
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Status;

public class PaymentTrayActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Status status = AutoResolveHelper.getStatusFromIntent(getIntent());
        if (status != null) {
            Intent result = new Intent();
            AutoResolveHelper.putStatusIntoIntent(result, status);
            setResult(AutoResolveHelper.RESULT_ERROR, result);
        } else if (PaymentsClient.paid) {
            setResult(RESULT_OK, new Intent().putExtra(PaymentData.EXTRA_PAYMENT_DATA,
                getIntent().getStringExtra(PaymentData.EXTRA_PAYMENT_DATA)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
