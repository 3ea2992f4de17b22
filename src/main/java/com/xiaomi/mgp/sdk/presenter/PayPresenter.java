/*
 * Backs the payment-channel picker screen. When the user picks a channel, pay returns that channel
 * id and the order to the calling activity as a RESULT_OK result and closes the screen.
 * Activity-result and destroy callbacks go to every payment plugin in the map that the constructor
 * loads from the SDK's plugin parameters.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.activity.PayActivity;
import com.xiaomi.mgp.sdk.listener.IPayment;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PayPresenter extends BasePresenter<PayActivity> {
    private  PayPresenterState state;
    private Map<Integer, IPayment> paymentsMap = new HashMap<Integer, IPayment>();
    private ArrayList<MiGameOrder> ordersQueue = new ArrayList<MiGameOrder>();

    public PayPresenter(PayActivity activity) {
        super(activity);
        paymentsMap = MiGameSdk.getInstance().getPluginParams().getPayPlugins();
        state = PayPresenterState.Ready;
    }

    /**
     * The chosen channel id and the order travel as extras under PAY_RETURN_DATA and ORDER_DATA.
     * No payment starts here.
     */
    public void pay(int channelId,MiGameOrder miGameOrder) {
        Intent intent = new Intent();
        intent.putExtra("PAY_RETURN_DATA", channelId);
        intent.putExtra("ORDER_DATA", miGameOrder);
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The same result reaches every plugin in map iteration order, with no filtering by
        // request code.
        for(Map.Entry<Integer, IPayment> entry : paymentsMap.entrySet()) {
            entry.getValue().onActivityResult(requestCode, resultCode, data);
            Log.d("MiGameSDK","To onActivityResult --->" +entry.getValue());
        }
    }

    public void onDestory() {

        for(Map.Entry<Integer, IPayment> entry : paymentsMap.entrySet()) {
            entry.getValue().onDestroy();
            Log.d("MiGameSDK","To onDestory --->" +entry.getValue());
        }
    }

    public enum PayPresenterState {
        Ready,Pay,Finish
    }
}
