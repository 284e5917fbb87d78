// Stand-in for Google Pay's IsReadyToPayRequest: the JSON request of an is-ready-to-pay check.
package com.google.android.gms.wallet;

import org.json.JSONException;
import org.json.JSONObject;

public class IsReadyToPayRequest {
    final JSONObject json;

    private IsReadyToPayRequest(JSONObject json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String json) {
        try {
            return new IsReadyToPayRequest(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
