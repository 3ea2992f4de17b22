/*
 * Builds a role record by copying five strings into BaseRoleInfo fields, unchecked and
 * unconverted; XiaomiSDKMain casts it back to report the server role.
 */
package akdy.com.xiaomisdk;

import akdy.com.loginsdk.BaseRoleInfo;

public class ServerRoleInfo extends BaseRoleInfo {
    public static ServerRoleInfo getServerRoleInfo(String roleID, String roleName, String serverCode, String serverName, String roleLevel) {
        ServerRoleInfo serverRoleInfo = new ServerRoleInfo();
        serverRoleInfo.roleId = roleID;
        serverRoleInfo.roleName = roleName;
        serverRoleInfo.serverCode = serverCode;
        serverRoleInfo.serverName = serverName;
        serverRoleInfo.roleLevel = roleLevel;
        return serverRoleInfo;
    }
}
