package com.xiaomi.mgp.sdk;

import java.util.Map;

/**
 * The SDK settings read from the assets config, by name.
 */
public class SDKParams {

    private final Map<String, String> configs;

    public SDKParams(Map<String, String> configs) {
        this.configs = configs;
    }

    public String getString(String key) {
        return configs.get(key);
    }

    public int getInt(String key) {
        String value = getString(key);
        // An absent key reads as 0; a value that is not a whole number throws
        // NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }

    public long getLong(String key) {
        String value = getString(key);
        return value == null ? 0L : Long.parseLong(value);
    }

    /**
     * Null when the setting is absent.
     */
    public Boolean getBoolean(String key) {
        String value = getString(key);
        // Any text other than "true", in any case, reads as false.
        return value == null ? null : Boolean.valueOf(value);
    }
}
