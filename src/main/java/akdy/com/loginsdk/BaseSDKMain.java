/*
 * Gives an empty implementation of every ILoginSDKMain method, so an SDK integration can extend it
 * and override only the callbacks it needs. Each method body does nothing, and GetUserID returns
 * an empty string rather than null. LoginSDKMainMgr forwards lifecycle calls into whichever
 * implementation was registered, so a method left unoverridden silently drops that call.
 */
package akdy.com.loginsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class BaseSDKMain implements ILoginSDKMain {

    @Override
    public void Init(Activity unityPlayerActivity) {

    }

    @Override
    public String GetUserID() {
        // Callers get a non-null empty string until a subclass supplies a real ID.
        return "";
    }

    @Override
    public void Login(Activity unityPlayerActivity) {

    }

    @Override
    public void Logout(Activity unityPlayerActivity) {

    }

    @Override
    public void FetchProducts(Activity unityPlayerActivity, String products) {

    }

    /**
     * A pay request sent to this base version produces no result and no callback; a subclass has
     * to override Pay and CheckPay for payments to do anything.
     */
    @Override
    public void Pay(Activity unityPlayerActivity, BasePayInfo pay) {

    }

    @Override
    public void CheckPay(Activity unityPlayerActivity, BasePayInfo pay) {

    }

    @Override
    public void SwitchAccount() {

    }

    @Override
    public void RoleLogin(Activity unityPlayerActivity, BaseRoleInfo role) {

    }

    @Override
    public void RoleLogout(Activity unityPlayerActivity) {

    }

    @Override
    public void OpenPrivacy(Activity unityPlayerActivity) {

    }
    @Override
    public void CustomerService(Activity unityPlayerActivity, BaseRoleInfo role) { }

    @Override
    public void AddServerDistrictRole(Activity unityPlayerActivity, BaseRoleInfo role) {

    }

    @Override
    public void GenerateThirdAlias(Activity unityPlayerActivity) {

    }

    @Override
    public void UnbindAccount(Activity unityPlayerActivity) {

    }

    @Override
    public void Bind(Activity unityPlayerActivity, BaseRoleInfo role) {

    }

    /**
     * ApplicationOnCreate and attachBaseContext receive application-level callbacks that
     * MyApplication relays through LoginSDKMainMgr; these bodies ignore them.
     */
    @Override
    public void ApplicationOnCreate(Application app) {

    }

    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public void onTerminate() { }

    /**
     * The Activity lifecycle hooks below are no-ops here; CustomUnityActivity reaches each one
     * after its own super call.
     */
    @Override
    public void onCreate(Activity unityActivity, Bundle savedInstanceState) {

    }

    @Override
    public void onStart(Activity unityActivity) {

    }

    @Override
    public void onRestart(Activity unityActivity) {

    }

    @Override
    public void onResume(Activity unityActivity) {

    }

    @Override
    public void onPause(Activity unityActivity) {

    }

    @Override
    public void onStop(Activity unityActivity) {

    }

    @Override
    public void onDestroy(Activity unityActivity) {

    }

    @Override
    public void onActivityResult(Activity unityActivity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
