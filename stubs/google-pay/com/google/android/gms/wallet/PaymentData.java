// Stand-in for Google Pay's PaymentData: the JSON the payment tray gives back when the user pays.
package com.google.android.gms.wallet;

import android.content.Intent;

import androidx.annotation.Nullable;

public class PaymentData {
    static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData";
    private final String json;

    PaymentData(String json) {
        this.json = json;
    }

    public static @Nullable PaymentData getFromIntent(Intent data) {
        String json = data.getStringExtra(EXTRA_PAYMENT_DATA);
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
