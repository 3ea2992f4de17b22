/*
 * Chooses how a user signs in at startup and starts the tourist-login tasks: the eligibility
 * check, the tourist login and the binding of a tourist to a game account. lastTimeLogin reads two
 * stored flags. A new user gets the eligibility check, which either starts a first tourist login
 * or reports a UToken with code 18. A returning user either repeats tourist login, with the result
 * marked as a tourist account, or goes to the plugin's normal login after the SDK context is set.
 * Task results arrive through listeners and are forwarded to PeldaDexSDK callbacks.
 */
package com.peldadex.sdk.distributor.login;

import android.app.Activity;
import android.content.Context;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.distributor.login.listener.CanTouristLoginListener;
import com.peldadex.sdk.distributor.login.task.BindTouristTask;
import com.peldadex.sdk.distributor.login.task.CanTouristloginTask;
import com.peldadex.sdk.distributor.login.task.TouristLoginTask;
import com.peldadex.sdk.plugin.PeldaDexUser;
import com.peldadex.sdk.utils.SharedPreferenceUtil;
import com.peldadex.sdk.verify.UToken;

public class PeldaDexLoginController {

	private static volatile PeldaDexLoginController mInstance;

	/**
	 * Double-checked lazy singleton; the volatile field keeps other threads from seeing a
	 * half-built instance when they skip the lock.
	 */
	public static PeldaDexLoginController getInstance() {
		if (mInstance == null) {
			synchronized (PeldaDexLoginController.class) {
				if (mInstance == null) {
					mInstance = new PeldaDexLoginController();
				}
				return mInstance;
			}
		}
		return mInstance;
	}
	
	/** 是否可以游客登录*/
	public void checkTouristLogin(final CanTouristLoginListener listener ) {
		new CanTouristloginTask(listener).execute();
	}
	

	/**游客登录*/
	public void touristLogin(Activity activity, TouristLoginTask.OnLoginFinishedListener listener) {
		// The activity argument is not passed to the task; only the listener receives the result.
		new TouristLoginTask(listener).execute();
	}

	public void bindTouristLogin(Activity activity, String gameUserId, String extension) {
		// BindTouristTask reads these as strings[0] and strings[1], so the order matters;
		// appending "" turns a null id into the text "null".
		new BindTouristTask().execute( gameUserId + "", extension );
	}
	

	/** 游客登录  or  调用 插件的登录*/
	public void lastTimeLogin(final Activity activity) {
		/** 全新游客*/
		if (isNewUser(activity)) {
			checkTouristLogin(new CanTouristLoginListener() {
				@Override
				public void onTouristResult(boolean result) {
					if (result) {
						PeldaDexSDK.getInstance().onFirstTouristLogin();
					}else {
						PeldaDexSDK.getInstance().onAuthResult( new UToken( 18 ));
					}
				}
			});

		} else {
			// 根据上次登录账户 为游客或正常 用户处理执行
			if (isPreviousLoginTourist(activity)) {
				// 游客登录
				getInstance().touristLogin(activity, new TouristLoginTask.OnLoginFinishedListener() {

					@Override
					public void onResult(UToken authResult) {
						authResult.setTouristAccount(true);
						PeldaDexSDK.getInstance().onAuthResult(authResult);
					}
				});
			} else {
				// 正常状态
				PeldaDexSDK.getInstance().setContext(activity);
				PeldaDexUser.getInstance().login();
			}
		}

	}

	/**
	 * 判断上次登录是否是游客账号
	 */
	private boolean isPreviousLoginTourist(Context context) {
		// Defaults to true when never stored, so a device with no recorded history repeats tourist
		// login.
		final String PREVIOUS_LOGIN_IS_TOURIST = "PREVIOUS_LOGIN_IS_TOURIST";
		return SharedPreferenceUtil.getInstance(context.getApplicationContext()).getBoolean(PREVIOUS_LOGIN_IS_TOURIST, true);
	}

	private boolean isNewUser(Context context) {
		final String KEY = "IS_NEW_USER";
		// Also defaults to true, so a fresh install takes the eligibility-check branch in
		// lastTimeLogin.
		return SharedPreferenceUtil.getInstance(context.getApplicationContext()).getBoolean(KEY, true);
	}

}
