package com.peldadex.sdk;

/**
 * Share plugin contract. PLUGIN_TYPE is 3 for this plugin kind.
 */
public interface IShare extends IPlugin {
    /**
     * The type number PluginFactory uses for the share plugin.
     */
    int PLUGIN_TYPE = 3;

    void share(ShareParams params);

    void shareLink(ShareParams params);

    /**
     * Per ShareParams, the source URL holds a local image path.
     */
    void sharePhoto(ShareParams params);
}
