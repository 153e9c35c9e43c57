/*
 * Downloads the apk from the fixed address in AppContext into the app folder, shows the progress
 * in a horizontal dialog, then starts the package installer on the file. update creates the dialog
 * and starts a worker thread that runs download; each progress step, the install and the dismiss
 * are posted back through mHandler. mDialog is replaced on each update call.
 */
package com.belbedor.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.belbedor.bean.RspGetAppVersion;
import com.belbedor.context.AppContext;
import com.belbedor.context.BelbedorAppLog;
import com.belbedor.obandappoem.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the apk on offer behind a progress dialog, then hands it to the package installer.
 */
public class UpdateManager {
	public static final String TAG = "UpdateManager";

	private Context mContext;
	private ProgressDialog mDialog;
	/**
	 * Bound to the main looper, so runnables posted from the download thread touch the dialog on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, RspGetAppVersion.AppVersion appVersion) {
		// The version is not needed to fetch the apk: its address is fixed.
		mContext = context;
	}

	/**
	 * Shows the progress dialog and downloads on a thread; onDismiss runs when the dialog closes,
	 * after the installer was started or the failure was shown.
	 */
	public void update(DialogInterface.OnDismissListener onDismiss) {
		mDialog = new ProgressDialog(mContext);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setMessage(mContext.getString(R.string.media_downloading_txt));
		mDialog.setMax(100);
		// Not cancelable: the dialog closes only through the dismiss posted after the download
		// ends, which is what fires onDismiss.
		mDialog.setCancelable(false);
		mDialog.setOnDismissListener(onDismiss);
		mDialog.show();
		new Thread() {
			public void run() {
				File apk = null;
				try {
					apk = download();
				} catch (IOException e) {
					BelbedorAppLog.v(TAG, "download failed: " + e);
				}
				// A final copy, because the anonymous Runnable can capture only final locals and
				// apk is assigned inside the try.
				final File result = apk;
				mHandler.post(new Runnable() {
					public void run() {
						if (result != null) {
							install(result);
						} else {
							BaseToast.showBottomLongToast(R.string.media_downloadfail_txt);
						}
						mDialog.dismiss();
					}
				});
			}
		}.start();
	}

	private File download() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(AppContext.getInstance().getApkAddress()).openConnection();
		conn.setConnectTimeout(15 * 1000);
		conn.setReadTimeout(30 * 1000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// getContentLength gives -1 when the server sends no length; no progress is then
			// posted and the bar stays at 0.
			final int length = conn.getContentLength();
			File apk = new File(FileUtils.getAppDir(mContext, AppContext.FILEROOT), AppContext.saveFileName);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					if (length > 0) {
						// done is a long, so done * 100 cannot overflow an int; e.g. 3,000,000 of
						// 12,000,000 bytes gives 25.
						final int percent = (int) (done * 100 / length);
						mHandler.post(new Runnable() {
							public void run() {
								mDialog.setProgress(percent);
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return apk;
		} finally {
			conn.disconnect();
		}
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start even when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
