/*
 * Gives a game one entry point into the SDK: init installs a single listener on PeldaDexSDK that
 * turns SDK results into calls on the game's PeldaDexInitListener, and the other public methods
 * forward requests to the user, login-controller, pay, share, privacy and add-server plugins. Most
 * requests are posted with PeldaDexSDK.runOnMainThread, and many first store the activity with
 * setContext and check the network. Results come back through that listener, mostly posted to the
 * main thread again, with MiStatUtils count events recorded along the way. The only state kept
 * here is isSwitchAccount, which the login callbacks set and onAuthResult reads, and the game
 * callback is held only by the listener that init installs.
 */
package com.peldadex.sdk.platform;

import android.app.Activity;

import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.ShareParams;
import com.peldadex.sdk.UserExtraData;
import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.base.IAcquireAccountListener;
import com.peldadex.sdk.base.IXMGameSDKListener;
import com.peldadex.sdk.distributor.login.PeldaDexLoginController;
import com.peldadex.sdk.distributor.login.listener.CanTouristLoginListener;
import com.peldadex.sdk.distributor.login.task.TouristLoginTask;
import com.peldadex.sdk.distributor.report.MiStatUtils;
import com.peldadex.sdk.distributor.report.ReporterUtils;
import com.peldadex.sdk.distributor.report.PeldaDexVisitorID;
import com.peldadex.sdk.log.Log;
import com.peldadex.sdk.plugin.PeldaDexAddServer;
import com.peldadex.sdk.plugin.PeldaDexPay;
import com.peldadex.sdk.plugin.PeldaDexPrivacy;
import com.peldadex.sdk.plugin.PeldaDexShare;
import com.peldadex.sdk.plugin.PeldaDexUser;
import com.peldadex.sdk.verify.AddServerParams;
import com.peldadex.sdk.verify.UToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every public method returns void, so outcomes reach the game only through the listener given to
 * init or, for canTouristLogin and exitSDK, the listener passed in the call.
 */
public class PeldaDexPlatform {
    /**
     * Created by getInstance on its first call and never reset here.
     */
    private static PeldaDexPlatform instance = null;
    /**
     * Tells onAuthResult whether a switch of account came before the token:
     * onSwitchAccount(String) sets it to true and onLoginResult(String) sets it to false. It keeps
     * its value between logins, so an auth result that arrives without either call is routed by
     * whichever of them ran last.
     */
    private boolean isSwitchAccount = false;

    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private PeldaDexPlatform() {
    }

    /**
     * Returns the shared instance, creating it on the first call and handing back the same object
     * on every later call.
     */
    public static PeldaDexPlatform getInstance() {
        if (instance == null) {
            instance = new PeldaDexPlatform();
        }
        return instance;
    }

