package com.belbedor.cropimage;

public class AbStrUtil {

	/** True for null or text of blanks only. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
