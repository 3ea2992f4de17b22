/*
 * Sends signed payment requests and keeps a local record of paid orders so their receipt checks
 * can be retried. createOrder, validateReceipt and queryOrder each add appid, channelId, timestamp
 * and nonce (and userId where used) to a JSON body. Each then passes the body to SignUtils.encStr,
 * posts it, and turns the HttpListener result into a call on its own listener. validateReceipt
 * also deletes a stored record when the server returns code 1 and otherwise updates its try count.
 * autoSendPaySuccessRecord reads every stored record and replays it through validateReceipt, and
 * the remaining methods hand order records straight to DBManagerOperation.
 */
package com.xiaomi.mgp.sdk.manager;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.db.DBManagerOperation;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.utils.HttpListener;
import com.xiaomi.mgp.sdk.utils.HttpSender;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;
import com.xiaomi.mgp.sdk.utils.SignUtils;
import com.xiaomi.mgp.sdk.utils.StampUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDataManager {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static PayDataManager mInstance = null;

    /**
     * Lazily creates the instance; the null check is repeated inside the class lock so two threads
     * that both saw null still construct only one object.
     */
    public static PayDataManager getInstance() {
        if (mInstance == null) {
            synchronized (PayDataManager.class) {
                if (mInstance == null) {
                    mInstance = new PayDataManager();
                }
            }
        }
        return mInstance;
    }

    public interface OnCreateOrderListener {
        void onCreateOrderSuccess(int channelId, JSONObject params, String message);
        void onCreateOrderFailed(int channelId, String message);
    }

    /**
     * Builds the order body from the app params, the saved user and the order fields, and reports
     * back with the same channelId that was passed in. userId falls back to 0 when none is saved,
     * as after clearUserData.
     */
    public void createOrder(final int channelId, MiGameOrder order, final OnCreateOrderListener listener) {
        long appid = MiGameSdk.getInstance().getParams().getLong("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        JSONObject jsonObject = new JSONObject();
        JSONObject extObject = new JSONObject();
        // If any put throws, the exception is only printed and the request below is still sent
        // with the fields added so far.
        try {
            jsonObject.put("appid", appid);
            jsonObject.put("channelId", channelId);
            jsonObject.put("userId", userId);
            jsonObject.put("productId", order.getProductId());
            jsonObject.put("productName", order.getProductName());
            jsonObject.put("productDesc", order.getProductDesc());
            jsonObject.put("money", order.getMoney());
            jsonObject.put("currencyType", order.getCurrencyType());
            jsonObject.put("cpOrderId", order.getCpOrderId());
            jsonObject.put("cpTransparent", order.getCpTransparent());
            jsonObject.put("timestamp", StampUtils.timestamp());
            jsonObject.put("nonce", StampUtils.randstamp(UrlPath.getInstance().createOrder()));
            jsonObject.put("extension", extObject);
            // Signing runs after every field is put and its return value is ignored, so what gets
            // posted is jsonObject as encStr leaves it.
            SignUtils.encStr(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender.sendSynPost(UrlPath.getInstance().createOrder(), jsonObject, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject params, String message) {
                listener.onCreateOrderSuccess(channelId, params, message);
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onCreateOrderFailed(channelId, message);
            }
        });
    }

    public interface OnValidateReceiptListener {
        void onValidateReceiptFinished(int channelId, int code, String message);
    }

    /**
     * Posts a receipt check and updates the local paid-order record from the result. The caller's
     * jsonObject is copied through its string form, so the added appid, channelId, timestamp and
     * nonce never change the caller's object.
     */
    public void validateReceipt(final int channelId, JSONObject jsonObject, final OnValidateReceiptListener listener) {
        long appid = MiGameSdk.getInstance().getParams().getLong("appid");
        try {
            JSONObject params = new JSONObject(jsonObject.toString());
            params.put("appid", appid);
            params.put("channelId", channelId);
            params.put("timestamp", StampUtils.timestamp());
            params.put("nonce", StampUtils.randstamp(UrlPath.getInstance().validateReceipt()));
            SignUtils.encStr(params);
            // orderId only keys the local record; when it is missing, the exception is printed and
            // null is passed to the record methods.
            String orderId = null;
            try {
                orderId = jsonObject.getString("orderId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String orderIdString = orderId;
            HttpSender.sendSynPost(UrlPath.getInstance().validateReceipt(), params, new HttpListener() {
                @Override
                public void onSuccess(int code, JSONObject data, String message) {
                    try {
                        // Code 1 deletes the stored record; any other code keeps it and calls the
                        // try-count update instead, so it is still there for the next
                        // autoSendPaySuccessRecord pass.
                        if (code == 1) {
                            PayDataManager.getInstance().deletePaySuccessRecordByOrderid(orderIdString);
                        } else {
                            PayDataManager.getInstance().autoRemovePaySuccessRecord(orderIdString);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reported as 510057 whenever the request itself succeeds, whatever code the
                    // server returned.
                    listener.onValidateReceiptFinished(channelId, 510057, "validate receipt success");
                }

                @Override
                public void onFailed(int code, String message) {
                    try {
                        // A failed request is handled like a code other than 1: the record's try
                        // count is updated and nothing is deleted.
                        PayDataManager.getInstance().autoRemovePaySuccessRecord(orderIdString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onValidateReceiptFinished(channelId, 510058, "validate receipt failed");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface OnQueryOrderListener {
        void onQueryOrderFinished(int channelId, int code, String orderId, String message);
    }

    /**
     * Asks the server for the state of cpOrderId; unlike the other calls here, listener may be
     * null.
     */
    public void queryOrder(final int channelId, final String cpOrderId, final OnQueryOrderListener listener) {
        long appid = MiGameSdk.getInstance().getParams().getLong("appid");
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0L);
        JSONObject params = new JSONObject();
        try {
            params.put("appid", appid);
            params.put("userId", userId);
            params.put("orderId", cpOrderId);
            params.put("channelId", channelId);
            params.put("timestamp", StampUtils.timestamp());
            params.put("nonce", StampUtils.randstamp(UrlPath.getInstance().queryOrder()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SignUtils.encStr(params);
        HttpSender.sendSynPost(UrlPath.getInstance().queryOrder(), params, new HttpListener() {
            @Override
            public void onSuccess(int code, JSONObject data, String message) {
                // optInt and optString give 0 and "" for missing fields, so a reply without a
                // state falls to the unknown branch.
                int state = data.optInt("state");
                int thisChannelId = data.optInt("channelId");
                String orderId = data.optString("orderId");
                // Only state 3 counts as success (510054); state 0 or 2, for example, gives
                // 510056. On success the channel and order id come from the reply, not from the
                // arguments.
                if (state == 3) {
                    if (listener != null) {
                        listener.onQueryOrderFinished(thisChannelId, 510054, orderId, "[success]");
                    }
                } else {
                    if (listener != null) {
                        listener.onQueryOrderFinished(thisChannelId, 510056, orderId, "[unknown]");
                    }
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (listener != null) {
                    // On failure the caller's own channelId and cpOrderId are echoed back, with
                    // code 510055.
                    listener.onQueryOrderFinished(channelId, 510055, cpOrderId, "[failed]");
                }
            }
        });
    }

    /**
     * Saves a paid order so its receipt check can be retried; validateReceipt deletes the record
     * once the server returns code 1.
     */
    public void recordPaySuccess(String orderId, int channelId, JSONObject postParams) {
        DBManagerOperation.recordPaySuccess(orderId, channelId, postParams);
    }

    public void deletePaySuccessRecordByOrderid(String orderId) {
        DBManagerOperation.deletePaySuccessRecordByOrderid(orderId);
    }

    /**
     * Called after every validateReceipt result other than code 1; it only delegates to the
     * try-count update.
     */
    private void autoRemovePaySuccessRecord(String orderId) {
        DBManagerOperation.updatePaySuccessRecordTryCount(orderId);
    }

    /**
     * Replays every stored record through validateReceipt with a listener that does nothing, so
     * the only effect is the delete or try-count update made there.
     */
    public void autoSendPaySuccessRecord() {
        List<Map<String, String>> records = DBManagerOperation.queryAllSendPaySuccessRecord();
        for (Map<String, String> record : records) {
            final String channelId = record.get("channel_id");
            String postJson = record.get("post_json");
            String orderId = record.get("order_id");
            // Each record has its own try, so a bad channel_id (parseInt throws on null or
            // non-digits) or unparsable post_json skips that record and the loop goes on.
            try {
                validateReceipt(Integer.parseInt(channelId), new JSONObject(postJson), new OnValidateReceiptListener() {
                    @Override
                    public void onValidateReceiptFinished(int channelId, int code, String message) {
                        // need nothing
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves a newly created order id with its channel; updateOrderRecord and deleteOrderRecord act
     * on records by the same id.
     */
    public void saveOrderCreated(String orderId, int channelId) {
        DBManagerOperation.saveOrderCreated(orderId, channelId);
    }

    public void updateOrderRecord(String orderId, int resultCode) {
        DBManagerOperation.updateOrderRecord(orderId, resultCode);
    }

    public void deleteOrderRecord(String orderId) {
        DBManagerOperation.deleteOrderRecord(orderId);
    }
}
