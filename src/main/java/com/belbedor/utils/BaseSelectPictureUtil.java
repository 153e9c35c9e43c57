package com.belbedor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.belbedor.context.AppContext;

import java.io.File;

/**
 * Starts the camera or the gallery through the activity, whose onActivityResult hands the
 * result on to its fragment.
 */
public class BaseSelectPictureUtil {

	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	public static final int CAMERA_WITH_DATA = 3023;

	public interface ITakePhoto {
		/** The file the camera writes to, given before the camera starts. */
		void callPothoPath(String path);
	}

	public static void takePhoto(Context context, ITakePhoto takePhoto) {
		File photo = new File(FileUtils.getAppDir(context, AppContext.FILEROOT), "photo_" + System.currentTimeMillis() + ".jpg");
		takePhoto.callPothoPath(photo.getAbsolutePath());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		((Activity) context).startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	public static void pickPhoto(Context context) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		((Activity) context).startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}
}
