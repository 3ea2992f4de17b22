/*
 * Holds one payment channel for display: its id, the name and icon values PluginsUtil gives
 * through its pay lookups, and a flag for whether it is marked last.
 */
package com.xiaomi.mgp.sdk.model;

import com.xiaomi.mgp.sdk.plugins.util.PluginsUtil;

import java.io.Serializable;

public class PaymentModel implements Serializable {
    private int channelId;
    private int channelIcon; // 支付图标
    private int channelName; // 支付名字
    private boolean isLast;

    /**
     * Uses getPayName and getPayIcon rather than the login lookups; setChannelId later does not
     * refresh these two values.
     */
    public PaymentModel(int channelId) {
        this.channelId = channelId;
        this.channelName = PluginsUtil.getPayName(channelId);
        this.channelIcon = PluginsUtil.getPayIcon(channelId);
        // Every new model starts unmarked; only setLast changes that.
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
