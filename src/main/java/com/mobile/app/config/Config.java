package com.mobile.app.config;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's settings; GEInstance.init fills in what the host and the device give.
 */
public class Config {

	public static String serverUrl = "http://api.example/v4/";
	/** Query text that every request appends. */
	public static String commonParams = "";
	/** The host app's icon. */
	public static int iconResId = 0;
	/** Package names of the apps being downloaded. */
	public static List adList = new ArrayList();
	/** Folder of the score's backup file. */
	public static String dataDir = Environment.getExternalStorageDirectory() + "/mobile7";
	public static int defaultScore = 0;
	public static String sdkVersion = "1.3.0";
	public static String imei = null;
	public static String wifiMac = null;
}
