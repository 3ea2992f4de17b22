/*
 * Public entry point a game calls. init wires the game's MiGameListener into MiGameSdk as its
 * single result listener, loads SDK state from the activity and its config assets, and starts the
 * plugin, network, database, login, pay and share helpers before posting an init success result.
 * The other methods forward to UserProxy, PayProxy or MiGameShareProxy with the activity MiGameSdk
 * stored during init, so init has to come first. Results flow back through MiGameSdk's result
 * methods, which post to the main thread and reach the game's listener through the adapter. Logout
 * can ask for confirmation in a dialog before user data is cleared.
 */
package com.xiaomi.mgp.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.constants.UrlPath;
import com.xiaomi.mgp.sdk.db.DBManagerOperation;
import com.xiaomi.mgp.sdk.listener.OnVisitorBindCallback;
import com.xiaomi.mgp.sdk.listener.OnVisitorLoginCallback;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.pay.MiGamePurchase;
import com.xiaomi.mgp.sdk.plugins.share.MiGameShareParams;
import com.xiaomi.mgp.sdk.plugins.share.MiGameShareProxy;
import com.xiaomi.mgp.sdk.plugins.util.PluginsUtil;
import com.xiaomi.mgp.sdk.presenter.PayProxy;
import com.xiaomi.mgp.sdk.presenter.UserProxy;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

import java.util.List;
import java.util.Map;

public class MiGamePlatform {

    /**
     * Created lazily by getInstance and package-visible rather than private.
     */
    static MiGamePlatform mInstance;

