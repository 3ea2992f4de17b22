package com.peldadex.sdk.plugin;

import android.app.Activity;
import android.content.Intent;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.activity.CommonWebActivity;
import com.peldadex.sdk.log.Log;
import com.xiaomi.mgp.sdk.platformsdk.utils.ResourceHelper;

import java.util.HashMap;

/**
 * The game-account recharge page: CommonWebActivity on the page named by the string resource
 * peldadex_recharge_url, with the app, the logged-in user and the role as its cookies (role keys as
 * the other SDK pages read them: areaId, roleId, nickName). The page answers through the bridge handlers rechargeCallback and
 * rechargeCancel.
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

    /**
     * area is sent as areaId and roleName as nickName. Null arguments go into the map as they are.
     */
    public void openGameAccountRecharge(Activity activity, String area, String roleName, String serverName,
                                        String roleId, String serverCode) {
        PeldaDexSDK sdk = PeldaDexSDK.getInstance();
        HashMap<String, String> params = new HashMap<>();
        // The app id is turned into text by string concatenation.
        params.put("appId", "" + sdk.getAppID());
        // Before login, token and userId are empty strings rather than absent, so both keys are
        // always set.
        params.put("token", sdk.getUToken() == null ? "" : sdk.getUToken().getToken());
        params.put("userId", sdk.getUToken() == null ? "" : sdk.getUToken().getUserID());
        params.put("areaId", area);
        params.put("nickName", roleName);
        params.put("serverName", serverName);
        params.put("roleId", roleId);
        params.put("serverCode", serverCode);
        Log.d("PeldaDexSDK", "recharge params-->" + params);
        Intent intent = new Intent(activity, CommonWebActivity.class);
        // The address is read by resource name at run time, so the app must define a string named
        // exactly peldadex_recharge_url.
        intent.putExtra(CommonWebActivity.WEB_FORWARD_TRAGET,
                ResourceHelper.getStringByIdentifier(activity, "R.string.peldadex_recharge_url"));
        intent.putExtra(CommonWebActivity.WEB_ATTACH_DATA, params);
        activity.startActivity(intent);
    }
}
