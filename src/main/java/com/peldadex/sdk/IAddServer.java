package com.peldadex.sdk;

/**
 * Add-server plugin contract. PLUGIN_TYPE is 7 for this plugin kind.
 */
public interface IAddServer extends IPlugin {
    int PLUGIN_TYPE = 7;
}
