package com.mobile.app.adflipper;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.app.config.AdItem;
import com.mobile.app.utils.IoUtils;

import org.json.JSONObject;

class AdLoaderRunnable implements Runnable {
	final MiniAdFlipper activity;

	AdLoaderRunnable(MiniAdFlipper activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			activity.logDebug("content:" + activity.response);
			if (!activity.response.equals("Null")) {
				String appId;
				JSONObject adMiniJsonResponse = new JSONObject(activity.response);
				int status = adMiniJsonResponse.getInt("status");
				activity.logDebug("status:" + status);
				if (status == 1) {
					int widthPixels = activity.context.getResources()
							.getDisplayMetrics().widthPixels;
					int heightPixels = activity.context.getResources()
							.getDisplayMetrics().heightPixels;
					activity.logDebug("widthPixel=" + widthPixels + "\t"
							+ "heightPixel=" + heightPixels);
					float sysScaleWidth = widthPixels < heightPixels ? (float) widthPixels
							/ 480
							: (float) heightPixels / 480;
					activity.logDebug("sysScaleWidth=" + sysScaleWidth);
					JSONObject jsonAppList = new JSONObject(
							adMiniJsonResponse.getString("data"));
					int appsCount = jsonAppList.length();
					TextView[] textView = new TextView[appsCount];
					LinearLayout[] adItemView = new LinearLayout[appsCount];
					for (int i = 0; i < appsCount; i++) {
						JSONObject app = new JSONObject(
								jsonAppList.getString(String.valueOf(i + 1)));
						String softName = app.getString("title");
						appId = String.valueOf(app.getInt("appid"));
						String iconUrl = app.getString("logo");
						int linkType = app.getInt("linktype");
						String downloadUrl = app.getString("download");
						String softComm = app.getString("recommend");

						Drawable tmp = IoUtils
								.downloadDrawable(iconUrl);
						String packageName = app.getString("packagename");

						LinearLayout layout = new LinearLayout(activity.context);
						ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
								widthPixels,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						layout.setLayoutParams(layoutParams);
						textView[i] = new TextView(activity.context);
						if (sysScaleWidth > 1)
							textView[i]
									.setTextSize(14 * sysScaleWidth);
						else
							textView[i].setTextSize(14);
						textView[i].setBackgroundColor(activity.backgroundColor);
						textView[i].setTextColor(activity.textColor);
						textView[i].setGravity(Gravity.CENTER);

						AdItem adItem = new AdItem(Integer.parseInt(appId),
								linkType, downloadUrl, softName, softComm,
								IoUtils.toBitmap(tmp), packageName);
						layout.setTag(adItem);

						textView[i]
								.setCompoundDrawablesWithIntrinsicBounds(
										IoUtils.scaleDrawable(
												activity.context, tmp, 40, 40),
										null, null, null);
						textView[i].setText(" " + softComm);
						textView[i].setSingleLine(true);
						layout.setGravity(Gravity.CENTER);
						layout.addView(textView[i]);
						adItemView[i] = layout;
						// hand the finished item over to the UI thread
						Message msg = new Message();
						msg.what = 200;
						msg.obj = layout;
						activity.handler.sendMessage(msg);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			activity.logDebug("analysisJsonException");
		}
	}
}
