/*
 * Holds the web page addresses the SDK opens, a base address for sending privacy data, and the two
 * privacy dialog type codes.
 */
package com.peldadex.sdk.constants;

public class Constants {

    public static final String URL_ADD_PRIVACY = "https://static.sdkportal.example/game/gamepub/privacy/index.html";
    /**
     * The address ends in an open query parameter, so callers append the signature value directly.
     */
    public static final String URL_ADD_SUBMIT_PRIVACY = "https://msg.sdkportal" +
            ".example/scorpio-msg/api/msg/privacy/v1/user?signature=";
    public static final String URL_ADD_FEEDBACK = "https://static.sdkportal.example/game/gamepub/feedback/index.html";
    public static final String URL_ADD_FAQ = "https://static.sdkportal.example/game/gamepub/faq/index.html";
    public static final String URL_ADD_CONTACT_US = "https://static.sdkportal.example/game/gamepub/cuservice/index.html";

    /**
     * PrivacyDialog switches on these codes: 0 builds the single-confirm layout and 1 builds the
     * agree/disagree layout.
     */
    public static final int PRIVACY_TYPE_DEFAULT = 0;
    public static final int PRIVACY_TYPE_MULTIPLE = 1;

}
