/*
 * Shows a list of recommended apps fetched from a server and marks which ones are already
 * installed. initViews builds the views and starts two async tasks: one collects non-system
 * installed packages, the other fetches the list and posts each parsed item to ListHandler. The
 * handler adds items, starts icon downloads, and attaches the adapter on the first refresh. Those
 * pieces share the items list, installedPackages and adapterPending. The static dispatcher lets
 * other code report an install, which flips matching items to installed and refreshes the score
 * and the list.
 */
package com.mobile.app.adlist;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.app.main.GEInstance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GEList extends Activity implements PackageInstallListener {

	/**
	 * Built with the activity, so the messages the background tasks and threads post are handled
	 * on the thread that created it.
	 */
	private ListHandler handler = new ListHandler(this);

	ListView listView = null;

	/**
	 * Static and read when initViews runs; only blue, red, black and green change the header
	 * background, and it must not be null because equals is called on it.
	 */
	public static String themeColor = "";
	List items = new ArrayList();
	ProgressBar progressBar = null;
	/**
	 * Sent as the page query parameter of the recommend request.
	 */
	int page = 0;
	boolean recommendLoaded;
	AppListAdapter adapter = null;
	/**
	 * Cleared on the first refresh message, so the adapter is set on the list only once.
	 */
	boolean adapterPending = true;
	TextView scoreText;
	/**
	 * Static; when it is null the header falls back to the built-in default title.
	 */
	public static String title;
	/**
	 * Package names of installed non-system apps, filled by InstalledAppsTask and read by
	 * parseAdList.
	 */
	List installedPackages = new ArrayList();
	com.mobile.app.utils.ScoreStore scoreManager = null;
	/**
	 * Static so that code outside this activity can report installs; it is null until initViews
	 * runs and again after onDestroy.
	 */
	public static AdEventDispatcher dispatcher;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResourceId(this, "layout",
				"mobile7_ge_listscreen"));
		initViews();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Only the first press finishes the activity, not auto-repeats. Returning false lets the
		// default handling run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				this.finish();
			}
		}
		return false;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The dispatcher registered in initViews holds this activity; it goes with it.
		dispatcher = null;
		super.onDestroy();
	}

	private void initViews() {
		scoreManager = new com.mobile.app.utils.ScoreStore(this);
		progressBar = (ProgressBar) findViewById(getResourceId(this,
				"id", "gelistscreenProgress"));
		listView = (ListView) findViewById(getResourceId(this, "id",
				"gelistscreenList"));
		RelativeLayout ll = (RelativeLayout) findViewById(getResourceId(this,
				"id", "gelistscreenHeadLinear"));
		if (themeColor.equals("blue")) {
			ll.setBackgroundResource(getResourceId(this, "drawable",
					"ge_blue"));
		} else if (themeColor.equals("red")) {
			ll.setBackgroundResource(getResourceId(this, "drawable",
					"ge_red"));
		} else if (themeColor.equals("black")) {
			ll.setBackgroundResource(getResourceId(this, "drawable",
					"ge_black"));
		} else if (themeColor.equals("green")) {
			ll.setBackgroundResource(getResourceId(this, "drawable",
					"ge_green"));
		}
		// The footer is added here, before the handler later sets the adapter, which older
		// ListView versions require for footers.
		View footView = LayoutInflater.from(this).inflate(
				getResourceId(this, "layout", "mobile7_ge_listfoot"),
				null);
		footView.setFocusable(false);
		RelativeLayout rl = (RelativeLayout) footView.findViewById(getResourceId(this,
				"id", "gelistfootTop"));
		rl.setFocusable(false);
		rl.setOnClickListener(new MoreClickListener(this));
		listView.addFooterView(footView);
		listView.setOnItemClickListener(new ItemClickListener(this));
		ImageView backButton = (ImageView) findViewById(getResourceId(
				this, "id", "gelistscreenBackButton"));
		backButton.setOnClickListener(new BackClickListener(this));
		TextView titleTextView = (TextView) findViewById(getResourceId(
				this, "id", "gelistscreenTitle"));
		titleTextView
				.setOnLongClickListener(new com.mobile.app.utils.VersionToastListener(
						this));
		if (title != null)
			titleTextView.setText(title);
		else
			titleTextView.setText("热门应用推荐");
		// The adapter is built now but is only attached to the list when the handler gets its
		// first what 0 message.
		adapter = new AppListAdapter(this, items);
		scoreText = (TextView) findViewById(getResourceId(this, "id",
				"gelistscreenEgg"));
		scoreText.setText(String.valueOf(scoreManager.loadScore()));
		ImageView geEgg = (ImageView) findViewById(getResourceId(this, "id",
				"geEgg"));
		// When the score wall is off, both the score text and its icon are hidden.
		if (!GEInstance.isOpenIntegralWallScore) {
			scoreText.setVisibility(View.GONE);
			geEgg.setVisibility(View.GONE);
		}
		// A new dispatcher replaces any earlier static one and has this activity as its only
		// listener.
		dispatcher = new AdEventDispatcher();
		dispatcher.addListener(this);

		// 处理手机已安装的应用逻辑
		new InstalledAppsTask(this).execute();

		// An item counts as locally installed only if InstalledAppsTask has added its package
		// before parseAdList reads installedPackages.
		new RecommendTask(this).execute();
	}

	public void logDebug(String message) {
		if (GEInstance.isOpenTest) {
			com.mobile.app.utils.LogUtil.logDebug(this, message);
		}
	}

	/**
	 * Returns true only when the content is non-blank, is not the literal "Null", has status 1,
	 * and every entry parses. Any exception is logged and gives false, but items already posted
	 * before the failure stay queued.
	 */
	final boolean parseAdList(String content) {
		try {
			logDebug("content:" + content);
			if (content != null && content.trim().length() > 0
					&& !content.equals("Null")) {
				JSONObject json = new JSONObject(content);
				int status = json.getInt("status");
				logDebug("status:" + status);
				if (status == 1) {
					SharedPreferences sp = getSharedPreferences("spname", MODE_PRIVATE);
					String buttonUnit = sp.getString("buttonunit",
							"\u91d1\u5e01");
					// The data object is keyed by "1", "2" and so on up to its size; for example,
					// 3 keys are read as "1", "2" and "3", and a missing key throws.
					JSONObject data = new JSONObject(json.getString("data"));
					int length = data.length();
					for (int i = 1; i <= length; i++) {
						JSONObject app = new JSONObject(data.getString(String
								.valueOf(i)));
						int install = app.getInt("install");
						String packageName = app.getString("packagename");
						AdItem adItem = new AdItem(install, app.getInt("appid"),
								app.getString("download"), null,
								app.getString("title"),
								app.getString("recommend"),
								app.getString("sendtype"), buttonUnit,
								app.getInt("egg"), packageName,
								app.getString("logo"));
						if (items == null) {
							throw new Exception("\u5e94\u7528\u5217\u8868\u4e3a\u7a7a");
						}
						// With install 0, the local scan decides: if the package was found and
						// testID is off, the item is installed and appended (what 3); otherwise it
						// is prepended (what 4). Prepending reverses the order, so uninstalled
						// entries 1 then 2 show as 2, 1. Any other install value counts as
						// installed.
						if (install == 0) {
							// 已安装且非测试模式的应用排在后面
							if (installedPackages.contains(packageName)
									&& !sp.getBoolean("testID", false)) {
								adItem.setInstalled(true);
								sendWhatObj(3, adItem);
							} else {
								sendWhatObj(4, adItem);
							}
						} else {
							adItem.setInstalled(true);
							sendWhatObj(3, adItem);
						}
					}
					return true;
				}
				// Reached when status is not 1; the catch block turns it into a false return.
				throw new Exception(
						"\u6b64\u8bbe\u5907\u5df2\u5b89\u88c5\u8fc7\u6b64\u5e94\u7528");
			}
			throw new Exception(
					"\u670d\u52a1\u8fd4\u56de\u7684\u5185\u5bb9\u4e3a\u7a7a\u2192 content = "
							+ content);
		} catch (Exception e) {
			e.printStackTrace();
			logDebug("analysisJsonException");
			return false;
		}
	}

	/**
	 * Used for messages without a payload: 0 refreshes the list, while 1 and 2 hide and show the
	 * progress bar.
	 */
	void sendWhat(int what) {
		Message message = new Message();
		message.what = what;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}

	public int getResourceId(final Context context,
			final String resourceType, final String resourceName) {
		return com.mobile.app.utils.IoUtils.getResourceId(context,
				resourceType, resourceName);
	}

	/**
	 * Touches views directly, so the dispatcher must be notified on the main thread. Every item
	 * whose package name matches is marked installed before the score is reloaded and the list is
	 * redrawn.
	 */
	@Override
	public void onPackageInstalled(String packageName) {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				if (((AdItem) items.get(i)).getPackageName().equals(
						packageName)) {
					((AdItem) items.get(i)).setInstalled(true);
				}
			}
		}
		if (scoreText != null) {
			scoreText.setText(String.valueOf(scoreManager.loadScore()));
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Called from the recommend task's background thread and from IconLoaderThread; obtainMessage
	 * takes its message from the platform's message pool.
	 */
	final void sendWhatObj(int what, Object obj) {
		if (handler != null) {
			Message message = handler.obtainMessage();
			message.what = what;
			message.obj = obj;
			handler.sendMessage(message);
		}
	}

}
