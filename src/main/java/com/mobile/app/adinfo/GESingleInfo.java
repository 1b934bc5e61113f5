/*
 * Fetches one custom ad from the server on a background thread and turns its JSON into a fresh
 * GESingleInfo. That instance is handed to GEInstance.listenerManager and, if requested, shown in
 * an AlertDialog. After execute(), doInBackground posts to the ad endpoint and passes the reply to
 * analysisInfoJson. That method builds the new instance, downloads its icon (and its two images
 * when openImageLoader is on) and stores it in loadInfos. Then onPostExecute, on the UI thread,
 * calls showSingleScreen(loadInfos) when parsing succeeded and useNormalScreen is set. Both flags
 * must therefore be set before execute(), because the parse copies openImageLoader into the new
 * instance.
 */
package com.mobile.app.adinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.app.config.Config;
import com.mobile.app.main.GEInstance;
import com.mobile.app.utils.IoUtils;
import com.mobile.app.utils.LogUtil;
import com.mobile.app.utils.VersionToastListener;

import org.json.JSONObject;

/**
 * The Boolean result tells onPostExecute whether the reply parsed into an ad.
 */
public class GESingleInfo extends AsyncTask<Void, Void, Boolean> {

	Context context;
	/**
	 * Null until a parse succeeds; the same object goes to the listener and to showSingleScreen.
	 */
	private GESingleInfo loadInfos;// 已下载置入实例
	/**
	 * Always this, so useNormalScreen(...) and openImageLoader(...) can be chained.
	 */
	private GESingleInfo geSysInfo = null;// 当前实例

	private int softID = 0;// 广告id
	private String softName = null;// 广告名称
	private String softVersion = null;// 广告版本

	private Bitmap softIcon = null;// 软件icon
	private String softIconURL = null;// 软件icon地址
	private Bitmap[] softImages = null;// 软件自定义图片需要
	private String[] softImageUrl = null;// 软件自定义图片地址需要
	private String softDownUrl = null;// 软件下载地址

	private String imageType = null;// 图片类型(横1或竖图2)
	private String softComment = null;// 软件点评
	private String softSize = null;// 软件大小
	private int softScore = 0;// 软件评分
	private String softIntroduce = null;// 软件介绍
	private String softPackageName = null;// 软件包名

	private boolean useNormalScreen = false;// 是否使用普通信息屏
	private boolean openImageLoader = false;// 是否打开图片加载模式
	/**
	 * Set on entry to doInBackground and cleared only after a successful parse, so after a failure
	 * this instance never loads again.
	 */
	private boolean isLoadInfoBegin = false;// 防止重复调用配置

	public GESingleInfo(Context context) {

		this.context = context;
		this.geSysInfo = this;
		softID = 0;
		softName = null;
		softIcon = null;
		softIconURL = null;
		softDownUrl = null;
		softComment = null;
		softVersion = null;
		softSize = null;
		softScore = 0;
		softIntroduce = null;
		softPackageName = null;

		useNormalScreen = false;
		openImageLoader = false;
		// Two slots, matching the img1 and img2 keys read in analysisInfoJson.
		softImageUrl = new String[2];
		for (int i = 0; i < softImageUrl.length; i++) {

			softImageUrl[i] = null;

		}
		softImages = new Bitmap[2];
		for (int j = 0; j < softImages.length; j++) {

			softImages[j] = null;

		}

		isLoadInfoBegin = false;

	}

	/**
	 * 自定义信息页使用普通信息屏
	 */
	public GESingleInfo useNormalScreen(boolean useOrNot) {

		this.useNormalScreen = useOrNot;

		return geSysInfo;

	}

	/**
	 * 是否打开图片加载模式
	 */
	public GESingleInfo openImageLoader(boolean open) {

		this.openImageLoader = open;

		return geSysInfo;

	}

	/**
	 * 自定义信息页填充广告ID
	 */
	public int setSoftID(int adID) {

		this.softID = adID;

		return adID;

	}

	/**
	 * 获取自定义信息页广告ID
	 */
	public int getSoftID() {

		return softID;

	}

	/**
	 * 自定义信息页填充icon图片
	 */
	public String setSoftIcon(String iconUrl) {

		// Fetches the bitmap through IoUtils right away, so it belongs in background code;
		// softIconURL is not changed here.
		this.softIcon = IoUtils.downloadBitmap(iconUrl);
		return iconUrl;

	}