    /**
     * The second null check under the class lock stops a thread that waited for the lock from
     * building another instance.
     */
    public static MiGamePlatform getInstance() {
        if (mInstance == null) {
            synchronized (MiGamePlatform.class) {
                if (mInstance == null) {
                    mInstance = new MiGamePlatform();
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化
     * @param activity
     * @param listener
     */
    public void init(final Activity activity, final MiGameListener listener) {

        //检查初始化参数是否正确
        if (listener == null) {
            // A null listener ends init before any SDK state is set up, so this call reports no
            // init result.
            Log.e("MiGameSDK", "init params [MiGameListener] is null,please check");
            return;
        }

        //设置监听器
        MiGameSdk.getInstance().setSdkListener(new MiGameSdkListener() {
            // Adapter that maps each MiGameSdkListener event onto the same-named MiGameListener
            // result method, passing arguments unchanged; setSdkListener makes it the only
            // listener.
            @Override
            public void onInitCompleted(int code, String msg) {
                listener.onInitResult(code, msg);
            }

            @Override
            public void onLoginCompleted(int code, MiGameUser userBean) {
                listener.onLoginResult(code, userBean);
            }

            @Override
            public void onLogoutCompleted(int code, String msg) {
                listener.onLogoutResult(code, msg);
            }

            @Override
            public void onPayCompleted(int code, String msg, MiGamePurchase purchasesBean) {
                listener.onPayResult(code, msg, purchasesBean);
            }

            @Override
            public void onQueryProductsCompleted(int code, Map<String, MiGameProduct> map) {
                listener.onQueryProductsResult(code, map);
            }

            @Override
            public void onShareCompleted(int code, String shareMsg) {
                listener.onShareResult(code, shareMsg);
            }

            @Override
            public void onVisitorTriggerLoginCompleted(boolean codeSuccess, OnVisitorLoginCallback callback) {
                listener.onVisitorLoginCallback(codeSuccess, callback);
            }

            @Override
            public void onVisitorTriggerBindCompleted(int code, MiGameUser userBean, OnVisitorBindCallback callback) {
                listener.onVisitorBindCallback(code, userBean, callback);
            }
        });

        //初始化并等待回调
        MiGameSdk.getInstance().init(activity);
        // Every step from here reads what MiGameSdk.init just stored (the activity and the params
        // loaded from the properties asset), so these calls must stay after it.
        PluginsUtil.init(MiGameSdk.getInstance().getContext());
        // The base URL comes from the SDK_SERVER_BASEURL config key.
        UrlPath.getInstance().setBaseUrl(MiGameSdk.getInstance().getServerBaseUrl());
        DBManagerOperation.init(activity.getApplicationContext());
        // Login and payment channels are both set up from the same config params.
        UserProxy.getInstance().initLoginUsers(MiGameSdk.getInstance().getContext(), MiGameSdk.getInstance().getParams());
        PayProxy.getInstance().initPayments(MiGameSdk.getInstance().getContext(), MiGameSdk.getInstance().getParams());
        MiGameShareProxy.getInstance().init(MiGameSdk.getInstance().getContext());

        // Success is reported once the steps above return. The result is posted to the main-thread
        // handler, so when init runs on the main thread onInitResult fires only after init has
        // returned.
        MiGameSdk.getInstance().onInitCompletedResult(MiGameCode.CODE_INIT_SUCCESS, "init success");

    }

    /**
     * 登陆
     */
    public void login() {
        // Uses the activity stored by init, so login before init passes a null activity.
        UserProxy.getInstance().login(MiGameSdk.getInstance().getContext(), true);
    }

    /**
     * 指定登陆方式
     */
    public void loginCustom(int type) {
        // Same path as loginVisitor, but the login type constant is chosen by the caller.
        UserProxy.getInstance().defaultLogin(type);
    }

    /**
     * 切换账号
     */
    public void switchUser() {
        UserProxy.getInstance().switchUser();
    }

    /**
     * 游客登陆
     */
    public void loginVisitor() {
        // Visitor login is the default login with the Constants.USER_VISITOR type.
        UserProxy.getInstance().defaultLogin(Constants.USER_VISITOR);
    }

    /**
     * 游客账号绑定
     */
    public void bindVisitor(){
        UserProxy.getInstance().bindVisitor(MiGameSdk.getInstance().getContext(), true);
    }

    /**
     * 打开用户中心
     */
    public void openUserCenter() {
        UserProxy.getInstance().openCenter();
    }

    /**
     * 查询商品信息
     */
    public void queryProducts(List<String> products) {
        PayProxy.getInstance().queryProducts(products);
    }

    /**
     * 调起支付
     *
     * @param order
     */
    public void pay(MiGameOrder order) {
        // The order is passed on together with the activity MiGameSdk stored during init.
        PayProxy.getInstance().pay(MiGameSdk.getInstance().getContext(), order);
    }

    /**
     * 分享功能Api
     *
     * @param shareParams
     */
    public void share(MiGameShareParams shareParams) {
        MiGameShareProxy.getInstance().share(MiGameSdk.getInstance().getContext(), 1009, shareParams);
    }

    /**
     * 登出
     * @param activity
     * @param needsConfirm 是否需要登出确认
     */
    public void logout(Activity activity, boolean needsConfirm) {

        // A null activity ends the call with no logout callback at all.
        if (activity == null) {
            Log.e("MiGameSDK", "please check your params for [logout]");
            return;
        }

        // The dialog is built on the activity stored by init, not on the argument. Its result
        // arrives later: confirm runs the private logout, and cancel posts CODE_LOGOUT_CANCEL.
        if (needsConfirm) {
            new AlertDialog.Builder(MiGameSdk.getInstance().getContext())
                    .setTitle(ResourcesUtils.getString(
                            MiGameSdk.getInstance().getApplication(), "migame_user_quit_title"))
                    .setPositiveButton(ResourcesUtils.getString(
                            MiGameSdk.getInstance().getApplication(), "migame_user_quit_confirm"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With one argument this resolves to the private overload, not back to
                            // the public method, so the dialog is not shown a second time.
                            logout(activity);
                        }
                    })
                    .setNegativeButton(ResourcesUtils.getString(
                            MiGameSdk.getInstance().getApplication(), "migame_user_quit_cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MiGameSdk.getInstance().onLogoutCompletedResult(MiGameCode.CODE_LOGOUT_CANCEL, "SDK user cancel logout");
                        }
                    })
                    .show();
        } else {
            logout(activity);
        }
    }

    /**
     * 真正执行登出方法
     * @param activity
     */
    private void logout(Activity activity) {

        if (activity == null) {
            Log.e("MiGameSDK", "please check your params for [logout]");
            return;
        }

        // User data is cleared before CODE_LOGOUT_OK is posted, so listeners handling the result
        // already see the cleared state.
        UserDataManager.getInstance().clearUserData();
        MiGameSdk.getInstance().onLogoutCompletedResult(MiGameCode.CODE_LOGOUT_OK, "SDK user logout");

    }

}
