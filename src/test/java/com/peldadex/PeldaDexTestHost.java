/*
 * Shared fixture for the SDK tests. The constructor starts the local GameServer, retrying while
 * its port is busy. It then clears the static state of both SDK package trees and the statistics
 * events, and builds a HostActivity. `listener` is a proxy that turns every PeldaDexInitListener
 * callback into a string in `results`; `add` and `results()` synchronize because callbacks can
 * arrive off the test thread. `waitFor` pumps the main looper and polls. `choose`, `googleSignIn`
 * and `bindGoogle` play the screens the SDK starts for result and feed their results back to the
 * activity that started them, so tests call init, then login, choose and googleSignIn in that
 * order.
 */
package com.peldadex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.peldadex.sdk.activity.PeldaDexActivity;
import com.peldadex.sdk.platform.PeldaDexInitListener;
import com.peldadex.sdk.platform.PeldaDexPlatform;
import com.peldadex.sdk.verify.UToken;
import com.peldadex.wali.gamecenter.report.ReportManager;
import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.activity.BindActivity;
import com.xiaomi.mgp.sdk.activity.LoginActivity;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.google.android.gms.auth.api.Auth;
import com.google.gson.Gson;

import gameserver.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * What the PeldaDex tests share: a host activity that forwards its lifecycle as PeldaDexActivity
 * does, a game listener that records (and prints) every callback, the stand-in server, and a
 * fresh SDK for each test (the SDKs are process-wide singletons).
 */
public class PeldaDexTestHost {

    /** The game's activity; its assets can be made to fail. */
    public static class HostActivity extends PeldaDexActivity {
        /**
         * Set before init so that getAssets throws and config loading fails.
         */
        boolean assetsBroken;

        @Override
        public AssetManager getAssets() {
            if (assetsBroken) {
                throw new IllegalStateException("assets unavailable");
            }
            return super.getAssets();
        }
    }

