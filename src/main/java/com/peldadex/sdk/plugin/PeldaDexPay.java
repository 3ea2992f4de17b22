/*
 * A lazily created singleton. init asks PluginFactory for the class configured under IPay's plugin
 * type and keeps the instance, and each later call forwards to it.
 */
package com.peldadex.sdk.plugin;

import com.peldadex.sdk.IPay;
import com.peldadex.sdk.PayParams;
import com.peldadex.sdk.base.PluginFactory;
import com.peldadex.sdk.log.Log;

import java.util.List;

/**
 * Holds the configured pay plugin; every call is dropped, with a log line, when there is none.
 */
public class PeldaDexPay {
    private static PeldaDexPay instance;
    private IPay payPlugin;

    private PeldaDexPay() {
    }

    public static PeldaDexPay getInstance() {
        if (instance == null) {
            instance = new PeldaDexPay();
        }
        return instance;
    }

    public void init() {
        // A null result means no pay plugin is configured. A configured class that does not
        // implement IPay fails this cast with ClassCastException. A class that cannot be built
        // makes initPlugin throw IllegalStateException. Calling init again replaces the held
        // plugin with a new instance.
        payPlugin = (IPay) PluginFactory.getInstance().initPlugin(IPay.PLUGIN_TYPE);
    }

    public boolean isSupport(String method) {
        // Unlike the forwarding calls, this logs nothing when there is no plugin and just answers
        // false.
        return payPlugin != null && payPlugin.isSupportMethod(method);
    }

    private boolean hasPlugin() {
        if (payPlugin == null) {
            Log.e("PeldaDexSDK", "the pay plugin is not initialised");
        }
        return payPlugin != null;
    }

    public void pay(PayParams data) {
        if (hasPlugin()) {
            payPlugin.pay(data);
        }
    }

    public void payCustom(PayParams data, String attach) {
        if (hasPlugin()) {
            payPlugin.payCustom(data, attach);
        }
    }

    public void fetchProducts(List<String> ids) {
        if (hasPlugin()) {
            payPlugin.fetchProducts(ids);
        }
    }
}
