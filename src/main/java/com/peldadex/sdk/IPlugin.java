package com.peldadex.sdk;

/**
 * Common contract of the plugins that PluginFactory creates from the SDK config.
 */
public interface IPlugin {

    /**
     * Lets a caller ask, by method name, whether this plugin implements a method.
     */
    boolean isSupportMethod(String methodName);
}
