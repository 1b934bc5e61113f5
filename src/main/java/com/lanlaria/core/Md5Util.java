/*
 * Computes the MD5 digest of a file's contents and renders digests as uppercase hex, two
 * characters per byte. fileMd5 prints the stack trace and returns null on any failure, such as a
 * missing file.
 */
package com.lanlaria.core;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {
	// 用来将字节转换成 16 进制表示的字符
	private static final char hexDigits[] = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };


	public static String fileMd5(String fileFullPath) {

		int ch;
		byte[] buffer = new byte[1024];
		InputStream fis = null;
		try {
			fis = new FileInputStream(fileFullPath);
			MessageDigest md = MessageDigest.getInstance("MD5");
			while ((ch = fis.read(buffer)) > 0) {
				md.update(buffer, 0, ch);
			}
			fis.close();
			return toHex(md.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
		}

	}
	
	public static String toHex(byte[] b) {
		StringBuilder sb
				= new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// The high nibble comes first, then the low one. Masking drops the sign bits: byte
			// 0xAB (-85) gives (b&0xf0)>>>4=10 →'A' and b&0x0f=11 →'B'.
			sb.append(hexDigits[(b[i] & 0xf0) >>> 4]);
			sb.append(hexDigits[b[i] & 0x0f]);
		}

		return sb.toString();

	}
}
