/*
 * Builds three lookup maps of plugin objects, for payment, login and sharing, keyed by each
 * plugin's integer code. The constructor reads the enabled codes from the SDK's comma-separated
 * LOGIN_TYPES, PAY_TYPES and SHARE_TYPES params. It walks the matching arrays in the plugin JSON
 * and creates, by reflection, each listed class whose code is enabled. Loading runs in a fixed
 * order: pay, then login, then share. Any stop along the way leaves the later maps empty. The
 * getters hand out the maps themselves, so every caller shares one instance of each plugin.
 */
package com.xiaomi.mgp.sdk.plugins.util;

import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.listener.ILoginUser;
import com.xiaomi.mgp.sdk.listener.IPayment;
import com.xiaomi.mgp.sdk.plugins.share.MiGameShare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginParams {
    /**
     * Keys are the code values from the plugin JSON; if a code appears twice, the class created
     * last replaces the earlier one.
     */
    private Map<Integer, IPayment> payPlugins = new HashMap<Integer, IPayment>();
    private Map<Integer, ILoginUser> userPlugins = new HashMap<Integer, ILoginUser>();
    private Map<Integer, MiGameShare> sharePlugins = new HashMap<Integer, MiGameShare>();

    public PluginParams(JSONObject pluginJson) {
        try {
            String loginTypes = MiGameSdk.getInstance().getParams().getString(
                    "LOGIN_TYPES");
            // A null value, or one made only of commas such as ",,", shows a toast and returns
            // before any plugin is created, leaving all three maps empty.
            if(loginTypes == null || (loginTypes.split(",")).length == 0 ) {
                Toast.makeText(MiGameSdk.getInstance().getContext(), "请检查配置：LOGIN_TYPES", Toast.LENGTH_LONG).show();
                return;
            }
            String payTypes = MiGameSdk.getInstance().getParams().getString(
                    "PAY_TYPES");
            if(payTypes == null || (payTypes.split(",")).length == 0 ) {
                Toast.makeText(MiGameSdk.getInstance().getContext(), "请检查配置：PAY_TYPES", Toast.LENGTH_LONG).show();
                return;
            }
            List<String> loginTypeList = new ArrayList<String>(
                    Arrays.asList(loginTypes.split(",")));
            List<String> payTypeList = new ArrayList<String>(
                    Arrays.asList(payTypes.split(",")));

            JSONArray payPluginJsonArray = pluginJson.getJSONArray("payPlugin");
            JSONArray userPluginJsonArray = pluginJson
                    .getJSONArray("loginPlugin");

            for (int i = 0; i < payPluginJsonArray.length(); i++) {
                JSONObject payPluginJson = payPluginJsonArray.getJSONObject(i);
                int code = payPluginJson.getInt("code");
                // Codes are matched as text, so PAY_TYPES "1,11" enables the entries with code 1
                // and 11, while " 11" with a leading space would match nothing.
                if (payTypeList.contains(code + "")) {
                    Class<?> PayClass = Class.forName(payPluginJson
                            .getString("name"));
                    // A class that cannot be found, reached or instantiated goes to the catch
                    // blocks below. That skips every later entry and section but keeps the plugins
                    // already put.
                    IPayment paymentPlugin = (IPayment) PayClass.newInstance();
                    payPlugins.put(code, paymentPlugin);
                }
            }

            for (int i = 0; i < userPluginJsonArray.length(); i++) {
                JSONObject userPluginJson = userPluginJsonArray
                        .getJSONObject(i);
                int code = userPluginJson.getInt("code");
                if (loginTypeList.contains(code + "")) {
                    Class<?> userClass = Class.forName(userPluginJson
                            .getString("name"));
                    ILoginUser userPlugin = (ILoginUser) userClass.newInstance();
                    userPlugins.put(code, userPlugin);
                }
            }

            //Share
            String shareTypes = MiGameSdk.getInstance().getParams().getString("SHARE_TYPES");
            // Sharing is optional: without SHARE_TYPES only an error log is written, and the pay
            // and login maps filled above are kept.
            if(shareTypes == null || (shareTypes.split(",")).length == 0) {
                Log.e("MiGameSDK", "Attention:please config shareTypes if you need");
                return;
            }
            List<String> shareTypeList = new ArrayList<String>(Arrays.asList(shareTypes.split(",")));
            JSONArray shareArray = pluginJson.getJSONArray("sharePlugin");
            for (int i =0; i < shareArray.length(); i++) {
                JSONObject sharePluginJson = shareArray.getJSONObject(i);
                int code = sharePluginJson.getInt("code");
                if(shareTypeList.contains(code+"")) {
                    Class<?> shareCls = Class.forName(sharePluginJson.getString("name"));
                    MiGameShare shareInstance = (MiGameShare) shareCls.newInstance();
                    sharePlugins.put(code, shareInstance);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the field itself, so a change made through one caller's reference is seen by every
     * other holder.
     */
    public Map<Integer, IPayment> getPayPlugins() {
        return payPlugins;
    }


    public Map<Integer, ILoginUser> getUserPlugins() {
        return userPlugins;
    }

    public Map<Integer, MiGameShare> getSharePlugins() {
        return sharePlugins;
    }

}
