package com.peldadex.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.log.Log;

/**
 * Base activity that hands each lifecycle callback to the PeldaDexSDK singleton before the
 * platform one, so subclasses get this by extending it. A subclass that overrides a callback has
 * to call super to keep the SDK informed.
 */
public class PeldaDexActivity extends Activity {

	/**
	 * onActivityResult() SDK使用注意，请用以下代码替换原来的 父类 调用：
	 * super.onActivityResult(arg0, arg1, arg2); 
	 * 修改为 PeldaDexSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	 * super.onActivityResult(requestCode, resultCode, data); 
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SDK sees the result before the platform handles it.
		PeldaDexSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * onStart() SDK使用注意，请用以下代码替换原来的 父类 调用： super.onStart();
	 * <p>
	 * 修改为 PeldaDexSDK.getInstance().onStart();
	 * <p>
	 * super.onStart();
	 */
    @Override
    public void onStart() {
        Log.d("PeldaDexSDK", "onStart");
        PeldaDexSDK.getInstance().onStart();
        super.onStart();
    }

	/**
	 * onPause() SDK使用注意，请用以下代码替换原来的 父类 调用： super.onPause();
	 * <p>
	 * 修改为 PeldaDexSDK.getInstance().onPause();
	 * <p>
	 * super.onPause();
	 */

    @Override
    public void onPause() {
        Log.d("PeldaDexSDK", "onPause");
        PeldaDexSDK.getInstance().onPause();
        super.onPause();
    }


	/**
	 * onResume() SDK使用注意，请用以下代码替换原来的 父类 调用：
	 * super.onResume();
	 * 修改为 PeldaDexSDK.getInstance().onResume();
 	 * super.onResume();
	 */
    @Override
    public void onResume() {
        Log.d("PeldaDexSDK", "onResume");
        PeldaDexSDK.getInstance().onResume();
        super.onResume();
    }

	/**
	 * onNewIntent() SDK使用注意，请用以下代码替换原来的 父类 调用：
	 * super.onNewIntent();
	 * 修改为 PeldaDexSDK.getInstance().onNewIntent(intent);
 	 * super.onNewIntent();
	 */
    @Override
    public void onNewIntent(Intent intent) {
        Log.d("PeldaDexSDK", "onNewIntent");
        PeldaDexSDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

	/**
	 * onStop() SDK使用注意，请用以下代码替换原来的 父类 调用：
	 * super.onStop();
	 * 修改为 PeldaDexSDK.getInstance().onStop();
	 * super.onStop();
	 */
    @Override
    public void onStop() {
        Log.d("PeldaDexSDK", "onStop");
        PeldaDexSDK.getInstance().onStop();
        super.onStop();
    }

	/**
	 * onDestroy() SDK使用注意，请用以下代码替换原来的 父类 调用：
	 * super.onDestroy();
	 * 修改为 PeldaDexSDK.getInstance().onDestroy();
	 * super.onDestroy();
	 */

    @Override
    public void onDestroy() {
        Log.d("PeldaDexSDK", "onDestroy");
        PeldaDexSDK.getInstance().onDestroy();
        super.onDestroy();
    }

	/**
	 * onRestart() SDK使用注意，请用以下代码替换原来的 父类 调用：
	 * super.onRestart();
	 * 修改为 PeldaDexSDK.getInstance().onRestart();
	 * super.onRestart();
	 */

    @Override
    public void onRestart() {
        Log.d("PeldaDexSDK", "onReStart");
        PeldaDexSDK.getInstance().onRestart();
        super.onRestart();
    }

    /**
     * Configuration changes go only to the platform, never to the SDK.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	/**
	 * onRequestPermissionsResult() SDK使用注意，请用以下代码替换原来的 父类 调用：
	 * PeldaDexSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults); 
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// super is not called here, so only the SDK receives permission results. A subclass that
		// also needs them must handle them in its own override.
		PeldaDexSDK.getInstance().onRequestPermissionResult(requestCode,
				permissions, grantResults);
	}

}
