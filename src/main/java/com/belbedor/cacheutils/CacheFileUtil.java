package com.belbedor.cacheutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belbedor.utils.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CacheFileUtil {

	/** Image type: cut from the centre to the size; any other type is scaled to fit the size. */
	public static final int CUTIMG = 2;

	/**
	 * The image in file decoded at the size given (see the type); null when the file is
	 * missing or no image.
	 */
	public static Bitmap getBitmapFromSD(File file, int type, int desiredWidth, int desiredHeight) {
		try {
			return decode(ImageUtils.getBytes(new FileInputStream(file)), type, desiredWidth, desiredHeight);
		} catch (IOException e) {
			return null;
		}
	}

	static Bitmap decode(byte[] data, int type, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sampleSize = 1;
		// sample down while the image still covers the size
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (type == CUTIMG) {
			float scale = Math.max((float) width / w, (float) height / h);
			int cutWidth = Math.min(w, Math.round(width / scale));
			int cutHeight = Math.min(h, Math.round(height / scale));
			bitmap = Bitmap.createBitmap(bitmap, (w - cutWidth) / 2, (h - cutHeight) / 2, cutWidth, cutHeight);
			return Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		float scale = Math.min((float) width / w, (float) height / h);
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
	}
}
