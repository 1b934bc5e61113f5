/*
 * Byte-level file helpers behind a lazily created singleton. readBytes loads a whole file into
 * memory in 1 KB chunks and returns null after logging any failure. The static writeBytes
 * overwrites a file and returns true on success. When a write fails, it logs, deletes the file and
 * returns false; an exception raised while closing is thrown to the caller.
 */
package com.mobile.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	private static FileUtil instance = null;

	private FileUtil() {
	}

	/**
	 * Double-checked creation under the class lock; the instance holds no state.
	 */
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
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read = 0;
			// read returns -1 only at end of file, and each pass copies just the bytes actually
			// read.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
			byte[] content = out.toByteArray();
			out.close();
			in.close();
			return content;
		} catch (Exception e) {
			LogUtil.logError(FileUtil.class.getName(), e.toString());
			IoUtils.close(in);
		}
		return null;
	}

	/**
	 * 将字节数组写入文件
	 */
	public synchronized static boolean writeBytes(File file, byte[] data) throws IOException {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			out.flush();
			return true;
		} catch (Exception e) {
			LogUtil.logError(FileUtil.class.getName(), e.toString());
			// Deleting the file keeps a partly written file from being read back later as valid
			// content.
			file.delete();
		} finally {
			if (out != null) {
				out.close();
			}
		}
		return false;
	}
}
