/*
 * Settings screen that shows the current user's name, sex icon and avatar from the local database,
 * opens other settings activities on tap, logs off, and replaces the avatar. A new avatar comes
 * from the gallery or the camera, goes through CropImageActivity, and the cropped path is shown at
 * once and then uploaded on a background thread. The thread reports back through a main-thread
 * Handler; on success updateUserInfo sends the profile with the new logo. The profile callback
 * then stores that logo in the local user row. The logo field is shared across these steps: the
 * upload thread writes it and both later steps read it.
 */
package com.belbedor.fragment.menu;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.belbedor.base.BaseFragment;
import com.belbedor.base.IBaseView;
import com.belbedor.bean.RspStringEntity;
import com.belbedor.biz.session.BizUserSession;
import com.belbedor.bizcallback.user.BizUpdateUserInfoCallBack;
import com.belbedor.cacheutils.CacheFileUtil;
import com.belbedor.cacheutils.CacheImageCache;
import com.belbedor.cacheutils.CacheImageDownloader;
import com.belbedor.cacheutils.CacheStrUtil;
import com.belbedor.context.AppContext;
import com.belbedor.context.BelbedorAppLog;
import com.belbedor.cropimage.AbStrUtil;
import com.belbedor.network.Connection;
import com.belbedor.obandapp.AboutUsActivity;
import com.belbedor.obandapp.ChangePwdActivity;
import com.belbedor.obandapp.CropImageActivity;
import com.belbedor.obandapp.DeviceSyncActivity;
import com.belbedor.obandapp.LoginOrRegisterActivity;
import com.belbedor.obandapp.SleepTimeSettingActivity;
import com.belbedor.obandapp.TargetSettingsActivity;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.BaseDialog;
import com.belbedor.utils.BaseSelectPictureUtil;
import com.belbedor.utils.BaseToast;
import com.belbedor.utils.ImageUtils;
import com.belbedor.utils.SharedPreferenceUtils;
import com.belbedor.widget.SlidingButton;