	/**
	 * 自定义信息页获取图片类型
	 */
	public String getImageType() {

		return imageType;

	}

	/**
	 * 自定义信息页设置图片类型
	 */
	public void setImageType(String imageType) {

		this.imageType = imageType;

	}

	/**
	 * 自定义信息页获取icon图片
	 */
	public Bitmap getSoftIcon() {

		// Null means no icon was fetched; showSingleScreen then falls back to Config.iconResId.
		if (softIcon != null) {

			return softIcon;

		}

		return null;

	}

	public String getSoftIconURL() {

		return softIconURL;

	}

	public void setSoftIconURL(String softIconURL) {

		this.softIconURL = softIconURL;

	}

	/**
	 * 自定义信息页填充下载地址 格式"http://www.baidu.com"
	 */
	public String setSoftDownUrl(String url) {

		this.softDownUrl = url;
		return url;

	}

	/**
	 * 自定义信息页获取下载地址
	 */
	public String getSoftDownUrl() {

		return softDownUrl;

	}

	/**
	 * 自定义信息页填充点评内容
	 */
	public String setSoftComment(String softComment) {

		this.softComment = softComment;
		return softComment;

	}

	/**
	 * 自定义信息页获取点评内容
	 */
	public String getSoftComment() {

		return softComment;

	}

	/**
	 * 自定义信息页填充广告版本
	 */
	public String setSoftVersion(String softVersion) {

		this.softVersion = softVersion;
		return softVersion;

	}

	/**
	 * 自定义信息页获取广告版本
	 */
	public String getSoftVersion() {

		return softVersion;

	}

	/**
	 * 自定义信息页填充广告大小(单位M)
	 */
	public String setSoftSize(String softSize) {

		this.softSize = softSize;
		return softSize;

	}

	/**
	 * 自定义信息页获取广告大小(单位M)
	 */
	public String getSoftSize() {

		return softSize;

	}

	/**
	 * 自定义信息页填充广告评分
	 */
	public int setSoftScore(int softScore) {

		this.softScore = softScore;
		return softScore;

	}

	/**
	 * 自定义信息页获取广告评分
	 */
	public int getSoftScore() {

		return softScore;

	}

	/**
	 * 自定义信息页填充广告介绍
	 */
	public String setSoftIntroduce(String softIntroduce) {

		this.softIntroduce = softIntroduce;
		return softIntroduce;

	}

	/**
	 * 自定义信息页获取广告介绍
	 */
	public String getSoftIntroduce() {

		return softIntroduce;

	}

	/**
	 * 自定义信息页填充广告图片地址(打开图片加载模式时同时加载图片)
	 */
	public String[] setSoftImage(String[] softImageUrl) {

		this.softImageUrl = softImageUrl;
		// Bitmaps are fetched only in image-loader mode, and only the URLs are kept otherwise, so
		// getSoftImage then returns null.
		if (openImageLoader) {

			for (int i = 0; i < softImageUrl.length; i++) {

				log(softImageUrl[i]);
				softImages[i] = IoUtils.downloadBitmap(softImageUrl[i]);

			}

		}

		return softImageUrl;

	}

	/**
	 * 自定义信息页获取广告图片
	 */
	public Bitmap[] getSoftImage() {

		// Null only when both slots are empty; one loaded image is enough to return the array.
		if (softImages[0] == null && softImages[1] == null) {

			log("示例SDK:获取自定义图片失败");

			return null;

		} else {

			return softImages;

		}

	}

	/**
	 * 自定义信息页填充广告包名
	 */
	public String setSoftPackageName(String packageName) {

		this.softPackageName = packageName;
		return packageName;

	}

	/**
	 * 自定义信息页获取广告包名
	 */
	public String getSoftPackageName() {

		return softPackageName;

	}

	/**
	 * 自定义信息页填充广告名称
	 */
	public String setSoftName(String softName) {

		this.softName = softName;
		return softName;

	}

	/**
	 * 自定义信息页获取广告名称
	 */
	public String getSoftName() {

		return softName;

	}

