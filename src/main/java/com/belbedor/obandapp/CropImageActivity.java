package com.belbedor.obandapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belbedor.base.BaseActivity;
import com.belbedor.base.IBaseView;
import com.belbedor.context.AppContext;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.BaseToast;
import com.belbedor.utils.BitmapUtil;
import com.belbedor.utils.FileUtils;
import com.belbedor.utils.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the image at extra PATH; OK cuts the centred square out of it, writes it under
 * AppContext.UPLOADTEMPATH and returns RESULT_OK with its path in PATH. Cancel returns nothing.
 */
public class CropImageActivity extends BaseActivity implements IBaseView.InitUI, View.OnClickListener {

	/** The image is decoded at most this many pixels. */
	private static final int MAX_PIXELS = 1024 * 1024;

	private ImageView cropImg;
	private Button cropOkBtn, cropCancelBtn;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeft(View.VISIBLE);
		setTitleText(R.string.media_cropimage_txt);
		showContentView(R.layout.cropimage_layout, this);
	}

	@Override
	public void initUi() {
		cropImg = (ImageView) findViewById(R.id.cropimage_img);
		cropOkBtn = (Button) findViewById(R.id.cropimage_okbtn);
		cropCancelBtn = (Button) findViewById(R.id.cropimage_cancelbtn);
		cropOkBtn.setOnClickListener(this);
		cropCancelBtn.setOnClickListener(this);
		try {
			byte[] data = ImageUtils.getBytes(new FileInputStream(getIntent().getStringExtra("PATH")));
			mBitmap = BitmapUtil.makeBitmap(data, MAX_PIXELS);
		} catch (Exception e) {
			mBitmap = null;
		}
		if (mBitmap == null) {
			BaseToast.showBottomLongToast(R.string.getpicturefailtxt);
			finish();
			return;
		}
		cropImg.setImageBitmap(mBitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cropimage_okbtn:
			String path = saveSquare();
			if (path == null) {
				BaseToast.showBottomLongToast(R.string.getpicturefailtxt);
				break;
			}
			Intent data = new Intent();
			data.putExtra("PATH", path);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.cropimage_cancelbtn:
			finish();
			break;
		}
	}

	/** Writes the centred square as JPEG; its path, or null when it could not be written. */
	private String saveSquare() {
		int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2, (mBitmap.getHeight() - side) / 2, side, side);
		File file = new File(FileUtils.getAppDir(this, AppContext.UPLOADTEMPATH), "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return null;
		}
		return file.getAbsolutePath();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels: BaseActivity would answer RESULT_OK without a path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
