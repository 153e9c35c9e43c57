/*
 * The setters must run before display, because the worker thread reads the size, type and image
 * ids only when it runs. Of display's three paths, only the download path starts a thread and
 * reaches the ImageView later.
 */
package com.belbedor.cacheutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.belbedor.utils.ImageUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows an image from an http URL in an ImageView: from the memory cache when it is there,
 * else downloaded on a thread, decoded at the size and type set, and cached.
 */
public class CacheImageDownloader {

	/**
	 * This is the target size passed to CacheFileUtil.decode, and both values stay 0 until their
	 * setters run.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * CacheFileUtil.CUTIMG cuts from the centre, and any other value scales the image to fit.
	 */
	private int mType;
	private int mLoadingImage;
	private int mErrorImage;
	private int mNoImage;
	/**
	 * It is bound to the main looper, so the finished result touches the ImageView on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public CacheImageDownloader(Context context) {
		// all it needs comes through the setters
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public void setType(int type) {
		mType = type;
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void setErrorImage(int resId) {
		mErrorImage = resId;
	}

	public void setNoImage(int resId) {
		mNoImage = resId;
	}

	public void display(final ImageView imageView, final String url) {
		if (CacheStrUtil.isEmpty(url)) {
			imageView.setImageResource(mNoImage);
			return;
		}
		// The cache key is the exact URL string, so the same image under another URL downloads
		// again.
		Bitmap cached = CacheImageCache.getBitmapFromCache(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(mLoadingImage);
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15 * 1000);
					conn.setReadTimeout(30 * 1000);
					try {
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							bitmap = CacheFileUtil.decode(ImageUtils.getBytes(conn.getInputStream()), mType, mWidth, mHeight);
						}
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					// Any thrown failure ends here, and a non-200 status also leaves bitmap null;
					// both show mErrorImage.
					bitmap = null;
				}
				// Only successful decodes are cached, so a failed URL is tried again on its next
				// display.
				if (bitmap != null) {
					CacheImageCache.addBitmapToCache(url, bitmap);
				}
				final Bitmap result = bitmap;
				mHandler.post(new Runnable() {
					public void run() {
						if (result != null) {
							imageView.setImageBitmap(result);
						} else {
							imageView.setImageResource(mErrorImage);
						}
					}
				});
			}
		}.start();
	}
}
