// Stand-in for Google Pay's AutoResolveHelper: resolveTask shows the payment tray (PaymentTrayActivity) for a
// result with the caller's request code, so the outcome reaches the activity's onActivityResult: RESULT_OK with
// the payment data, RESULT_CANCELED, or RESULT_ERROR with a Status (getStatusFromIntent) when the task failed.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    private static final String EXTRA_STATUS = "com.google.android.gms.wallet.AutoResolveHelper.status";

    private AutoResolveHelper() {
    }

    /** Runs once the task is complete (on the main thread). */
    public static void resolveTask(Task<PaymentData> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(done -> {
            Intent tray = new Intent(activity, PaymentTrayActivity.class);
            if (done.isSuccessful()) {
                tray.putExtra(PaymentData.EXTRA_PAYMENT_DATA, done.getResult().toJson());
            } else {
                Exception error = done.getException();
                putStatusIntoIntent(tray, error instanceof ApiException
                    ? ((ApiException) error).getStatus() : new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(error)));
            }
            activity.startActivityForResult(tray, requestCode);
        });
    }

    public static void putStatusIntoIntent(Intent data, Status status) {
        data.putExtra(EXTRA_STATUS, status);
    }

    @SuppressWarnings("deprecation")
    public static @Nullable Status getStatusFromIntent(@Nullable Intent data) {
        return data == null ? null : data.getParcelableExtra(EXTRA_STATUS);
    }
}
