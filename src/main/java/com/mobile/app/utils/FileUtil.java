package com.mobile.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	private static FileUtil instance = null;

	private FileUtil() {
	};

	public static FileUtil getInstance() {
		if (instance == null) {
			synchronized (FileUtil.class) {
				if (instance == null) {
					instance = new FileUtil();
				}
			}
		}

		return instance;
	}

	/**
	 * 将file内容读入到字节数组中
	 */
	public byte[] readBytes(File file) {
		FileInputStream str = null;
		try {
			str = new FileInputStream(file);
			ByteArrayOutputStream ary = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int j = 0;
			while ((j = str.read(buffer)) != -1) {
				ary.write(buffer, 0, j);
			}
			ary.flush();
			byte[] content = ary.toByteArray();
			ary.close();
			str.close();
			return content;
		} catch (Exception e) {
			LogUtil.logError(FileUtil.class.getName(), e.toString());
			IoUtils.close(str);
		}
		return null;
	}

	/**
	 * 将字节数组写入文件
	 */
	public synchronized static boolean writeBytes(File file, byte[] data) throws IOException {
		FileOutputStream o = null;
		try {
			o = new FileOutputStream(file);
			o.write(data);
			o.flush();
			return true;
		} catch (Exception e) {
			LogUtil.logError(FileUtil.class.getName(), e.toString());
			file.delete();
		} finally {
			if (o != null) {
				o.close();
			}
		}
		return false;
	}
}
