/*
 * Runs the user center screen. The list starts empty and gets its rows, along with the header
 * text, through refreshCenterData. Tapping the bind item calls presenter.bindUser, tapping the
 * modify item opens the platform password change, and the switch button calls
 * presenter.switchUser.
 */
package com.xiaomi.mgp.sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.mgp.sdk.adapter.CenterAdapter;
import com.xiaomi.mgp.sdk.constants.Constants;
import com.xiaomi.mgp.sdk.model.UserCenterModel;
import com.xiaomi.mgp.sdk.platformsdk.PlatformProxy;
import com.xiaomi.mgp.sdk.plugins.util.PluginsUtil;
import com.xiaomi.mgp.sdk.presenter.CenterPresenter;
import com.xiaomi.mgp.sdk.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user center: the logged-in account, its items (bind another channel, ...) and switch account.
 */
public class UserCenterActivity extends BaseActivity {

    private CenterPresenter presenter;
    private CenterAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new CenterPresenter(this);
        // The adapter starts with an empty list so setupList can attach it before any data exists.
        // Rows arrive later through refreshData in refreshCenterData.
        adapter = new CenterAdapter(this, new ArrayList<UserCenterModel>());
        adapter.setClickedListener(new CenterAdapter.OnCenterItemClickedListener() {
            @Override
            public void onCenterItemClicked(int itemId) {
                // Item ids other than bind and modify do nothing.
                if (itemId == Constants.CenterModuleCode.CENTER_MODULE_BIND) {
                    presenter.bindUser();
                } else if (itemId == Constants.CenterModuleCode.CENTER_MODULE_MODIFY) {
                    PlatformProxy.getInstance().modifyPassword(UserCenterActivity.this);
                }
            }
        });
        setupList("migame_activity_user_center", "rv_center", adapter);
        findViewById(ResourcesUtils.getViewId(this, "btn_center_switch")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.switchUser();
            }
        });
        // Called last, after the adapter and the header view exist, since refreshCenterData needs
        // both.
        presenter.setupCenterData();
    }

    public void refreshCenterData(int channelId, long userId, List<UserCenterModel> models) {
        TextView user = findViewById(ResourcesUtils.getViewId(this, "tv_center_user"));
        // The migame_uc_user format takes the channel's name, looked up as a string resource from
        // the channel id, and the user id as a long.
        user.setText(String.format(ResourcesUtils.getString(this, "migame_uc_user"), getString(PluginsUtil.getName(channelId)), userId));
        adapter.refreshData(models);
    }
}
