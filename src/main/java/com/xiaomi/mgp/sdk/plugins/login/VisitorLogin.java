/*
 * Answers every login request at once with a visitor success, carrying no data and making no
 * platform call. init, onActivityResult and onDestroy do nothing, so no setup is needed before
 * login.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.MiGameCode;
import com.xiaomi.mgp.sdk.SDKParams;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.listener.ILoginUser;
import com.xiaomi.mgp.sdk.listener.LoginUserListener;

public class VisitorLogin implements ILoginUser {


    @Override
    public void login(Activity activity, LoginUserListener listener) {
        // The listener is invoked synchronously, before login returns, with a null payload.
        listener.onLoginUserFinished(Constants.USER_VISITOR, MiGameCode.CODE_LOGIN_SUCCESS, null, "success");
    }

    @Override
    public void init(Activity activity, SDKParams params) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {

    }


}
