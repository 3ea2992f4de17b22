/*
 * Keeps one shared instance that turns plugin calls for login, sharing, payment, product queries
 * and visitor binding into MiGamePlatform calls, then turns the platform's asynchronous results
 * into numeric PeldaDexSDK result codes. initSDK has to run first, because it registers the
 * MiGameListener that receives every platform result, along with an entry-activity forwarder, a
 * PeldaDexSDK listener and a lifecycle forwarder; OSDKUser runs it from its constructor. mState
 * follows init and login progress. Each pending-callback field is set to null once answered, so a
 * late event finds nothing to answer.
 */
package com.peldadex.sdk;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mgp.sdk.MiGameCode;
import com.xiaomi.mgp.sdk.MiGameListener;
import com.xiaomi.mgp.sdk.MiGamePlatform;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.listener.OnVisitorBindCallback;
import com.xiaomi.mgp.sdk.listener.OnVisitorLoginCallback;
import com.xiaomi.mgp.sdk.plugins.login.MiGameUser;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameOrder;
import com.xiaomi.mgp.sdk.plugins.pay.MiGameProduct;
import com.xiaomi.mgp.sdk.plugins.pay.MiGamePurchase;
import com.xiaomi.mgp.sdk.plugins.share.MiGameShareParams;
import com.peldadex.sdk.base.IAcquireAccountListener;
import com.peldadex.sdk.base.IXMGameSDKListener;
import com.peldadex.sdk.dialog.TouristPromptDialog;
import com.peldadex.sdk.distributor.login.PeldaDexLoginController;
import com.peldadex.sdk.log.Log;
import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.peldadex.sdk.utils.JsonParseUtil;
import com.xiaomi.mgp.sdk.platformsdk.utils.ResourceHelper;
import com.peldadex.sdk.verify.UToken;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the plugin interfaces to MiGamePlatform and forwards its result codes to PeldaDexSDK. It
 * also keeps the pending visitor login, visitor bind and acquire-account callbacks until they are
 * answered.
 */
public class OSDK {
    /**
     * Declaration order matters: acquireAccountMessage compares ordinals, so anything added before
     * StateIniting counts as not yet initialised and starts an init.
     */
    enum SDKState {
        /**
         * Not initialised yet, or the last init failed. This is also the starting value.
         */
        StateDefault,
        /**
         * Set by initSDK while it waits for onInitResult. From this state acquireAccountMessage
         * does not start a second init.
         */
        StateIniting,
        /**
         * Init succeeded, or a later login failed or was cancelled and fell back here.
         */
        StateInited,
        StateLogin,
        /**
         * Set when the platform reports a successful login.
         */
        StateLogined,
    }
    private SDKState mState = SDKState.StateDefault;
    private static  OSDK mInstance = null;
    /**
     * The platform's visitor login callback. It is held from onVisitorLoginCallback until one of
     * three things answers it: a PeldaDexSDK login result, a successful tourist auth, or the
     * prompt dialog's cancel.
     */
    private OnVisitorLoginCallback mOnVisitorLoginListener;
    /**
     * The platform's visitor bind callback. It is stored only when a bind succeeds and is answered
     * by onTouristBindCompleted.
     */
    private OnVisitorBindCallback mOnVisitorBindListener;
    /**
     * Listener from acquireAccountMessage. The next onVisitorBindCallback either answers it or
     * drops it, so only one request can be pending at a time.
     */
    private IAcquireAccountListener mAcquireAccountListener;
    /**
     * Creates the instance on first use and returns that same one afterwards, so OSDKUser, OSDKPay
     * and OSDKShare all share its state and pending callbacks.
     */
    public static OSDK getInstance() {
        if(mInstance == null) {
            mInstance = new OSDK();
        }
        return mInstance;
    }

    /**
     * Starts the platform login. The outcome arrives later in onLoginResult of the listener passed
     * to init.
     */
    public void login() {
        MiGamePlatform.getInstance().login();
    }

    /**
     * Logs out with the PeldaDexSDK context. The result comes back through onLogoutResult as code
     * 8 or 9.
     */
    public void logout() {
        MiGamePlatform.getInstance().logout(PeldaDexSDK.getInstance().getContext(), true);
    }

