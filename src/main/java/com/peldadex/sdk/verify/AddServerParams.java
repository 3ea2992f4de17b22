/*
 * An immutable value read only through its getters. PeldaDexProxy.addServer sends each getter's
 * value as a query parameter of the same name. A null field is dropped from the query by httpGet,
 * and the level travels as text.
 */
package com.peldadex.sdk.verify;

/**
 * A role the player created on a game server.
 */
public class AddServerParams {
    private String roleId;
    private String roleName;
    private String serverCode;
    private String serverName;
    private String roleLevel;

    public AddServerParams(String roleId, String roleName, String serverCode, String serverName, String roleLevel) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.serverCode = serverCode;
        this.serverName = serverName;
        this.roleLevel = roleLevel;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerCode() {
        return serverCode;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }
}
