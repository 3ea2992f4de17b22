package com.peldadex.sdk.plugin;

import android.app.Activity;

/**
 * The game-account recharge page.
 */
public class PeldaDexRecharge {
    private static PeldaDexRecharge instance;

    private PeldaDexRecharge() {
    }

    public static PeldaDexRecharge getInstance() {
        if (instance == null) {
            instance = new PeldaDexRecharge();
        }
        return instance;
    }

    public void openGameAccountRecharge(Activity activity, String area, String roleName, String serverName,
                                        String roleId, String serverCode) {
    }
}