    /**
     * Installs the result listener, then sets up statistics, reporting, the visitor id and finally
     * the SDK itself with the given activity. With a null callback it only logs and returns, so
     * nothing is initialized. Any exception thrown by these steps is reported as onInitResult(2,
     * message) on the calling thread, not posted to the main thread.
     */
    public void init(Activity context, final PeldaDexInitListener callback) {
        if (callback == null) {
            Log.d("PeldaDexSDK", "PeldaDexInitListener must be not null.");
            return;
        }
        try {
            // The listener must be installed before PeldaDexSDK.init and onCreate run below, so
            // results raised during initialization already reach the game callback.
            PeldaDexSDK.getInstance().setSDKListener(new IXMGameSDKListener() {
                // Posts the mapping to the main thread, so these game callbacks run there whatever
                // thread raised the code. Codes 1 and 2 go to onInitResult, 5 and 43 to
                // onLoginResult with a null token, 10, 11, 33, 34 and 35 to onPayResult, 40 to
                // onDestroy, and every other code to the game's generic onResult.
                @Override
                public void onResult(final int code, final String msg) {
                    Log.d("PeldaDexSDK", "onResult.code:" + code + ";msg:" + msg);
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Declared once for the whole switch and filled only in the two cases
                            // that attach an error, 5 and 11.
                            HashMap<String, String> params;
                            switch (code) {
                                case 1:
                                    callback.onInitResult(1, msg);
                                    break;
                                case 2:
                                    callback.onInitResult(2, msg);
                                    break;
                                case 5:
                                    params = new HashMap<>();
                                    // For this code the msg text itself is recorded as errCode, so
                                    // the parameter carries the failure text rather than a number.
                                    params.put("errCode", msg);
                                    MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "channel_login_fail", params);
                                    // The game gets a null token here, whereas the failure branch
                                    // of onAuthResult passes the UToken along with the same code
                                    // 5.
                                    callback.onLoginResult(5, null);
                                    break;
                                case 40:
                                    callback.onDestroy();
                                    break;
                                case 43:
                                    callback.onLoginResult(43, null);
                                    break;
                                case 10:
                                    // A successful payment is counted under two event names before
                                    // the game is told, and msg is passed to the game unchanged.
                                    MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "channel_pay_succ");
                                    MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "u8_pay_succ");
                                    callback.onPayResult(10, msg);
                                    break;
                                case 11:
                                    params = new HashMap<>();
                                    params.put("errCode", msg);
                                    // u8_pay_fail is recorded twice, once with the error code and
                                    // once without.
                                    MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "channel_pay_fail", params);
                                    MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "u8_pay_fail", params);
                                    MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "u8_pay_fail");
                                    callback.onPayResult(11, msg);
                                    break;
                                case 33:
                                    callback.onPayResult(33, msg);
                                    break;
                                case 34:
                                    callback.onPayResult(34, msg);
                                    break;
                                case 35:
                                    callback.onPayResult(35, msg);
                                    break;
                                default:
                                    // Codes without a case are not dropped: they reach the game
                                    // unchanged through onResult.
                                    callback.onResult(code, msg);
                                    break;
                            }
                        }
                    });
                }

                // Unlike onResult, the result is passed on at once on the thread that raised it,
                // without runOnMainThread.
                @Override
                public void onShareCallback(int code, String msg) {
                    callback.onShareResult(code, msg);
                }

                @Override
                public void onPrivacyCallback(final int code, final String msg) {
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPrivacyResult(code, msg);
                        }
                    });
                }

                @Override
                public void onRechargeCallback(final int code, final PeldaDexOrder order) {
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRechargeResult(code, order);
                        }
                    });
                }

                @Override
                public void onFetchProductCallback(final int code, final Map<String, PeldaDexProduct> productMap) {
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFetchProductsResult(code, productMap);
                        }
                    });
                }

                // Keeps the SDK's code; the no-argument onSwitchAccount below reuses the same game
                // callback with its own code.
                @Override
                public void onLogout(final int code, final String msg) {
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLogout(code, msg);
                        }
                    });
                }

                // A switch raised without a message reaches the game as a logout with code 8 and
                // an empty message, not as the game's onSwitchAccount, which only onAuthResult
                // calls.
                @Override
                public void onSwitchAccount() {
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLogout(8, "");
                        }
                    });
                }

                // Only logs the login message and clears isSwitchAccount; the game hears of the
                // login later, when onAuthResult reads this flag.
                @Override
                public void onLoginResult(String msg) {
                    Log.d("PeldaDexSDK", "SDK 登录成功,不用做处理，在onAuthResult中处理登录成功, 参数如下:");
                    Log.d("PeldaDexSDK", msg);
                    isSwitchAccount = false;
                }

                // Setting the flag makes the next successful onAuthResult call the game's
                // onSwitchAccount instead of onLoginResult.
                @Override
                public void onSwitchAccount(String msg) {
                    Log.d("PeldaDexSDK", "SDK 切换帐号并登录成功,不用做处理，在onAuthResult中处理登录成功, 参数如下:");
                    Log.d("PeldaDexSDK", msg);
                    isSwitchAccount = true;
                }

                // Picks event names by account kind, then routes by isSwitchAccount and isSuc into
                // four outcomes. The flag is read when the posted runnable runs on the main
                // thread, not at the moment onAuthResult is called.
                @Override
                public void onAuthResult(final UToken authResult) {
                    PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            String succEvent;
                            String failureEvent;
                            // Tourist tokens, such as those touristLogin marks with
                            // setTouristAccount(true), are counted under the u8_tourist_ names and
                            // all others under u8_login_.
                            if (authResult.isTouristAccount()) {
                                succEvent = "u8_tourist_login_succ";
                                failureEvent = "u8_tourist_login_fail";
                            } else {
                                succEvent = "u8_login_succ";
                                failureEvent = "u8_login_fail";
                            }
                            if (isSwitchAccount) {
                                if (authResult.isSuc()) {
                                    MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", succEvent);
                                    callback.onSwitchAccount(authResult);
                                } else {
                                    // In this branch a failed switch is counted and logged only;
                                    // no game callback is made.
                                    HashMap<String, String> params = new HashMap<>();
                                    // The token's numeric code is stored as text, so a code of 7
                                    // is recorded as errCode "7".
                                    params.put("errCode", String.valueOf(authResult.getCode()));
                                    MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", failureEvent, params);
                                    Log.e("PeldaDexSDK", "switch account auth failed.");
                                }
                            } else {
                                if (authResult.isSuc()) {
                                    MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", succEvent);
                                    // An ordinary successful login reaches the game as code 4 with
                                    // the token; the failure branch below uses code 5 with the
                                    // same token.
                                    callback.onLoginResult(4, authResult);
                                } else {
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("errCode", String.valueOf(authResult.getCode()));
                                    MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", failureEvent, params);
                                    callback.onLoginResult(5, authResult);
                                }
                            }
                        }
                    });
                }

                // Passed on directly on the calling thread, without runOnMainThread.
                @Override
                public void onSinglePayResult(int code, PeldaDexOrder order) {
                    callback.onSinglePayResult(code, order);
                }

                @Override
                public void onCustomInitResult(String customInfo) {
                    callback.onCustomInitResult(customInfo);
                }

                @Override
                public void onFirstTouristLogin() {
                    callback.onFirstTouristLogin();
                }

                @Override
                public void onTouristBindCompleted(UToken authResult) {
                    // The bind outcome becomes a code: a successful token gives 31001, any other
                    // gives 31002, and the token is passed along either way, on the calling
                    // thread.
                    int bindResult = authResult.isSuc() ? 31001 : 31002;
                    callback.onTouristBindResult(bindResult, authResult);
                }

            });
            // The activity is stored as the SDK context first, then statistics are set up so the
            // mgp_sdk_init event is counted before the remaining steps run.
            PeldaDexSDK.getInstance().setContext(context);
            MiStatUtils.init(context);
            MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "mgp_sdk_init");

            // The app id goes in as a string together with the report GET, POST and host values
            // read from PeldaDexSDK here, before PeldaDexSDK.init below has been called.
            ReporterUtils.init(context, String.valueOf(PeldaDexSDK.getInstance().getAppID()), PeldaDexSDK.getInstance().getReportGetUrl(), PeldaDexSDK.getInstance().getReportPostUrl(), PeldaDexSDK.getInstance().getReportHost());
            PeldaDexVisitorID.init(context);
            // init comes before onCreate, and both run last, after every helper above has been set
            // up.
            PeldaDexSDK.getInstance().init(context);
            PeldaDexSDK.getInstance().onCreate();
        } catch (Exception e) {
            // Failure uses code 2, the same code the listener maps to onInitResult; getMessage can
            // be null when the exception carries no message.
            callback.onInitResult(2, e.getMessage());
            Log.e("PeldaDexSDK", "init failed.", e);
            e.printStackTrace();
        }
    }

    /**
     * A null activity returns with no result. The track id is changed and fork_channel_login
     * counted before the network check, so an attempt is counted even when the network is down;
     * then code 5 is raised through PeldaDexSDK.onResult with a fixed message and the plugin login
     * is never called.
     */
    public void login(final Activity activity) {
        if (activity == null) {
            return;
        }
        MiStatUtils.getInstance().changeTrackId();
        MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "fork_channel_login");
        PeldaDexSDK.getInstance().setContext(activity);
        if (PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity) == false) {
            PeldaDexSDK.getInstance().onResult(5, "network is not available");
            return;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexUser.getInstance().login();
            }
        });
    }

    /**
     * The flag goes to the user plugin on the main thread; nothing here checks it or keeps a copy.
     */
    public void setCanClickToSwitchAccount(final boolean can) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexUser.getInstance().setCanClickToSwitchAccount(can);
            }
        });
    }

    /**
     * Unlike login, this neither changes the track id, counts an event nor calls setContext; it
     * checks the network against the given activity, raises code 5 when it is down, and otherwise
     * hands the activity to the login controller.
     */
    public void lastTimeLogin(final Activity context) {
        if (context == null) {
            return;
        }

        if (PeldaDexSDK.getInstance().checkNetworkAvailableNotify(context) == false) {
            PeldaDexSDK.getInstance().onResult(5, "network is not available");
            return;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexLoginController.getInstance().lastTimeLogin(context);
            }
        });
    }

    /**
     * The network is checked before the track id changes and the event is counted, so an attempt
     * without network records nothing but still raises code 5. The controller's finished listener
     * marks the token as a tourist account and hands it to PeldaDexSDK.onAuthResult;
     * isSwitchAccount is not touched on this path.
     */
    public void touristLogin(final Activity context) {
        if (context == null) {
            return;
        }

        if (PeldaDexSDK.getInstance().checkNetworkAvailableNotify(context) == false) {
            PeldaDexSDK.getInstance().onResult(5, "network is not available");
            return;
        }
        MiStatUtils.getInstance().changeTrackId();
        MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "fork_u8_tourist_login");
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexLoginController.getInstance().touristLogin(context, new TouristLoginTask.OnLoginFinishedListener() {
                    @Override
                    public void onResult(UToken token) {
                        // Marked before it is handed on, so any later check of isTouristAccount on
                        // this token, such as the listener's onAuthResult, sees true.
                        token.setTouristAccount(true);
                        PeldaDexSDK.getInstance().onAuthResult(token);
                    }
                });
            }
        });
    }

    /**
     * Binding takes two steps: the user plugin first supplies an account message, and only inside
     * that callback does the login controller bind userId to it. A null activity or a missing
     * network returns without raising any code, unlike touristLogin.
     */
    public void bindTouristLogin(final Activity context, final String userId) {
        if (context == null) {
            return;
        }

        if (PeldaDexSDK.getInstance().checkNetworkAvailableNotify(context) == false) {
            return;
        }
        MiStatUtils.getInstance().changeTrackId();
        MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "fork_u8_tourist_bind");
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexUser.getInstance().acquireAccountMessage(new IAcquireAccountListener() {
                    @Override
                    public void onAcquireAccountResult(String accountMessage) {
                        PeldaDexLoginController.getInstance().bindTouristLogin(context, userId, accountMessage);
                    }
                });
            }
        });
    }

    /**
     * Both arguments must be non-null; when either is null, or the network is down, it returns and
     * the listener is never called.
     */
    public void canTouristLogin(final Activity context, final CanTouristLoginListener listener) {
        if (context == null || listener == null) {
            return;
        }

        if (PeldaDexSDK.getInstance().checkNetworkAvailableNotify(context) == false) {
            return;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexLoginController.getInstance().checkTouristLogin(listener);
            }
        });
    }

    /**
     * Does nothing unless the user plugin reports support for "logout".
     */
    public void logout() {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (PeldaDexUser.getInstance().isSupport("logout")) {
                    PeldaDexUser.getInstance().logout();
                }
            }
        });
    }

    /**
     * Calls switchLogin with no support check, unlike logout.
     */
    public void switchAccount() {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexUser.getInstance().switchLogin();
            }
        });
    }

    /**
     * Follows the same counting, context and network steps as login but has no null check on the
     * activity. When the plugin supports "loginCustom" the login type is passed on; otherwise it
     * falls back to the plain login and loginType is not used.
     */
    public void loginCustom(final Activity activity, final String loginType) {
        MiStatUtils.getInstance().changeTrackId();
        MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "fork_channel_login");
        PeldaDexSDK.getInstance().setContext(activity);
        if (PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity) == false) {
            PeldaDexSDK.getInstance().onResult(5, "network is not available");
            return;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (PeldaDexUser.getInstance().isSupport("loginCustom")) {
                    PeldaDexUser.getInstance().login(loginType);
                } else {
                    PeldaDexUser.getInstance().login();
                }
            }
        });
    }

    /**
     * Does nothing unless the user plugin reports support for "openUserCenter"; showAccountCenter
     * below follows the same rule with its own feature name.
     */
    public void openUserCenter() {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (PeldaDexUser.getInstance().isSupport("openUserCenter")) {
                    PeldaDexUser.getInstance().openUserCenter();
                }
            }
        });
    }

    public void showAccountCenter() {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (PeldaDexUser.getInstance().isSupport("showAccountCenter")) {
                    PeldaDexUser.getInstance().showAccountCenter();
                }
            }
        });
    }

    /**
     * Forwarded on the main thread with no support, null or network check.
     */
    public void submitExtraData(final UserExtraData data) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexUser.getInstance().submitExtraData(data);
            }
        });
    }

    /**
     * When the channel handles "exit", the plugin's exit is called and the callback given here is
     * not; otherwise onGameExit is called if a callback was given.
     */
    public void exitSDK(final PeldaDexExitListener callback) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (PeldaDexUser.getInstance().isSupport("exit")) {
                    PeldaDexUser.getInstance().exit();
                } else {
                    if (callback != null) {
                        callback.onGameExit();
                    }
                }
            }
        });
    }

    /**
     * The activity is not used. Without "share" support the request is answered with code 24
     * through onShareResult and an error log; shareLink and sharePhoto below do the same for their
     * own feature names.
     */
    public void share(final Activity activity, final ShareParams params) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (PeldaDexShare.getInstance().isSupport("share")) {
                    PeldaDexShare.getInstance().share(params);
                } else {
                    PeldaDexSDK.getInstance().onShareResult(24, "unsupport channel jar");
                    Log.e("PeldaDexSDK", "share failed because the channel jar is not support share");
                }
            }
        });
    }

    public void shareLink(final Activity activity, final ShareParams params) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (PeldaDexShare.getInstance().isSupport("shareLink")) {
                    PeldaDexShare.getInstance().shareLink(params);
                } else {
                    PeldaDexSDK.getInstance().onShareResult(24, "unsupport channel jar");
                    Log.e("PeldaDexSDK", "shareLink failed because the channel jar is not support shareLink");
                }
            }
        });
    }

    public void sharePhoto(final Activity activity, final ShareParams params) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (PeldaDexShare.getInstance().isSupport("sharePhoto")) {
                    PeldaDexShare.getInstance().sharePhoto(params);
                } else {
                    PeldaDexSDK.getInstance().onShareResult(24, "unsupport channel jar");
                    Log.e("PeldaDexSDK", "SharePhoto failed because the channel jar is not support sharePhoto");
                }
            }
        });
    }

    /**
     * The network is checked before setContext, so with no network the context stays as it was, no
     * code is raised and the product list is not requested.
     */
    public void fetchProducts(final Activity activity, final List<String> list) {
        if (PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity) == false) {
            return;
        }
        PeldaDexSDK.getInstance().setContext(activity);
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPay.getInstance().fetchProducts(list);
            }
        });
    }

    /**
     * Type and cancelable are passed to the privacy plugin unchanged; this and the other privacy
     * pages below do no null or network check on the activity.
     */
    public void openPrivacy(final Activity context, final int type, final boolean cancelable) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPrivacy.getInstance().showPrivacy(context, type, cancelable);
            }
        });
    }

    public void openFAQ(final Activity context) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPrivacy.getInstance().openFAQ(context);
            }
        });
    }

    public void openFeedback(final Activity context) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPrivacy.getInstance().openFeedback(context);
            }
        });
    }

    public void openContactUs(final Activity context) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPrivacy.getInstance().openContactUs(context);
            }
        });
    }

    public void openPrivacyDetails(final Activity context) {
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPrivacy.getInstance().openPrivacyDetails(context);
            }
        });
    }

    /**
     * The attempt is counted and the context set before the network check, and with no network it
     * returns without raising any pay code, unlike login's code 5.
     */
    public void pay(final Activity activity, final PayParams data) {
        MiStatUtils.getInstance().changeTrackId();
        MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "fork_u8_pay");
        PeldaDexSDK.getInstance().setContext(activity);
        if (PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity) == false) {
            return;
        }

        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexPay.getInstance().pay(data);
            }
        });
    }

    /**
     * When the pay plugin lacks "payCustom", it falls back to the plain pay and attach is not
     * passed on.
     */
    public void payCustom(final Activity activity, final PayParams data, final String attach) {
        MiStatUtils.getInstance().changeTrackId();
        MiStatUtils.getInstance().recordCountEvent("mgp_sdk_business", "fork_u8_pay");
        PeldaDexSDK.getInstance().setContext(activity);
        if (PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity) == false) {
            return;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (PeldaDexPay.getInstance().isSupport("payCustom")) {
                    PeldaDexPay.getInstance().payCustom(data, attach);
                } else {
                    PeldaDexPay.getInstance().pay(data);
                }
            }
        });
    }

    /**
     * Products are queried through the user plugin, not the pay plugin, and with no network check,
     * unlike fetchProducts.
     */
    public void queryProducts(Activity activity) {
        PeldaDexSDK.getInstance().setContext(activity);
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexUser.getInstance().queryProducts();
            }
        });
    }

    /**
     * A null activity returns at once; with no network it logs an error and returns without
     * raising a code; otherwise the params go unchanged to the add-server plugin on the main
     * thread.
     */
    public void addServerDistrictRole(final Activity activity, final AddServerParams params) {
        if (activity == null) {
            return;
        }
        PeldaDexSDK.getInstance().setContext(activity);
        if (PeldaDexSDK.getInstance().checkNetworkAvailableNotify(activity) == false) {
            Log.e("PeldaDexSDK", "addServerDistrictRole network is not available");
            return;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PeldaDexAddServer.getInstance().addServerDistrictRole(params);
            }
        });
    }
}
