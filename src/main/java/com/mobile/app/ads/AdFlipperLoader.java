/*
 * Loads banner ads into a ViewFlipper placed in a caller-supplied LinearLayout. The constructor
 * builds the flipper, wires its listeners, picks animations by type and starts flipping.
 * doInBackground stores the raw reply from adinteractive.php in responseJson. onPostExecute then
 * starts AdListParser on a new thread. The parser posts each finished ImageView to FlipperHandler,
 * which attaches it to the flipper and container. The handler is created with the no-argument
 * Handler constructor, so the loader must be built on a thread with a Looper, normally the UI
 * thread, where views may be changed.
 */
package com.mobile.app.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.mobile.app.config.Config;
import com.mobile.app.main.GEInstance;
import com.mobile.app.utils.IoUtils;
import com.mobile.app.utils.VersionToastListener;

public class AdFlipperLoader extends AsyncTask<Void, Void, Boolean> {
	Context context = null;
	/**
	 * A negative value passed to the constructor is stored as 0.
	 */
	private int offset;// 表示从第几条开始获取的广告数据
	/**
	 * Values 0 to 4 choose the flip animation, and any other value behaves like 0; onFetchFinished
	 * also reads it to keep the type-4 rotation running.
	 */
	private int animationType;
	ViewFlipper flipper = null;
	LinearLayout container = null;
	/**
	 * Written by doInBackground and read by AdListParser. The parser thread starts only in
	 * onPostExecute, after the write.
	 */
	String responseJson = "";
	Handler handler = new FlipperHandler(this);
	// 写一个闭包，接收返回（json）数据并解析
	private Runnable parseTask = new AdListParser(this);

	public AdFlipperLoader(Context ctx, int anOffset, int aType,LinearLayout linearlayout) {
		context = ctx;
		if (anOffset < 0) {
			offset = 0;
		} else {
			offset = anOffset;
		}
		
		flipper = new ViewFlipper(ctx);
		flipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		flipper.setOnClickListener(new AdClickListener(this));
		flipper.setOnLongClickListener(new VersionToastListener(ctx));
		// 30*1000 = 30000 ms between flips.
		flipper.setFlipInterval(30*1000);
		container = linearlayout;
		animationType = aType;
		
		// Type 0 slides up, 1 slides left, 2 fades, 3 uses the space animations and 4 rotates the
		// whole flipper in 3D.
		switch (aType) {
			case 0 :
				flipper.setInAnimation(AnimationUtils.loadAnimation(ctx, IoUtils.getResourceId(ctx,"anim","mobile7_ge_upin")));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(ctx,IoUtils.getResourceId(ctx,"anim","mobile7_ge_upout")));
				break;
			case 1 :
				flipper.setInAnimation(AnimationUtils.loadAnimation(ctx, IoUtils.getResourceId(ctx,"anim","mobile7_ge_leftin")));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(ctx,IoUtils.getResourceId(ctx,"anim","mobile7_ge_leftout")));
				break;
			case 2 :
				flipper.setInAnimation(AnimationUtils.loadAnimation(ctx,android.R.anim.fade_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(ctx,android.R.anim.fade_out));
				break;
			case 3 :
				flipper.setInAnimation(AnimationUtils.loadAnimation(ctx,IoUtils.getResourceId(ctx,"anim","mobile7_ge_spacein")));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(ctx,IoUtils.getResourceId(ctx,"anim","mobile7_ge_spaceout")));
				break;
			case 4 :
				flipper.setInAnimation(null);
				flipper.setOutAnimation(null);
				// Rotates from 0 to 360 degrees with depth 20 and the Z offset growing. The 28000
				// ms start offset plus the 2000 ms duration adds up to the 30000 ms flip interval.
				Rotate3dAnimation rotate3dAnimation =new Rotate3dAnimation(0.0f, 360.0f,20.0f,true,flipper);
				rotate3dAnimation.setDuration(2000l);
				rotate3dAnimation.setStartOffset(28000);
				// REVERSE with INFINITE repeats means the rotation alternates forward and backward
				// runs without end.
				rotate3dAnimation.setRepeatMode(Animation.REVERSE);
				rotate3dAnimation.setRepeatCount(Animation.INFINITE);
				rotate3dAnimation.setInterpolator(new DecelerateInterpolator());
				// Rotation is started on the flipper itself rather than as an in/out animation,
				// which is why both of those are cleared above.
				flipper.startAnimation(rotate3dAnimation);