    /**
     * configName must hold a decimal integer; for example "2" gives login type 2. Any other text
     * makes Integer.parseInt throw NumberFormatException before the platform is called.
     */
    public void loginCustom(String configName) {
        int type = Integer.parseInt(configName);
        MiGamePlatform.getInstance().loginCustom(type);
    }

    public void switchLogin() {
        MiGamePlatform.getInstance().switchUser();
    }

    public void setCanClickToSwitchAccount(boolean can) {

    }

    public void openUserCenter() {
        MiGamePlatform.getInstance().openUserCenter();
    }

    /**
     * Builds a link share from the title, content and source URL with platform share type 10010.
     * The outcome arrives in onShareResult as code 23 or 24.
     */
    public void shareLink(ShareParams shareParams) {
        MiGameShareParams params = new MiGameShareParams();
        params.setType(10010);
        params.setTitle(shareParams.getTitle());
        params.setContent(shareParams.getContent());
        params.setSourceUrl(shareParams.getSourceUrl());
        MiGamePlatform.getInstance().share(params);
    }

    /**
     * Differs from shareLink in two ways: its share type is 10020, and it passes the source name
     * and URL as the image name and image path.
     */
    public void sharePhoto(ShareParams shareParams) {
        MiGameShareParams params = new MiGameShareParams();
        params.setType(10020);
        params.setTitle(shareParams.getTitle());
        params.setContent(shareParams.getContent());
        params.setImageName(shareParams.getSourceName());
        params.setImagePath(shareParams.getSourceUrl());
        MiGamePlatform.getInstance().share(params);
    }

    /**
     * The platform answers in onQueryProductsResult, which reports code 1015 with the products or
     * 1016 with an empty map.
     */
    public void fetchProducts(List<String> arrayList) {
        MiGamePlatform.getInstance().queryProducts(arrayList);
    }

