package com.xiaomi.mgp.sdk.listener;

import org.json.JSONObject;

/**
 * A single callback covers both the success and failure outcomes of a login.
 */
public interface LoginUserListener {

  /**
   * @param cpUserInfo  透传数据
   * @param message      返回具体信息
   */
  void onLoginUserFinished(int requestCode, int errorCode, JSONObject cpUserInfo , String message);
}