				break;
			default :
				flipper.setInAnimation(AnimationUtils.loadAnimation(ctx, IoUtils.getResourceId(ctx,"anim","mobile7_ge_upin")));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(ctx,IoUtils.getResourceId(ctx,"anim","mobile7_ge_upout")));
				break;
		}//end switch
		// Flipping starts while the flipper is still empty; FlipperHandler adds children later.
		flipper.startFlipping();
	
	}//end constructor

	/**
	 * Reassigns the in/out animations for a new type. Type 4 starts the rotation without the
	 * DecelerateInterpolator that the constructor uses.
	 */
	public void setFlipAnimation(int aniType) {
		animationType = aniType;
		switch (animationType) {
			case 0 :
				flipper.setInAnimation(AnimationUtils.loadAnimation(context, IoUtils.getResourceId(context,"anim","mobile7_ge_upin")));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(context,IoUtils.getResourceId(context,"anim", "mobile7_ge_upout")));
				break;
			case 1 :
				flipper.setInAnimation(AnimationUtils.loadAnimation(
						context,IoUtils.getResourceId(context,"anim", "mobile7_ge_leftin")));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(context, IoUtils.getResourceId(context,"anim", "mobile7_ge_leftin")));
				break;
			case 2 :
				flipper.setInAnimation(AnimationUtils.loadAnimation(context,android.R.anim.fade_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(context,android.R.anim.fade_out));
				break;
			case 3 :
				flipper.setInAnimation(AnimationUtils.loadAnimation(context, IoUtils.getResourceId(context,"anim", "mobile7_ge_spacein")));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(context,IoUtils.getResourceId(context, "anim", "mobile7_ge_spaceout")));
				break;
			case 4 :
				flipper.setInAnimation(null);
				flipper.setOutAnimation(null);
				Rotate3dAnimation rotate3dAnimation =new Rotate3dAnimation(0.0f, 360.0f,20.0f,true,flipper);
				rotate3dAnimation.setDuration(2000l);
				rotate3dAnimation.setStartOffset(28000);
				rotate3dAnimation.setRepeatMode(Animation.REVERSE);
				rotate3dAnimation.setRepeatCount(Animation.INFINITE);
				flipper.startAnimation(rotate3dAnimation);
				break;
			default :
				flipper.setInAnimation(AnimationUtils.loadAnimation(context, IoUtils.getResourceId(context,"anim","mobile7_ge_upin")));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(context, IoUtils.getResourceId(context,"anim","mobile7_ge_upout")));
				break;

		}
	}

	/**
	 * Expects a View visibility constant such as View.GONE.
	 */
	public void setContainerVisibility(int visibility) {
		container.setVisibility(visibility);
	}

	void logMessage(String msg) {
		// 是否为测试模式
		if (GEInstance.isOpenTest) {
			// The tag is the text after the last dot of the class string, e.g. "class
			// com.mobile.app.ads.AdFlipperLoader" gives "AdFlipperLoader".
			Log.e(this.getClass().toString().substring(this.getClass().toString().lastIndexOf(".")+1, this.getClass().toString().length()), msg);
		}
	}

	// 异步加载事件
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	protected Boolean doInBackground(Void... params) {
		// For example, offset 0 gives "adinteractive.php?offset=0&" followed by the common
		// parameters.
		String actionURL = Config.serverUrl + "adinteractive.php?" + "offset="
				+ offset + "&" + Config.commonParams;
		responseJson = IoUtils.postForm(context, actionURL, null, null);
		// Always reports success; a bad or missing reply only shows up when AdListParser fails to
		// parse it.
		return true;
	}

	protected void onFetchFinished(Boolean result) {

		if (result) {
			// 去除动画
			if(animationType!=4)
			{
				// Stops any running view animation before new banners arrive; type 4 is skipped so
				// its rotation keeps running.
				flipper.clearAnimation();
			}
			// 交给线程去分析内容
			new Thread(parseTask).start();
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Runs on the UI thread, which then starts the parser thread so JSON parsing and bitmap
		// downloads stay off it.
		this.onFetchFinished(result);
	}

}
