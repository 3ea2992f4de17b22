/*
 * Checks PayDataManager's order queries and saved pay records against the server, using
 * PayTestBase's init, login, order and store. One test creates an order and queries it before and
 * after its store purchase is validated, asserting the code and message the listener gets in each
 * state. The other saves a pay record the server refuses and sends it repeatedly, watching
 * try_count in the database until the record is dropped. Listener answers are queued as strings
 * and taken one at a time by answer().
 */
package com.xiaomi.mgp.sdk.plugins.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.xiaomi.mgp.sdk.db.DBManagerOperation;
import com.xiaomi.mgp.sdk.manager.PayDataManager;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** queryOrder's state mapping and the pay record's tries, against the stand-in server. */
public class PayRulesTest extends PayTestBase {

    /**
     * Listener answers in arrival order; each answer() call removes the oldest.
     */
    private final List<String> answers = new ArrayList<>();

    private final PayDataManager.OnQueryOrderListener queried = new PayDataManager.OnQueryOrderListener() {
        @Override
        public void onQueryOrderFinished(int channelId, int code, String orderId, String message) {
            answers.add(channelId + " " + code + " " + message);
        }
    };

    private String answer() {
        // Waits through main-looper runs, for up to 10 seconds, for at least one answer.
        PayHost.waitFor(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    @Test
    public void queryOrderMapsTheOrderState() throws Exception {
        init(true);
        login();
        final String[] orderId = new String[1];
        // A channel 1 order for gem_2. Success keeps the server's orderId; failure stores a marker
        // so the wait still ends and the startsWith check shows the message.
        PayDataManager.getInstance().createOrder(1, order("gem_2"), new PayDataManager.OnCreateOrderListener() {
            @Override
            public void onCreateOrderSuccess(int channelId, JSONObject params, String message) {
                orderId[0] = params.optString("orderId");
            }

            @Override
            public void onCreateOrderFailed(int channelId, String message) {
                orderId[0] = "failed " + message;
            }
        });
        PayHost.waitFor(() -> orderId[0] != null);
        assertTrue(orderId[0], orderId[0].startsWith("MG"));

        // A new unpaid order answers 510056 [unknown]; an id the server does not know, queried on
        // channel 4, answers 510055 [failed].
        PayDataManager.getInstance().queryOrder(1, orderId[0], queried);
        assertEquals("1 510056 [unknown]", answer());
        PayDataManager.getInstance().queryOrder(4, "MG-none", queried);
        assertEquals("4 510055 [failed]", answer());

        // the order paid in the store and its receipt validated: state 3
        Intent screen = store.getBuyIntent(host.getPackageName(), "gem_2",
                new JSONObject().put("cp_order_id", orderId[0]).toString()).getParcelable("BUY_INTENT");
        // Buys gem_2 in the store with the order id as cp_order_id, then builds the receipt from
        // the signed purchase data.
        Intent paid = store.completePurchase(screen).getResultData();
        JSONObject receipt = new JSONObject().put("money", "4.99").put("orderId", orderId[0])
                .put("signature", paid.getStringExtra("INAPP_DATA_SIGNATURE"))
                .put("signatureData", paid.getStringExtra("INAPP_PURCHASE_DATA"));
        // Validation answers 510057, after which the same order queries as 510054 [success].
        PayDataManager.getInstance().validateReceipt(1, receipt, new PayDataManager.OnValidateReceiptListener() {
            @Override
            public void onValidateReceiptFinished(int channelId, int code, String message) {
                answers.add("validated " + code);
            }
        });
        assertEquals("validated 510057", answer());
        PayDataManager.getInstance().queryOrder(1, orderId[0], queried);
        assertEquals("1 510054 [success]", answer());
    }

    @Test
    public void aRefusedPayRecordIsTriedUntilItsCountPassesThree() throws Exception {
        init(true);
        login();
        // An unknown order with a made-up signature, which the server refuses.
        JSONObject receipt = new JSONObject().put("money", "0.99").put("orderId", "MG-none")
                .put("signature", "AAAA").put("signatureData", "{}");
        PayDataManager.getInstance().recordPaySuccess("MG-none", 1, receipt);
        // Each refused send raises try_count by one, so it reads 1, 2 and 3 after three sends; the
        // fourth send, with the count past three, removes the record.
        for (int tries = 1; tries <= 3; tries++) {
            PayDataManager.getInstance().autoSendPaySuccessRecord();
            final String count = String.valueOf(tries);
            PayHost.waitFor(() -> count.equals(records().get(0).get("try_count")));
        }
        PayDataManager.getInstance().autoSendPaySuccessRecord();
        PayHost.waitFor(() -> records().isEmpty());
    }

    /**
     * Pay records still waiting to be sent, each a column map with keys such as try_count.
     */
    private static List<Map<String, String>> records() {
        return DBManagerOperation.queryAllSendPaySuccessRecord();
    }
}
