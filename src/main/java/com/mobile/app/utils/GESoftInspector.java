/*
 * Listens for package-installed broadcasts and matches the new package against pendingApps, the
 * pairs that DownloadJob.openInstaller records. On a match it removes the pair and runs itself on
 * a new thread. That thread launches the app if it has a launch intent, drops the package from
 * Config.adList and reports the download id to the server. handleResponse then either adds the
 * returned score, scaled by the ScoreStore rate, and posts a ScoreNotifier to the main thread, or
 * passes the server's message to GEInstance.listenerManager.
 */
package com.mobile.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.mobile.app.config.Config;
import com.mobile.app.main.GEInstance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GESoftInspector extends BroadcastReceiver implements Runnable
{

	/**
	 * Static list shared with DownloadJob, which adds IntStringPair entries; entries are removed
	 * here when their package is installed.
	 */
	public static List pendingApps = new ArrayList();// 类型：IntStringPair
	private Context context = null;
	String pendingPackage = null;
	private ScoreStore eggManager = null;
	private int downloadId;

	public void onReceive(Context context, Intent intent)
	{
		this.context = context;
		eggManager = new ScoreStore(context);

		String action = intent.getAction();
		if (action.equals(Intent.ACTION_PACKAGE_ADDED))
		{
			String dataString = intent.getDataString();

			// The data string is "package:" followed by the package name; the prefix is cut off.
			pendingPackage = dataString.substring("package:".length());

			for (int i = 0; i < pendingApps.size(); i++)
			{
				IntStringPair pending = (IntStringPair) pendingApps.get(i);
				// Case-insensitive match; only the first matching pair is removed per broadcast.
				if (pending.getText().equalsIgnoreCase(pendingPackage))
				{
					downloadId = pending.getId();

					// 调起应用
					pendingApps.remove(i);
					// Network work runs off the broadcast thread; run reads pendingPackage and
					// downloadId from this receiver instance.
					new Thread(this).start();
					return;
				}
			}
		}
	}
	
	
	private void resetNotifyId(){
		SharedPreferences sp = context.getSharedPreferences("spname", Context.MODE_PRIVATE);
		sp.edit().putInt("geNotifyID", 49999).commit();
	}

	/**
	 * 应用安装完毕后处理积分逻辑
	 */
	private int handleResponse(String content)
	{
		try {
			// A "Null" or blank reply is logged as an error, and nothing is scored.
			if (content.equals("Null") || content.trim().length() <= 0 || content == null) {
					throw new Exception("服务器返回数据为空 content:" + content); 
			} else {
				JSONObject object = new JSONObject(content);
				int status = object.getInt("status");
				if (status == 1) {
					int egg = object.getInt("egg");
					// The score added is egg times the rate, truncated toward zero: egg 10 at rate
					// 1.5 adds 15, and at rate 0.25 adds 2.
					eggManager.addScore((int) (egg * getEggRate()));
					Config.adList.remove(pendingPackage);

					Handler handler = new Handler(context.getMainLooper());
					handler.post(new ScoreNotifier(this, egg));
				} else {
					final String message = object.getString("message");
					
					if(GEInstance.listenerManager != null){
						// 处理积分失败的逻辑
						GEInstance.listenerManager.onScoreFailed(message);
					}
				}
				
				// Once no installs remain pending, the stored geNotifyID value is reset.
				if(pendingApps.size() == 0)  {
					resetNotifyId();
				}
				
			}
				 
		} catch (Exception e) {
			e.printStackTrace();
			logDebug("analysisJsonException");
			return 0;
		}
		return 0;
	}

	@Override
	public void run()
	{
		// Apps without a launch intent are still reported, just not opened.
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pendingPackage);
		if (launchIntent != null)
			context.startActivity(launchIntent);

		Config.adList.remove(pendingPackage);
		logDebug("did=" + downloadId);
		// Reports the install with the download id, do=1 and the common parameters; the reply
		// decides the score.
		handleResponse(IoUtils.postForm(context, Config.serverUrl + "success.php?" +"did="+downloadId+ "&do=1&" + Config.commonParams, "", ""));
		

	}
	
	final float getEggRate(){
		return eggManager.getScoreParam();
	}
	
	private void logDebug(String content){
		if(GEInstance.isOpenTest) LogUtil.logDebug(context, content);
		
	}

}
