/*
 * Implements every IUser method with an empty body, or false for the one that returns a value. A
 * subclass overrides only what its channel supports, and calls for anything else return quietly.
 */
package com.peldadex.sdk;

import com.peldadex.sdk.base.IAcquireAccountListener;

/**
 * IUser with empty bodies, so a user plugin overrides only what its channel supports.
 */
public abstract class PeldaDexUserAdapter implements IUser {

    @Override
    public void login() {
    }

    @Override
    public void loginCustom(String configName) {
    }

    @Override
    public void logout() {
    }

    @Override
    public void openUserCenter() {
    }

    @Override
    public void switchLogin() {
    }

    @Override
    public void exit() {
    }

    @Override
    public void queryAntiAddiction() {
    }

    @Override
    public void submitExtraData(UserExtraData extra) {
    }

    /**
     * Never calls the listener, so a caller waiting for an account gets no answer unless a
     * subclass overrides this method.
     */
    @Override
    public void acquireAccountMessage(IAcquireAccountListener listener) {
    }

    @Override
    public void queryProducts() {
    }

    @Override
    public void realNameRegister() {
    }

    @Override
    public boolean showAccountCenter() {
        // By default, no account center is reported as shown.
        return false;
    }

    @Override
    public void setCanClickToSwitchAccount(boolean can) {
    }

    @Override
    public void postGiftCode(String gameRoleId) {
    }
}
