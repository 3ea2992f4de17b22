/*
 * Holds one login channel for display: its id, the name and icon values PluginsUtil returns for
 * that id, and a flag for whether it is marked last.
 */
package com.xiaomi.mgp.sdk.model;

import com.xiaomi.mgp.sdk.plugins.util.PluginsUtil;

import java.io.Serializable;

public class LoginModel implements Serializable {
    private int channelId;
    private int channelIcon; // 登录图标
    private int channelName; // 登录名字
    private boolean isLast;

    /**
     * Name and icon are looked up once, here; setChannelId does not refresh them, so a changed id
     * needs its name and icon set as well.
     */
    public LoginModel(int channelId) {
        this.channelId = channelId;
        this.channelName = PluginsUtil.getName(channelId);
        this.channelIcon = PluginsUtil.getIcon(channelId);
        // Every new model starts unmarked; setLast is the only way to flag it.
        this.isLast = false;
    }


    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getChannelIcon() {
        return channelIcon;
    }

    public void setChannelIcon(int channelIcon) {
        this.channelIcon = channelIcon;
    }

    public int getChannelName() {
        return channelName;
    }

    public void setChannelName(int channelName) {
        this.channelName = channelName;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean last) {
        isLast = last;
    }
}
