package com.belbedor.cacheutils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of the bitmaps CacheImageDownloader fetched, keyed by their URL.
 */
public class CacheImageCache {

	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(2 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static Bitmap getBitmapFromCache(String key) {
		return sCache.get(key);
	}

	public static void addBitmapToCache(String key, Bitmap bitmap) {
		sCache.put(key, bitmap);
	}
}
