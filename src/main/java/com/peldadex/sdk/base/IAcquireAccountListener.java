package com.peldadex.sdk.base;

/**
 * Receives the channel account (login JSON) that a tourist account is to be bound to.
 */
public interface IAcquireAccountListener {

    /**
     * Called with the login JSON of the channel account the tourist account is to be bound to.
     */
    void onAcquireAccountResult(String accountMessage);
}
