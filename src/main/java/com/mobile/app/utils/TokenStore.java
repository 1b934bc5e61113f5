/*
 * Keeps one token in two copies, a file in the app's private files directory and a
 * SharedPreferences entry, and reconciles them in loadToken. If both are missing, it requests a
 * token from the server and writes it to both. If only one exists, it is copied to the other; if
 * they differ, the preferences value overwrites the file. The chosen value becomes the in-memory
 * token returned by getToken. init must be called first, and once an instance exists, later calls
 * return it and ignore their arguments.
 */
package com.mobile.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责管理蚂蚁码
 */
public class TokenStore {

	/**
	 * 实例
	 */
	private static TokenStore instance = null;

	/**
	 * 文件存储根目录：应用私有目录，其他应用读不到
	 */
	private String storageDir = null;

	/**
	 * 文件名
	 */
	private String fileName = "ini.dat";

	/**
	 * 环境
	 */
	private Context context = null;

	private String token = null;

	private TokenStore(Context context, String clientAppId) {
		this.context = context;
		// The client app id serves as the token until loadToken replaces it.
		this.token = clientAppId;
		this.storageDir = context.getFilesDir() + "/";
	}

	/**
	 * 事先调用此函数显示初始化
	 */
	public static TokenStore init(Context context, String clientAppId) {
		
		if (instance == null) {
			instance = new TokenStore(context, clientAppId);
		}
		return instance;
	}

	public void setToken(String gid) {
		this.token = gid;
	}

	public String getToken() {
		return token;
	}

	/**
	 * 执行token的加载逻辑 （交由线程 不要在主线程中执行）
	 */
	public void loadToken() {

		// 文件中是否存在
		String fileKey = readFile(storageDir + fileName);

		// 存在机器上是否存在
		String memoryKey = readSharedToken(context);

		// Blank values count as missing, so a whitespace-only file or the empty default from
		// preferences leads to the recovery branches.
		if (fileKey == null || fileKey.trim().equals("")) {
			fileKey = null;
		}

		if (memoryKey == null || memoryKey.trim().equals("")) {
			memoryKey = null;
		}

		LogUtil.logDebug(context, "sdcardKey = " + fileKey + " memoryKey = " + memoryKey);

		// 两边都没有，需要从服务器请求
		if (fileKey == null && memoryKey == null) {

			String content = null;
			try {
				// requestToken returns null for an empty reply or a status other than 1; then
				// nothing is stored and the token keeps its previous value.
				content = requestToken(context, "http://api.example/v4/token.php", null, null);
				if (content != null) {
					saveSharedToken(content, context);
					// writeFile takes a directory and appends fileName itself.
					writeFile(content, storageDir);
					setToken(content);
				}
			} catch (Exception e) {
				LogUtil.logError(getClass().getName(), e.toString());
			}

		}

		// 文件有，机器没有
		else if (fileKey != null && memoryKey == null) {

			saveSharedToken(fileKey, context);
			setToken(fileKey);
		}

		// 机器有，但是文件没有时: 以机器为基准
		else if (fileKey == null && memoryKey != null) {

			writeFile(memoryKey, storageDir);
			setToken(memoryKey);
		}

		// 两个都有，且不一致
		else if (fileKey != null && memoryKey != null && !memoryKey.equals(fileKey)) {

			// On a mismatch, the preferences value is kept and the file is brought in line with
			// it.
			writeFile(memoryKey, storageDir);
			setToken(memoryKey);
		}

		// 两个都有，且一致
		else if (fileKey != null && memoryKey != null && memoryKey.equals(fileKey)) {
			setToken(memoryKey);
		}
	}

	/**
	 * 读取文件
	 */
	private String readFile(String fileName) {
		String content = null;
		File f = new File(fileName);
		if (f.isFile() && f.exists()) {
			byte[] b = FileUtil.getInstance().readBytes(f);
			// Decoded with the platform default charset, the same one content.getBytes() uses in
			// writeFile.
			content = new String(b);
		}
		return content;
	}

	/**
	 * 从机器本地读取
	 */
	private String readSharedToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences("spname", Context.MODE_PRIVATE);
		// Returns the empty default when no token has been saved, which loadToken treats as
		// missing.
		return sp.getString("sharedMayima", "");
	}

	/**
	 * 从服务器端获取蚂蚁码
	 */
	private String requestToken(Context context, String url, String[] headerName, String[] params) throws JSONException, IOException {
		String gid = null;
		String content = IoUtils.postDeviceInfo(context, url, "", "");

		LogUtil.logDebug(context, "蚂蚁码数据："+content);

		// A reply must be JSON with status 1 and a token field to yield a token; malformed JSON
		// throws to loadToken's catch.
		if (content != null && content.trim().length() > 0) {
			JSONObject object = new JSONObject(content);
			int status = object.getInt("status");
			if (status == 1) {
				gid = object.getString("token");
			}
		}

		
		return gid;

	}

	/**
	 * 写入文件
	 */
	private boolean writeFile(String content, String dir) {
		boolean status = false;

		try {
			File f = new File(dir);
			if (!f.exists()) {
				f.mkdirs();
			}
			// 目录已存在时同样写入其中的文件
			f = new File(f, this.fileName);
			// createNewFile leaves an existing file in place; writeBytes then overwrites its
			// contents.
			f.createNewFile();
			status = FileUtil.writeBytes(f, content.getBytes());
		} catch (Exception e) {

			LogUtil.logError(getClass().getName(), e.toString());
			status = false;
		}
		return status;
	}

	/**
	 * 保存蚂蚁码到系统设置
	 */
	private void saveSharedToken(String value, Context context) {
		SharedPreferences sp = context.getSharedPreferences("spname", Context.MODE_PRIVATE);
		sp.edit().putString("sharedMayima", value).commit();
	}

}
