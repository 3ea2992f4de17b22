/*
 * Declares push operations: fetch a remote token, schedule or clear local messages.
 */
package akdy.com.loginsdk;

public interface IPushSDK {

    void GetRemotePushToken();

    void AddLocalPushMessage(String title, String body, long delaySecond, long identifier);

    void ClearLocalPush();
}