    /**
     * Converts the price to hundredths with a BigDecimal built from Double.toString. That way 4.99
     * is read as exactly 4.99 rather than the nearest binary double, and times 100 it gives 499.
     * intValue then drops anything finer, so 1.999 gives 199. The result arrives in onPayResult.
     */
    public void pay(PayParams params) {
        // price is passed to the platform in hundredths
        BigDecimal price = new BigDecimal(Double.toString(params.getPrice()));
        BigDecimal hundred = new BigDecimal(Integer.toString(100));
        int usdPrice = price.multiply(hundred).intValue();

        MiGameOrder order = new MiGameOrder();
        order.setProductId(params.getProductId());
        order.setProductName(params.getProductName());
        order.setProductDesc(params.getProductDesc());
        // The platform takes quantity and money as strings; for example buyNum 3 becomes "3".
        order.setQuantity("" + params.getBuyNum());
        order.setMoney(String.valueOf(usdPrice));
        order.setCpOrderId(params.getOrderID());
        order.setCurrencyType(params.getCurrencyType());
        // The extension must be JSON object text. If it fails to parse, the stack trace is printed
        // and the order still goes out without the cp_user_info value.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params.getExtension());
            String cpTransparent = JsonParseUtil.getString(jsonObject, "cp_user_info");
            order.setCpTransparent(cpTransparent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MiGamePlatform.getInstance().pay(order);
    }

    public void acquireAccountMessage(IAcquireAccountListener listener) {
        // Initialises lazily when called before init, and not again while init is in progress.
        // The state is set to StateInited right away, without waiting for onInitResult, and that
        // callback can later overwrite it.
        if (mState.ordinal() < SDKState.StateIniting.ordinal()) {
            initSDK(PeldaDexSDK.getInstance().getContext());
            mState = SDKState.StateInited;
        }
        // The listener is stored before bindVisitor so that the bind callback can find it. A
        // second call made before that callback replaces the earlier listener.
        mAcquireAccountListener  = listener;
        MiGamePlatform.getInstance().bindVisitor();
    }

    /**
     * Sets StateIniting first, so that an acquireAccountMessage made in the meantime sees init as
     * in progress. It then hands the platform a listener whose callbacks update mState and report
     * to PeldaDexSDK. Each call creates and registers a fresh set of listeners.
     */
    public void initSDK(Activity activity) {
        mState = SDKState.StateIniting;
        MiGamePlatform.getInstance().init(activity, new MiGameListener() {
            @Override
            public void onInitResult(int code, String info) {
                // Success reports code 1. Failure and any unknown code report 2 and return to
                // StateDefault, which lets acquireAccountMessage start init again.
                switch (code) {
                    case MiGameCode.CODE_INIT_SUCCESS:
                        mState = SDKState.StateInited;
                        PeldaDexSDK.getInstance().onResult(1, "init success");
                        break;
                    case MiGameCode.CODE_INIT_FAILED:
                        mState = SDKState.StateDefault;
                        PeldaDexSDK.getInstance().onResult(2, "init failed");
                        break;
                    default:
                        mState = SDKState.StateDefault;
                        PeldaDexSDK.getInstance().onResult(2, "init failed");
                        break;
                }
            }

            @Override
            public void onLoginResult(int code, MiGameUser user) {
                // On success it stores StateLogined, marks the account as not a tourist and passes
                // JSON such as {"sid":"123","token":"abc"} for user id 123. Failure reports 5 and
                // cancel reports 43, and both return to StateInited. Other codes change nothing.
                switch (code) {
                    case MiGameCode.CODE_LOGIN_SUCCESS: {
                        mState = SDKState.StateLogined;
                        String sid = "" + user.getUserId();
                        String token = user.getToken();
                        String loginData = encodeLoginResult(sid, token);
                        PeldaDexSDK.getInstance().setSdkIsTouristAccount(false);
                        PeldaDexSDK.getInstance().onLoginResult(loginData);
                        break;
                    }
                    case MiGameCode.CODE_LOGIN_FAILED:
                        mState = SDKState.StateInited;
                        PeldaDexSDK.getInstance().onResult(5, "login failed." + "code:" + code);
                        break;
                    case MiGameCode.CODE_LOGIN_CANCEL:
                        mState = SDKState.StateInited;
                        PeldaDexSDK.getInstance().onResult(43, "login cancel." + "code:" + code);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onLogoutResult(int code, String data) {
                // A confirmed logout reports 8. Cancel and every other code report 9. Each passes
                // the platform data through unchanged.
                switch (code) {
                    case MiGameCode.CODE_LOGOUT_OK:
                        PeldaDexSDK.getInstance().onLogout(8, data);
                        break;
                    case MiGameCode.CODE_LOGOUT_CANCEL:
                        PeldaDexSDK.getInstance().onLogout(9, data);
                        break;
                    default:
                        PeldaDexSDK.getInstance().onLogout(9, data);
                        break;
                }
            }

            @Override
            public void onPayResult(int code, String orderInfo, MiGamePurchase purchase) {
                // Success reports 10 with the platform order id, failure reports 11 with
                // orderInfo, and cancel reports 33. Other codes report nothing.
                switch (code) {
                    case MiGameCode.CODE_PAY_SUCCESS:
                        PeldaDexSDK.getInstance().onResult(10, "" + purchase.getOrderId());
                        break;
                    case MiGameCode.CODE_PAY_FAILED: {
                        PeldaDexSDK.getInstance().onResult(11, "" + orderInfo);
                        break;
                    }
                    case MiGameCode.CODE_PAY_CANCEL:
                        PeldaDexSDK.getInstance().onResult(33, "pay cancel");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onQueryProductsResult(int code,
                                              Map<String, MiGameProduct> products) {
                // Created before the switch so that the failure case can report 1016 with an empty
                // map.
                Map<String, PeldaDexProduct> hashMap = new HashMap<>();
                switch (code) {
                    case MiGameCode.CODE_QUERY_PRODUCTS_SUCCESS: {
                        // Copies five fields of each platform product into a PeldaDexProduct
                        // stored under the same key.
                        Iterator<Map.Entry<String, MiGameProduct>> iterator = products.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, MiGameProduct> entry = iterator.next();
                            PeldaDexProduct product = new PeldaDexProduct();
                            product.setProductId(entry.getValue().getProductId());
                            product.setProductTitle(entry.getValue().getProductTitle());
                            product.setPriceFormatted(entry.getValue().getPriceFormatted());
                            product.setPriceAmount(entry.getValue().getPriceAmount());
                            product.setPriceCurrencyCode(entry.getValue().getPriceCurrencyCode());
                            hashMap.put(entry.getKey(), product);
                        }
                        PeldaDexSDK.getInstance().onFetchProductsResult(1015, hashMap);
                        break;
                    }
                    case MiGameCode.CODE_QUERY_PRODUCTS_FAILED:
                        PeldaDexSDK.getInstance().onFetchProductsResult(1016, hashMap);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onShareResult(int code, String other) {
                // Any code other than success, including unknown ones, is reported as 24.
                if (code == MiGameCode.CODE_SHARE_SUCCESS) {
                    PeldaDexSDK.getInstance().onShareResult(23, other);
                } else {
                    PeldaDexSDK.getInstance().onShareResult(24, other);
                }

            }

            @Override
            public void onVisitorLoginCallback(boolean isFastRegister, OnVisitorLoginCallback loginCallback) {
                // Kept so that the tourist login started below can be answered later by the
                // PeldaDexSDK listener registered in initSDK.
                mOnVisitorLoginListener = loginCallback;
                Boolean showTouristPrompt =
                        PeldaDexSDK.getInstance().getSDKParams().getBoolean("PeldaDex_TouristPromptDialog");
                // The prompt appears only when the SDK parameter is true and this is not a fast
                // register. A null or false parameter goes straight to touristLogin.
                if(showTouristPrompt != null && showTouristPrompt && !isFastRegister) {
                    TouristPromptDialog  dialog = new TouristPromptDialog(PeldaDexSDK.getInstance().getContext(),
                            ResourceHelper.getIdentifier(PeldaDexSDK.getInstance().getContext(), "R.style.peldadex_dialog_translucent"));
                    dialog.setOnButtonClickListener(new TouristPromptDialog.OnButtonClickListener() {
                        @Override
                        public void onConfirm() {
                            // Confirming starts the tourist login, and its outcome answers the
                            // held callback through onLoginResult or onAuthResult.
                            PeldaDexPlatform.getInstance().touristLogin(PeldaDexSDK.getInstance().getContext());
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling answers the held callback with failure and clears it. It
                            // then reports code 5, the same code a failed platform login uses.
                            if (mOnVisitorLoginListener != null) {
                                mOnVisitorLoginListener.onVisitorLoginResult(false, "null");
                                mOnVisitorLoginListener = null;
                            }
                            PeldaDexSDK.getInstance().onResult(5, "游客登录取消");
                        }
                    });
                    dialog.show();
                } else {
                    PeldaDexPlatform.getInstance().touristLogin(PeldaDexSDK.getInstance().getContext());
                }
            }

            @Override
            public void onVisitorBindCallback(int code, MiGameUser user, OnVisitorBindCallback bindCallback) {
                // A failed bind, or a null user, drops the pending acquire-account listener and
                // answers its bind as failed with the bind code.
                if (code == MiGameCode.CODE_VISITOR_BIND_LOGIN_SUCCESS && user != null) {
                    String sid = "" + user.getUserId();
                    String token = user.getToken();
                    String loginData = encodeLoginResult(sid, token);
                    // A pending acquire-account request comes first: it receives the login JSON,
                    // and the bind callback is kept for onTouristBindCompleted. Without one, a
                    // current tourist account is bound on the PeldaDex side using its user id and
                    // the new login data. Otherwise only an error is logged and bindCallback is
                    // not kept.
                    if(mAcquireAccountListener != null) {
                        mAcquireAccountListener.onAcquireAccountResult(loginData);
                        mAcquireAccountListener = null;
                        mOnVisitorBindListener = bindCallback;
                    } else if(PeldaDexSDK.getInstance().getUToken().isTouristAccount()){
                        PeldaDexLoginController.getInstance().bindTouristLogin(PeldaDexSDK.getInstance().getContext(),
                                PeldaDexSDK.getInstance().getUToken().getUserID(), loginData);
                        mOnVisitorBindListener = bindCallback;
                    } else {
                        Log.e("PeldaDexSDK", "the current user is not a tourist account can not be bind");
                    }
                } else {
                    // When no acquire-account request is pending, a failed bind reports nothing.
                    if(mAcquireAccountListener != null) {
                        mAcquireAccountListener = null;
                        PeldaDexSDK.getInstance().onTouristBindResult(new UToken(code));
                    }
                }
            }
        });
        // Lets OSDKExternalCallback pass the entry activity's create, new-intent and response
        // events to MiGameSdk.
        PeldaDexSDK.getInstance().setWxEntryActivityCallbacks(new OSDKExternalCallback());
        // Closes the visitor flows from PeldaDexSDK events. Only the login, auth and tourist-bind
        // events do anything; the rest have empty bodies.
        PeldaDexSDK.getInstance().addSDKListener(new IXMGameSDKListener() {
            @Override
            public void onResult(int code, String msg) {

            }

            @Override
            public void onLoginResult(String s) {
                // Any PeldaDexSDK login result answers a pending visitor login as successful,
                // passing the login string along.
                if(mOnVisitorLoginListener != null) {
                    mOnVisitorLoginListener.onVisitorLoginResult(true, s);
                    mOnVisitorLoginListener = null;
                }
            }

            @Override
            public void onAuthResult(UToken uToken) {
                Log.e("PeldaDexSDK", "OAuthResult callback data-->" + uToken);
                // Only a successful tourist auth answers the visitor login, passing the user id. A
                // failed or non-tourist auth leaves the callback pending.
                if(uToken != null && uToken.isSuc() && uToken.isTouristAccount()) {
                    if(mOnVisitorLoginListener != null) {
                        mOnVisitorLoginListener.onVisitorLoginResult(uToken.isSuc(), uToken.getUserID());
                        mOnVisitorLoginListener = null;
                    }
                }
            }

            @Override
            public void onTouristBindCompleted(UToken uToken) {
                // Answers the bind callback stored by onVisitorBindCallback with the token's
                // success flag and user id, then clears it.
                if(mOnVisitorBindListener != null) {
                    mOnVisitorBindListener.onVisitorBindResult(uToken.isSuc(), "" + uToken.getUserID(), "bind success");
                    mOnVisitorBindListener = null;
                }
            }

            @Override
            public void onLogout(int i, String s) {

            }

            @Override
            public void onPrivacyCallback(int i, String s) {

            }

            @Override
            public void onSwitchAccount() {

            }

            @Override
            public void onSwitchAccount(String s) {

            }

            @Override
            public void onShareCallback(int i, String s) {

            }

            @Override
            public void onSinglePayResult(int i, PeldaDexOrder peldaDexOrder) {

            }

            @Override
            public void onRechargeCallback(int i, PeldaDexOrder peldaDexOrder) {

            }

            @Override
            public void onFetchProductCallback(int i, Map<String, PeldaDexProduct> map) {

            }

            @Override
            public void onCustomInitResult(String s) {

            }

            @Override
            public void onFirstTouristLogin() {

            }
        });
        // Forwards activity result, destroy, stop, resume, pause and start to MiGameSdk; the other
        // hooks keep the adapter's bodies. This onResume replaces the adapter's, so
        // mLastResumeTime is not updated.
        PeldaDexSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                MiGameSdk.getInstance().onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onDestroy() {
                MiGameSdk.getInstance().onDestroy();
            }

            @Override
            public void onStop() {
                MiGameSdk.getInstance().onStop();
            }

            @Override
            public void onResume() {
                MiGameSdk.getInstance().onResume();
            }

            @Override
            public void onPause() {
                MiGameSdk.getInstance().onPause();
            }

            @Override
            public void onStart() {
                MiGameSdk.getInstance().onStart();
            }
        });
    }

    /**
     * Builds the login JSON that goes to PeldaDexSDK and to the acquire-account listener. With
     * org.json a null token is left out, because putting a null value removes the key. If a put
     * throws, the stack trace is printed and the partly filled object is returned.
     */
    private String encodeLoginResult(String sid, String token) {
        JSONObject loginData = new JSONObject();
        try {
            loginData.put("sid", sid);
            loginData.put("token", token);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return loginData.toString();
    }
}
