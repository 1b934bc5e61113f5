/*
 * Fetches the recommended-app list in the background and passes the reply to GEList.parseAdList.
 * Before it runs it shows the progress bar (what 2). Afterwards it always hides the bar (what 1),
 * and it asks for a list refresh (what 0) only when parsing succeeded.
 */
package com.mobile.app.adlist;

import android.os.AsyncTask;

import com.mobile.app.config.Config;
import com.mobile.app.utils.IoUtils;

class RecommendTask extends AsyncTask<Void, Void, Boolean> {
	final GEList activity;

	RecommendTask(GEList geList) {
		activity = geList;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.sendWhat(2);
	}

	protected Boolean fetchRecommend(
			Void[] params) {
		// For example, page 0 gives serverUrl + "adrecommend.php?page=0&" + commonParams.
		String fullUrl = new StringBuilder()
				.append(Config.serverUrl)
				.append("adrecommend.php?")
				.append("page=")
				.append(activity.page)
				.append("&")
				.append(Config.commonParams)
				.toString();
		// parseAdList treats a null, blank or "Null" reply as a failure and returns false.
		return activity.parseAdList(IoUtils.postForm(
				activity, fullUrl, null, null));
	}

	protected void updateProgress(
			Void[] progress) {
		super.onProgressUpdate(progress);
	}

	/**
	 * Runs on the main thread through onPostExecute, and recommendLoaded is set whatever the
	 * result was.
	 */
	protected void handleResult(Boolean resultValue) {
		activity.recommendLoaded = true;
		activity.sendWhat(1);
		if (resultValue)
			activity.sendWhat(0);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		handleResult(result);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return fetchRecommend(params);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		updateProgress(values);
	}
}
