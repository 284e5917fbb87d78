// Stand-in for Google Pay's PaymentsClient (billing: answers unpaid). Whether the device's Google account has a
// card to pay with is the switch `paid`: false unless a test sets it. Ready to pay = paid and the request allows
// a card network. loadPaymentData builds, from the request, the payment data the tray hands back if the user
// pays; a request without what a payment needs (a CARD method with networks and tokenization, transactionInfo,
// and merchantInfo in production) fails with DEVELOPER_ERROR.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsClient {
    public static boolean paid = false;

    private final int environment;

    PaymentsClient(int environment) {
        this.environment = environment;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        boolean cardAllowed;
        try {
            cardAllowed = cardMethod(request.json).getJSONObject("parameters").getJSONArray("allowedCardNetworks").length() > 0;
        } catch (JSONException e) {
            cardAllowed = false;
        }
        return Tasks.forResult(paid && cardAllowed);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        try {
            return Tasks.forResult(new PaymentData(paymentData(request.json).toString()));
        } catch (JSONException e) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, e.getMessage())));
        }
    }

    private JSONObject paymentData(JSONObject request) throws JSONException {
        JSONObject card = cardMethod(request);
        String network = card.getJSONObject("parameters").getJSONArray("allowedCardNetworks").getString(0);
        JSONObject tokenization = card.getJSONObject("tokenizationSpecification");
        JSONObject transaction = request.getJSONObject("transactionInfo");
        JSONObject signedMessage = new JSONObject()
            .put("totalPrice", transaction.getString("totalPrice"))
            .put("currencyCode", transaction.getString("currencyCode"));
        if (environment == WalletConstants.ENVIRONMENT_PRODUCTION || request.has("merchantInfo")) {
            signedMessage.put("merchantId", request.getJSONObject("merchantInfo").getString("merchantId"));
        }
        JSONObject token = new JSONObject()
            .put("protocolVersion", tokenization.getJSONObject("parameters").getString("protocolVersion"))
            .put("signedMessage", signedMessage.toString());
        JSONObject paymentMethodData = new JSONObject()
            .put("type", "CARD")
            .put("description", network + " card")
            .put("info", new JSONObject().put("cardNetwork", network))
            .put("tokenizationData", new JSONObject().put("type", tokenization.getString("type")).put("token", token.toString()));
        return new JSONObject()
            .put("apiVersion", request.getInt("apiVersion"))
            .put("apiVersionMinor", request.getInt("apiVersionMinor"))
            .put("paymentMethodData", paymentMethodData);
    }

    private static JSONObject cardMethod(JSONObject request) throws JSONException {
        JSONArray methods = request.getJSONArray("allowedPaymentMethods");
        for (int i = 0; i < methods.length(); i++) {
            if ("CARD".equals(methods.getJSONObject(i).optString("type"))) return methods.getJSONObject(i);
        }
        throw new JSONException("no CARD payment method");
    }
}
