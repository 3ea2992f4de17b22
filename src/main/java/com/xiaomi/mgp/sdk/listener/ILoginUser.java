/*
 * Contract for a login plugin: initialise it with SDK params, then login reports through the
 * listener; activity results and teardown are forwarded to it.
 */
package com.xiaomi.mgp.sdk.listener;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.SDKParams;

public interface ILoginUser {
  /**
   * 初始化SDK
   */
  void init(Activity activity, SDKParams params);

  /**
   * 拉起登陆界面
   */
  void login(Activity activity, LoginUserListener listener);

  /**
   * Activity 回调
   */
  void onActivityResult(int requestCode, int resultCode, Intent data);

  void onDestroy();

}
