/*
 * Maps login channel codes and payment codes to Android resource ids for their icons and display
 * names. init fills four static maps from named resources. Each getter then looks a code up and,
 * when it is absent, falls back to the USER_VISITOR entry of the login maps. init must run before
 * any getter: on empty maps the fallback lookup returns null, and unboxing that to int throws
 * NullPointerException.
 */
package com.xiaomi.mgp.sdk.plugins.util;

import android.content.Context;

import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.platformsdk.utils.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

public class PluginsUtil {
    /**
     * The login maps hold codes 1, 4, 5, 9, 10, 13 and 100; the pay maps hold only 1, 4 and 11.
     */
    private static Map<Integer, Integer> sIcons = new HashMap<Integer, Integer>();
    private static Map<Integer, Integer> sNames = new HashMap<Integer, Integer>();
    private static Map<Integer, Integer> sPayIcons = new HashMap<Integer, Integer>();
    private static Map<Integer, Integer> sPayNames = new HashMap<Integer, Integer>();

    /**
     * Each call looks the ids up again and overwrites the same keys, so repeated calls leave the
     * maps the same size.
     */
    public static void init(Context ctx) {
        sIcons.put(1, ResourceHelper.getIdentifier(ctx, "R.drawable.migame_login_google"));
        sIcons.put(4, ResourceHelper.getIdentifier(ctx, "R.drawable.migame_login_weixin"));
        sIcons.put(5, ResourceHelper.getIdentifier(ctx, "R.drawable.migame_login_qq"));
        sIcons.put(9, ResourceHelper.getIdentifier(ctx, "R.drawable.migame_login_facebook"));
        sIcons.put(10, ResourceHelper.getIdentifier(ctx, "R.drawable.migame_login_xiaomi"));
        sIcons.put(13, ResourceHelper.getIdentifier(ctx, "R.drawable.migame_login_platform"));
        sIcons.put(100, ResourceHelper.getIdentifier(ctx, "R.drawable.migame_login_visitor"));

        sNames.put(1, ResourceHelper.getIdentifier(ctx, "R.string.migame_channel_google"));
        sNames.put(4, ResourceHelper.getIdentifier(ctx, "R.string.migame_channel_weixin"));
        sNames.put(5, ResourceHelper.getIdentifier(ctx, "R.string.migame_channel_qq"));
        sNames.put(9, ResourceHelper.getIdentifier(ctx, "R.string.migame_channel_facebook"));
        sNames.put(10, ResourceHelper.getIdentifier(ctx, "R.string.migame_channel_xiaomi"));
        sNames.put(13, ResourceHelper.getIdentifier(ctx, "R.string.migame_channel_platform"));
        sNames.put(100, ResourceHelper.getIdentifier(ctx, "R.string.migame_channel_visitor"));

        sPayIcons.put(1, ResourceHelper.getIdentifier(ctx, "R.drawable.migame_pay_googlepay"));
        sPayIcons.put(4, ResourceHelper.getIdentifier(ctx, "R.drawable.migame_pay_wepay"));
        sPayIcons.put(11, ResourceHelper.getIdentifier(ctx, "R.drawable.migame_pay_alipay"));

        sPayNames.put(1, ResourceHelper.getIdentifier(ctx, "R.string.migame_pay_googlepay"));
        sPayNames.put(4, ResourceHelper.getIdentifier(ctx, "R.string.migame_pay_wepay"));
        sPayNames.put(11, ResourceHelper.getIdentifier(ctx, "R.string.migame_pay_alipay"));
    }

    /**
     * For example, getIcon(7) finds no key 7 and returns the icon stored under USER_VISITOR.
     */
    public static int getIcon(int channelId) {
        if (sIcons.containsKey(channelId)) {
            return sIcons.get(channelId);
        }
        return sIcons.get(Constants.USER_VISITOR);
    }

    public static int getName(int channelId) {
        if (sNames.containsKey(channelId)) {
            return sNames.get(channelId);
        }
        return sNames.get(Constants.USER_VISITOR);
    }

    public static int getPayName(int channelId) {
        if (sPayNames.containsKey(channelId)) {
            return sPayNames.get(channelId);
        }
        // The pay maps have no key 100, so an unknown pay code gets the visitor entry of the
        // channel maps.
        return sNames.get(Constants.USER_VISITOR);
    }


    /**
     * An unknown pay code falls back to the login icon map rather than to a pay icon. So
     * getPayIcon(5) returns the USER_VISITOR login icon, even though 5 has its own login icon.
     */
    public static int getPayIcon(int channelId) {
        if (sPayIcons.containsKey(channelId)) {
            return sPayIcons.get(channelId);
        }
        return sIcons.get(Constants.USER_VISITOR);
    }

}
