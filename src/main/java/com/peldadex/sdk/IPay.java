package com.peldadex.sdk;

import java.util.List;

/**
 * Pay plugin contract. PLUGIN_TYPE is 2 for this plugin kind.
 */
public interface IPay extends IPlugin {
    /**
     * The type number PluginFactory uses for the pay plugin.
     */
    int PLUGIN_TYPE = 2;

    void pay(PayParams data);

    void payCustom(PayParams data, String subChannelConfigName);

    void fetchProducts(List<String> ids);
}
