/*
 * Plain login result holder, serialised by Gson into JSON for Unity.
 */
package akdy.com.xiaomisdk;

public class LoginInfo {
    String userId;
    String token;
    boolean isTouristAccount;
}
