/*
 * Two static network helpers. isNetworkAvailable is true only when ConnectivityManager reports an
 * active network that is also connected, and false when there is no active network. openConnection
 * opens an HTTP connection with a 5 s connect timeout and redirects followed, and connects before
 * returning it, so the caller gets a live connection.
 */
package com.lanlaria.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Opens the link and follows its redirect, so getURL() gives the address the file comes from.
	 */
	public static HttpURLConnection openConnection(String link) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(link).openConnection();
		con.setConnectTimeout(5000);
		con.setInstanceFollowRedirects(true);
		con.connect();
		return con;
	}

}