	/**
	 * 显示单条广告
	 */
	@SuppressWarnings("deprecation")
	public void showSingleScreen(GESingleInfo info) {
		// The layout and view IDs are looked up by name at runtime; context must be an Activity
		// because of the cast below.
		View infoView = View.inflate(context, getResourceId(context, "layout", "mobile7_ge_infoscreen"), null);

		// get screen size
		Display disp = ((Activity) context).getWindowManager().getDefaultDisplay();
		int screenWidth = disp.getWidth();
		int screenHeight = disp.getHeight();

		// The view gets half the screen in each direction, e.g. a 1080x1920 display gives a
		// 540x960 view.
		double sizeRatio = 0.5;
		// set the size of the AlertDialog
		infoView.setLayoutParams(new ViewGroup.LayoutParams((int) (screenWidth * sizeRatio), (int) (screenHeight * sizeRatio)));

		// 信息屏图片
		ImageView infoScreenIcon = (ImageView) infoView.findViewById(getResourceId(context, "id", "geInfoScreenIcon"));// 加载图片icon
		TextView infoScreenName = (TextView) infoView.findViewById(getResourceId(context, "id", "geInfoScreenName"));// 软件名
		TextView infoScreenSize = (TextView) infoView.findViewById(getResourceId(context, "id", "geInfoScreenSize"));// 软件大小
		Button infoScreenButton = (Button) infoView.findViewById(getResourceId(context, "id", "geInfoScreenButton"));// 下载按钮
		TextView infoScreenTitle = (TextView) infoView.findViewById(getResourceId(context, "id", "geInfoScreenTitle"));// 标题内容
		TextView infoScreenDescription = (TextView) infoView.findViewById(getResourceId(context,
				"id", "geInfoScreenDescription"));// 描述内容

		Bitmap[] softImages = info.getSoftImage();// 加载图片
		Bitmap softIcon = info.getSoftIcon();
		ImageView infoScreenImage1 = null;
		ImageView infoScreenImage2 = null;

		log("imageType=" + info.getImageType());

		// Type "1" picks the horizontal pair of views and "2" the vertical pair.
		if (info.getImageType().equals("1")) {

			infoScreenImage1 = (ImageView) infoView.findViewById(getResourceId(context,
					"id", "geInfoHorizontalImage1"));// 加载图片
			infoScreenImage2 = (ImageView) infoView.findViewById(getResourceId(context,
					"id", "geInfoHorizontalImage2"));

		} else if (info.getImageType().equals("2")) {

			infoScreenImage1 = (ImageView) infoView.findViewById(getResourceId(context,
					"id", "geInfoVerticalImage1"));// 加载图片
			infoScreenImage2 = (ImageView) infoView.findViewById(getResourceId(context,
					"id", "geInfoVerticalImage2"));

		}

		// Another image type shows neither pair.
		if (infoScreenImage1 != null) {

			infoScreenImage1.setVisibility(View.VISIBLE);
			infoScreenImage2.setVisibility(View.VISIBLE);

		}

		// Each view prefers its own slot and falls back to the other, so a single loaded image
		// fills both views; e.g. with only softImages[1] set, both views show it.
		if (softImages != null && infoScreenImage1 != null) {

			if (softImages[0] != null && infoScreenImage1 != null) {

				infoScreenImage1.setBackgroundDrawable(IoUtils.toDrawable(softImages[0]));

			} else if (softImages[1] != null) {

				infoScreenImage1.setBackgroundDrawable(IoUtils.toDrawable(softImages[1]));

			}

			if (softImages[1] != null && infoScreenImage2 != null) {

				infoScreenImage2.setBackgroundDrawable(IoUtils.toDrawable(softImages[1]));

			} else if (softImages[0] != null) {

				infoScreenImage2.setBackgroundDrawable(IoUtils.toDrawable(softImages[0]));

			}

		}

		// Without a downloaded icon the app's own icon resource is used as background.
		if (softIcon == null) {

			infoScreenIcon.setBackgroundDrawable(context.getResources().getDrawable(Config.iconResId));
			
		} else {
			
			infoScreenIcon.setImageBitmap(softIcon);
			
		}

		infoScreenIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Shown as name plus " V" plus version, e.g. "Foo" and "1.2" give "Foo V1.2"; the size
		// gets an "M" suffix.
		infoScreenName.setText(info.getSoftName() + " V" + info.getSoftVersion());
		infoScreenName.setOnLongClickListener(new VersionToastListener(context));
		infoScreenSize.setText(info.getSoftSize() + "M");
		infoScreenTitle.setText(info.getSoftComment());
		infoScreenDescription.setText(info.getSoftIntroduce());

		AlertDialog depSingleAlert = new AlertDialog.Builder(context).create();

		// Zero spacing on all four sides lets the inflated view fill the dialog.
		depSingleAlert.setView(infoView, 0, 0, 0, 0);

		// The dialog closes only through its own controls, not a tap outside it.
		depSingleAlert.setCanceledOnTouchOutside(false);

		depSingleAlert.show();
		// 绑定listener
		infoScreenButton.setOnClickListener(new SingleInfoClickListener(this,softIcon,info));

	}

