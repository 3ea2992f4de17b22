/*
 * Abstract holder for a user's ID; it declares no other members.
 */
package akdy.com.loginsdk;

public abstract class BaseUserInfo {
    public String userId;
}
