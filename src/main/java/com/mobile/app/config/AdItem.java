package com.mobile.app.config;

import android.content.Context;
import android.graphics.Bitmap;

import com.mobile.app.utils.AppDownloadTask;

/**
 * One flipper ad: the tag of the view that shows it.
 */
public class AdItem {

	private int appId;
	private int linkType;
	private String downloadUrl;
	private String title;
	private String recommend;
	private Bitmap logo;
	private String packageName;

	public AdItem(int appId, int linkType, String downloadUrl, String title, String recommend,
			Bitmap logo, String packageName) {
		this.appId = appId;
		this.linkType = linkType;
		this.downloadUrl = downloadUrl;
		this.title = title;
		this.recommend = recommend;
		this.logo = logo;
		this.packageName = packageName;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * What a tap on the ad does: starts the app's download, as the info dialogs' buttons do.
	 */
	public void open(Context context) {
		new AppDownloadTask(context, logo, title, recommend, downloadUrl, packageName, appId)
				.execute();
	}
}
