/*
 * The SDK's own lifecycle listener, added by MiGameSdk.init, routes activity results by request
 * code. Confirmed login and pay choices go to UserProxy.defaultLogin and PayProxy.defaultPay,
 * Facebook share results go to MiGameShareProxy, and all other results go to both proxies'
 * onActivityResult. onDestroy releases the two proxies, permission results are only logged, and
 * the other lifecycle hooks do nothing.
 */
package com.xiaomi.mgp.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.share.MiGameShareProxy;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.presenter.UserProxy;

/**
 * 应用程序的activity回调
 */
public class OSDKActivityListener implements MiGameActivityListener {

    /**
     * 回收资源
     */
    @Override
    public void onDestroy() {
        UserProxy.getInstance().onDestory();
        PayProxy.getInstance().onDestory();
    }

    /**
     * 回调结果处理
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //默认方式登陆结果进行处理
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.RequestCode.LOGIN_USER_REQUEST) {
            // The extra defaults to -1 when it is absent, and that value is passed on unchanged to
            // defaultLogin.
            int userLoginWay = data.getIntExtra("RETURN_DATA", -1);
            UserProxy.getInstance().defaultLogin(userLoginWay);
        }

        //默认调起立即支付结果进行处理
        else if (resultCode == Activity.RESULT_OK && requestCode == Constants.RequestCode.PAY_ORDER_REQUEST) {
            int userPayWay = data.getIntExtra("PAY_RETURN_DATA", -1);
            // The order arrives as a Parcelable extra and is passed to defaultPay together with
            // the chosen pay way.
            MiGameOrder order = data.getParcelableExtra("ORDER_DATA");
            PayProxy.getInstance().defaultPay(userPayWay, order);
        }

        //调用分享结果
        else if(requestCode == Constants.RequestCode.SHARE_CHANNEL_FACEBOOK){
            // Share results are routed whatever the resultCode, so a cancelled share still reaches
            // the share proxy.
            MiGameShareProxy.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        else {
            // Any result not matched above, including login or pay requests that are not
            // RESULT_OK, goes to both proxies instead of the default handlers.
            UserProxy.getInstance().onActivityResult(requestCode, resultCode, data);
            PayProxy.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logs; grantResults is read by the same index as permissions, matching the paired
        // arrays Android delivers.
        if (requestCode == Constants.RequestCode.PermissionsRequestCode) {
            // 调用系统弹窗权限申请后的回调。
            for (int i = 0; i < permissions.length; i++) {
                Log.i("MainActivity", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
            }
        }
    }
}