	private int getResourceId(Context context, String type, String name) {
		return IoUtils.getResourceId(context, type, name);

	}

	/**
	 * 解析单条广告信息Json
	 */
	private boolean analysisInfoJson(String jsonStr) {

		try {

			log("content:" + jsonStr);
			// An empty or "Null" reply becomes an exception, which the catch below turns into
			// false.
			if (jsonStr.equals("Null") || jsonStr.trim().length() <= 0 || jsonStr == null) {

				throw new Exception("服务器返回数据为空 content:" + jsonStr);

			}

			JSONObject content = new JSONObject(jsonStr);
			int status = content.getInt("status");
			log("status:" + status);
			// Only status 1 is accepted; "data" holds a JSON string that is parsed again, and the
			// ad sits under key "1".
			if (status == 1) {

				JSONObject data = new JSONObject(content.getString("data"));

				JSONObject singleInfo = new JSONObject(data.getString("1"));

				// 新定义一个实例用于回调及展示
				GESingleInfo info = new GESingleInfo(context);

				info.openImageLoader(openImageLoader);

				info.setSoftID(singleInfo.getInt("appid"));

				info.setSoftName(singleInfo.getString("title"));

				info.setSoftDownUrl(singleInfo.getString("download"));

				info.setSoftComment(singleInfo.getString("recommend"));

				info.setSoftVersion(singleInfo.getString("versionname"));

				// get() rather than getString() lets the size be numeric or text; String.valueOf
				// turns either into text.
				info.setSoftSize(String.valueOf(singleInfo.get("softsize")));

				info.setSoftIntroduce(singleInfo.getString("content"));

				info.setSoftPackageName(singleInfo.getString("packagename"));

				info.setSoftIconURL(singleInfo.getString("logo"));

				// Uses the URL stored just above, so the icon fetch depends on that order.
				info.setSoftIcon(info.getSoftIconURL());

				info.setImageType(singleInfo.getString("imgtype"));

				// 解析图片链接
				JSONObject imageJson = new JSONObject(singleInfo.getString("appimage"));
				String[] softImageUrl = new String[2];
				softImageUrl[0] = imageJson.getString("img1");
				// Any missing key makes getString throw, which aborts the whole parse, so the
				// listener never sees a partial ad.
				softImageUrl[1] = imageJson.getString("img2");

				info.setSoftImage(softImageUrl);

				loadInfos = info;

				// 载入回调实例
				GEInstance.listenerManager.onSingleInfoLoaded(loadInfos);

				isLoadInfoBegin = false;

			} else {

				throw new Exception("服务器返回状态码错误 status:" + status);

			}

			return true;

		} catch (Exception e) {

			// Every failure, JSON or status, ends here as false, so onPostExecute shows nothing.
			log("analysisJsonException-" + e.toString());

			return false;

		}

	}

	private void log(String info) {

		// Logs only when GEInstance.isOpenTest is set.
		if (GEInstance.isOpenTest)

			LogUtil.logDebug(context, info);

	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();

	}

	@Override
	protected Boolean doInBackground(Void... params) {

		boolean isLoadSuccess = false;
		// A second run on this instance returns false without a request.
		if (!isLoadInfoBegin) {

			isLoadInfoBegin = true;

		} else {

			return isLoadSuccess;

		}

		// The URL is built from Config.serverUrl, the endpoint name and Config.commonParams; the
		// request is posted with no form data.
		String url = Config.serverUrl + "adcustomone.php" + "?" + Config.commonParams;

		isLoadSuccess = analysisInfoJson(IoUtils.postForm(context, url, null, null));

		return isLoadSuccess;

	}

	@Override
	protected void onProgressUpdate(Void... values) {

		super.onProgressUpdate(values);

	}

	@Override
	protected void onPostExecute(Boolean result) {

		// Runs on the UI thread; exceptions from building the dialog are printed, not rethrown.
		if (result && useNormalScreen) {

			try {

				showSingleScreen(loadInfos);

			} catch (Exception e) {

				e.printStackTrace();

			}

		}

	}

	@Override
	protected void onCancelled() {

		super.onCancelled();

	}

}
