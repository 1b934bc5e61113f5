/*
 * Fetches a JSON list of recommended apps on a background thread, turns each entry into its own
 * GEInfo data holder in loadInfos, and hands that list to GEInstance.listenerManager. When
 * useNormalScreen is set, onPostExecute then shows either a single-app dialog or a list dialog
 * built from those holders. The instance that runs the task is configured through the chained
 * setters before execution, and it copies its openImageLoader flag onto every entry it creates.
 * The child GEInfo objects are only filled through setters and read by the dialogs; they are never
 * executed.
 */
package com.mobile.app.adinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.app.main.GEInstance;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Serves two roles: the instance that is executed does the loading and display, while parsed
 * entries reuse the same class purely for its fields and getters.
 */
public class GEInfo extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Always this; the fluent setters return it so calls can be chained before execute().
	 */
	private GEInfo geSysInfo;
	/**
	 * Raw list of GEInfo entries, cleared at the start of each successful parse and refilled with
	 * the new entries.
	 */
	private List loadInfos;

	private int softID;
	private String softName;
	private Bitmap softIcon;
	private String softDownUrl;
	private String softComment;
	private String softVersion;
	private String softSize;
	private int softScore;
	private String softIntroduce;
	private String[] softImageUrl;
	private Bitmap[] softImages;
	private String softPackageName;
	private boolean useNormalScreen;
	private boolean openImageLoader;// 是否开启自定义图片获取
	/**
	 * Upper bound on how many entries the parser reads; the constructor turns any value of zero or
	 * below into 0.
	 */
	private int dateLength;
	/**
	 * Set before the request and reset only after entries reach the listener, so if parsing fails
	 * it stays true and a later doInBackground on this instance skips the request.
	 */
	private boolean isLoadInfoBegin;

	Context context;

	public GEInfo(Context mContext, int dateLength) {
		context = mContext;
		geSysInfo = this;
		softID = 0;
		softName = null;
		softIcon = null;
		softDownUrl = null;
		softComment = null;
		softVersion = null;
		softSize = null;
		softScore = 0;
		softIntroduce = null;
		softPackageName = null;

		useNormalScreen = false;
		openImageLoader = false;
		softImageUrl = new String[2];
		for (int i = 0; i < softImageUrl.length; i++) {
			softImageUrl[i] = null;
		}
		softImages = new Bitmap[2];
		for (int i = 0; i < softImages.length; i++) {
			softImages[i] = null;
		}
		isLoadInfoBegin = false;

		// With dateLength 0 the parser's count becomes 0, the loop adds nothing, and it still
		// returns true with an empty list.
		if (dateLength <= 0) {
			this.dateLength = 0;
		} else {
			this.dateLength = dateLength;
		}

		loadInfos = new ArrayList();

	}

	/**
	 * Read in onPostExecute, so it has to be set before execute() to have any effect.
	 */
	public GEInfo useNormalScreen(boolean useNormalScreen) {
		this.useNormalScreen = useNormalScreen;
		return geSysInfo;
	}

	/**
	 * Must be set before setSoftImage runs, because that method checks the flag at call time; the
	 * parser copies it onto each new entry for this reason.
	 */
	public GEInfo openImageLoader(boolean openImageLoader) {
		this.openImageLoader = openImageLoader;
		return geSysInfo;
	}

	public void setDateLength(int dateLength) {
		this.dateLength = dateLength;
	}

	private int setSoftID(int id) {
		this.softID = id;
		return id;
	}

	public int getSoftID() {
		return this.softID;
	}

	/**
	 * Stores the Bitmap returned by com.mobile.app.utils.e.a for the given url, but returns the
	 * url itself.
	 */
	private String setSoftIcon(String url) {
		this.softIcon = com.mobile.app.utils.e.a(url);
		return url;

	}

	public Bitmap getSoftIcon() {
		if (softIcon != null) {
			return softIcon;
		} else {
			return null;
		}
	}

	private String setSoftDownUrl(String url) {
		this.softDownUrl = url;
		return url;
	}

	public String getSoftDownUrl() {
		return this.softDownUrl;
	}

	public String setSoftComment(String comment) {
		this.softComment = comment;
		return comment;
	}

	public String getSoftComment() {
		return this.softComment;
	}

	public String setSoftVersion(String version) {
		this.softVersion = version;
		return version;
	}

	public String getSoftVersion() {
		return this.softVersion;
	}

	public String setSoftSize(String size) {
		this.softSize = size;
		return size;
	}

	public String getSoftSize() {
		return this.softSize;
	}

	public int setSoftScore(int score) {
		this.softScore = score;
		return score;
	}

	public int getSoftScore() {
		return this.softScore;
	}

	public String setSoftIntroduce(String introduce) {
		this.softIntroduce = introduce;
		return introduce;
	}

	public String getSoftIntroduce() {
		return this.softIntroduce;
	}

	/**
	 * softImages holds two slots, and the parser always passes exactly two urls (img1, img2);
	 * bitmaps are filled only when openImageLoader is on.
	 */
	private String[] setSoftImage(String[] url) {
		this.softImageUrl = url;
		if (openImageLoader) {
			for (int i = 0; i < url.length; i++) {
				softImages[i] = com.mobile.app.utils.e.a(softImageUrl[i]);
			}
		}
		return url;
	}

	/**
	 * Returns null when neither slot holds a bitmap, which is the case for every entry parsed with
	 * openImageLoader off.
	 */
	public Bitmap[] getSoftImage() {

		if (softImages[0] == null && softImages[1] == null) {
			log("示例平台:获取自定义图片失败");
			return null;
		}
		return softImages;

	}

	public String setSoftPackageName(String packageName) {
		this.softPackageName = packageName;
		return packageName;
	}

	public String getSoftPackageName() {
		return this.softPackageName;
	}

	public String setSoftName(String name) {
		this.softName = name;
		return name;
	}

	public String getSoftName() {
		return this.softName;
	}

	/**
	 * A cache colour hint of 0 is transparent; with a null or empty list no dialog is created.
	 */
	public void showListScreen(List infos) {
		ListView listView = new ListView(context);
		listView.setCacheColorHint(0);

		if (infos != null && infos.size() > 0) {
			e adapter = new e(context, infos);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new a(this, infos));
			new AlertDialog.Builder(context).setView(listView).create().show();
		}

	}

	/**
	 * Views are found by resource name at runtime through getResourceId, so the host app must ship
	 * a layout and ids with these names.
	 */
	public void showSingleScreen(GEInfo info) {

		View view = View.inflate(context,
				getResourceId(context, "layout", "geinfoscreen"), null);
		ImageView icon = (ImageView) view.findViewById(getResourceId(context, "id",
				"geInfoScreenIcon"));
		TextView title = (TextView) view.findViewById(getResourceId(context, "id",
				"geInfoScreenName"));
		TextView version = (TextView) view.findViewById(getResourceId(context, "id",
				"geInfoScreenVersion"));
		TextView size = (TextView) view.findViewById(getResourceId(context, "id",
				"geInfoScreenSize"));
		TextView egg = (TextView) view.findViewById(getResourceId(context, "id",
				"geInfoScreenEgg"));
		Button downloadButton = (Button) view.findViewById(getResourceId(context,
				"id", "geInfoScreenButton"));
		Button exitButton = (Button) view.findViewById(getResourceId(context, "id",
				"geInfoExitButton"));
		TextView comment = (TextView) view.findViewById(getResourceId(context, "id",
				"geInfoScreenTitle"));
		TextView introduce = (TextView) view.findViewById(getResourceId(context, "id",
				"geInfoScreenDescription"));
		ImageView image1 = (ImageView) view.findViewById(getResourceId(context, "id",
				"geInfoScreenImage1"));
		ImageView image2 = (ImageView) view.findViewById(getResourceId(context, "id",
				"geInfoScreenImage2"));

		// If only one screenshot is present, both image views show it; with none, both keep their
		// default backgrounds.
		Bitmap[] imgs = info.getSoftImage();
		if (imgs != null) {
			if (imgs[0] != null) {
				image1.setBackgroundDrawable(com.mobile.app.utils.e.a(imgs[0]));
			} else {
				if (imgs[1] != null) {
					image1.setBackgroundDrawable(com.mobile.app.utils.e.a(imgs[1]));
				}
			}

			if (imgs[1] != null) {
				image2.setBackgroundDrawable(com.mobile.app.utils.e.a(imgs[1]));
			} else {
				if (imgs[0] != null) {
					image2.setBackgroundDrawable(com.mobile.app.utils.e.a(imgs[0]));
				}
			}
		}

		// A null icon falls back to the drawable id in com.mobile.app.c.c.a.
		Bitmap softIcon = info.getSoftIcon();
		if (softIcon == null) {
			icon.setBackgroundDrawable(context.getResources().getDrawable(
					com.mobile.app.c.c.a));
		} else {
			icon.setImageBitmap(softIcon);
		}

		icon.setScaleType(ScaleType.FIT_CENTER);

		title.setText(info.getSoftName());
		version.setText(info.getSoftVersion());
		// Size is shown with an "M" suffix, e.g. "12.5" becomes "12.5M".
		size.setText(info.getSoftSize() + "M");

		// Example: score 50 and no stored unit gives "赠50金币".
		egg.setText("赠" + String.valueOf(info.getSoftScore()) + getScoreUnit());
		comment.setText(info.getSoftComment());
		introduce.setText(info.getSoftIntroduce());

		AlertDialog downloadDialog = new AlertDialog.Builder(context).setView(
				view).create();
		downloadDialog.show();
		// Listeners are attached after show(); b gets the dialog, c gets the icon and the entry.
		exitButton.setOnClickListener(new b(this, downloadDialog));
		downloadButton.setOnClickListener(new c(this, softIcon, info));
	}

	// Resolves a resource id of the host app via reflection on its R class
	private int getResourceId(Context context, String type, String name) {
		// Every failure path returns 0 after printing the stack trace.
		Class rClass = null;
		Field field = null;
		String vName = null;
		int id = 0;
		try {
			String packageNameString = context.getPackageName();
			rClass = Class.forName(packageNameString + ".R$" + type);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
		try {
			field = rClass.getField(name);
		} catch (SecurityException e) {
			e.printStackTrace();
			return 0;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			return 0;
		}
		try {
			// Reading a static field ignores the argument to get(); the boxed int is turned into
			// text and parsed back to an int.
			vName = field.get(field.getName()).toString();
			id = Integer.parseInt(vName);
		} catch (NumberFormatException e) {

			e.printStackTrace();
			return 0;
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
			return 0;
		} catch (IllegalAccessException e) {

			e.printStackTrace();
			return 0;
		}

		return id;
	}

	/**
	 * A literal "Null" body means no data; status 1 means success, and data is an object whose
	 * keys are the strings "1" to "n".
	 */
	private boolean analysisInfoJson(String jsonInfo) {
		try {
			log("content:" + jsonInfo);
			if (jsonInfo.equals("Null")) {
				return false;
			} else {
				JSONObject json = new JSONObject(jsonInfo);
				int status = json.getInt("status");
				log("status:" + status);
				if (status == 1) {
					loadInfos.clear();
					JSONObject data = new JSONObject(json.getString("data"));
					GEInfo info = null;
					JSONObject appjson = null;
					JSONObject imagejson = null;
					int datalength = data.length();
					int count = datalength;

					// count is the smaller of the entry total and dateLength, e.g. 5 entries with
					// dateLength 3 reads keys "1", "2", "3".
					if (count > dateLength) {
						count = dateLength;
					}
					if (count == 1) {
						// pick one entry at random among all returned entries
						Random random = new Random();
						// nextInt(datalength) + 1 gives 1..datalength, matching the string keys;
						// with 4 entries the key is one of "1" to "4".
						int si = Math.abs(random.nextInt(datalength) + 1);
						appjson = new JSONObject(data.getString(String
								.valueOf(si)));
						// The child gets the parent's dateLength and image flag so its screenshots
						// load under the same setting.
						info = new GEInfo(context, dateLength);
						info.openImageLoader(openImageLoader);

						info.setSoftID(appjson.getInt("appid"));
						info.setSoftName(appjson.getString("title"));
						info.setSoftDownUrl(appjson.getString("download"));
						info.setSoftComment(appjson.getString("recommend"));
						info.setSoftVersion(appjson.getString("versionname"));
						// get() plus String.valueOf accepts softsize sent as either a number or a
						// string.
						info.setSoftSize(String.valueOf(appjson
								.get("softsize")));
						info.setSoftScore(appjson.getInt("egg"));
						info.setSoftIntroduce(appjson.getString("content"));
						info.setSoftPackageName(appjson
								.getString("packagename"));
						info.setSoftIcon(appjson.getString("logo"));
						imagejson = new JSONObject(appjson
								.getString("appimage"));
						info.setSoftImage(new String[] {
								imagejson.getString("img1"),
								imagejson.getString("img2") });

						loadInfos.add(info);
						// The list is delivered before the guard is cleared, so a new request
						// cannot start while the listener is being given this list.
						GEInstance.listenerManager.a(loadInfos);
						isLoadInfoBegin = false;

					} else {
						for (int i = 1; i <= count; i++) {
							appjson = new JSONObject(
									data.getString(String.valueOf(i)));
							info = new GEInfo(context, dateLength);
							info.openImageLoader(openImageLoader);
							info.setSoftID(appjson.getInt("appid"));
							info.setSoftName(appjson.getString("title"));
							info.setSoftDownUrl(appjson.getString("download"));
							info.setSoftComment(appjson.getString("recommend"));
							info.setSoftVersion(appjson
									.getString("versionname"));
							info.setSoftSize(String.valueOf(appjson
									.get("softsize")));
							info.setSoftScore(appjson.getInt("egg"));
							info.setSoftIntroduce(appjson.getString("content"));
							info.setSoftPackageName(appjson
									.getString("packagename"));
							info.setSoftIcon(appjson.getString("logo"));

							imagejson = new JSONObject(appjson
									.getString("appimage"));

							info.setSoftImage(new String[] {
									imagejson.getString("img1"),
									imagejson.getString("img2") });
							loadInfos.add(info);
							// The listener is notified once, after the last entry; if any entry
							// throws, the catch returns false without notifying, leaving earlier
							// entries in loadInfos and the guard set.
							if (i == count) {
								GEInstance.listenerManager.a(loadInfos);
								isLoadInfoBegin = false;
							}
						}
					}

					return true;
				} else {
					return false;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			log("analysisJsonException");
			return false;
		}

	}

	/**
	 * The unit comes from the "buttonunit" key in the private "spname" preferences, defaulting to
	 * 金币.
	 */
	private String getScoreUnit() {
		SharedPreferences spreferences = context.getSharedPreferences("spname",
				Context.MODE_PRIVATE);
		return spreferences.getString("buttonunit", "金币");
	}

	/**
	 * Logs only when GEInstance.isOpenTest is on; the tag is the text after the last dot, e.g.
	 * "class com.mobile.app.adinfo.GEInfo" gives "GEInfo".
	 */
	private void log(final String msg) {
		if (GEInstance.isOpenTest) {
			String threadClassName = getClass().toString().substring(
					getClass().toString().lastIndexOf(".") + 1,
					getClass().toString().length());
			Log.e(threadClassName, msg);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result) {

		// Exactly one entry opens the single screen; any other count goes to the list screen,
		// which shows nothing for zero.
		if (result && useNormalScreen) {
			if (loadInfos.size() == 1) {
				showSingleScreen((GEInfo) loadInfos.get(0));
			} else {
				showListScreen(loadInfos);
			}
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean success = false;
		// Guard against a second load on the same instance while one is still in progress.
		if (!isLoadInfoBegin) {
			isLoadInfoBegin = true;
			// Whatever com.mobile.app.utils.e.a returns for this request is passed to the parser
			// as the JSON text.
			String jsonInfo = com.mobile.app.utils.e.a("http://ads.example/v1/adcustom.php?"
					+ com.mobile.app.c.c.c, null, null);
			success = analysisInfoJson(jsonInfo);
		}

		return success;
	}

	/**
	 * Only delegates to the superclass; no code in this class calls publishProgress.
	 */
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

}
