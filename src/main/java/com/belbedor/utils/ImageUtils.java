/*
 * Builds image download addresses from the app context's download base, sizes square food image
 * cells from the screen width, and uploads a file as a raw HTTP POST whose JSON answer names the
 * stored file. getBytes reads both the file for the upload and the server's answer.
 */
package com.belbedor.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.belbedor.context.AppContext;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ImageUtils {

	public static String getUserLogoImgUrl(Activity activity, String userId, String logo, int size) {
		return AppContext.getInstance().getDownloadImgUrl() + "images/head/" + userId + "/" + logo;
	}

	public static String getFoodImgUrl(Activity activity, String userId, String foodImg, int size) {
		return AppContext.getInstance().getDownloadImgUrl() + "images/food/" + userId + "/" + foodImg;
	}

	/**
	 * Side of a square food image, three to a row across the screen, with space pixels around
	 * each.
	 */
	public static int getFoodImageSize(Activity activity, int space) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Four gaps, one before each of the three images and one after the last; e.g. 1080 pixels
		// wide with space 10 gives (1080 - 40) / 3 = 346.
		return (dm.widthPixels - space * 4) / 3;
	}

	/**
	 * Posts the file's bytes as the request body and returns the name the server stored them
	 * under; any answer but "ok" throws.
	 */
	public static String uploadLogoFile(File file, String type, String userId, String fileName, Activity activity) throws Exception {
		// Each query value is URL-encoded, so spaces, ampersands or non-ASCII characters in them
		// cannot split the query.
		String address = AppContext.getInstance().getUploadImgUrl() + "uploadImg.do?type=" + URLEncoder.encode(type, "UTF-8")
				+ "&userId=" + URLEncoder.encode(userId, "UTF-8") + "&fileName=" + URLEncoder.encode(fileName, "UTF-8");
		byte[] data = getBytes(new FileInputStream(file));
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "image/jpeg");
			// The whole file is already in memory, so its exact length is known and the body is
			// sent without chunking.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// The answer must be a JSON object carrying code, msg and result; a body that is not
			// JSON makes the constructor throw.
			JSONObject answer = new JSONObject(new String(getBytes(conn.getInputStream()), "UTF-8"));
			if (!"ok".equals(answer.optString("code"))) {
				throw new IOException(answer.optString("msg"));
			}
			return answer.getString("result");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] getBytes(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			is.close();
		}
		return out.toByteArray();
	}
}
