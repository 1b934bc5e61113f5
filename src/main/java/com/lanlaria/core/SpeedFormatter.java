/*
 * Turns a rate value into display text, choosing the unit by comparing the value with 1024 and
 * 1024*1024.
 */
package com.lanlaria.core;

import java.text.DecimalFormat;

public class SpeedFormatter {
	public static String formatSpeed(long s) {
		String strSpeed = null;
		if (s > 1024 * 1024) {
			DecimalFormat df = new DecimalFormat("#####0.00");
			strSpeed = String.valueOf(df.format((s * 1.0 / 1024 / 1024)));
			strSpeed += " M/S";
		} else if (s > 1024) {
			// Integer division truncates the result, so 1536 becomes "1 K/S".
			strSpeed = (s / 1024) + " K/S";
		} else if (s > 0) {
			strSpeed = s + " bit/S";
		} else {
			strSpeed = "<1 bit/s";
		}
		return strSpeed;
	}
	
}
