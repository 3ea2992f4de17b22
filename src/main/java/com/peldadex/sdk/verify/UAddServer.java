package com.peldadex.sdk.verify;

/**
 * The server's answer to an add-server notice; nothing reads it (PeldaDexAddServer's task drops
 * its result), so it carries nothing.
 */
public class UAddServer {
}
