/*
 * Each lookup builds the name "R.<type>.<name>" and asks ResourceHelper for its id, so the five
 * public methods differ only in the type string.
 */
package com.xiaomi.mgp.sdk.utils;

import android.content.Context;

import com.xiaomi.mgp.sdk.platformsdk.utils.ResourceHelper;

/**
 * Looks resources up by name in the host app's package (through ResourceHelper).
 */
public class ResourcesUtils {

    /**
     * Unlike the id getters, this also resolves the text: whatever id comes back is passed
     * straight to Context.getString.
     */
    public static String getString(Context context, String name) {
        return context.getString(getId(context, name, "string"));
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    private static int getId(Context context, String name, String type) {
        return ResourceHelper.getIdentifier(context, "R." + type + "." + name);
    }
}
