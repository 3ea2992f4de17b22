package com.peldadex.sdk.distributor.login.listener;

/**
 * Whether the server allows this device a tourist login.
 */
public interface CanTouristLoginListener {

    /**
     * Called from CanTouristloginTask's onPostExecute, so on the main thread; a failed check gives
     * false.
     */
    void onTouristResult(boolean result);
}
