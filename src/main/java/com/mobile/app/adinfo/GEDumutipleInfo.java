/*
 * Fetches a list of apps from the server's adcustom.php endpoint in the background, parses the
 * JSON reply into records and can show them in a list dialog. Each record is itself a new instance
 * of this class that only carries values through its setters and getters and is never executed.
 * doInBackground posts the request and calls analysisInfoJson. That method fills loadInfos with at
 * most dateLength items and hands the list to GEInstance.listenerManager. onPostExecute then shows
 * the dialog only if useNormalScreen(true) was called before the task was executed.
 */
package com.mobile.app.adinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mobile.app.config.Config;
import com.mobile.app.main.GEInstance;
import com.mobile.app.utils.IoUtils;
import com.mobile.app.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 以列表形式显示更新应用信息
 */
public class GEDumutipleInfo extends AsyncTask<Void, Void, Boolean> {
	Context context;
	/**
     * 引用自己
     */
	private GEDumutipleInfo geSysInfo;
	private int softID;
	private String softName;
	
    private Bitmap softIcon;
    
    private String softDownUrl;
    private String softComment;
    private int softScore;
    private String softPackageName;
    /**
     * Records parsed from the last reply whose status was 1; cleared before each new parse and
     * then passed to both the listener and the dialog.
     */
    private List loadInfos;
    
    private boolean useNormalScreen;
    
    /**
     * Set when doInBackground starts and cleared only after the last item is added, so a parse
     * that adds no items leaves it set.
     */
    private boolean isLoadInfoBegin;
    /**
     * Upper bound on how many items are kept from a reply; zero means no items are read.
     */
    private int dateLength;
    
    public GEDumutipleInfo(Context context, int taskNum) {
    	this.context = context;
    	geSysInfo = this;
    	softID = 0;
    	softName = null;
    	softIcon = null;
    	softDownUrl = null;
    	softComment = null;
        softScore = 0;
        softPackageName = null;
        
        useNormalScreen = false;
        isLoadInfoBegin = false;
        
        // A non-positive taskNum becomes 0, e.g. -3 gives dateLength 0, so the parse loop adds
        // nothing.
        if(taskNum <= 0){
        	dateLength = 0;
        } else{
        	dateLength = taskNum;
        }
        
        loadInfos = new ArrayList();
	}
    
	public GEDumutipleInfo useNormalScreen(boolean result){
    	useNormalScreen = result;
    	return geSysInfo;
    }
 

    /**
     * Unlike the constructor, this does not clamp negative values; any value below 1 still makes
     * the parse loop add nothing.
     */
    public void setDateLength(int dateLength) {
    	this.dateLength = dateLength;
    }

    /**
     * This setter, like the other setters here, returns the value it was given.
     */
    public int setSoftID(int softID) {
    	this.softID = softID;
		return softID;
    }

    public int getSoftID() {
		return softID;
    }

    /**
     * Downloads the bitmap on the calling thread and returns the URL, not the bitmap; in this file
     * it is called only from analysisInfoJson inside doInBackground.
     */
    public String setSoftIcon(String iconUrl) {
    	softIcon = IoUtils.downloadBitmap(iconUrl);
    	return iconUrl;
    }

    /**
     * Yields null when no icon was set or the download produced none.
     */
    public Bitmap getSoftIcon() {
    	if (softIcon != null) { 
    		return softIcon;
    	}
    	return null;
    }
  	
    public String setSoftDownUrl(String softDownUrl) {
    	this.softDownUrl = softDownUrl;
    	return softDownUrl;
    }

    public String getSoftDownUrl() {
    	return softDownUrl;
    }

    public String setSoftComment(String softComment) {
        this.softComment = softComment;
        return softComment;
    }

    public String getSoftComment() {
		return softComment;
    }
    
    public int setSoftScore(int softScore) {
        this.softScore = softScore;
        return softScore;
    }

    public int getSoftScore() {
        return softScore;
    }
    
    public String setSoftPackageName(String softPackageName) {
        this.softPackageName = softPackageName;
        return softPackageName;
    }

    public String getSoftPackageName() {
        return softPackageName;
    }
    
    public String setSoftName(String softName) {
        this.softName = softName;
        return softName;
    }
    
