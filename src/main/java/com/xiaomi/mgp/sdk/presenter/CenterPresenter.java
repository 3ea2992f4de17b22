/*
 * Drives the user center screen for the logged-in account stored in preferences. setupCenterData
 * builds the menu entries for the activity, and switchUser and bindUser act on the chosen entry.
 * For a non-visitor, bindUser queries the server for existing binds. This presenter, as the
 * listener, turns the reply into a list of bound and unbound channels and passes it to
 * BindActivity for a result.
 */
package com.xiaomi.mgp.sdk.presenter;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.mgp.sdk.MiGameSdk;
import com.xiaomi.mgp.sdk.activity.BindActivity;
import com.xiaomi.mgp.sdk.activity.UserCenterActivity;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.listener.BindDataQueryListener;
import com.xiaomi.mgp.sdk.manager.UserDataManager;
import com.xiaomi.mgp.sdk.model.AutoBindUserUIModel;
import com.xiaomi.mgp.sdk.model.UserCenterModel;
import com.xiaomi.mgp.sdk.plugins.util.PluginsUtil;
import com.xiaomi.mgp.sdk.platformsdk.utils.ResourceHelper;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;
import com.xiaomi.mgp.sdk.utils.SharedPreferencesUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CenterPresenter extends BasePresenter<UserCenterActivity> implements BindDataQueryListener {
    public CenterPresenter(UserCenterActivity activity) {
        super(activity);
    }

    public void setupCenterData() {
        int channelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        long userId = SharedPreferencesUtil.getInstance().getLong("userId", 0);

        // -1 is the default when no channel is stored, so with no logged-in account the screen is
        // never refreshed.
        if (channelId == -1) {
            Log.e("MiGameSDK", "当前登录渠道号错误[error]");
            return;
        }
        // The bind entry is always first; the modify entry is appended after it only when allowed.
        UserCenterModel ucModel = new UserCenterModel(
                Constants.CenterModuleCode.CENTER_MODULE_BIND,
                ResourceHelper.getIdentifier(mActivity, "R.drawable.migame_img_uc_bind"),
                ResourceHelper.getString(mActivity, "migame_uc_item_bind_account"));

        List<UserCenterModel> models = new ArrayList<UserCenterModel>();
        models.add(ucModel);

        //modify password 目前该入口仅开给渠道号13
        if (channelId == Constants.USER_PLATFORM) {
            UserCenterModel ucModifyModel = new UserCenterModel(
                    Constants.CenterModuleCode.CENTER_MODULE_MODIFY,
                    ResourceHelper.getIdentifier(mActivity, "R.drawable.migame_img_uc_modify"),
                    ResourceHelper.getString(mActivity, "migame_uc_item_modify_account_password"));
            models.add(ucModifyModel);
        }
        mActivity.refreshCenterData(channelId, userId, models);
    }

    public void switchUser() {
        UserProxy.getInstance().switchUser();
        mActivity.finish();
    }

    /**
     * Visitors skip the server query and go to UserProxy.bindVisitor; every other channel waits
     * for onBindDataQuerySuccess or onBindDataQueryFailed.
     */
    public void bindUser() {
        int cId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);

        //作为游客来说，它的绑定动作需要直接进行平台账号的登录操作
        if (cId == Constants.USER_VISITOR) {
            //在这里处理游客绑定
            UserProxy.getInstance().bindVisitor(mActivity, true);
            return;
        }

        //获取绑定信息
        UserDataManager.getInstance().queryBindData(this);
    }

    @Override
    public void onBindDataQuerySuccess(int code, JSONObject jsonData, String message) {
        int currChannelId = SharedPreferencesUtil.getInstance().getInt("channelId", -1);
        // This list is changed below: channels found bound are removed, so the second loop lists
        // only unbound ones.
        List<String> channelIds = MiGameSdk.getInstance().getLoginTypes();
        List<AutoBindUserUIModel> models = new ArrayList<AutoBindUserUIModel>();
        try {
            JSONArray bindListArray = jsonData.getJSONArray("bindlist");

            for (int j = 0; j < bindListArray.length(); j++) {
                JSONObject object = bindListArray.getJSONObject(j);
                // Matching is by text, so a bound channel appears only if its code is in the login
                // types. For example, with types "4","5","9", current channel 5 and a bindlist of
                // 4 and 5: channel 4 is shown bound and removed, 5 is skipped, and the second loop
                // adds 9 as unbound.
                int channelId = object.getInt("channelId");
                //显示绑定的账号信息时需要排除当前登录的渠道号
                if (channelId != currChannelId && channelIds.contains(channelId + "")) {
                    // The bind list's userId field is what is shown as the channel user name.
                    String channelUsername = object.getString("userId");
                    models.add(new AutoBindUserUIModel(
                            channelId, PluginsUtil.getIcon(channelId),
                            MiGameSdk.getInstance().getContext().getString(PluginsUtil.getName(channelId)),
                            AutoBindUserUIModel.STATUS_HAS_BIND, channelUsername));
                    channelIds.remove(channelId + "");
                }
            }

            //显示未绑定的账户，需要排除游客和当前账号
            for (String aChannelId : channelIds) {
                int cid = Integer.parseInt(aChannelId);
                // The visitor channel and the current channel are never offered for binding.
                if (cid == Constants.USER_VISITOR || cid == currChannelId) {
                    continue;
                }

                models.add(new AutoBindUserUIModel(
                        cid, PluginsUtil.getIcon(cid),
                        MiGameSdk.getInstance().getContext().getString(PluginsUtil.getName(cid)),
                        AutoBindUserUIModel.STATUS_NOT_BIND));
            }
        } catch (JSONException e) {
            // A malformed reply stops parsing, yet entries built before the error are still shown.
            e.printStackTrace();
        }

        // With nothing bound or bindable, only a toast shows and BindActivity is not opened.
        if (models.isEmpty()) {
            Toast.makeText(MiGameSdk.getInstance().getContext(),
                    ResourcesUtils.getString(MiGameSdk.getInstance().getApplication(), "migame_bind_no_channel"),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(mActivity, BindActivity.class);
        intent.putExtra("EXTRA_DATA", (Serializable) models);
        // The result comes back to the activity under BIND_USER_REQUEST.
        mActivity.startActivityForResult(intent, Constants.RequestCode.BIND_USER_REQUEST);
    }

    @Override
    public void onBindDataQueryFailed(int code, String message) {
        Log.e("MiGameSDK", "onBindDataQueryFailed --> " + message);
        Toast.makeText(mActivity,
                ResourcesUtils.getString(mActivity, "migame_bind_failed"),
                Toast.LENGTH_SHORT).show();
    }
}