import java.io.File;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, IBaseView.InitUI,BaseSelectPictureUtil.ITakePhoto,BizUpdateUserInfoCallBack{
	public static final String TAG = "SettingsFragment";
	
	private RelativeLayout asyDataLay;
	private RelativeLayout setSportDietLay,setSleepTimeLay,setPwdLay,aboutBelbedorLay;
	private Button setLogOffBtn;
	private TextView setNickTxt,setRemarkTxt;
	private ImageView setPhotoImg;
	private Drawable drawable;
	private SlidingButton settingsMsgTipSlidingBtn, settingsGetChalSlidingBtn;
	
	private String photoPath;
	private File PHOTO_DIR = null;
	private CacheImageDownloader mAbImageDownloader = null;
	/**
	 * Request codes for the gallery pick (3021), camera capture (3023) and crop (3022);
	 * onActivityResult switches on them, so they must stay distinct.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	
	/** 用来标识请求照相功能的activity */
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int CAMERA_CROP_DATA = 3022;
	
	/**
	 * Set by callPothoPath before the camera returns and read in the CAMERA_WITH_DATA case; if it
	 * is still empty there, a failure toast is shown instead of cropping.
	 */
	private String mCurrentPhotoPath;
	//上传用户logo
	private BizUserSession userSession;
	/**
	 * Message codes the upload thread sends to handler.
	 */
	private static final int UPLOADIMGSUCCESS = 2;
	private static final int UPLOADIMGFAIL = 3;
	/**
	 * Server-side logo value returned by the upload; written on the worker thread, read by
	 * updateUserInfo and by the update callback.
	 */
	private String logo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mDBManager must exist before onCreateView and the other methods query it.
		initDBManager();
	}

	@Override
	public void onCreateView() {
		setTitleText(R.string.setting_txt);
		showLeft(View.GONE);
		showContentView(R.layout.settings_layout, this);
		
		mDbUser=mDBManager.getUserById(mUserId);
		
	}
	
	public void onResume() {
		super.onResume();
    }
	
	/**
	 * Reloads the user and shows the logo from its URL; evicting that URL from both memory and
	 * disk caches first makes the loader fetch it again rather than showing an older image cached
	 * under the same URL.
	 */
	public void updatePhoto(){
		mDbUser = mDBManager.getUserById(mUserId);
		if(mDbUser != null && mDbUser.getLogo() != null){
			String mUserLogoUrl = ImageUtils.getUserLogoImgUrl(getActivity(), mUserId, mDbUser.getLogo().trim(), 0);
			MemoryCacheUtils.removeFromCache(mUserLogoUrl, ImageLoader.getInstance().getMemoryCache());
			DiskCacheUtils.removeFromCache(mUserLogoUrl, ImageLoader.getInstance().getDiskCache());
			ImageLoader.getInstance().displayImage(mUserLogoUrl, setPhotoImg, AppContext.getInstance().getUserLogoOptions(), AppContext.getInstance().getAnimateFirstListener());
	        }
		
	}
	public void setUserInfo(){
		if(mDbUser!=null){
			
			setNickTxt.setText(mDbUser.getUserName());
			// Only the string "0" picks the girl icon; any other value, null included, picks the
			// boy icon.
			if("0".equals(mDbUser.getSex())){
				drawable=getResources().getDrawable(R.drawable.maingirlicon);
			}else{
				drawable=getResources().getDrawable(R.drawable.mainboyicon);
			}
			// setCompoundDrawables does not size the drawable itself, so bounds must be set first
			// or the icon is not drawn.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			setNickTxt.setCompoundDrawables(null, null, drawable, null);
			
			updatePhoto();
			
		}
	}

	@Override
	public void initUi() {
		asyDataLay=(RelativeLayout) findViewById(R.id.settings_asydatalay);
		setSportDietLay=(RelativeLayout) findViewById(R.id.settings_setsportdietlay);
		setSleepTimeLay=(RelativeLayout) findViewById(R.id.settings_setsleeptimelay);
		setPwdLay=(RelativeLayout) findViewById(R.id.settings_setpwdlay);
		aboutBelbedorLay=(RelativeLayout) findViewById(R.id.settings_aboutobandlay);
		setPhotoImg = (ImageView) findViewById(R.id.settings_photoimg);
		setLogOffBtn=(Button) findViewById(R.id.settings_logoffbtn);
		setNickTxt=(TextView) findViewById(R.id.settings_nicktxt);
		setRemarkTxt=(TextView) findViewById(R.id.settings_remarktxt);
		
		asyDataLay.setOnClickListener(this);
		setSportDietLay.setOnClickListener(this);
		setSleepTimeLay.setOnClickListener(this);
		setPwdLay.setOnClickListener(this);
		aboutBelbedorLay.setOnClickListener(this);
		setPhotoImg.setOnClickListener(this);
		setLogOffBtn.setOnClickListener(this);
		
		//头像初始化
		mAbImageDownloader = new CacheImageDownloader(getActivity());
		// 60x60 matches the size getPhotoImg uses when it decodes a local file, so both avatar
		// paths produce the same size.
		mAbImageDownloader.setWidth(60);
		mAbImageDownloader.setHeight(60);
		//设置图片加载中图片
		mAbImageDownloader.setLoadingImage(R.drawable.defaultphotoicon);
		//设置图片加载到的错误图片
		mAbImageDownloader.setErrorImage(R.drawable.defaultphotoicon);
		//设置缺省图片
		mAbImageDownloader.setNoImage(R.drawable.defaultphotoicon);
		
		setUserInfo();
		
	}
	
	public String getPath(Uri uri) {
	    String path = null;
	    // A URI without an authority is not queried, so the path stays null and the caller shows
	    // the "no file" toast; so it does when the query gives no cursor, no path column or no row.
	    if (!CacheStrUtil.isEmpty(uri.getAuthority())) {
	        String[] projection = { MediaStore.Images.Media.DATA };
	        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
	        int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	        // Only the first row of the result is read.
	        if (column_index >= 0 && cursor.moveToFirst()) {
	            path = cursor.getString(column_index);
	        }
	    }
	    return path;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		super.onActivityResult(requestCode, resultCode, mIntent);
		// Cancelled or failed results fall through with no action, so the intent is only read when
		// the result is OK.
		if (resultCode == Activity.RESULT_OK) {
			String currentFilePath = "";
			switch (requestCode) {
			// Gallery path: the returned URI is resolved to a file path, which is sent as the
			// "PATH" extra to the crop screen; the crop result then comes back as
			// CAMERA_CROP_DATA.
			case PHOTO_PICKED_WITH_DATA:
				Uri uri = mIntent.getData();
				currentFilePath = getPath(uri);
				if (!AbStrUtil.isEmpty(currentFilePath)) {
					Intent intent = new Intent(getActivity(), CropImageActivity.class);
					intent.putExtra("PATH", currentFilePath);
					startActivityForResult(intent, CAMERA_CROP_DATA);
				}else{
					BaseToast.showBottomLongToast(R.string.nofileinsdcardtxt);
				}
				break;

			case CAMERA_WITH_DATA: {
				// 照相获取的地址
				Log.d(TAG, "将要进行裁剪的图片的路径是 = " + mCurrentPhotoPath);
				if (TextUtils.isEmpty(mCurrentPhotoPath)) {
					BaseToast.showBottomLongToast(R.string.getpicturefailtxt);
					break;
				}
				currentFilePath = mCurrentPhotoPath;
				Intent intent = new Intent(getActivity(), CropImageActivity.class);
				intent.putExtra("PATH", currentFilePath);
				startActivityForResult(intent, CAMERA_CROP_DATA);
				
				break;
			}
			case CAMERA_CROP_DATA:
			{
				// The crop screen returns its output under the same "PATH" key used to send the
				// input.
				String picPath = mIntent.getStringExtra("PATH");
				Log.d(TAG, "裁剪后得到的图片的路径是 = " + picPath);
				// The cropped image is shown locally before the upload starts, so the avatar
				// changes even if the upload later fails.
				getPhotoImg(picPath);
				photoPath = picPath;
				commitLogoImage(photoPath);
				break;
			}
			default:
				break;
			}
		}
	}
	
	public void updateUserInfo() {
		// The loading dialog is dismissed in callUpdateUserInfoCallBack.
		showLoadingDialog();
		if(userSession==null){
			userSession=new BizUserSession(mContext);
		}
		// The user is reloaded by the stored "currentuserid" and its stored weight, height, age
		// range, name and step distance are sent again along with the new logo value.
		mDbUser = mDBManager.getUserById(SharedPreferenceUtils.getValueByKey(getActivity(), "currentuserid"));
		userSession.updateUserInfo(SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"), mDbUser.getWeight(), mDbUser.getHeight(), mDbUser.getAgeRange(), logo, mDbUser.getUserName(), String.valueOf(mDbUser.getStepDistance()), this);
	}
	
	/**
	 * @function 上传用户logo图片
	 */
	public void commitLogoImage(final String filePath) {
		// When offline, only a toast is shown: no dialog and no thread.
		if (Connection.isNetworkConnected(getActivity())) {
			showLoadingDialog();
			new Thread() {
				public void run() {

					File file = new File(filePath);
					// The uploaded file is named from the user id, e.g. id 42 gives "42.jpg".
					String fileName = mUserId + ".jpg";
					BelbedorAppLog.v(TAG, "uid===="+mUserId);
					try {
						// Any exception from the upload sends UPLOADIMGFAIL, so the dialog is
						// still dismissed by handler.
						logo = ImageUtils.uploadLogoFile(file, "head",mUserId, fileName,getActivity());
						BelbedorAppLog.v(TAG, "logo======"+logo);
						// The result goes through handler because the dialog and the next request
						// must run on the main thread, not this worker thread.
						handler.sendEmptyMessage(UPLOADIMGSUCCESS);

					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(UPLOADIMGFAIL);
					}
				};
			}.start();

		} else {
			BaseToast.showBottomLongToast(R.string.networkisrighttxt);
		}
	}

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * the fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed for every message, including an unknown what value.
			dismissLoadingDialog();
			switch (msg.what) {
			case UPLOADIMGSUCCESS:
				updateUserInfo();
				break;
			case UPLOADIMGFAIL:
				BaseToast.showBottomLongToast(R.string.serverisbusytxt);
				break;
			}
		};
	};
	
	/** 设置头像 */
	public void getPhotoImg(String imgId) {
		File mFile = null;
		if (!CacheStrUtil.isEmpty(imgId)) {
			Bitmap bitmap = CacheImageCache.getBitmapFromCache(imgId);
			if (bitmap == null) {
				// The default icon is shown first so the view is not blank while the download
				// runs.
				setPhotoImg.setImageResource(R.drawable.defaultphotoicon);
				if (imgId.indexOf("http://") != -1) {
					mAbImageDownloader.setType(CacheFileUtil.CUTIMG);
					mAbImageDownloader.display(setPhotoImg, imgId);
				} else if (imgId.indexOf("/") == -1) {
					try {
						int res = Integer.parseInt(imgId);
						Drawable drawable = getResources().getDrawable(res);
						setPhotoImg.setImageDrawable(drawable);
					} catch (Exception e) {
						setPhotoImg.setImageResource(R.drawable.defaultphotoicon);
					}
				} else {
					mFile = new File(imgId);
					Bitmap mBitmap = CacheFileUtil.getBitmapFromSD(mFile, 1,60, 60);
					if (mBitmap != null) {
						setPhotoImg.setImageBitmap(mBitmap);
					} else {
						setPhotoImg.setImageResource(R.drawable.defaultphotoicon);
					}
				}

			} else {
				setPhotoImg.setImageBitmap(bitmap);
			}

		} else {
			BaseToast.showBottomLongToast(getResources().getString(R.string.nosdcardtxt));
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each row opens its own activity; clicks from any other id are ignored.
		switch (v.getId()) {
		case R.id.settings_photoimg:
			// The dialog reports the camera file path back through callPothoPath.
			BaseDialog.showSelectPictureDialog(mContext, this);
			break;
		case R.id.settings_asydatalay:
			Intent intent=new Intent(getActivity(), DeviceSyncActivity.class);
			startActivity(intent);
			break;
		case R.id.settings_setsportdietlay:
			Intent toTargetSet = new Intent(getActivity(),TargetSettingsActivity.class);
			startActivity(toTargetSet);
			
			
			break;
		case R.id.settings_setsleeptimelay:
			Intent toSleepTimeSet = new Intent(getActivity(),SleepTimeSettingActivity.class);
			startActivity(toSleepTimeSet);
			
			break;
		case R.id.settings_setpwdlay:
			Intent toChangePwd = new Intent(getActivity(),ChangePwdActivity.class);
			startActivity(toChangePwd);
			
			break;
		case R.id.settings_aboutobandlay:
			Intent toAboutUs = new Intent(getActivity(),AboutUsActivity.class);
			startActivity(toAboutUs);
			
			break;
		case R.id.settings_logoffbtn:
			// Clearing the stored current user id, then finishing the host activity after starting
			// login, keeps Back from returning to this screen.
			SharedPreferenceUtils.putValueAndKey(getActivity(), "currentuserid", null);
			Intent toLogin = new Intent(getActivity(),LoginOrRegisterActivity.class);
			getActivity().startActivity(toLogin);
			getActivity().finish();
			break;
			
		}
	}

    /**
	 * 回调  获得拍照的路径
	 */
    @Override
    public void callPothoPath(String path) {
        mCurrentPhotoPath = path;
    }

	@Override
    public void showRightDiet(int visible) {
	    
    }

	@Override
    public void setRightDietClickListener(View.OnClickListener onClickListener) {
	    
    }

	@Override
    public void callUpdateUserInfoCallBack(RspStringEntity response) {
		dismissLoadingDialog();
		// The logo is saved and the success toast shown only when responseFiter returns false.
		if(!responseFiter(response)){
			mDbUser = mDBManager.getUserById(SharedPreferenceUtils.getValueByKey(getActivity(), "currentuserid"));
			// A null or empty logo leaves the local row unchanged, but the success toast is still
			// shown.
			if(logo!=null&&!"".equals(logo)){
				mDbUser.setLogo(logo);
				mDBManager.updateUserByID(mDbUser);
			}
			
			BaseToast.showBottomLongToast(getResources().getString(R.string.uploadlogosuccesstxt));
		}
    }
}
