package com.peldadex.sdk;

/**
 * Add-server plugin contract (PeldaDexAddServer asks PluginFactory for plugin type 7).
 */
public interface IAddServer extends IPlugin {
}
