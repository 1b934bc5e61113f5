/*
 * Asks the server for a download id for one app on a background thread and, when a non-zero id
 * comes back, hands the app's details to a DownloadJob, which binds the download service and
 * queues the APK. getDownloadId builds the request URL from Config, posts it through IoUtils and
 * passes the reply to analysisJson. A result of zero means no download: either the server sent a
 * status other than 1, which shows the user a toast, or parsing failed. The task's Boolean result
 * is always null.
 */
package com.mobile.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.mobile.app.config.Config;

import org.json.JSONObject;

public class AppDownloadTask extends AsyncTask<Void, Void, Boolean>
{

	private Context context = null;
	private String packageName = null;
	private Bitmap icon = null;
	private String comment = null;
	private String downloadUrl = null;
	private int appId = 0;
	private String title = null;

	public AppDownloadTask(Context context, Bitmap icon, String title, String comment,
			String downloadUrl, String packageName, int appId)
	{
		this.context = context;
		this.icon = icon;
		this.title = title;
		this.comment = comment;
		this.downloadUrl = downloadUrl;
		this.packageName = packageName;
		this.appId = appId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Boolean doInBackground(Void... arg0)
	{

		// Zero is analysisJson's value for "no download"; any other value becomes the DownBean id
		// and the notification id in DownloadJob.
		int did = getDownloadId(appId);
		if (did != 0)
		{

			DownloadJob downloader = new DownloadJob(context, title, comment, downloadUrl,
					icon, packageName, did);
			downloader.start();

		}
		return null;
	}

	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

	}

	/**
	 * 服务器端返回下载id
	 */
	private int getDownloadId(int appId)
	{

		String currentUrl = Config.serverUrl + "down.php?" + "appid=" + appId + "&"
				+ Config.commonParams;

		String content = IoUtils.postForm(context, currentUrl, null, null);

		return analysisJson(content);
	}

	private int analysisJson(String content)
	{
		// Stays 0 unless status is 1, so a "Null" reply, malformed JSON or a missing key all end
		// as "no download" after being logged.
		int did = 0;
		try {
			if (content.equals("Null")) {
				throw new Exception("服务器返回的字符串为空 >" + "content:" + content);
			} else {
				JSONObject j = new JSONObject(content);
				int status = j.getInt("status");

				if (status == 1) {
					did = j.getInt("did");

				} else {
					IoUtils.showToast(context, "此设备已安装过此应用");
				}
			}
			
		} catch (Exception e) {
			LogUtil.logDebug(context, e.toString());
		}
		return did;
	}

}
