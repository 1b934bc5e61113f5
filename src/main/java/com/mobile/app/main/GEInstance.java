package com.mobile.app.main;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.mobile.app.adlist.GEList;
import com.mobile.app.config.Config;
import com.mobile.app.utils.TokenStore;

/**
 * The SDK's start: the host app calls init with its context and its id, then sets the flags and
 * listenerManager that it wants.
 */
public class GEInstance {

	/** A tap on an ad opens the list screen instead of the ad. */
	public static boolean isOpenList = false;
	/** Set by the info and flipper ads, cleared by the list screen; either this or isOpenIntegralWallScore lets an install add points. */
	public static boolean isIntegraWallOrNormalGE = false;
	/** Debug logging. */
	public static boolean isOpenTest = false;
	/** The list screen shows the score and its buttons the points. */
	public static boolean isOpenIntegralWallScore = false;
	/** Toasts such as "正在下载中" are shown. */
	public static boolean isShowRemindScore = true;
	public static String GEUID = null;
	public static Handler uiHandler = null;
	public static GEListener listenerManager = null;

	private static Context context = null;

	public static void init(Context hostContext, String uid) {
		context = hostContext;
		GEUID = uid;
		uiHandler = new Handler(Looper.getMainLooper());
		Config.iconResId = hostContext.getApplicationInfo().icon;
		Config.imei = Settings.Secure.getString(hostContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		WifiManager wifi = (WifiManager) hostContext.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		Config.wifiMac = wifi.getConnectionInfo().getMacAddress();
		Config.commonParams = "uid=" + uid + "&imei=" + Config.imei + "&version="
				+ Config.sdkVersion;
		final TokenStore tokenStore = TokenStore.init(hostContext, uid);
		// TokenStore.loadToken is not to run on the main thread.
		new Thread() {
			@Override
			public void run() {
				tokenStore.loadToken();
			}
		}.start();
	}

	/**
	 * Opens the recommended-apps screen.
	 */
	public static void loadListAd() {
		Intent intent = new Intent(context, GEList.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
