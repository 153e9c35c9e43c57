package com.belbedor.cacheutils;

public class CacheStrUtil {

	/** True for null or text of blanks only. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
