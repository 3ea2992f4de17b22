/*
 * Holds one signed-in user's app id, channel id, user id, user name and token, and can be passed
 * between Android components as a Parcelable. The fields are set once in a constructor and exposed
 * only through getters. writeToParcel and the Parcel constructor keep the same field order: long,
 * int, long, String, String.
 */
package com.xiaomi.mgp.sdk.plugins.login;

import android.os.Parcel;
import android.os.Parcelable;

public class MiGameUser implements Parcelable {
    private long appId;
    private int channelId; //渠道ID 谷歌：1  facebook：9
    private long userId;
    private String userName; //用谷歌或者facebook登录对应的userName
    private String token;

    public MiGameUser(long appId, int channelId, long userId, String userName, String token) {
        this.appId = appId;
        this.channelId = channelId;
        this.userId = userId;
        this.userName = userName;
        this.token = token;
    }

    public long getAppId() {
        return appId;
    }

    public int getChannelId() {
        return channelId;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing the order on
     * either side puts values into the wrong fields.
     */
    protected MiGameUser(Parcel in) {
        appId = in.readLong();
        channelId = in.readInt();
        userId = in.readLong();
        userName = in.readString();
        token = in.readString();
    }

    /**
     * Lets Android rebuild instances from a Parcel; newArray returns an array of the requested
     * size filled with nulls.
     */
    public static final Creator<MiGameUser> CREATOR = new Creator<MiGameUser>() {
        @Override
        public MiGameUser createFromParcel(Parcel in) {
            return new MiGameUser(in);
        }

        @Override
        public MiGameUser[] newArray(int size) {
            return new MiGameUser[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(appId);
        dest.writeInt(channelId);
        dest.writeLong(userId);
        dest.writeString(userName);
        dest.writeString(token);
    }

    @Override
    public String toString() {
        return "MiGameUser{" +
                ", appId=" + appId +
                ", channelId=" + channelId +
                ", userId=" + userId +
                ", userName='" + userName +
                ", token='" + token + '\'' +
                '}';
    }
}
