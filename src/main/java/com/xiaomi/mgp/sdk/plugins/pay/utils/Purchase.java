/*
 * Keeps the raw JSON and the signature as given and pulls out the product id and purchase token
 * when it is built; the constructor throws JSONException on text that is not a JSON object.
 */
package com.xiaomi.mgp.sdk.plugins.pay.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON data and the signature over that data.
 */
public class Purchase {
    String mSku;
    String mToken;
    String mOriginalJson;
    String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString returns an empty string, not null, for an absent key, so getSku and getToken
        // never return null for a parsed purchase.
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() { return mSku; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }

    public String toString1() {
        return "PurchaseInfo:" + mOriginalJson + " signature:" + mSignature;
    }
}
