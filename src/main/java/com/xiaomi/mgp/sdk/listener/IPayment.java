/*
 * Contract for a payment plugin: initialise it with SDK params, then query product details for a
 * list of IDs or start a payment for an order. Both report through a PaymentListener, and activity
 * results and destruction are forwarded from the host.
 */
package com.xiaomi.mgp.sdk.listener;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.SDKParams;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;

import java.util.List;

public interface IPayment {
  /**
   * 初始化SDK
   */
  void init(Activity activity, SDKParams params);

  /**
   * 查询支付商品信息
   */
  void queryProducts(Activity activity, List<String> goodsList, PaymentListener listener);

  /***
   * 拉取支付界面
   */
  void pay(Activity activity, MiGameOrder miGameOrder, PaymentListener listener);

  /**
   * Activity 回调
   */
  void onActivityResult(int requestCode, int resultCode, Intent data);
  void onDestroy();

}
