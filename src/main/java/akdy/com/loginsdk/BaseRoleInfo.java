/*
 * Abstract holder of the role fields passed to login SDK role calls.
 */
package akdy.com.loginsdk;

public abstract class BaseRoleInfo {
    public String uid;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String serverCode;
    public String serverName;
}