    /**
     * Written only through `add` and read through the `results()` copy, both synchronized on this
     * host.
     */
    public final List<String> results = new ArrayList<>();
    /**
     * Records each callback as "name arg ..", a token as "ok <userID>", "code <code>" or "null", products
     * and orders as the JSON the game gets of them.
     */
    public final PeldaDexInitListener listener = (PeldaDexInitListener) Proxy.newProxyInstance(
            PeldaDexInitListener.class.getClassLoader(), new Class<?>[] {PeldaDexInitListener.class},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    // Object methods are answered here by identity and a fixed name, so the proxy
                    // can be stored, compared and printed without recording a call.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? (Object) (proxy == args[0])
                                : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "listener";
                    }
                    // Drops a leading "on" and a trailing "Result", so a method named onInitResult
                    // would be recorded as "Init".
                    StringBuilder call = new StringBuilder(method.getName().replaceAll("^on|Result$", ""));
                    for (int i = 0; args != null && i < args.length; i++) {
                        // Each argument is formatted by its declared type: a UToken through
                        // `describe`, a String or primitive as its value (int 1 becomes "1"),
                        // anything else as Gson JSON. "Init 1 init success" is one such record.
                        Class<?> type = method.getParameterTypes()[i];
                        call.append(' ').append(type == UToken.class ? describe((UToken) args[i])
                                : type == String.class || type.isPrimitive() ? String.valueOf(args[i]) : new Gson().toJson(args[i]));
                    }
                    add(call.toString());
                    return null;
                }
            });
    public HostActivity activity;

    public PeldaDexTestHost() throws Exception {
        // Tries up to 92 starts, sleeping one second after each failure, so about 91 seconds pass
        // before the last IllegalStateException is rethrown.
        for (int i = 0; ; i++) {
            try {
                GameServer.start();
                break;
            } catch (IllegalStateException e) {
                // another build on this machine may hold the port for a moment
                if (i > 90) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        // Reset before the activity is built, so its creation sees fresh SDK singletons.
        resetSingletons();
        MiStatInterface.events.clear();
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    static String describe(UToken token) {
        // "ok <userID>" for a successful token, "code <code>" for a failed one, "null" when there
        // is none.
        return token == null ? "null" : (token.isSuc() ? "ok " + token.getUserID() : "code " + token.getCode());
    }

    synchronized void add(String result) {
        System.out.println("PeldaDexInitListener " + result);
        results.add(result);
    }

    public synchronized List<String> results() {
        // A copy, so callers can iterate while background callbacks keep adding.
        return new ArrayList<>(results);
    }

    /** Runs the main looper until the condition holds (background requests take real time). */
    public void waitFor(String what, Condition condition) throws Exception {
        // Deadline of 15 seconds. Each pass idles the main looper so posted callbacks run on the
        // test thread, then sleeps 20 ms so background requests can progress; on timeout the error
        // lists the results so far.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what + "; results " + results());
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public void waitForResult(final String result) throws Exception {
        waitFor(result, new Condition() {
            public boolean holds() {
                // Exact match against the whole recorded string.
                return results().contains(result);
            }
        });
    }

    public void waitForResults(final int count) throws Exception {
        waitFor(count + " results", new Condition() {
            public boolean holds() {
                // The count includes the init result, so after login one waits for 2.
                return results().size() >= count;
            }
        });
    }

    public void init() throws Exception {
        PeldaDexPlatform.getInstance().init(activity, listener);
        waitForResult("Init 1 init success");
    }

    /**
     * Answers the Google sign-in the Google channel started on the host, as the sign-in screen
     * does: status 0 with the account, or a failure status (12501 cancel, 8 error).
     */
    public void googleSignIn(int status, String id) throws Exception {
        googleSignIn(activity, status, id);
    }

    public void googleSignIn(Activity on, int status, String id) throws Exception {
        // Waits for the sign-in Intent and consumes it, so each sign-in is answered once.
        Intent signIn = startedForResult(on).intent;
        // The status always goes in the result; account extras are added only when an id is given,
        // with the id token "id-token-" followed by the id.
        Intent result = new Intent().putExtra(Auth.SignInApi.EXTRA_STATUS, status);
        if (id != null) {
            result.putExtra(Auth.SignInApi.EXTRA_ID, id).putExtra(Auth.SignInApi.EXTRA_ID_TOKEN, "id-token-" + id)
                    .putExtra(Auth.SignInApi.EXTRA_DISPLAY_NAME, id);
        }
        // The result code is always RESULT_OK; the status extra alone decides success or failure.
        shadowOf(on).receiveResult(signIn, Activity.RESULT_OK, result);
    }

    ShadowActivity.IntentForResult startedForResult(final Activity on) throws Exception {
        waitFor("an activity started for result", new Condition() {
            public boolean holds() {
                // Peeking does not consume, so the get below still returns the same Intent.
                return shadowOf(on).peekNextStartedActivityForResult() != null;
            }
        });
        return shadowOf(on).getNextStartedActivityForResult();
    }

    /** On the MiGame bind screen the host started, binds Google (the first row): sign-in status and id as in googleSignIn. */
    public BindActivity bindGoogle(int status, String id) throws Exception {
        BindActivity bind = Robolectric.buildActivity(BindActivity.class, startedForResult(activity).intent).setup().get();
        RecyclerView list = bind.findViewById(ResourcesUtils.getViewId(bind, "rv_bind"));
        // A RecyclerView creates its rows only after measure and layout; 1000 by 4000 leaves room
        // for them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        list.getChildAt(0).findViewById(ResourcesUtils.getViewId(bind, "migame_bind")).performClick();
        // The sign-in was started by the bind screen, so it is answered on `bind`.
        googleSignIn(bind, status, id);
        return bind;
    }

    /** Picks the channel in the MiGame login chooser that the host started, as the player does. */
    public void choose(int channelId) throws Exception {
        ShadowActivity.IntentForResult chooser = startedForResult(activity);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, chooser.intent).setup().get();
        RecyclerView list = login.findViewById(ResourcesUtils.getViewId(login, "rv_login"));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        List<String> types = MiGameSdk.getInstance().getLoginTypes();
        // The row index is the channel id's position in getLoginTypes, so the id must be one of
        // the login types and the rows must follow that order.
        list.getChildAt(types.indexOf(String.valueOf(channelId))).performClick();
        // Hands the chooser's result code and Intent back to the host, as if the chooser had
        // finished.
        shadowOf(activity).receiveResult(chooser.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    /** Clears the singletons of the PeldaDex and MiGame SDKs and the preferences they keep. */
    static void resetSingletons() throws Exception {
        // Stops the running check while the instance is still reachable, before its static field
        // is nulled below.
        if (ReportManager.getInstance() != null) {
            ReportManager.getInstance().stopCheck();
        }
        for (String root : new String[] {"com/peldadex", "com/xiaomi/mgp"}) {
            // Walks the compiled classes under target/classes for these two package roots only.
            reset(new File("target/classes/" + root), root.replace('/', '.'));
        }
    }

    private static void reset(File dir, String pkg) throws Exception {
        File[] files = dir.listFiles();
        // A missing directory lists as null and is treated as empty.
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory()) {
                reset(f, pkg + "." + f.getName());
            } else if (f.getName().endsWith(".class") && !f.getName().contains("$") && !f.getName().equals("R.class")) {
                Class<?> cls = Class.forName(pkg + "." + f.getName().replace(".class", ""));
                for (Field field : cls.getDeclaredFields()) {
                    int m = field.getModifiers();
                    Class<?> type = field.getType();
                    // Nulls only static, non-final fields whose type is SharedPreferences or lies
                    // in either SDK package, which clears cached singletons and preferences while
                    // final constants and other statics keep their values.
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (type == SharedPreferences.class
                            || type.getName().startsWith("com.peldadex") || type.getName().startsWith("com.xiaomi.mgp"))) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }
}
