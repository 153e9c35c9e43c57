/*
 * These are static builders for the app's AlertDialog and ProgressDialog windows, and they report
 * button presses through the two small interfaces. The picture dialog passes its choice on to
 * BaseSelectPictureUtil, which needs the context to be an Activity.
 */
package com.belbedor.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.belbedor.obandappoem.R;

/**
 * The app's dialogs: loading, tips, forced update and picture source.
 */
public class BaseDialog {

	/** Single action dialog. */
	public interface IOnDialogClick {
		/**
		 * The forced-update dialog calls this from its only button.
		 */
		public void onClick();
	}

	/** Confirm or cancel dialog. */
	public interface IDoubleDialogClick {
		public void onOk();

		/**
		 * The negative button of showTipsDialog calls this.
		 */
		public void onCancle();
	}

	public static Dialog createProgressDialog(Context context, String message,
			DialogInterface.OnCancelListener cancelListener) {
		// This overload leaves the dialog cancelable, so the back key fires cancelListener.
		return createProgressDialog(context, message, cancelListener, true);
	}

	public static Dialog createProgressDialog(Context context, String message,
			DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		// A null or empty message falls back to the base_loading_txt string.
		dialog.setMessage(TextUtils.isEmpty(message) ? context.getString(R.string.base_loading_txt) : message);
		dialog.setCancelable(cancelable);
		// only the back key cancels, a stray touch does not
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

	/** buttonStr confirms, the second button cancels; the dialog closes only through them. */
	public static void showTipsDialog(Context context, String content, String title, String buttonStr,
			final IDoubleDialogClick click) {
		// Because the dialog is not cancelable, the back key cannot close it, and exactly one of
		// onOk or onCancle runs.
		new AlertDialog.Builder(context).setTitle(title).setMessage(content).setCancelable(false)
				.setPositiveButton(buttonStr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						click.onOk();
					}
				}).setNegativeButton(R.string.base_cancel_txt, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						click.onCancle();
					}
				}).show();
	}

	/** A forced update offers only the update button. */
	public static void showForceUpdateDialog(Context context, String remark, final IOnDialogClick click) {
		// Being non-cancelable with a single button means the back key cannot dismiss the update.
		new AlertDialog.Builder(context).setTitle(R.string.updateversiontxt).setMessage(remark)
				.setCancelable(false)
				.setPositiveButton(R.string.updatetxt, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						click.onClick();
					}
				}).show();
	}

	/** Camera or gallery, both through BaseSelectPictureUtil. */
	public static void showSelectPictureDialog(final Context context,
			final BaseSelectPictureUtil.ITakePhoto takePhoto) {
		String[] items = new String[] { context.getString(R.string.base_takephoto_txt),
				context.getString(R.string.base_pickphoto_txt) };
		new AlertDialog.Builder(context).setTitle(R.string.base_selectphoto_txt)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is the first entry, take photo; any other index picks from the
						// gallery.
						if (which == 0) {
							// takePhoto reports the file path through the ITakePhoto callback
							// before the camera starts.
							BaseSelectPictureUtil.takePhoto(context, takePhoto);
						} else {
							BaseSelectPictureUtil.pickPhoto(context);
						}
					}
				}).setNegativeButton(R.string.base_cancel_txt, null).show();
	}
}
