/*
 * Converts objects to and from JSON with Gson, building a new Gson on each call so the date
 * pattern can differ per call; the two-argument jsonToObject passes DATE_PATTERN to the
 * three-argument one.
 */
package com.belbedor.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON conversion; dates travel as "yyyy-MM-dd" unless a pattern is given.
 */
public class GsonUtils {

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	public static String objectToJosn(Object object) {
		return new GsonBuilder().setDateFormat(DATE_PATTERN).create().toJson(object);
	}

	public static <T> T jsonToObject(String json, Class<T> cls) {
		return jsonToObject(json, cls, DATE_PATTERN);
	}

	public static <T> T jsonToObject(String json, Class<T> cls, String datePattern) {
		Gson gson = new GsonBuilder().setDateFormat(datePattern).create();
		return gson.fromJson(json, cls);
	}
}