    public String getSoftName() {
        return softName;
    }
    
    
    /**
     * 展示列表形式的对话框
     * @param infos
     */
    public void showListScreen(List infos) {
    	// Builds the list view in code with zero divider height and a transparent cache hint, then
    	// wraps it in a dialog with no padding that a touch outside does not dismiss. It touches
    	// views, so it is called from onPostExecute on the UI thread; a null or empty list shows
    	// nothing.
    	ListView softListView = new ListView(context);
    	softListView.setBackgroundResource(IoUtils.getResourceId(
                context, "drawable", "ge_info_bg"));
    	softListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	softListView.setDividerHeight(0);
    	softListView.setCacheColorHint(android.graphics.Color.TRANSPARENT);
    	
    	if (infos != null && infos.size() > 0) {
			MultipleInfoAdapter infoAdapter = new MultipleInfoAdapter(this, context, infos);
			softListView.setAdapter(infoAdapter);
			
			// The click listener gets the same list as the adapter, so a clicked position indexes
			// the same record.
			softListView.setOnItemClickListener(new MultipleItemClickListener(this, infos));
	    	AlertDialog alertDialog = new AlertDialog.Builder(context).create();
	    	alertDialog.setView(softListView, 0, 0, 0, 0);
	    	alertDialog.setCanceledOnTouchOutside(false);
	        alertDialog.show();
		}    	
    }
    
    /**
     * 获取应用信息
     * 将服务器端返回的Json格式的数据进行分析
     */
    private boolean analysisInfoJson(String json) {
    	try {
	        logMessage("content:" + json);
	    	// Null, the literal "Null" or a blank reply is thrown as an error, so the catch below
	    	// makes the method return false.
	    	if(json == null || json.equals("Null") || json.trim().length() <= 0) {
				throw new Exception("服务器返回数据为空 content:" + json);
			}
	    	
			JSONObject root = new JSONObject(json);
			int status  = root.getInt("status");
			logMessage("status:" + status);
			
			if (status == 1) {
				loadInfos.clear();
				
				// The data object is keyed "1", "2", and so on. With 5 keys and dateLength 3, only
				// keys "1" to "3" are read.
				JSONObject data = new JSONObject(root.getString("data"));
				int count = data.length();
				if (count > dateLength) {
					count = dateLength;
				}
	           
				// A missing numbered key or field throws; the method then returns false, the
				// listener is not called and loadInfos keeps the items added so far.
				for (int i = 1; i <= count; i++) {
					JSONObject appItem = new JSONObject(data.getString(String.valueOf(i)));
				    
					GEDumutipleInfo geSysInfo = new GEDumutipleInfo(context, dateLength);
					geSysInfo.setSoftID(appItem.getInt("appid"));
					geSysInfo.setSoftName(appItem.getString("title"));
					geSysInfo.setSoftDownUrl(appItem.getString("download"));
					geSysInfo.setSoftComment(appItem.getString("recommend"));
					geSysInfo.setSoftPackageName(appItem.getString("packagename"));
					geSysInfo.setSoftIcon(appItem.getString("logo"));
						
					loadInfos.add(geSysInfo);
					// The listener is notified once, after the last item has been added, and the
					// guard flag is cleared at that point.
					if (i == count) {
						GEInstance.listenerManager.onInfosLoaded(loadInfos);
						isLoadInfoBegin = false;
					}
				}
				
				return true;
			} else{ 
				// Any status other than 1 is thrown and ends in the false return below.
				throw new Exception("服务器返回状态码错误 status:" + status); 			
			}
    	}catch (Exception e) { // json解析错误
			e.printStackTrace();
			logMessage("analysisJsonException");
	    }
    	
    	return false;
    }
    
    /**
     * Logs only while GEInstance.isOpenTest is set.
     */
    private void logMessage(String message) {
		if (GEInstance.isOpenTest) { 
			LogUtil.logDebug(context, message);
		}
    }
    
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	/**
     * 获取应用信息
     */
	@Override
	protected Boolean doInBackground(Void... arg0) {
		// Returns false without a request if a load on this instance is already marked as started.
		if (!isLoadInfoBegin) {
			isLoadInfoBegin = true;
		} else {
			return false;
		}
		// The URL is Config.serverUrl, then "adcustom.php?", then Config.commonParams; postForm
		// receives null for its last two arguments.
		String actionURL = Config.serverUrl + "adcustom.php?" + Config.commonParams;
		String json = IoUtils.postForm(context, actionURL, null, null);
		
		return analysisInfoJson(json);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		
		// The dialog appears only after a successful parse with useNormalScreen set; exceptions
		// while showing it are printed and dropped.
		if (result && useNormalScreen) {
			try {
				showListScreen(loadInfos);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		
	}
}
