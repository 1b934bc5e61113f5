/*
 * Activity opened from the push notification. It shows a spinner and reads the app details that
 * PushNotificationTask put into its intent. It downloads two screenshots and an icon on a
 * background thread, then builds a dialog with name, version, size, text and a download button.
 * Dismissing the dialog finishes the activity through DismissFinisher, and the button hands the
 * package-visible app fields to DownloadClickListener. When GEInstance.isOpenList is set, the
 * intent is ignored and the list ad is loaded instead.
 */
package com.mobile.app.adpush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile.app.config.Config;
import com.mobile.app.main.GEInstance;
import com.mobile.app.utils.IoUtils;
import com.mobile.app.utils.VersionToastListener;

public class GELaunchNotify extends Activity {

	private String iconUrl;
	String softName;
	String softComm;
	String softUrl;
	String packageName;
	int softId;
	private String softVersion;
	private String softSize;
	private String softIntroduce;
	private String imageType;
	/**
	 * Both arrays hold two entries, matching the softImageUrl1 and softImageUrl2 extras.
	 */
	private String[] imageUrls = new String[2];
	private Bitmap images[] = new Bitmap[2];
	private Bitmap iconBitmap = null;
	private AlertDialog infoDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ProgressBar loadingP = new ProgressBar(this);
		setContentView(loadingP);

		if (!GEInstance.isOpenList) {
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			iconUrl = extras.getString("iconUrl");
			softName = extras.getString("softName");
			softComm = extras.getString("softComm");
			softUrl = extras.getString("softUrl");
			packageName = extras.getString("packageName");
			// softID is read as an int extra that defaults to 0; the string fields are null when
			// their key is missing.
			softId = intent.getIntExtra("softID", 0);
			softVersion = extras.getString("softVersion");
			softSize = extras.getString("softSize");
			softIntroduce = extras.getString("softIntroduce");
			imageType = extras.getString("imageType");
			imageUrls[0] = extras.getString("softImageUrl1");
			imageUrls[1] = extras.getString("softImageUrl2");

			// The pictures are fetched off the main thread; the screen shows once they are in.
			new Thread() {
				@Override
				public void run() {
					// Screenshots and icon are fetched one after another; showInfoScreen falls
					// back when a slot ends up null.
					for (int i = 0; i < imageUrls.length; i++) {
						images[i] = IoUtils.downloadBitmap(imageUrls[i]);
					}
					iconBitmap = IoUtils.downloadBitmap(iconUrl);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Skips building the dialog when the activity was finished while the
							// downloads ran.
							if (!isFinishing())
								showInfoScreen();
						}
					});
				}
			}.start();
		} else {
			GEInstance.loadListAd();
		}
	}

	public void showInfoScreen() {
		logDebug("showSingleScreen()");
		View localView = View.inflate(
				this,
				findResourceId(this, "layout", "mobile7_ge_infoscreen"),
				null);
		ImageView iconImage = (ImageView) localView.findViewById(findResourceId(
				this, "id", "geInfoScreenIcon"));
		TextView nameTxt = (TextView) localView.findViewById(findResourceId(
				this, "id", "geInfoScreenName"));
		TextView sizeTxt = (TextView) localView.findViewById(findResourceId(
				this, "id", "geInfoScreenSize"));
		Button downloadBtn = (Button) localView.findViewById(findResourceId(
				this, "id", "geInfoScreenButton"));
		TextView titleText = (TextView) localView
				.findViewById(findResourceId(this, "id", "geInfoScreenTitle"));
		TextView descriptionText = (TextView) localView
				.findViewById(findResourceId(this, "id",
						"geInfoScreenDescription"));
		ImageView image1Img = null, image2Img = null;

		logDebug("imageType=" + imageType);
		// imageType "1" selects the horizontal image views and "2" the vertical ones; imageType
		// must be non-null here.
		if (imageType.equals("1")) {
			image1Img = (ImageView) localView.findViewById(findResourceId(this,
					"id", "geInfoHorizontalImage1"));
			image2Img = (ImageView) localView.findViewById(findResourceId(this,
					"id", "geInfoHorizontalImage2"));
		} else if (imageType.equals("2")) {
			image1Img = (ImageView) localView.findViewById(findResourceId(this,
					"id", "geInfoVerticalImage1"));
			image2Img = (ImageView) localView.findViewById(findResourceId(this,
					"id", "geInfoVerticalImage2"));
		}

		// Another image type shows neither pair.
		if (image1Img != null) {
			image1Img.setVisibility(View.VISIBLE);
			image2Img.setVisibility(View.VISIBLE);
		}
		// Each slot falls back to the other picture, so a single downloaded image fills both
		// views; when both are null, the views keep no background.
		if (images != null && image1Img != null) {
			if (images[0] != null && image1Img != null)
				image1Img.setBackgroundDrawable(IoUtils
						.toDrawable(images[0]));
			else if (images[1] != null)
				image1Img.setBackgroundDrawable(IoUtils
						.toDrawable(images[1]));
			if (images[1] != null && image2Img != null)
				image2Img.setBackgroundDrawable(IoUtils
						.toDrawable(images[1]));
			else if (images[0] != null)
				image2Img.setBackgroundDrawable(IoUtils
						.toDrawable(images[0]));
		}

		// Without a downloaded icon, the app's own Config.iconResId drawable is shown.
		if (iconBitmap == null)
			iconImage.setBackgroundDrawable(getResources().getDrawable(
					Config.iconResId));
		else
			iconImage.setImageBitmap(iconBitmap);
		iconImage.setScaleType(ScaleType.FIT_CENTER);
		nameTxt.setText(softName + " V" + softVersion);
		nameTxt.setOnLongClickListener(new VersionToastListener(this));
		// The server's softsize value gets an "M" appended; for example "3.2" shows as "3.2M".
		sizeTxt.setText(softSize + "M");
		titleText.setText(softComm);
		descriptionText.setText(softIntroduce);
		infoDialog = new AlertDialog.Builder(this).create();
		infoDialog.setView(localView, 0, 0, 0, 0);
		infoDialog.show();
		// Closing the dialog in any way finishes this activity.
		infoDialog.setOnDismissListener(new DismissFinisher(this));
		downloadBtn.setOnClickListener(new DownloadClickListener(this, iconBitmap));
	}

	/**
	 * Resolves layout and id resources by type and name at run time.
	 */
	private int findResourceId(Context context, String type, String name) {
		return IoUtils.getResourceId(context, type, name);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * Logs at error level only while GEInstance.isOpenTest is set. The tag is the text after the
	 * last dot of getClass().toString(), so "class com.mobile.app.adpush.GELaunchNotify" gives
	 * "GELaunchNotify".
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
