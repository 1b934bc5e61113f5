/*
 * Fetches one pushed app from the ad server and posts it as a custom notification whose tap opens
 * GELaunchNotify with that app's details. onPreExecute creates the manager and the notification on
 * the calling thread. doInBackground downloads and parses the reply and fills that same
 * Notification object. onPostExecute shows it under an id taken from a persisted counter, so the
 * three steps must run in the order execute gives them.
 */
package com.mobile.app.adpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;

import com.mobile.app.config.Config;
import com.mobile.app.main.GEInstance;
import com.mobile.app.utils.IoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationTask extends AsyncTask<Void, Integer, Boolean> {

	private Context context;
	private NotificationManager notificationManager;
	private Notification notification;

	public PushNotificationTask(Context context) {
		this.context = context;
	}

	/**
	 * Returns true only when the reply parses, status is 1 and every field read for the first app
	 * is present; otherwise it returns false and nothing is shown.
	 */
	private boolean buildNotification(String responseContent,
			Notification notification) {
		int status;
		JSONObject adPushJson;
		logDebug("content:" + responseContent);
		// The literal "Null" reply means there is nothing to push.
		if (!responseContent.equals("Null")) {
			try {
				adPushJson = new JSONObject(responseContent);
				status = adPushJson.getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			logDebug("status:" + status);
			if (status == 1) {
				try {
					JSONObject jsonData = new JSONObject(
							adPushJson.getString("data"));
					// only the first pushed app is used
					int pushAppsCount = 1;
					for (int i = 0; i < pushAppsCount; i++) {
						JSONObject jsonApp = new JSONObject(
								jsonData.getString(String.valueOf(i + 1)));
						
							String packageName = jsonApp
									.getString("packagename");
							int appId = jsonApp.getInt("appid");
							String pushIconUrl = jsonApp.getString("logo");
							Bitmap iconBitmap = IoUtils
									.downloadBitmap(pushIconUrl);
							String pushSoftName = jsonApp.getString("title");
							logDebug("softName="+pushSoftName);
							String pushSoftUrl = jsonApp.getString("download");
							String pushSoftComm = jsonApp
									.getString("recommend");
							String pushSoftVersion = jsonApp
									.getString("versionname");
							// softsize is read with get and converted to text, so both numeric and
							// string values work.
							String pushSoftSize = String.valueOf(jsonApp.get("softsize"));
							String pushSoftIntroduce = jsonApp.getString("content");
							String pushImageType = jsonApp.getString("imgtype");

							String pushImageUrls[] = new String[2];
							// appimage is itself a JSON string that holds img1 and img2.
							JSONObject jsonSoftImages = new JSONObject(
									jsonApp.getString("appimage"));
							pushImageUrls[0] = jsonSoftImages.getString("img1");
							pushImageUrls[1] = jsonSoftImages.getString("img2");

							// These extra keys must match the ones GELaunchNotify.onCreate reads;
							// softID is an int and the rest are strings.
							Intent intent = new Intent(context,
									GELaunchNotify.class);
							intent.putExtra("iconUrl", pushIconUrl);
							intent.putExtra("softName", pushSoftName);
							intent.putExtra("softComm", pushSoftComm);
							intent.putExtra("softUrl", pushSoftUrl);
							intent.putExtra("packageName", packageName);
							intent.putExtra("softID", appId);
							intent.putExtra("softVersion", pushSoftVersion);
							intent.putExtra("softSize", pushSoftSize);
							intent.putExtra("softIntroduce", pushSoftIntroduce);
							intent.putExtra("imageType", pushImageType);
							intent.putExtra("softImageUrl1", pushImageUrls[0]);
							intent.putExtra("softImageUrl2", pushImageUrls[1]);

							PackageManager pm = context.getPackageManager();
							notification.tickerText = pushSoftComm;
							notification.contentView = new RemoteViews(
									context.getPackageName(),
									IoUtils.getResourceId(context, "layout",
											"mobile7_ge_notiwatch"));
							notification.contentView
									.setTextViewText(
											IoUtils.getResourceId(context, "id",
													"genotiwatchTitle"),
											pushSoftName);
							// The notice line is the host app's label in parentheses followed by
							// 推荐 (recommended).
							notification.contentView
									.setTextViewText(
											IoUtils.getResourceId(context, "id",
													"genotiwatchNotice"),
											"("
													+ pm.getApplicationLabel(context
															.getApplicationInfo())
													+ "推荐)");
							notification.contentView
									.setTextViewText(
											IoUtils.getResourceId(context, "id",
													"genotiwatchComm"),
											pushSoftComm);
							// With request code 0 and FLAG_CANCEL_CURRENT, an earlier pending
							// intent for this activity is cancelled, so an older notification's
							// tap no longer works.
							notification.contentIntent = PendingIntent
									.getActivity(context, 0, intent,
											PendingIntent.FLAG_CANCEL_CURRENT);
							// Falls back to the Config.iconResId drawable when the logo bitmap is
							// null.
							if(iconBitmap!=null)
							notification.contentView
									.setImageViewBitmap(
											IoUtils.getResourceId(context, "id",
													"genotiwatchIcon"),
											iconBitmap);
							else
								notification.contentView
								.setImageViewBitmap(
										IoUtils.getResourceId(context, "id",
												"genotiwatchIcon"),IoUtils.toBitmap(context.getResources().getDrawable(Config.iconResId)));

							// Returning inside the loop means only the first app is ever used.
							return true;
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					logDebug("analysisPushJson:JSONException");
				}
			}
		}
		return false;
	}

	/**
	 * The counter is kept in the "spname" preferences and starts from 49999, so the first id is
	 * 50000 and each later push gets a new id instead of replacing the previous notification.
	 */
	private int nextNotifyId() {
		SharedPreferences sp = context.getSharedPreferences("spname",
				Context.MODE_PRIVATE);

		int nextNotifyId = sp.getInt("geNotifyID", 49999) + 1;
		// commit writes synchronously and runs on the main thread, since this is called from
		// onPostExecute.
		sp.edit().putInt("geNotifyID", nextNotifyId).commit();
		return nextNotifyId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Created here and filled in by buildNotification in the background; FLAG_AUTO_CANCEL
		// removes it once tapped.
		notification = new Notification();
		notification.icon = Config.iconResId;
		notification.when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String url = Config.serverUrl + "adpush.php?" + Config.commonParams;

		String responseContent = IoUtils.postForm(context, url, null, null);

		return buildNotification(responseContent, notification);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		showNotification(result);
	}

	protected void showNotification(Boolean result) {
		// Nothing is posted when buildNotification returned false.
		if (result)
			notificationManager.notify(nextNotifyId(), notification);
	}

	/**
	 * Logs only in test mode, tagged with the simple class name cut from getClass().toString().
	 */
	private void logDebug(String message) {
		if (GEInstance.isOpenTest)
			Log.e(this.getClass()
					.toString()
					.substring(
							this.getClass().toString().lastIndexOf(".") + 1,
							this.getClass().toString().length()), message);
	}

}
