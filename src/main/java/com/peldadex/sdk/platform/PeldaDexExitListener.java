package com.peldadex.sdk.platform;

/**
 * Called when the channel has no exit of its own and the game should show its exit.
 */
public interface PeldaDexExitListener {

    /**
     * Takes no arguments; the game runs its own exit flow from here.
     */
    void onGameExit();
}
