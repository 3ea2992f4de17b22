package com.peldadex.sdk;

/**
 * Role data the game submits through PeldaDexPlatform.submitExtraData; the user plugin receives it
 * as it stands.
 */
public class UserExtraData {
}
