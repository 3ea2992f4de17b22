package com.peldadex.sdk.verify;

import com.peldadex.sdk.utils.JsonParseUtil;

import org.json.JSONObject;

/**
 * A PeldaDex login as the server answered it: {"state":1,"data":{"userID":..,"token":..,
 * "touristAccount":..}}. Any other state, or an answer that cannot be read, is a failed token
 * carrying the state (-1 when unreadable).
 */
public class UToken {
    private boolean suc;
    private int code;
    private String userID;
    private String token;
    private boolean touristAccount;
    private boolean sdkTouristAccount;

    public UToken(int code) {
        this.code = code;
    }

    public static UToken parseAuthResult(String authResult) {
        try {
            JSONObject json = new JSONObject(authResult);
            int state = JsonParseUtil.getInt(json, "state");
            // Any state but 1, including a missing one read as 0, gives a failed token that keeps
            // that state as its code.
            if (state != 1) {
                return new UToken(state);
            }
            // getJSONObject throws when data is missing, so a state-1 answer without data becomes
            // code -1, not a success.
            JSONObject data = json.getJSONObject("data");
            UToken uToken = new UToken(state);
            uToken.suc = true;
            // userID and token can still be null in a success token when data lacks them.
            uToken.userID = JsonParseUtil.getString(data, "userID");
            uToken.token = JsonParseUtil.getString(data, "token");
            // A missing touristAccount reads as false; the string "true" also counts as true.
            uToken.sdkTouristAccount = data.optBoolean("touristAccount");
            return uToken;
        } catch (Exception e) {
            // A null authResult from a failed request also lands here, since new JSONObject(null)
            // throws.
            return new UToken(-1);
        }
    }

    public boolean isSuc() {
        return suc;
    }

    public int getCode() {
        return code;
    }

    /**
     * Replaces the code only; suc stays as parsed.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getUserID() {
        return userID;
    }

    public String getToken() {
        return token;
    }

    /**
     * Set by the client for a token that came from a tourist login.
     */
    public boolean isTouristAccount() {
        return touristAccount;
    }

    public void setTouristAccount(boolean touristAccount) {
        this.touristAccount = touristAccount;
    }

    /**
     * Whether the server holds this user as a tourist account (false once it is bound).
     */
    public boolean isSdkTouristAccount() {
        return sdkTouristAccount;
    }

    @Override
    public String toString() {
        // The token itself is not printed, so logging a UToken does not show the login.
        return "UToken{suc=" + suc + ", code=" + code + ", userID=" + userID + ", touristAccount="
                + touristAccount + ", sdkTouristAccount=" + sdkTouristAccount + "}";
    }
}
