/*
 * Defines the contract a platform login SDK fulfils: account, payment, role and support actions
 * that take the Unity activity, plus Application and Activity lifecycle callbacks. LoginSDKMainMgr
 * holds one implementation, forwards Init and the lifecycle callbacks to it and exposes it through
 * GetSdk for the rest; BaseSDKMain supplies empty bodies.
 */
package akdy.com.loginsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface ILoginSDKMain {
    void GenerateThirdAlias(Activity unityPlayerActivity);
    //返回规划后的userID
    String GetUserID();

    void Init(Activity unityPlayerActivity);

    void Login(Activity unityPlayerActivity);

    void Logout(Activity unityPlayerActivity);

    void Bind(Activity unityPlayerActivity, BaseRoleInfo role);

    void UnbindAccount(Activity unityPlayerActivity);

    void FetchProducts(Activity unityPlayerActivity, String products);

    /**
     * Every method except GetUserID returns void, so an implementation reports outcomes by some
     * other means.
     */
    void Pay(Activity unityPlayerActivity, BasePayInfo pay);

    void CheckPay(Activity unityPlayerActivity, BasePayInfo pay);

    void SwitchAccount();

    void RoleLogin(Activity unityPlayerActivity, BaseRoleInfo role);

    void RoleLogout(Activity unityPlayerActivity);

    void CustomerService(Activity unityPlayerActivity, BaseRoleInfo role);

    void OpenPrivacy(Activity unityPlayerActivity);

    void AddServerDistrictRole(Activity unityPlayerActivity, BaseRoleInfo role);

    /**
     * MyApplication forwards attachBaseContext before ApplicationOnCreate, since Android attaches
     * the base context before calling Application.onCreate.
     */
    void ApplicationOnCreate(Application app);

    void attachBaseContext(Context base);

    void onTerminate();



    /**
     * savedInstanceState may be the bundle CustomUnityActivity cached statically, used when the
     * caller passed null.
     */
    void onCreate(Activity unityActivity, Bundle savedInstanceState);

    void onStart(Activity unityActivity);

    void onRestart(Activity unityActivity);

    void onResume(Activity unityActivity);

    void onPause(Activity unityActivity);

    void onStop(Activity unityActivity);

    void onDestroy(Activity unityActivity);

    void onActivityResult(Activity unityActivity, int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onNewIntent(Intent intent);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
