/*
 * Sends form-encoded POST requests through Apache HttpClient and returns the response body as a
 * string. A single instance is created on first use. post builds name/value pairs, logs each one,
 * runs the request on a new client and shuts that client's connection manager down afterwards.
 */
package com.lanlaria.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	private static HttpUtil instance = null;

	private HttpUtil() {
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static HttpUtil getInstance() {
		if (instance == null) {
			instance = new HttpUtil();
		}
		return instance;
	}

	/**
	 * 
	 * @param url
	 *            要访问的服务器地址
	 * @param paramName
	 *            post参数的name
	 * @param paramValue
	 *            post参数的value
	 * @return 服务器返回的内容
	 */
	public String post(String url, String[] paramName, String[] paramValue)
			throws IOException {
		HttpClient client = new DefaultHttpClient();
		String response = null;
		HttpPost request = new HttpPost(url);
		BasicHttpParams parameters = new BasicHttpParams();

		List<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
		log("i", "url  -> " + url);
		// paramValue is read at paramName's positions, so it must be at least as long as
		// paramName. A null paramName sends an empty form.
		if (paramName != null) {
			for (int i = 0; i < paramName.length; i++) {
				postParameters.add(new BasicNameValuePair(paramName[i],
						paramValue[i]));
				log("i", paramName[i] + "  -> " + paramValue[i]);
			}
		}

		// Form fields are encoded as UTF-8.
		UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
				postParameters, "UTF-8");
		request.setEntity(formEntity);
		request.setParams(parameters);
		HttpResponse httpResponse = client.execute(request);
		// The body is returned whatever the status code; the result is null if no response or no
		// body came back.
		if (httpResponse != null) {
			log("i",
					"服务器返回状态  -> "
							+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getEntity() != null)
				response = EntityUtils.toString(httpResponse.getEntity());
			log("i", "服务器返回的内容  -> " + response);
		}
		client.getConnectionManager().shutdown();

		return response;
	}

	/**
	 * The letters i, v, d, w and e pick the log level, and any other letter falls back to info.
	 */
	private static void log(String method, String message) {
		String tag = HttpUtil.class.toString();
		if (method.equals("i")) {
			Logger.info(tag, message);
		} else if (method.equals("v")) {
			Logger.verbose(tag, message);
		} else if (method.equals("d")) {
			Logger.debug(tag, message);
		} else if (method.equals("w")) {
			Logger.warn(tag, message);
		} else if (method.equals("e")) {
			Logger.error(tag, message);
		} else {
			Logger.info(tag, message);
		}
	}

}
