/*
 * Receives payment plugin results: product queries as a string-keyed map, and payment outcomes as
 * JSON with a message.
 */
package com.xiaomi.mgp.sdk.listener;

import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;

import java.util.Map;

import org.json.JSONObject;

public interface PaymentListener {


  void onPayProductsQueryFinished(int requestCode, int errorCode, Map<String, MiGameProduct> products);

  void onPaymentFinished(int requestCode, int errorCode, JSONObject result, String message);

}
