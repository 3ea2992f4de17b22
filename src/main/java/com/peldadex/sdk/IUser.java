/*
 * Declares what a user plugin offers: login variants, logout, switching and account-center
 * actions, exit, extra data, product and real-name queries, and visitor account acquisition.
 * PLUGIN_TYPE marks it as plugin type 1.
 */
package com.peldadex.sdk;

import com.peldadex.sdk.base.IAcquireAccountListener;

public interface IUser extends IPlugin {
    int PLUGIN_TYPE = 1;

    void login();

    void loginCustom(String configName);

    void logout();

    void openUserCenter();

    void switchLogin();

    void exit();

    void queryAntiAddiction();

    void submitExtraData(UserExtraData extra);

    void acquireAccountMessage(IAcquireAccountListener listener);

    void queryProducts();

    void realNameRegister();

    boolean showAccountCenter();

    void setCanClickToSwitchAccount(boolean can);

    void postGiftCode(final String gameRoleId);
}
