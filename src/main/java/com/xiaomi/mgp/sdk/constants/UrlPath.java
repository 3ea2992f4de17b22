/*
 * Holds one shared base URL and builds each server endpoint by joining a fixed relative path onto
 * it.
 */
package com.xiaomi.mgp.sdk.constants;

public class UrlPath {
    private String baseurl;
    private static UrlPath mInstance;

    private UrlPath() {
    }


    public static UrlPath getInstance() {
        if (mInstance == null) mInstance = new UrlPath();

        return mInstance;
    }

    /**
     * No separator is added, so the base must end with one: a base of "X/" gives "X/user/login".
     * Until this is called, baseurl is null and every getter returns "null" followed by the path.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseurl = baseUrl;
    }

    public String canTouristLogin() {
        return baseurl + "user/canTouristLogin";
    }

    public String touristLogin() {
        return baseurl + "user/touristLogin";
    }

    public String touristBind() {
        return baseurl + "user/touristBind";
    }

    public String queryAccountBind() {
        return baseurl + "user/queryAccountBind";
    }

    public String platformAccountBind() {
        return baseurl + "user/platformAccountBind";
    }

    public String login() {
        return baseurl + "user/login";
    }

    public String createOrder() {
        return baseurl + "order/createOrder";
    }

    public String queryOrder() {
        return baseurl + "order/queryOrder";
    }

    public String validateReceipt() {
        return baseurl + "pay/googlepay/validateReceipt";
    }

}
