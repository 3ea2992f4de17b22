// Stand-in for the Google Play billing service (the store app, not here): a plain in-memory
// implementation of IInAppBillingService. It answers unpaid: details only for the products it has
// been given (addProduct), and a purchase screen that ends unpaid (closePurchase) unless a test's
// own call pays it (completePurchase). Paid purchase data is signed (SHA1withRSA) with the key whose
// public half is googlePay_publicKey in mi_osdk_configs.properties. The host registers it as the
// bound service; under Robolectric: shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
// new Intent(BIND).setPackage(PACKAGE), new ComponentName(PACKAGE, "InAppBillingService"), service).
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike the Play billing AIDL, these calls take no API version or product type argument, and
 * getPurchases takes no continuation token, so every owned purchase comes back in one answer.
 */
public class StandInBillingService extends IInAppBillingService.Stub {

    public static final int OK = 0, USER_CANCELED = 1, ITEM_UNAVAILABLE = 4, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    private static final String SIGNING_KEY = "MIICeAIBADANBgkqhkiG9w0BAQEFAASCAmIwggJeAgNFLqYUMTBs3cE6224n8la4m5Q5gJ/WXpCxs6aTnwNSsVBKrJZFGYiIfXxfEUCe59GJWTzvhEwAUIKJ4gv06KnuIcFThJzTtzI51liuRQnKN2GXct8b3oln/bZgUMz1sNK8LIbGrH6CuMdHpiBVFgQbG99/JxGd2OuRNDmiskq9qf42YdkSZlOVJKOCsRJXyst0lZJfpMiVXZ1qn2Mei2PIfg3Bq7PKHV6FMYU2q/2mQ3O5gyYvknddM1fIx3wJhzxot88hiFoB+m1sx0px22tXlCWY71MYGMUz/IBqzv3nb4Q5WdDoD8DLYph4BsVhS9kLszothbByUivf6OFIjLAnf3mUPFXco6x6q90yAICVGJHzno2ofWC26D2+RzUBpWV5YDXNUkRTmBa4xPLr2rkwt6V5ATta0SIhu8U2G416x7g4tBQn+5k6HpvA9I0gTPtLAbGJ3Jy2n1YcR/VUTijZnmK64UiTOo/HruLoepId/XeLPcupKjvPj6TCkkpRO4joBy36TllIM+u0pSF0DDXl64vGfkBVVWs0qHLXphnJaN6/ByXIK860lRDUAAv4Z3oGPa0uFhWWz68fJopO7SA4IW8aKsZsGSfl/Sd6bqFM7//KBGDUpS0JZPNzjf8ojADuVWa/1yaTpkZYVg3Uz6S68gftQixg+7n0kFagSCkHVQhwOS4ECPhTeOwZtGxlPrKjgP188uqC8lJbAfWUmx4XXpD33j9LAdHHsdSjVYVf4Cjedwjg02OvvnmijiS+JDdiUZ8dNvU+ffErDlqRleyHw0Pja7+xhPqwJHlP";

    private final Map<String, String> products = new LinkedHashMap<>();
    /** purchase token -> {purchase data, signature, product id}, until consumed */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private int purchases;

    public synchronized void addProduct(String sku, String title, String price, long priceMicros, String currency) {
        try {
            products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
                    .put("price", price).put("price_amount_micros", priceMicros)
                    .put("price_currency_code", currency).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public int isBillingSupported(String packageName) {
        // A fixed OK for any package, with no check, where the Play store can answer with a
        // billing-unavailable code instead.
        return OK;
    }

    @Override
    public synchronized Bundle getSkuDetails(String packageName, Bundle skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku)) details.add(products.get(sku));
        }
        Bundle b = response(OK);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public synchronized Bundle getBuyIntent(String packageName, String sku, String developerPayload) {
        if (!products.containsKey(sku)) return response(ITEM_UNAVAILABLE);
        for (String[] p : owned.values()) {
            if (p[2].equals(sku)) return response(ITEM_ALREADY_OWNED);
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE)
                .putExtra("packageName", packageName).putExtra("productId", sku)
                .putExtra("developerPayload", developerPayload);
        Bundle b = response(OK);
        b.putParcelable("BUY_INTENT", screen);
        return b;
    }

    /** The purchase screen closed without paying: the result it gives back to the caller. */
    public ActivityResult closePurchase(Intent screen) {
        return new ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", USER_CANCELED));
    }

    /** A test's own call: the purchase on this screen is paid; it stays owned until consumed. */
    public synchronized ActivityResult completePurchase(Intent screen) {
        try {
            String token = "token-" + (++purchases) + "-" + System.nanoTime();
            String data = new JSONObject().put("orderId", "GPA.0000-" + purchases)
                    .put("packageName", screen.getStringExtra("packageName"))
                    .put("productId", screen.getStringExtra("productId"))
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", screen.getStringExtra("developerPayload"))
                    .put("purchaseToken", token).toString();
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(SIGNING_KEY, Base64.DEFAULT))));
            s.update(data.getBytes("UTF-8"));
            String signature = Base64.encodeToString(s.sign(), Base64.NO_WRAP);
            owned.put(token, new String[]{data, signature, screen.getStringExtra("productId")});
            return new ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", OK)
                    .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized Bundle getPurchases(String packageName) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] p : owned.values()) {
            data.add(p[0]);
            signatures.add(p[1]);
        }
        Bundle b = response(OK);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public synchronized int consumePurchase(String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
