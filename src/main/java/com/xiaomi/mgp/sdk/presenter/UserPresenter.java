/*
 * Backs the login-channel picker: login returns the chosen channel id to the caller under
 * RETURN_DATA as a RESULT_OK result and closes LoginActivity. The constructor loads the user
 * plugin map from the SDK's plugin parameters and sets the state to Ready.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.activity.LoginActivity;
import com.xiaomi.mgp.sdk.listener.ILoginUser;

import java.util.HashMap;
import java.util.Map;

public class UserPresenter extends BasePresenter<LoginActivity> {
    private Map<Integer, ILoginUser> userMap = new HashMap<Integer, ILoginUser>();
    private UserPresenterState state;

    public UserPresenter(LoginActivity activity) {
        super(activity);
        userMap = MiGameSdk.getInstance().getPluginParams().getUserPlugins();
        state = UserPresenterState.Ready;
    }

    public void login(int channelId) {
        Intent intent = new Intent();
        intent.putExtra("RETURN_DATA", channelId);
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
    }




    public enum UserPresenterState {
        Ready, Oauth, Finish
    }
}
