/*
 * Integer result codes handed to the MiGameListener callbacks, grouped by operation, for example
 * login codes 51001 to 51004 and pay codes 52001 to 52004; the SDK sends them and the game
 * compares against them.
 */
package com.xiaomi.mgp.sdk;

public class MiGameCode {

    //SDK初始化状态码
    public static final int CODE_INIT_SUCCESS = 51810;
    public static final int CODE_INIT_FAILED = 51811;

    //VISITOR登陆状态码
    public static final int CODE_VISITOR_BIND_LOGIN_SUCCESS = 50001;
    /**
     * Visitor bind outcomes arrive through onVisitorBindCallback, not through onLoginResult.
     */
    public static final int CODE_VISITOR_BIND_LOGIN_FAILED = 50002;
    public static final int CODE_VISITOR_BIND_LOGIN_CANCEL = 50003;

    //登陆状态码
    public static final int CODE_LOGIN_SUCCESS = 51001;
    public static final int CODE_LOGIN_FAILED = 51002;
    public static final int CODE_LOGIN_CANCEL = 51003;
    public static final int CODE_LOGIN_UNSUPPORT = 51004;

    //登出状态码
    public static final int CODE_LOGOUT_OK = 51011;
    /**
     * Sent by MiGamePlatform.logout when the user presses the cancel button of the confirmation
     * dialog.
     */
    public static final int CODE_LOGOUT_CANCEL = 51012;

    //支付状态码
    public static final int CODE_PAY_SUCCESS = 52001;
    public static final int CODE_PAY_FAILED = 52002;
    public static final int CODE_PAY_CANCEL = 52003;
    public static final int CODE_PAY_UNSUPPORT = 52004;

    //商品查询状态码
    public static final int CODE_QUERY_PRODUCTS_SUCCESS = 52011;
    public static final int CODE_QUERY_PRODUCTS_FAILED = 520012;

    //分享状态码
    public static final int CODE_SHARE_SUCCESS = 58001;
    public static final int CODE_SHARE_FAILED = 58002;
    public static final int CODE_SHARE_CANCEL = 58003;

}
