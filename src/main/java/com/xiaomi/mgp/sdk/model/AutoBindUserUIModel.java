package com.xiaomi.mgp.sdk.model;

import java.io.Serializable;

/**
 * One channel row of the bind screen: icon, name, whether the account has it bound and, when it
 * has, the channel's user id.
 */
public class AutoBindUserUIModel implements Serializable {

    /**
     * status holds one of these two values: STATUS_HAS_BIND (1) or STATUS_NOT_BIND (0).
     */
    public static final int STATUS_HAS_BIND = 1;
    public static final int STATUS_NOT_BIND = 0;

    private int channelId;
    private int icon;
    private String name;
    private int status;
    private String userId;

    /**
     * Leaves userId null.
     */
    public AutoBindUserUIModel(int channelId, int icon, String name, int status) {
        this(channelId, icon, name, status, null);
    }

    /**
     * Serializable, so a list of these can travel in an Intent extra, as EXTRA_DATA of
     * BindActivity.
     */
    public AutoBindUserUIModel(int channelId, int icon, String name, int status, String userId) {
        this.channelId = channelId;
        this.icon = icon;
        this.name = name;
        this.status = status;
        this.userId = userId;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }
}
