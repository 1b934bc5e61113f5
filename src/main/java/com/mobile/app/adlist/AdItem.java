package com.mobile.app.adlist;

import android.graphics.drawable.Drawable;

/**
 * One row of the recommended-apps list. The download buttons hand getAppId() to AppDownloadTask,
 * and the button text reads getSendType() + "送" + points + unit, as in "下载送15金币".
 */
public class AdItem {

	private boolean installed;
	private int appId;
	private String download;
	private Drawable icon;
	private String title;
	private String recommend;
	private String sendType;
	private String buttonUnit;
	private int egg;
	private String packageName;
	private String logo;

	public AdItem(int install, int appId, String download, Drawable icon, String title,
			String recommend, String sendType, String buttonUnit, int egg, String packageName,
			String logo) {
		this.installed = install != 0;
		this.appId = appId;
		this.download = download;
		this.icon = icon;
		this.title = title;
		this.recommend = recommend;
		this.sendType = sendType;
		this.buttonUnit = buttonUnit;
		this.egg = egg;
		this.packageName = packageName;
		this.logo = logo;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public int getAppId() {
		return appId;
	}

	public String getDownload() {
		return download;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public String getRecommend() {
		return recommend;
	}

	/** The action word (sendtype) that the button text starts with. */
	public String getSendType() {
		return sendType;
	}

	/** The points (egg) that installing the app earns before scoreParam. */
	public int getEgg() {
		return egg;
	}

	public String getButtonUnit() {
		return buttonUnit;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getLogo() {
		return logo;
	}
}
