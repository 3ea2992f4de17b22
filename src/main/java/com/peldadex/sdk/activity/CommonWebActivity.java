/*
 * Shows a web page in a full-screen bridge WebView. It first sets any cookies passed in the
 * launching intent for that page's URL, then loads the page. Script on the page calls named bridge
 * handlers to open the FAQ, close the screen, or report a recharge as finished or cancelled to the
 * SDK singleton. The pause, resume and destroy callbacks pass event names to the page through
 * send, and pause also writes cookies to storage. onDestroy blanks, detaches and destroys the
 * view, then nulls the field that the other callbacks check.
 */
package com.peldadex.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.peldadex.sdk.PeldaDexOrder;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.plugin.PeldaDexPrivacy;
import com.peldadex.sdk.webview.BridgeHandler;
import com.peldadex.sdk.webview.BridgeWebView;
import com.peldadex.sdk.webview.CallBackFunction;
import com.peldadex.sdk.webview.DefaultHandler;

import java.util.HashMap;
import java.util.Map;

public class CommonWebActivity extends Activity {
	/**
	 * Intent extra key for the address; the same value is both the cookie URL and the page that is
	 * loaded.
	 */
	public final static String WEB_FORWARD_TRAGET = "url";
	/**
	 * Intent extra key for a HashMap of cookie names to values; if it is absent, no cookies are
	 * set.
	 */
	public final static String WEB_ATTACH_DATA = "cookie";
	BridgeWebView mWebView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWebView();
		registerBridgeHandler();
	}

	private void initWebView() {
		PeldaDexSDK.getInstance().getApplication();
		// MutableContextWrapper lets the view's base context be replaced later through
		// setBaseContext.
		MutableContextWrapper wrapper = new MutableContextWrapper(this);
		mWebView = new BridgeWebView(wrapper);
		mWebView.setDefaultHandler(new DefaultHandler());
		setContentView(mWebView);
		// Cookies are set before loadUrl so that the first request already carries them.
		setCookie(getIntent().getStringExtra(WEB_FORWARD_TRAGET),
				(HashMap<String, String>) getIntent().getSerializableExtra(
						WEB_ATTACH_DATA));
		mWebView.loadUrl(getIntent().getStringExtra(WEB_FORWARD_TRAGET));
	}

	/**
	 * Each entry becomes "name=value", so {"token":"abc"} is stored as "token=abc" for the URL. A
	 * null map returns with nothing done, while an empty map still syncs or flushes.
	 */
	private void setCookie(String url, Map<String, String> cookies) {
		if (cookies == null) {
			return;
		}
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		for (Map.Entry<String, String> entry : cookies.entrySet()) {
			String cookie = entry.getKey() + "=" + entry.getValue();
			cookieManager.setCookie(url, cookie);
		}
		// Below API 21, cookies are written through CookieSyncManager.sync; from API 21 on,
		// CookieManager.flush does it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().sync();
		} else {
			CookieManager.getInstance().flush();
		}
	}

	/**
	 * Clears only session cookies, then writes the change to storage with the same API-level split
	 * as setCookie.
	 */
	private void removeCookie() {
		CookieSyncManager.createInstance(this);// 首次执行可能会因为未进行基础初始化，而造成崩溃
		CookieManager.getInstance().removeSessionCookie();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().sync();
		} else {
			CookieManager.getInstance().flush();
		}
	}

	/**
	 * Returns the Cookie header string stored for the URL, which is null when none is stored.
	 */
	private String getCookie(String url) {
		CookieManager cookieManager = CookieManager.getInstance();
		return cookieManager.getCookie(url);
	}

	private void registerBridgeHandler() {
		mWebView.registerHandler("goFAQ", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				PeldaDexPrivacy.getInstance().openFAQ(CommonWebActivity.this);

			}

		});
		mWebView.registerHandler("close", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				// The reply goes to the page before finish starts tearing down the view.
				function.onCallBack("close already");
				finish();
			}

		});
		mWebView.registerHandler("rechargeCallback", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				// Reports result code 1 with the extension "finished"; rechargeCancel reports -1
				// with "cancelled".
				PeldaDexOrder order = new PeldaDexOrder();
				order.setOrderID("test");
				order.setProductID("ttt");
				order.setProductName("ddd");
				order.setExtension("finished");
				PeldaDexSDK.getInstance().onRechargeResult(1, order);
			}

		});
		mWebView.registerHandler("rechargeCancel", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				PeldaDexOrder order = new PeldaDexOrder();
				order.setOrderID("test");
				order.setProductID("ttt");
				order.setProductName("ddd");
				order.setExtension("cancelled");
				PeldaDexSDK.getInstance().onRechargeResult(-1, order);
			}

		});

	}

	@Override
	public void onPause() {
		if (mWebView != null) {

			mWebView.send("onPause");
		}
		// Background cookie syncing stops while the screen is paused, and the write that follows
		// keeps cookies from being lost.
		CookieSyncManager.createInstance(this).stopSync();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().sync();
		} else {
			CookieManager.getInstance().flush();
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		if (mWebView != null) {
			mWebView.send("onResume");
		}
		// Restarts the background cookie syncing that onPause stopped.
		CookieSyncManager.createInstance(this).startSync();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (mWebView != null) {
			// The page is told first, while it is still loaded.
			mWebView.send("onDestroy");

		}
		if (mWebView != null) {
			// An empty page replaces the content, and the view is removed from its parent before
			// destroy; nulling the field makes later null checks skip it.
			mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			mWebView.clearHistory();
			((ViewGroup) mWebView.getParent()).removeView(mWebView);
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes one step back in web history while the history has entries, and only then
		// falls through to the normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
