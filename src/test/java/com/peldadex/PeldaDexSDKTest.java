/*
 * Checks two things the SDK core keeps. Init marks as supported only the plugin methods its
 * configuration lists. Each callback reaches every registered listener once, in registration
 * order, even when a listener is registered twice or null is added. The listeners are dynamic
 * proxies that record each call as "name method".
 */
package com.peldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.base.IXMGameSDKListener;
import com.peldadex.sdk.plugin.PeldaDexPay;
import com.peldadex.sdk.plugin.PeldaDexShare;
import com.peldadex.sdk.plugin.PeldaDexUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PeldaDexSDKTest {

    @Test
    public void theConfiguredPluginsSupportOnlyTheirListedMethods() throws Exception {
        // isSupport reflects the configuration read during init, so init comes first.
        new PeldaDexTestHost().init();
        for (String m : new String[] {"login", "logout", "switchLogin", "loginCustom", "openUserCenter"}) {
            assertTrue(m, PeldaDexUser.getInstance().isSupport(m));
        }
        for (String m : new String[] {"exit", "showAccountCenter", "acquireAccountMessage", "setCanClickToSwitchAccount"}) {
            assertFalse(m, PeldaDexUser.getInstance().isSupport(m));
        }
        assertTrue(PeldaDexPay.getInstance().isSupport("pay"));
        assertTrue(PeldaDexPay.getInstance().isSupport("payCustom"));
        assertFalse(PeldaDexPay.getInstance().isSupport("fetchProducts"));
        for (String m : new String[] {"share", "shareLink", "sharePhoto"}) {
            assertTrue(m, PeldaDexShare.getInstance().isSupport(m));
        }
    }

    @Test
    public void everyListenerSetOrAddedHearsEachResultOnce() throws Exception {
        // Only the singletons are reset, with no init, so no listener from another test is
        // registered.
        PeldaDexTestHost.resetSingletons();
        final List<String> heard = new ArrayList<>();
        IXMGameSDKListener a = recorder("a", heard);
        IXMGameSDKListener b = recorder("b", heard);
        PeldaDexSDK sdk = PeldaDexSDK.getInstance();
        // `a` is set and later added again, and null is added; the expected list has `a` and `b`
        // once per callback, so neither duplicate nor null adds a call.
        sdk.setSDKListener(a);
        sdk.addSDKListener(b);
        sdk.addSDKListener(a);
        sdk.addSDKListener(null);
        sdk.onResult(1, "init success");
        sdk.onLogout(8, "bye");
        sdk.onShareResult(23, "shared");
        sdk.onPrivacyResult(1018, "agreed");
        // The SDK callbacks map to listener methods: onResult to onResult, onLogout to onLogout,
        // onShareResult to onShareCallback, onPrivacyResult to onPrivacyCallback.
        assertEquals(Arrays.asList("a onResult", "b onResult", "a onLogout", "b onLogout",
                "a onShareCallback", "b onShareCallback", "a onPrivacyCallback", "b onPrivacyCallback"), heard);
    }

    private static IXMGameSDKListener recorder(final String name, final List<String> heard) {
        return (IXMGameSDKListener) Proxy.newProxyInstance(IXMGameSDKListener.class.getClassLoader(),
                new Class<?>[] {IXMGameSDKListener.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // equals and hashCode go by identity, so a listener registered twice
                        // compares equal to itself, and toString gives its name; all other methods
                        // are recorded.
                        if (method.getName().equals("equals")) {
                            return proxy == args[0];
                        } else if (method.getName().equals("hashCode")) {
                            return System.identityHashCode(proxy);
                        } else if (method.getName().equals("toString")) {
                            return name;
                        }
                        heard.add(name + " " + method.getName());
                        return null;
                    }
                });
    }
}
