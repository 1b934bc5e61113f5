/*
 * Parses the loader's saved reply on a worker thread. For each numbered data item whose banner
 * image downloads, it builds an ImageView scaled from a 480-pixel-wide base. It tags the view with
 * an AdItem and sends it to the loader's handler with what = 100. Items whose banner download
 * returns null are skipped. Any exception stops the loop and is only logged.
 */
package com.mobile.app.ads;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mobile.app.config.AdItem;
import com.mobile.app.utils.IoUtils;

import org.json.JSONObject;

class AdListParser implements Runnable {

	final private AdFlipperLoader thisLoader;

	AdListParser(AdFlipperLoader loader) {
		thisLoader = loader;
	}

	@Override
	public void run() {
		try {
			thisLoader.logMessage("content:" + thisLoader.responseJson);
			// The literal "Null" reply is skipped quietly; a null responseJson throws and is
			// caught below.
			if (!thisLoader.responseJson.equals("Null")) {
				JSONObject root = new JSONObject(thisLoader.responseJson);
				int status = root.getInt("status");
				thisLoader.logMessage("status:" + status);
				// 根据status的类型对页面进行相应的处理操作
				if (status == 1) {
					int widthPixel = thisLoader.context.getResources().getDisplayMetrics().widthPixels;
					int heightPixel = thisLoader.context.getResources()
							.getDisplayMetrics().heightPixels;
					thisLoader.logMessage("widthPixel=" + widthPixel + "\t"+ "heightPixel=" + heightPixel);
					ImageView imageViews[];
					// 分析广告数据
					JSONObject data = new JSONObject(root.getString("data"));
					int len = data.length();
					// Sized to the key count; slots for skipped items stay null.
					imageViews = new ImageView[len];
					
					for (int k = 1; k <= len; k++) {
						JSONObject appItem = new JSONObject(data.getString(String.valueOf(k)));

						String imgUrl = appItem.getString("adpic");
						
						Bitmap btimg = IoUtils.downloadBitmap(imgUrl);
						
						if (btimg != null) {
							String title = appItem.getString("title");
							String description = appItem.getString("recommend");
							String logourl = appItem.getString("logo");
							int appid = appItem.getInt("appid");
							int linktype = appItem.getInt("linktype");
							String packageUrl = appItem.getString("download");
							String softpackagename =appItem.getString("packagename");
							Bitmap logoimg = IoUtils.downloadBitmap(logourl);
							imageViews[k-1]=new ImageView(thisLoader.context);
							double scale = 0.9d;
							// 横竖屏按480宽度基准缩放广告条
							if (widthPixel < heightPixel){
								scale =widthPixel/ 480.0d;
								if(widthPixel>=480){
									imageViews[k - 1].setLayoutParams(new ViewGroup.LayoutParams(widthPixel, (int)(60*scale)));
								}else{
									imageViews[k - 1].setLayoutParams(new ViewGroup.LayoutParams(widthPixel, 60));
								}
							} else{
								// Landscape uses scale = 0.9 * width / 480. Width 1280 gives 2.4
								// and a 1152 by 144 banner.
								scale=scale*widthPixel/480.0d;
								if(widthPixel>=480){
									imageViews[k - 1].setLayoutParams(new ViewGroup.LayoutParams((int)(480*scale), (int)(60*scale)));
								}else{
									imageViews[k - 1].setLayoutParams(new ViewGroup.LayoutParams(widthPixel, 60));
								}
							}
								
							imageViews[k - 1].setPadding(2, 2, 2, 2);
							imageViews[k - 1].setImageBitmap(btimg);
							imageViews[k - 1].setScaleType(ImageView.ScaleType.FIT_CENTER);
							AdItem adItem = new AdItem(appid, linktype,packageUrl, title, description, logoimg, softpackagename);
							imageViews[k - 1].setTag(adItem);
							
							// The view is created here but attached to the layout only when the
							// handler processes this message on its own thread.
							Message msg = new Message();
							msg.what = 100;
							msg.obj = imageViews[k - 1];
							thisLoader.handler.sendMessage(msg);
						}
					}// end for loop

				}
			}
		} catch (Exception e) { // json解析错误
			e.printStackTrace();
			thisLoader.logMessage("analysisJsonException");

		}
	} // end run
}
