package com.peldadex.sdk.verify;

/**
 * The server's answer to an add-server notice.
 */
public class UAddServer {
}
