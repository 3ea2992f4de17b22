/*
 * Runs the SDK payment flow as a process-wide singleton that is also the listener for every
 * payment plugin. initPayments must run first: it loads the configured pay types and plugins and
 * initialises each plugin. pay checks the login state and the channel, then either goes straight
 * to defaultPay or opens PayActivity so the user can choose a channel. defaultPay creates a server
 * order, queues it and calls the chosen plugin. The plugin's onPaymentFinished reply reads the
 * queued order, then checks a receipt or queries the server, shows a result fragment and reports
 * the outcome to MiGameSdk. A shared loading dialog and the one-order queue link these steps.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameCode;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.R;
import com.xiaomi.mgp.sdk.SDKParams;
import com.xiaomi.mgp.sdk.activity.PayActivity;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.dialog.PurchasingDialog;
import com.xiaomi.mgp.sdk.fragment.PayResultFragment;
import com.xiaomi.mgp.sdk.listener.IPayment;
import com.xiaomi.mgp.sdk.listener.PaymentListener;
import com.xiaomi.mgp.sdk.manager.PayDataManager;
import com.xiaomi.mgp.sdk.model.PaymentModel;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.pay.MiGamePurchase;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayProxy implements PaymentListener {
    /**
     * Created lazily by getInstance; after that, every caller shares this one instance and its
     * state.
     */
    private static PayProxy mInstance;
    /**
     * Channel ids stored as decimal strings; pay parses them with Integer.parseInt, so an entry
     * that is not a number throws NumberFormatException.
     */
    private List<String> paymentTypes = new ArrayList<>();
    /**
     * Keyed by channel id. defaultPay and queryProducts call a method on the looked-up value, so
     * the id they use must be present.
     */
    private Map<Integer, IPayment> paymentsMap = new HashMap<Integer, IPayment>();
    /**
     * Holds at most one order, because the only add comes straight after a clear. Every final
     * outcome clears it again.
     */
    private ArrayList<MiGameOrder> ordersQueue = new ArrayList<MiGameOrder>();
    /**
     * Built on first use by showUserInterfaceLoading and reset to null by onDestory.
     */
    private PurchasingDialog mDialog;
    /**
     * pay refuses to run until initPayments has finished.
     */
    private boolean isInited;

    /**
     * Double-checked locking, so only the calls made before the instance exists take the class
     * lock.
     */
    public static PayProxy getInstance() {
        if (mInstance == null) {
            synchronized (PayProxy.class) {
                if (mInstance == null) {
                    mInstance = new PayProxy();
                }
            }
        }
        return mInstance;
    }

    /**
     * Every plugin gets the same activity and params. isInited is set only after all init calls
     * return, so a plugin that throws leaves it false.
     */
    public void initPayments(Activity activity, SDKParams params) {
        paymentTypes = MiGameSdk.getInstance().getPayTypes();
        paymentsMap = MiGameSdk.getInstance().getPluginParams().getPayPlugins();
        for (Map.Entry<Integer, IPayment> entry : paymentsMap.entrySet()) {
            entry.getValue().init(activity, params);
            Log.d("MiGameSDK", "To init payment --->" + entry.getValue());
        }
        isInited = true;
    }

    /**
     * Preconditions are checked in order: init, login flag, non-visitor channel, at least one pay
     * type. A failed check only logs or shows a toast; it never reports a pay result to MiGameSdk.
     */
    public void pay(Activity activity, MiGameOrder order) {
        if (!isInited) {
            Log.e("MiGameSDK", "initialize failed or not call init");
            return;
        }
        // A missing "isLogin" preference reads as false, which counts as logged out.
        if (!SharedPreferencesUtil.getInstance().getBoolean("isLogin", false)) {
            Toast.makeText(MiGameSdk.getInstance().getContext(), "please check your login state", Toast.LENGTH_SHORT).show();
            return;
        }

        // A missing channelId reads as -1; only a value equal to USER_VISITOR blocks payment.
        if (SharedPreferencesUtil.getInstance().getInt("channelId", -1) == Constants.USER_VISITOR) {
            Toast.makeText(MiGameSdk.getInstance().getContext(), ResourcesUtils.getString(MiGameSdk.getInstance().getApplication(), "migame_pay_error_unsupport_channel"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (paymentTypes.isEmpty()) {
            Log.e("MiGameSDK", "No pay plugin can be used,please check your properties");
            return;
        }
        // With exactly one configured type, for example ["1"], this calls defaultPay(1, order)
        // without showing the picker.
        if (paymentTypes.size() == 1) {
            defaultPay(Integer.parseInt(paymentTypes.get(0)), order);
        } else {
            List<PaymentModel> payments = new ArrayList<>();
            for (String k : paymentTypes) {
                int channlId = Integer.parseInt(k);
                PaymentModel paymentModel = new PaymentModel(channlId);
                payments.add(paymentModel);
            }

            // Let the user pick one of several payment channels
            Intent intent = new Intent(MiGameSdk.getInstance().getContext(), PayActivity.class);
            // The ArrayList is sent as a Serializable extra; PAY_ORDER_REQUEST marks the activity
            // result that comes back.
            intent.putExtra("EXTRA_DATA", (Serializable) payments);
            intent.putExtra("ORDER_DATA", order);
            activity.startActivityForResult(intent, Constants.RequestCode.PAY_ORDER_REQUEST);
        }
    }


    /**
     * The channel's plugin is called only after the server accepts the order. PAY_GOOGLEPAY
     * payments skip the loading dialog, so there is nothing for dismissLoading to close on that
     * path.
     */
    public void defaultPay(final int channelId, final MiGameOrder order) {
        Log.d("MiGameSDK", "PayProxy call defaultPay-->" + channelId + "-->" + order.toString());
        if (Constants.PAY_GOOGLEPAY != channelId) {
            showUserInterfaceLoading();
        }

        PayDataManager.getInstance().createOrder(channelId, order, new PayDataManager.OnCreateOrderListener() {
            @Override
            public void onCreateOrderSuccess(int channelId, JSONObject jObject, final String message) {
                // optString and optLong give an empty string or 0 when a key is missing, so an
                // incomplete server reply does not throw here.
                order.setOrderId(jObject.optString("orderId"));
                order.setCreatetime(jObject.optLong("createtime"));
                order.setExtension(jObject.optString("extension"));
                // The channel id from the callback is kept on the order because queryOrder reads
                // it back later.
                order.setChannelId(channelId);
                // The order is queued before the plugin is called, so onPaymentFinished can find
                // it at index 0; it replaces any order an earlier payment left unanswered.
                ordersQueue.clear();
                ordersQueue.add(order);
                // Passing PayProxy.this makes the plugin report back through onPaymentFinished or
                // onPayProductsQueryFinished.
                paymentsMap.get(channelId).pay(MiGameSdk.getInstance().getContext(), order, PayProxy.this);
            }

            @Override
            public void onCreateOrderFailed(int channelId, String message) {
                // A failed create closes the loading dialog, drops any queued order and reports
                // failure code 52002 with no order id.
                dismissLoading();
                ordersQueue.clear();
                Toast.makeText(MiGameSdk.getInstance().getContext(), "创建订单失败", Toast.LENGTH_SHORT).show();
                MiGameSdk.getInstance().onPayCompletedResult(MiGameCode.CODE_PAY_FAILED, null, null);
            }
        });
    }

    /**
     * Always sent to the PAY_GOOGLEPAY plugin, whatever channels are configured; results arrive in
     * onPayProductsQueryFinished.
     */
    public void queryProducts(List<String> productsId) {
        paymentsMap.get(Constants.PAY_GOOGLEPAY).queryProducts(MiGameSdk.getInstance().getContext(), productsId, this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Map.Entry<Integer, IPayment> entry : paymentsMap.entrySet()) {
            entry.getValue().onActivityResult(requestCode, resultCode, data);
            Log.d("MiGameSDK", "To onActivityResult --->" + entry.getValue());
        }
    }

    public void onDestory() {
        for (Map.Entry<Integer, IPayment> entry : paymentsMap.entrySet()) {
            entry.getValue().onDestroy();
            Log.d("MiGameSDK", "To onActivityResult --->" + entry.getValue());
        }
        // the loading dialog belongs to the destroyed activity; the next payment builds it again
        mDialog = null;
    }

    @Override
    public void onPayProductsQueryFinished(int channelId, int resultCode, Map<String, MiGameProduct> products) {
        // A non-empty map reports success and an empty map reports failure; the map is handed on
        // in both cases, and the plugin's resultCode is not read.
        if (products.size() >= 1) {
            MiGameSdk.getInstance().onQueryProductsResult(MiGameCode.CODE_QUERY_PRODUCTS_SUCCESS, products);
        } else {
            MiGameSdk.getInstance().onQueryProductsResult(MiGameCode.CODE_QUERY_PRODUCTS_FAILED, products);
        }
    }

    @Override
    public void onPaymentFinished(int channelId, int resultCode, JSONObject data, String message) {
        Log.e("MiGameSDK", "onPaymentFinished callback");
        // For channel 1 with 510051 the payment is recorded first, and the flow then continues.
        // That code matches none of the early returns below, so it reaches validateReceipt. A
        // missing orderId key throws JSONException, which is only printed.
        if (channelId == 1 && resultCode == 510051) {
            try {
                String signatureExtension = data.getString("orderId");
                PayDataManager.getInstance().recordPaySuccess(signatureExtension, channelId, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A reply that arrives after the queue was cleared, for example after an earlier final
        // outcome, is reported with no order id and no purchase.
        if (ordersQueue.isEmpty()) {
            Log.e("MiGameSDK", "cache order has been clear,please check logic");
            Toast.makeText(MiGameSdk.getInstance().getContext(), "数据出现错误", Toast.LENGTH_SHORT).show();
            MiGameSdk.getInstance().onPayCompletedResult(52002, null, null);
            return;
        }
        // Index 0 is the only queued order, so that is the order this reply belongs to.
        final MiGameOrder cacheOrder = ordersQueue.get(0);
        // 510052 shows that code and reports 52002, 510053 shows itself and reports 52003, and
        // 510050 shows 510052 and reports 52002. To the user and the game, 510050 therefore looks
        // the same as 510052.
        if (resultCode == 510052) {
            dismissLoading();
            showResult(resultCode, cacheOrder, false);
            MiGameSdk.getInstance().onPayCompletedResult(52002, cacheOrder.getOrderId(), null);
            ordersQueue.clear();
            return;
        }
        if (resultCode == 510053) {
            dismissLoading();
            showResult(510053, cacheOrder, false);
            MiGameSdk.getInstance().onPayCompletedResult(52003, cacheOrder.getOrderId(), null);
            ordersQueue.clear();
            return;
        }
        if (resultCode == 510050) {
            dismissLoading();
            showResult(510052, cacheOrder, false);
            MiGameSdk.getInstance().onPayCompletedResult(52002, cacheOrder.getOrderId(), null);
            ordersQueue.clear();
            return;
        }
        // Any other code is confirmed before success is reported: channel 1 through a receipt
        // check, every other channel through a server order query.
        if (channelId == 1) {
            PayDataManager.getInstance().validateReceipt(channelId, data, new PayDataManager.OnValidateReceiptListener() {
                @Override
                public void onValidateReceiptFinished(int channelId, int resultCode, String signatureExtension) {
                    // Only 510058 is reported as 52002; any other validation code counts as
                    // success and reports 52001 with a purchase.
                    if (resultCode == 510058) {
                        showResult(resultCode, cacheOrder, false);
                        MiGameSdk.getInstance().onPayCompletedResult(52002, cacheOrder.getOrderId(), null);
                        ordersQueue.clear();
                        Toast.makeText(MiGameSdk.getInstance().getContext(), ResourcesUtils.getString(MiGameSdk.getInstance().getContext(), "migame_login_unsupport_channel"), Toast.LENGTH_SHORT).show();
                    } else {
                        showResult(resultCode, cacheOrder, false);
                        // The purchase is built from the cached order, not from the receipt data.
                        MiGamePurchase purchase = new MiGamePurchase(cacheOrder.getChannelId(), cacheOrder.getOrderId(), cacheOrder.getProductId(), cacheOrder.getProductName(), cacheOrder.getCreatetime());
                        MiGameSdk.getInstance().onPayCompletedResult(52001, cacheOrder.getOrderId(), purchase);
                        ordersQueue.clear();
                    }
                }
            });
        } else {
            queryOrder(cacheOrder);
        }
    }

    /**
     * Asks the server for the order's status and is also called by the loading dialog's confirm
     * button. 510056 and 510055 report 52002 and 510054 reports 52001. Any other code leaves the
     * dialog up and the queue intact and reports nothing, so pressing confirm queries the same
     * order again.
     */
    private void queryOrder(final MiGameOrder order) {
        Log.d("MiGameSDK", "queryOrder methods thread-->" + Thread.currentThread().getId());
        int channelId = order.getChannelId();
        final String orderId = order.getOrderId();
        PayDataManager.getInstance().queryOrder(channelId, orderId, new PayDataManager.OnQueryOrderListener() {
            @Override
            public void onQueryOrderFinished(int channelId, int resultCode, String orderId, String productId) {
                MiGamePurchase purchase;
                Log.d("MiGameSDK", "queryOrder thread-->" + Thread.currentThread().getId());
                // The channel and order id come from the server reply; the product fields and the
                // creation time come from the queued order.
                purchase = new MiGamePurchase(channelId, orderId, order.getProductId(), order.getProductName(), order.getCreatetime());
                if (resultCode == 510056) {
                    dismissLoading();
                    showResult(resultCode, order, false);
                    MiGameSdk.getInstance().onPayCompletedResult(52002, orderId, purchase);
                    ordersQueue.clear();

                } else if (510055 == resultCode) {
                    dismissLoading();
                    showResult(resultCode, order, false);
                    MiGameSdk.getInstance().onPayCompletedResult(52002, orderId, purchase);
                    ordersQueue.clear();

                } else if (resultCode == 510054) {
                    dismissLoading();
                    showResult(resultCode, order, false);
                    MiGameSdk.getInstance().onPayCompletedResult(52001, orderId, purchase);
                    ordersQueue.clear();
                }
            }
        });
    }

    private void showUserInterfaceLoading() {
        // The dialog is built once per host activity and reused; its confirm button queries the
        // queued order again.
        if (mDialog == null) {
            mDialog = new PurchasingDialog(MiGameSdk.getInstance().getContext(), R.style.Theme_AppCompat_Dialog);
            mDialog.setOnButtonClickListener(new PurchasingDialog.OnButtonClickListener() {

                @Override
                public void onConfirm() {
                    if (!ordersQueue.isEmpty()) {
                        queryOrder(ordersQueue.get(0));
                    }
                }
            });
        }
        // Called on every payment, so a reused dialog is shown again even though it is not built
        // again.
        mDialog.show();
    }

    private void dismissLoading() {
        // The dialog may not exist, for example on the PAY_GOOGLEPAY path or after onDestory.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * The result is shown as a PayResultFragment added without a container on the SDK context's
     * fragment manager, so that context must be an activity. isCacheOrder is false at every call
     * in this class.
     */
    private void showResult(int resultCode, MiGameOrder order, boolean isCacheOrder) {
        Bundle extras = new Bundle();
        extras.putInt("code", resultCode);
        extras.putBoolean("isCacheOrder", isCacheOrder);
        extras.putParcelable("order", order);
        PayResultFragment result = new PayResultFragment();
        result.setArguments(extras);
        result.setCancelable(true);
        FragmentTransaction mFragTransaction = MiGameSdk.getInstance().getContext().getFragmentManager()
                .beginTransaction();

        mFragTransaction.add(result, "mi_result");
        // commitAllowingStateLoss lets the result appear even after the activity has saved its
        // state; the fragment may then be lost when that state is restored.
        mFragTransaction.commitAllowingStateLoss();
    }
}
