/*
 * Drives a rotating strip of app ads inside a caller-supplied LinearLayout. The constructor builds
 * a ViewFlipper with colours, click and long-click listeners, a 10-second interval and an
 * animation chosen by type. Executing the task fetches the ad list into the shared response field.
 * onPostExecute then starts AdLoaderRunnable on a new thread and attaches the flipper, and that
 * runnable posts rows through FlipperHandler. The package-private fields are read directly by
 * those helper classes.
 */
package com.mobile.app.adflipper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.mobile.app.config.Config;
import com.mobile.app.main.GEInstance;
import com.mobile.app.utils.IoUtils;
import com.mobile.app.utils.LogUtil;
import com.mobile.app.utils.VersionToastListener;

public class MiniAdFlipper extends AsyncTask<Void, Integer, Boolean> {

	Context context;
	/**
	 * Written in doInBackground and read by AdLoaderRunnable only after onPostExecute starts it,
	 * so the worker sees the fetched text.
	 */
	String response = "";
	ViewFlipper flipper;
	LinearLayout container;
	/**
	 * Created with the object, so it binds to the looper of the thread constructing MiniAdFlipper,
	 * and that thread must have a looper.
	 */
	Handler handler = new FlipperHandler(this);
	private Runnable loadRunnable = new AdLoaderRunnable(this);
	/**
	 * Sent to the server as the offset query parameter; the constructor clamps negative values to
	 * 0.
	 */
	private int offset;
	private int animationType;
	int backgroundColor;
	int textColor;

	public MiniAdFlipper(Context context, int offset, int animationType,
			LinearLayout container, int backgroundColor, int textColor) {
		super();
		this.context = context;
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
		if (offset < 0)
			this.offset = 0;
		else
			this.offset = offset;
		this.container = container;
		flipper = new ViewFlipper(context);
		flipper.setBackgroundColor(backgroundColor);
		flipper.setOnClickListener(new FlipperClickListener(this));
		flipper.setOnLongClickListener(new VersionToastListener(context));
		flipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Each ad row stays for 10000 ms before the next animation.
		flipper.setFlipInterval(10000);
		this.animationType = animationType;
		// Types 0 to 3 pick the up, left, fade and space pairs; any other value falls back to the
		// same pair as 0, and the named anim resources are looked up at run time.
		switch (animationType) {
		case 0:
			flipper.setInAnimation(AnimationUtils.loadAnimation(context,
					IoUtils.getResourceId(context, "anim", "mobile7_ge_upin")));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
					IoUtils.getResourceId(context, "anim", "mobile7_ge_upout")));
			break;
		case 1:
			flipper.setInAnimation(AnimationUtils.loadAnimation(context,
					IoUtils.getResourceId(context, "anim", "mobile7_ge_leftin")));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
					IoUtils.getResourceId(context, "anim", "mobile7_ge_leftout")));
			break;
		case 2:
			flipper.setInAnimation(AnimationUtils.loadAnimation(context,
					android.R.anim.fade_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
					android.R.anim.fade_out));
			break;
		case 3:
			flipper.setInAnimation(AnimationUtils
					.loadAnimation(
							context,
							IoUtils.getResourceId(context, "anim",
									"mobile7_ge_spacein")));
			flipper.setOutAnimation(AnimationUtils
					.loadAnimation(
							context,
							IoUtils.getResourceId(context, "anim",
									"mobile7_ge_spaceout")));
			break;
		default:
			flipper.setInAnimation(AnimationUtils.loadAnimation(context,
					IoUtils.getResourceId(context, "anim", "mobile7_ge_upin")));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
					IoUtils.getResourceId(context, "anim", "mobile7_ge_upout")));
			break;
		}
		flipper.startFlipping();
	}

	/**
	 * Repeats the constructor's selection so the animation can be changed after construction; the
	 * new pair applies to later flips.
	 */
	public void setAnimationType(int animationType) {
		this.animationType = animationType;
		switch (animationType) {
		case 0:
			flipper.setInAnimation(AnimationUtils.loadAnimation(context,
					IoUtils.getResourceId(context, "anim", "mobile7_ge_upin")));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
					IoUtils.getResourceId(context, "anim", "mobile7_ge_upout")));
			break;
		case 1:
			flipper.setInAnimation(AnimationUtils.loadAnimation(context,
					IoUtils.getResourceId(context, "anim", "mobile7_ge_leftin")));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
					IoUtils.getResourceId(context, "anim", "mobile7_ge_leftout")));
			break;
		case 2:
			flipper.setInAnimation(AnimationUtils.loadAnimation(context,
					android.R.anim.fade_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
					android.R.anim.fade_out));
			break;
		case 3:
			flipper.setInAnimation(AnimationUtils
					.loadAnimation(
							context,
							IoUtils.getResourceId(context, "anim",
									"mobile7_ge_spacein")));
			flipper.setOutAnimation(AnimationUtils
					.loadAnimation(
							context,
							IoUtils.getResourceId(context, "anim",
									"mobile7_ge_spaceout")));
			break;
		default:
			flipper.setInAnimation(AnimationUtils.loadAnimation(context,
					IoUtils.getResourceId(context, "anim", "mobile7_ge_upin")));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
					IoUtils.getResourceId(context, "anim", "mobile7_ge_upout")));
			break;
		}
	}

	/**
	 * Only stored: rows already built keep their colour, and only rows AdLoaderRunnable creates
	 * afterwards use the new value.
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * Colours the flipper and, when present, the container; existing row text views keep the
	 * background they were built with.
	 */
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		flipper.setBackgroundColor(backgroundColor);
		if (container != null)
			container.setBackgroundColor(backgroundColor);
	}

	/**
	 * Needs a non-null container.
	 */
	public void setVisibility(int visibility) {
		container.setVisibility(visibility);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Config.commonParams is appended unchanged after the offset parameter.
		String url = Config.serverUrl + "admini.php?" + "offset=" + offset + "&"
				+ Config.commonParams;
		response = IoUtils.postForm(context, url, null, null);
		// The result is true whatever came back, so onPostExecute proceeds to the loader; a "Null"
		// or unparsable reply is handled inside AdLoaderRunnable.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		showFlipper(result);
	}

	protected void showFlipper(Boolean result) {
		if (result) {
			// Parsing and icon downloads run on a plain new thread, since onPostExecute runs on
			// the main thread. The still-empty flipper is attached now, and FlipperHandler
			// re-attaches it as rows arrive.
			new Thread(loadRunnable).start();
			container.addView(flipper);
		}
	}

	/**
	 * Output goes through LogUtil only while GEInstance.isOpenTest is set.
	 */
	void logDebug(String message) {
		if (GEInstance.isOpenTest)
			LogUtil.logDebug(context, message);
	}

}
