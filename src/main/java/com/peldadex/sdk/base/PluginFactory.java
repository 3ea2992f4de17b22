package com.peldadex.sdk.base;

import android.app.Activity;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.log.Log;

import java.lang.reflect.InvocationTargetException;

/**
 * Creates the plugin configured for a plugin type: the SDK config names its class under
 * "PeldaDex_Plugin_" + type. A constructor taking the activity is preferred over a plain one.
 */
public class PluginFactory {
    /**
     * One factory serves every plugin type; it is created on first use and holds no per-type
     * state.
     */
    private static PluginFactory instance;

    private PluginFactory() {
    }

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /**
     * Returns null when no class is configured for the type; a configured class that cannot be
     * created throws, so SDK init reports the failure.
     */
    public Object initPlugin(int type) {
        String name = PeldaDexSDK.getInstance().getSDKParams().getString("PeldaDex_Plugin_" + type);
        if (name == null || name.length() == 0) {
            Log.d("PeldaDexSDK", "no plugin configured for type " + type);
            return null;
        }
        try {
            Class<?> cls = Class.forName(name);
            try {
                // getContext() is passed as the Activity argument; a class without that
                // constructor falls through to the no-argument one below.
                return cls.getConstructor(Activity.class).newInstance(PeldaDexSDK.getInstance().getContext());
            } catch (NoSuchMethodException e) {
                return cls.newInstance();
            }
        } catch (InvocationTargetException e) {
            // This catch must come before ReflectiveOperationException, which also matches it; it
            // rethrows the plugin constructor's own failure rather than the reflection wrapper.
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("plugin " + name + " could not be created", e);
        }
    }
}
