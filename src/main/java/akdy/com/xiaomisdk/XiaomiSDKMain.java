/*
 * Connects the game's Unity side to the PeldaDex SDK. Lifecycle calls go first to PeldaDexSDK and
 * then to BaseSDKMain. Command methods such as Login, Pay and FetchProducts call PeldaDexPlatform,
 * and the listener registered in Init turns SDK result codes into named messages sent through
 * LoginSDKMainMgr.SendToUnity. Init must run first, because remote push registration and every
 * result callback depend on that listener. Calls and callbacks share a few fields: the current
 * activity, the logged-in user ID and tourist flag, a switch-account flag, and a payment held back
 * until a tourist account is bound.
 */
package akdy.com.xiaomisdk;

import akdy.com.loginsdk.BasePayInfo;
import akdy.com.loginsdk.BaseRoleInfo;
import akdy.com.loginsdk.BaseSDKMain;
import akdy.com.loginsdk.ILoginSDKMain;
import akdy.com.loginsdk.IPushSDK;
import akdy.com.loginsdk.LoginSDKMainMgr;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valnoro.googlesdk.RemoteMessageMgr;
import com.talnora.akdy.NotificationUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.constants.Constants;
import com.peldadex.sdk.platform.PeldaDexInitListener;
import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.peldadex.sdk.plugin.PeldaDexRecharge;
import com.peldadex.sdk.verify.AddServerParams;
import com.peldadex.sdk.verify.UToken;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XiaomiSDKMain extends BaseSDKMain implements IPushSDK {
    /**
     * Set in onCreate and again by Pay for tourists; used as the notification context and by the
     * deferred pay that runs after a bind.
     */
    Activity curActivity;
    /**
     * Payment waiting for a tourist bind; null when none is pending.
     */
    BasePayInfo basePayInfo;
    String orderId = "";
    String mUserId = "";
    /**
     * True from SwitchAccount until the next successful login, which then also sends
     * SwitchAccountCallBack.
     */
    boolean isUseAccountCenter = false;
    boolean isTouristAccount = false;//是否是游客账号

    /**
     * Returns a new object on each call, so the state in these fields belongs to one instance and
     * is not shared.
     */
    public  static ILoginSDKMain GetInstance(){
        return new XiaomiSDKMain();
    }

    /**
     * Runs the proxy application callback, which only logs, before the base class setup.
     */
    public void ApplicationOnCreate(Application app) {
        new XiaomiApplication().onProxyCreate();
        super.ApplicationOnCreate(app);
    }

    /**
     * Must run before the notification methods, which use curActivity.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        curActivity = activity;
        super.onCreate(activity, savedInstanceState);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PeldaDexSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onStart(Activity activity) {
        // Clears pending notifications whenever the game comes to the foreground; onResume does
        // the same.
        ClearLocalPush();
        PeldaDexSDK.getInstance().onStart();
        super.onStart(activity);
    }

    public void onPause(Activity activity) {
        PeldaDexSDK.getInstance().onPause();
        super.onPause(activity);
    }

    public void onResume(Activity activity) {
        ClearLocalPush();
        PeldaDexSDK.getInstance().onResume();
        super.onResume(activity);
    }

    public void onNewIntent(Intent intent) {
        PeldaDexSDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    public void onStop(Activity activity) {
        PeldaDexSDK.getInstance().onStop();
        super.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        PeldaDexSDK.getInstance().onDestroy();
        super.onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        PeldaDexSDK.getInstance().onRestart();
        super.onRestart(activity);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        PeldaDexSDK.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PeldaDexSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void Init(final Activity activity) {
        // One listener handles every SDK result for this object; the empty callbacks ignore those
        // events.
        PeldaDexPlatform.getInstance().init(activity, new PeldaDexInitListener() {
            @Override
            public void onInitResult(int code, String msg) {
                Log.d("PeldaDexSDKLog","init result.code:"  + code + ";msg:" + msg);
                // Code 1 is success; any other code sends nothing, so Unity gets no InitCallBack.
                if (code == 1 ) {
                    LoginSDKMainMgr.SendToUnity("InitCallBack", "");
                    // Remote push is registered only after a successful init.
                    RegisterRemotePush();
                }
            }

            @Override
            public void onLoginResult(int code, UToken userToken) {
                Log.d("PeldaDexSDKLog","onLoginResult result.code:"  + code);
                ClearLocalPush();
                // Only code 4 with a non-null token counts as a login; anything else is just
                // logged.
                if (code == 4) {
                    LoginInfo loginInfo = new LoginInfo();
                    if (userToken != null) {
                        loginInfo.userId = userToken.getUserID();
                        loginInfo.token = userToken.getToken();
                        loginInfo.isTouristAccount = userToken.isTouristAccount();
                        // Gson names the JSON keys after the fields, e.g.
                        // {"userId":"42","token":"t","isTouristAccount":true}.
                        LoginSDKMainMgr.SendToUnity("LoginCallBack", new Gson().toJson(loginInfo));
                        // Saved for BindTouristLogin and for the tourist check in Pay.
                        mUserId = loginInfo.userId;
                        isTouristAccount = loginInfo.isTouristAccount;

                        //切换账号回调给游戏
                        if (isUseAccountCenter) {
                            // A login that follows SwitchAccount is reported twice, once as a
                            // login and once as a switch.
                            LoginSDKMainMgr.SendToUnity("SwitchAccountCallBack","");
                            isUseAccountCenter = false;
                        }
                    }

                }

            }

            @Override
            public void onSwitchAccount(UToken userToken) {
                Log.d("PeldaDexSDKLog","onSwitchAccount result.code:"  );
            }

            @Override
            public void onLogout(int code, String msg) {
                Log.d("PeldaDexSDKLog","onLogout result.code:"  + code);
                // Only code 8 sends LogoutCallBack.
                if (code == 8) {
                    LoginSDKMainMgr.SendToUnity("LogoutCallBack", "");
                }
            }

            @Override
            public void onPayResult(int code, String msg) {
                // Code 10 sends "true"; 11 and every other code send "false", so Unity learns only
                // whether the pay succeeded.
                switch (code) {
                    case 10:
                        LoginSDKMainMgr.SendToUnity("PayCallBack", "true");
                        break;
                    case 11:
                        LoginSDKMainMgr.SendToUnity("PayCallBack", "false");
                        break;
                    default:
                        LoginSDKMainMgr.SendToUnity("PayCallBack", "false");
                        break;
                }
            }

            @Override
            public void onFetchProductsResult(int code, Map<String, PeldaDexProduct> products) {
                // Code 1015 is the only code that sends products, as a JSON object with one member
                // per map key; other codes send nothing.
                if (code == 1015) {
                    LoginSDKMainMgr.SendToUnity("FetchProductsCallBack", new GsonBuilder().create().toJson(products));
                }
            }

            @Override
            public void onRechargeResult(int code, PeldaDexOrder peldaDexOrder) {

            }

            @Override
            public void onSinglePayResult(int code, PeldaDexOrder peldaDexOrder) {

            }

            @Override
            public void onShareResult(int code, String msg) {

            }

            @Override
            public void onFirstTouristLogin() {

            }

            @Override
            public void onTouristBindResult(int code, UToken userToken) {
                // userToken is read without a null check on code 31001. The pending payment saved
                // by Pay is made once the SDK has saved the bound account (after this callback).
                if (code == 31001){
                    //绑定成功
                    isTouristAccount = userToken.isSdkTouristAccount();
                    if (basePayInfo != null) {
                        // Posted so PayImp runs on the main thread. The runnable reads basePayInfo
                        // when it runs, so a Pay made in between replaces the one sent.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                PayImp(curActivity, basePayInfo);
                                // Cleared after the pay so that a later bind result does not
                                // repeat it.
                                basePayInfo = null;
                            }
                        });
                    }

                }
            }

            @Override
            public void onCustomInitResult(String msg) {

            }

            @Override
            public void onPrivacyResult(int code, String msg) {

            }

            @Override
            public void onDestroy() {

            }

            @Override
            public void onResult(int i, String s) {

            }
        });
    }


    @Override
    public void Login(final Activity activity) {
        // Resets the flag so an ordinary login is not also reported as an account switch.
        isUseAccountCenter = false;
        PeldaDexPlatform.getInstance().login(activity);
    }

    @Override
    public void ClearLocalPush() {
        // Uses curActivity, so onCreate must have run first.
        NotificationUtil.clearAllNotifyMsg(curActivity);
    }

    @Override
    public void AddLocalPushMessage(String title, String msg, long delaySecond, long intervalSecond) {
        // The SDK side takes milliseconds, so a delay of 60 seconds becomes 60000.
        NotificationUtil.SendNotification(curActivity, title,msg, delaySecond * 1000, intervalSecond * 1000);
    }

    /**
     * Gson target for FetchProducts input, e.g. {"productList":["gem_1","gem_2"]}.
     */
    class ProductInfo{
        public List<String> productList = new ArrayList<String>();
    }
    @Override
    public void FetchProducts(final Activity activity, String productjs) {
        Gson gson = new GsonBuilder().create();
        final ProductInfo product = gson.fromJson(productjs, ProductInfo.class);
        // Results arrive through onFetchProductsResult in the Init listener.
        PeldaDexPlatform.getInstance().fetchProducts(activity, product.productList);
    }

    @Override
    public void Logout(final Activity activity) {
        PeldaDexPlatform.getInstance().logout();
    }

    @Override
    public void Pay(final Activity activity, BasePayInfo basePayInfo) {
        // Tourists must bind first; the pay info and activity are kept so the payment can be made
        // after the bind started here (BindTouristLogin drops a pay kept by an earlier one).
        if (isTouristAccount) {
            this.curActivity = activity;
            BindTouristLogin(activity);
            // Set after BindTouristLogin because that call clears basePayInfo; in the other order
            // this pay would be lost.
            this.basePayInfo = basePayInfo;
        } else {
            PayImp(activity, basePayInfo);
        }
    }

    @Override
    public void CustomerService(final Activity activity, BaseRoleInfo baseRoleInfo) {
        PeldaDexPlatform.getInstance().openContactUs(activity);
    }

    @Override
    public void SwitchAccount() {
        Log.d("PeldaDexSDKLog","SwitchAccount"  );
        PeldaDexPlatform.getInstance().openUserCenter();
        // The flag is set after the user center opens; the next code 4 login consumes it.
        isUseAccountCenter = true;
    }

    @Override
    public String GetUserID() {
        // Empty while no one is logged in and the SDK has no token.
        UToken uToken = PeldaDexSDK.getInstance().getUToken();
        return uToken == null ? "" : uToken.getUserID();
    }

    @Override
    public void OpenPrivacy(final Activity activity) {
        PeldaDexPlatform.getInstance().openPrivacy(activity, Constants.PRIVACY_TYPE_MULTIPLE, false); //跳转到协议列表页
    }

    @Override
    public void AddServerDistrictRole(final Activity activity, BaseRoleInfo baseRoleInfo) {
        // baseRoleInfo must be a ServerRoleInfo or null; any other subclass throws
        // ClassCastException here.
        ServerRoleInfo roleInfo = (ServerRoleInfo) baseRoleInfo;
        if (roleInfo != null) {
            // Arguments go in this order: role ID, role name, server code, server name, level.
            AddServerParams params = new AddServerParams(roleInfo.roleId,
                    roleInfo.roleName,
                    roleInfo.serverCode, roleInfo.serverName, roleInfo.roleLevel);

            PeldaDexPlatform.getInstance().addServerDistrictRole(activity, params);
        }

    }

    //将游客账号切换自己的用户id
    public void BindTouristLogin(final Activity activity) {
        // A pay kept by an earlier Pay belongs to the bind that Pay started, not to this one.
        basePayInfo = null;
        // Needs the user ID saved at login; with none, no bind request is sent.
        if (mUserId != null && !"".equals(mUserId)) {
            PeldaDexPlatform.getInstance().bindTouristLogin(activity, mUserId);
        }
    }

    //到官方充值方法
    void PayImp(final Activity activity, BasePayInfo basePayInfo) {
        // The pay info must have been built by XiaomiPayInfo, or the cast throws.
        XiaomiPayInfo tpBasePayInfo = (XiaomiPayInfo) basePayInfo;
        // payWay 1 opens the recharge page using only the role and server data; any other value
        // places an SDK order.
        if (tpBasePayInfo.payWay == 1) {
            PeldaDexRecharge.getInstance().openGameAccountRecharge(activity,
                    tpBasePayInfo.area,
                    tpBasePayInfo.roleName,
                    tpBasePayInfo.serverName,
                    tpBasePayInfo.roleID,
                    tpBasePayInfo.serverCode);
        } else {
            PayParams payParams = new PayParams();
            // Integer.valueOf throws NumberFormatException for text such as "" or "1.5" before any
            // order is sent; the same holds for payStone and roleLevel.
            payParams.setBuyNum(Integer.valueOf(tpBasePayInfo.buyNum));
            payParams.setCoinNum(Integer.valueOf(tpBasePayInfo.payStone));
            payParams.setExtension(tpBasePayInfo.remark);
            // Price is parsed as a double, e.g. "6.99" becomes 6.99.
            payParams.setPrice(Double.valueOf(tpBasePayInfo.payMoney));
            payParams.setProductId(tpBasePayInfo.productID);
            payParams.setProductName(tpBasePayInfo.productName);
            payParams.setProductDesc(tpBasePayInfo.productDesc);
            payParams.setRoleId(tpBasePayInfo.roleID);
            payParams.setRoleName(tpBasePayInfo.roleName);
            payParams.setRoleLevel(Integer.valueOf(tpBasePayInfo.roleLevel));
            payParams.setServerId(tpBasePayInfo.serverCode);
            payParams.setServerName(tpBasePayInfo.serverName);
            payParams.setVip(tpBasePayInfo.vip);
            payParams.setPayNotifyUrl(tpBasePayInfo.payNotifyUrl);
            payParams.setGameOrderId(tpBasePayInfo.gameOrderId);
            payParams.setCurrencyType(tpBasePayInfo.currencyType);

            // Holds the game order ID of the latest order.
            orderId = tpBasePayInfo.gameOrderId;
            // Unity is told to show its pay mask before the SDK pay call; onPayResult later sends
            // PayCallBack.
            LoginSDKMainMgr.SendToUnity("OpenPayMask", "");
            PeldaDexPlatform.getInstance().pay(activity, payParams);
        }
    }

    public void OnTokenRecive(String token) {
        System.out.println("#####tOnTokenRecive "+  token);
        LoginSDKMainMgr.SendToUnity("GetPushToken", token);
    }

    /**
     * Hands RemoteMessageMgr this object and the OnTokenRecive method, found by reflection, so it
     * can pass push tokens to OnTokenRecive, which forwards them to Unity as GetPushToken.
     */
    void RegisterRemotePush(){
         System.out.println("#####RegisterRemotePush");
         Method method = null;
        try {
           // The lookup uses the exact method name and the String parameter, so renaming
           // OnTokenRecive breaks it at run time.
           method = XiaomiSDKMain.class.getDeclaredMethod("OnTokenRecive", String.class);
       } catch (NoSuchMethodException e) {
           e.printStackTrace();
       }
       RemoteMessageMgr.Instance().SetTokenReciver(this, method);
   }

    public void GetRemotePushToken() {
        System.out.println("#####try get remote token");
        String token = NotificationUtil.AskForToken();
        // A null token sends nothing to Unity.
        if(token != null){
            OnTokenRecive(token);
        }
   }

   /**
    * Passes the topic name straight to NotificationUtil.
    */
   void SetTopic(String topic){
       NotificationUtil.SetTopic(topic);
   }
}
