/*
 * Parses the ad server's JSON reply stored on the MiniAdFlipper and builds one centred,
 * single-line text row per listed app. Each row is posted to the flipper's handler. It runs on a
 * worker thread started by MiniAdFlipper.showFlipper, so the response field already holds the text
 * fetched in doInBackground. Each row's LinearLayout carries an AdItem tag that the click listener
 * and the handler later read back.
 */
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
	final MiniAdFlipper adFlipper;

	AdLoaderRunnable(MiniAdFlipper adFlipper) {
		this.adFlipper = adFlipper;
	}

	@Override
	public void run() {
		try {
			adFlipper.logDebug("content:" + adFlipper.response);
			// The literal "Null" means there is no reply; any other text, including an empty
			// string, goes to the JSON parser, and a parse failure ends in the catch below.
			if (!adFlipper.response.equals("Null")) {
				JSONObject adMiniJsonResponse = new JSONObject(adFlipper.response);
				int status = adMiniJsonResponse.getInt("status");
				adFlipper.logDebug("status:" + status);
				if (status == 1) {
					int widthPixels = adFlipper.context.getResources()
							.getDisplayMetrics().widthPixels;
					int heightPixels = adFlipper.context.getResources()
							.getDisplayMetrics().heightPixels;
					adFlipper.logDebug("widthPixel=" + widthPixels + "\t"
							+ "heightPixel=" + heightPixels);
					// Scale is the shorter screen side over 480: for example 720x1280 gives 1.5,
					// so the text becomes 21 sp, while any scale at or below 1 keeps 14.
					float sysScaleWidth = widthPixels < heightPixels ? (float) widthPixels
							/ 480
							: (float) heightPixels / 480;
					adFlipper.logDebug("sysScaleWidth=" + sysScaleWidth);
					JSONObject jsonAppList = new JSONObject(
							adMiniJsonResponse.getString("data"));
					int appsCount = jsonAppList.length();
					TextView[] textView = new TextView[appsCount];
					for (int i = 0; i < appsCount; i++) {
						// Apps are keyed "1" to "n" in the data object, so keys must be numbered
						// consecutively from 1; a missing key throws and stops the remaining rows.
						JSONObject app = new JSONObject(
								jsonAppList.getString(String.valueOf(i + 1)));
						String softName = app.getString("title");
						int appId = app.getInt("appid");
						String iconUrl = app.getString("logo");
						int linkType = app.getInt("linktype");
						String downloadUrl = app.getString("download");
						String softComm = app.getString("recommend");

						// The icon is downloaded synchronously on this worker thread, once per
						// app, before its row is built.
						Drawable icon = IoUtils
								.downloadDrawable(iconUrl);
						String packageName = app.getString("packagename");

						LinearLayout layout = new LinearLayout(adFlipper.context);
						ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
								widthPixels,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						layout.setLayoutParams(layoutParams);
						textView[i] = new TextView(adFlipper.context);
						if (sysScaleWidth > 1)
							textView[i]
									.setTextSize(14 * sysScaleWidth);
						else
							textView[i].setTextSize(14);
						textView[i].setBackgroundColor(adFlipper.backgroundColor);
						textView[i].setTextColor(adFlipper.textColor);
						textView[i].setGravity(Gravity.CENTER);

						AdItem adItem = new AdItem(appId,
								linkType, downloadUrl, softName, softComm,
								IoUtils.toBitmap(icon), packageName);
						// FlipperClickListener and FlipperHandler cast this tag back to AdItem, so
						// every child added to the flipper needs it.
						layout.setTag(adItem);

						textView[i]
								.setCompoundDrawablesWithIntrinsicBounds(
										IoUtils.scaleDrawable(
												adFlipper.context, icon, 40, 40),
										null, null, null);
						textView[i].setText(" " + softComm);
						textView[i].setSingleLine(true);
						layout.setGravity(Gravity.CENTER);
						layout.addView(textView[i]);
						// hand the finished item over to the UI thread
						Message msg = new Message();
						msg.what = 200;
						msg.obj = layout;
						// Rows already sent stay in the flipper even if a later app fails to
						// parse.
						adFlipper.handler.sendMessage(msg);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			adFlipper.logDebug("analysisJsonException");
		}
	}
}
