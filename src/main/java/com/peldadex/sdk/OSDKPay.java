/*
 * A pay plugin that sends both pay and payCustom to OSDK.pay and ignores the sub-channel config
 * name. fetchProducts goes to OSDK as well. isSupportMethod answers from the names in
 * supportedMethods.
 */
package com.peldadex.sdk;

import com.peldadex.sdk.utils.Arrays;

import java.util.List;

public class OSDKPay implements IPay{
    private String[] supportedMethods = {
            "pay",
            "payCustom",
    };
    @Override
    public void pay(PayParams payParams) {
        OSDK.getInstance().pay(payParams);
    }

    @Override
    public void payCustom(PayParams payParams, String subChannelConfigName) {
        OSDK.getInstance().pay(payParams);
    }

    @Override
    public void fetchProducts(List<String> ids) {
        OSDK.getInstance().fetchProducts(ids);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }
}
