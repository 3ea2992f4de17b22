/*
 * Groups the SDK's shared constants. These are login and payment channel ids, relative server
 * paths, property key names, activity request codes, login and purchase result codes, and
 * user-center module ids.
 */
package com.xiaomi.mgp.sdk.constants;

public class Constants {
    /**
     * These are login channel ids. The PAY_ ids below reuse the numbers 1 and 4, so a channel id
     * only has meaning when you know whether it is a login id or a payment id.
     */
    public static final int USER_VISITOR = 100;
    public static final int USER_GOOGLE = 1;
    public static final int USER_WECHAT = 4;
    public static final int USER_TENCENTQQ = 5;
    public static final int USER_FACEBOOK = 9;
    public static final int USER_XIAOMI = 10;
    public static final float DIMAMOUNT = 0.8F;
    public static final int USER_PLATFORM = 13;

    public static final int PAY_GOOGLEPAY = 1;
    public static final int PAY_WEPAY = 4;
    public static final int PAY_ALIPAY = 11;

    /**
     * These are protected, so only this package and subclasses can read them. UrlPath, in the same
     * package, writes the same path strings as literals instead, so a path change has to be made
     * in both places.
     */
    public static class SeverPath {
        protected static final String PATH_VISITOR_FETCH = "user/canTouristLogin";
        protected static final String PATH_VISITOR_LOGIN = "user/touristLogin";
        protected static final String PATH_VISITOR_BINDING = "user/touristBind";
        protected static final String PATH_QUERYACCOUNTBIND = "user/queryAccountBind";
        protected static final String PATH_PLATFORMACCOUNTBIND = "user/platformAccountBind";
        protected static final String PATH_USER = "user/login";
        protected static final String PATH_ORDER_CREATE = "order/createOrder";
        protected static final String PATH_ORDER_QUERY = "order/queryOrder";
        protected static final String PATH_PAY_CALLBACK_GOOGLE = "pay/googlepay/validateReceipt";
    }

    /**
     * Each key string equals its field name.
     */
    public static class Properties {
        public static final String LOGIN_TYPES = "LOGIN_TYPES";
        public static final String PAY_TYPES = "PAY_TYPES";
        public static final String SHARE_TYPES = "SHARE_TYPES";
    }


    /**
     * Request codes must all differ so activity results can be told apart. The largest here is
     * 64206, which is within the 16-bit range, 0 to 65535, that androidx FragmentActivity accepts
     * for startActivityForResult.
     */
    public static class RequestCode {
        public static final int LOGIN_CHANNEL_GOOGLE = 9000;
        public static final int LOGIN_CHANNEL_FACEBOOK = 64206;
        public static final int LOGIN_USER_REQUEST = 51802;

        public static final int PAY_CHANNEL_GOOGLE = 9001;
        public static final int PAY_ORDER_REQUEST = 51806;

        //  账号绑定请求码
        public static final int BIND_USER_REQUEST = 51804;

        public static final int SHARE_CHANNEL_FACEBOOK = 61009;

        //  授权请求码
        public static final int PermissionsRequestCode = 51808;
    }

    //  登录
    public static class LoginUserCode {
        /**
         * Login results use 510010 to 510016 and purchase results use 510050 to 510060. The two
         * ranges never overlap, so a code alone shows which flow produced it.
         */
        public static final int CODE_LOGIN_CHANNEL_UNSUPPORT = 510010;  //  暂未接入的渠道
        public static final int CODE_LOGIN_CHANNEL_SUCCESS = 510011;    //  用户登录渠道认证成功
        public static final int CODE_LOGIN_CHANNEL_FAILED = 510012;      //  用户登录渠道认证失败
        public static final int CODE_LOGIN_CHANNEL_CANCEL = 510013;      //  用户登录渠道认证取消

        public static final int CODE_LOGIN_OAUTH_SUCCESS = 510014;
        public static final int CODE_LOGIN_OAUTH_FAILED = 510015;
        public static final int CODE_LOGIN_OAUTH_EXPIRED = 510016;
    }

    //  内购
    public static class PurchaseCode {
        public static final int CODE_PAY_CHANNEL_UNSUPPORT = 510050;          //  暂未接入的渠道
        public static final int CODE_PAY_CHANNEL_SUCCESS = 510051;            //  用户内购渠道认证成功
        public static final int CODE_PAY_CHANNEL_FAILED = 510052;              //  用户内购渠道认证失败
        public static final int CODE_PAY_CHANNEL_CANCEL = 510053;              //  用户内购渠道——取消

        public static final int CODE_PAY_ORDER_QUERY_SUCCESS = 510054;          //  内购订单——订单查询成功
        public static final int CODE_PAY_ORDER_QUERY_FAILED = 510055;            //  内购订单——订单查询失败
        public static final int CODE_PAY_ORDER_QUERY_UNKNOWN = 510056;           //  内购订单——订单查询未知
        public static final int CODE_PAY_ORDER_VALIDATE_SUCCESS = 510057;       //  内购订单——订单校验成功
        public static final int CODE_PAY_ORDER_VALIDATE_FAILED = 510058;         //  内购订单——订单校验失败
        public static final int CODE_PAY_ORDER_CREATE_SUCCESS = 510059;         //  内购订单——订单创建成功
        public static final int CODE_PAY_ORDER_CREATE_FAILED = 510060;           //  内购订单——订单创建失败
    }

    public static class CenterModuleCode {
        public static final int CENTER_MODULE_BIND = 7001;
        public static final int CENTER_MODULE_MODIFY = 7002;
    }
}
