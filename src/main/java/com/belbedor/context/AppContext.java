/*
 * Holds the app's shared configuration: server base addresses, request field names, list-state
 * codes and image-loading settings, all reached through one lazily created instance. getInstance
 * builds a table that maps module names to request URLs chosen by MODE, and getHttpServerAddr
 * reads that table back. initImageLoader sets up the global image loader with disk and memory
 * caches and the default options from getImageOptions, and getBitmapsByKey later reads those
 * caches. A static map lets any caller store and fetch objects by key across the app.
 */
package com.belbedor.context;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.belbedor.adapter.AnimateFirstDisplayListener;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.BitmapUtil;
import com.belbedor.utils.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

public class AppContext {
	/**
	 * MODE selects the server set. getInstance treats anything other than "Dep" as mock, while the
	 * address getters below treat anything other than "Mock" as deployment.
	 */
	private static String MODE = "Dep";
	public static String SERVER_ADDR_DEP = "http://apiv1.fitmaker.example:8080/";
	public static String SERVER_ADDR_MOCK = "http://192.168.1.203:8080/";
	public static final String UPLOAD_ADDR_MOCK = "http://product.v3api.vendor.example/";
	public static final String PRODUCT_IMG_SERVER_ADDR = "http://img1.vendor.example/v3/product/";
	public static final String MOBILE_IMG_SERVER_ADDR = "http://img1.vendor.example/v3/mobile/";
	public static final String MOBILE_OFFLINEIMG_SERVER_ADDR = "http://img1.vendor.example/v3/order/";
	public static final String SHOP_IMG_SERVER_ADDR = "http://img1.vendor.example/v3/shop/";
	public static final String AD_IMG_SERVER_ADDR = "http://img1.vendor.example/v3/ad/";
	
	public static final String SHAREHOST = "http://shop.vendor.example/";
	public static final String MOBILE_SITE = "http://site.vendor.example/";
	public static final String PAYMENT = "http://payment.v3api.vendor.example/";
	
	public static final String PARAMETERS = "parameters";
	public static final String SERVICENAME = "serviceName";
	public static final String METHOD = "method";
	public static final String TOKEN = "token";
	public static final String TARGET = "target";
	public static final String FOOD = "food";
	public static final String CALORIES = "calories";
	public static final String HEAD = "head";
	public static final String SOURCE = "mobile";
	public static final String METHOD_NAME = "service_serviceAction.do";
	public static final String WOMAN = "f";
	public static final String MAN = "m";
	public static final String URL = "channel_searchpros";
	
	
	public static final String saveFileName = "update_FitnessbandApp.apk";
	
	/**
	 * These are action codes for list loading. Some values are shared with the data-state codes
	 * below, for example 3 is both LISTVIEW_ACTION_SCROLL and LISTVIEW_DATA_FULL, so compare a
	 * value only against constants of its own group.
	 */
	public static final int LISTVIEW_ACTION_INIT = 1;
	public static final int LISTVIEW_ACTION_REFRESH = 2;
	public static final int LISTVIEW_ACTION_SCROLL = 3;
	public static final int LISTVIEW_ACTION_CHANGE_CATALOG = 4;
	public static final int LISTVIEW_DATATYPE_POST = 3;
	
	public static final int LISTVIEW_DATA_FULL = 3;
	public static final int LISTVIEW_DATA_EMPTY = 4;
	
	public static final int LISTVIEW_DATA_MORE = 1;
	public static final int LISTVIEW_DATA_LOADING = 2;
	
	public static final int LISTVIEW_NOTACTION_INIT = 5;
	public static final int LISTVIEW_NOTACTION_SCROLL = 6;
	
	public static final String SUCCESS = "ok";
	public static final String TOKENAILURE = "F0019";
	
	public static final int REQUEST_CODE_FOR_RESULT = 0X01;
	public static final int REQUEST_CODE_FOR_REPLY = 0X02;

	/**
	 * Maps a module name to its full request URL. It is filled only in getInstance, so an instance
	 * made any other way has an empty table.
	 */
	private Map<String, Object> modulePath = new HashMap<String, Object>();
	
	/**
	 * Static, so every instance reads and writes the same entries, and a later put with the same
	 * key replaces the earlier value.
	 */
	private static Map<String, Object> contextObjects = new HashMap<String, Object>();

	private static AppContext instance = null;
	
	public static AppContext getInstance() {
		// The first call builds and fills the instance, and later calls return it unchanged, so
		// changing MODE after that first call does not alter the table.
		if (instance == null) {
			instance = new AppContext();
			
			if (MODE.equals("Dep")) {
				// Most modules share one endpoint: the base address followed by METHOD_NAME,
				// "service_serviceAction.do".
				instance.modulePath.put("PRODUCT", SERVER_ADDR_DEP + METHOD_NAME);
				instance.modulePath.put("ADS", SERVER_ADDR_DEP + METHOD_NAME);
				instance.modulePath.put("HELP", SERVER_ADDR_DEP + METHOD_NAME);
				instance.modulePath.put("BASEDATA", SERVER_ADDR_DEP + METHOD_NAME);
				instance.modulePath.put("ACCOUNT", SERVER_ADDR_DEP + METHOD_NAME);
				instance.modulePath.put("ORDER", SERVER_ADDR_DEP + METHOD_NAME);
				instance.modulePath.put("CHANNEL", SERVER_ADDR_DEP + METHOD_NAME);
				instance.modulePath.put("SHOP", SERVER_ADDR_DEP + METHOD_NAME);
				instance.modulePath.put("SSO", SERVER_ADDR_DEP + METHOD_NAME);
				instance.modulePath.put("PAYMENT", SERVER_ADDR_DEP + "method");
				instance.modulePath.put("ORDERCENTRE", SERVER_ADDR_DEP + "method");
			} else {
				instance.modulePath.put("PRODUCT", SERVER_ADDR_MOCK + METHOD_NAME);
				instance.modulePath.put("ADS", SERVER_ADDR_MOCK + METHOD_NAME);
				instance.modulePath.put("HELP", SERVER_ADDR_MOCK + METHOD_NAME);
				instance.modulePath.put("BASEDATA", SERVER_ADDR_MOCK + METHOD_NAME);
				instance.modulePath.put("ACCOUNT", SERVER_ADDR_MOCK + METHOD_NAME);
				instance.modulePath.put("ORDER", SERVER_ADDR_MOCK + METHOD_NAME);
				instance.modulePath.put("CHANNEL", SERVER_ADDR_MOCK + METHOD_NAME);
				instance.modulePath.put("SHOP", SERVER_ADDR_MOCK + METHOD_NAME);
				instance.modulePath.put("SSO", SERVER_ADDR_MOCK + METHOD_NAME);
				instance.modulePath.put("ORDERCENTRE", SERVER_ADDR_MOCK + METHOD_NAME);
				instance.modulePath.put("PAYMENT", "http://192.168.16.220:8005/service_sendPay.do");
			}
		}
		return instance;
	}
	/**
	 * Returns the URL stored for module, and both branches do the same lookup. A module name that
	 * getInstance did not put gives null from the map, so toString throws NullPointerException.
	 */
	public String getHttpServerAddr(String module) {
		
		
		if (MODE.equals("Mock")) {
				return modulePath.get(module).toString();
		} else {
			return modulePath.get(module).toString();
		}
		
	}
	public String getApkAddress() {
		if (MODE.equals("Mock")) {
			return SERVER_ADDR_MOCK + "app/android/version/fitnessband.apk";
		}
		return "http://appupdate.fitmaker.example/fitnessband.apk";
	}
	
	public String getWebSite() {
		return "http://www.fitmaker.example";
	}
	
	public String getAboutUsSite() {
		return "http://www.fitmaker.example?aboutapp=android";
	}

	public String getDownloadImgUrl() {
		if (MODE.equals("Mock")) {
			return SERVER_ADDR_MOCK;
		}
		return SERVER_ADDR_DEP;
	}
	
	public String getUploadImgUrl() {
		if (MODE.equals("Mock")) {
			return SERVER_ADDR_MOCK;
		}
		return SERVER_ADDR_DEP;
	}
	
	/**
	 * Stores value under key in the shared static map. HashMap accepts a null key or value.
	 */
	public void setContextObject(String key, Object value){
		contextObjects.put(key, value);
	}
	
	/**
	 * Returns null when nothing was stored under key.
	 */
	public Object getContextObject(String key){
		return contextObjects.get(key);
	}
	private static final String IMAGELOADER_PATH ="fitnessband/fitnessbandimageloader";
	public static final String UPLOADTEMPATH = "fitnessband/fitnessbanduploadtemp";
	public static final String FILEROOT = "fitnessband";
	
	public void initImageLoader(Context context) {
		// The cache directory is the IMAGELOADER_PATH folder, placed in storage chosen by the
		// image library's StorageUtils.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, IMAGELOADER_PATH);
		// Configures the singleton loader with five download threads at priority 4 (NORM_PRIORITY
		// 5 minus 1) and one size per image kept in memory. It also sets a memory LRU capped at 3
		// * 1024 * 1024 = 3,145,728 bytes and uses getImageOptions as the default display options.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.diskCache(new UnlimitedDiscCache(cacheDir))
		.threadPoolSize(5)
		.threadPriority(Thread.NORM_PRIORITY - 1)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new LruMemoryCache(3 * 1024 * 1024))
		.defaultDisplayImageOptions(getImageOptions())
		.diskCacheSize(50*1024*1024)
		.build();
		// Must run before any ImageLoader display or cache lookup, including getBitmapsByKey,
		// which reads this loader's caches.
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Like getImageOptions, but shows blank_w while loading and on failure, and blank only for an
	 * empty URI.
	 */
	public DisplayImageOptions getImageOptionsWidth(){
		return new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.blank_w)
		.showImageForEmptyUri(R.drawable.blank)
		.showImageOnFail(R.drawable.blank_w)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
	}	
		public DisplayImageOptions getImageOptions(){
			return new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.blank)
			.showImageForEmptyUri(R.drawable.blank)
			.showImageOnFail(R.drawable.blank)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
		}	
		/**
		 * No placeholder images are set, so the view stays empty until the image arrives.
		 */
		public DisplayImageOptions getImageViewPagerOptions(){
			return new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
		}
		
	/**
	 * Uses the default photo icon while loading, for an empty URI and on failure.
	 */
	public DisplayImageOptions getUserLogoOptions(){
			return new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.defaultphotoicon)
			.showImageForEmptyUri(R.drawable.defaultphotoicon)
			.showImageOnFail(R.drawable.defaultphotoicon)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
	}
	
	private ImageLoadingListener animateFirstListener;
	
	/**
	 * Creates one listener on the first call and returns that same object afterwards, so all
	 * callers share it.
	 */
	public ImageLoadingListener getAnimateFirstListener(){
		if(animateFirstListener == null){
			animateFirstListener = new AnimateFirstDisplayListener();
		}
		return animateFirstListener;
		
	}
	
	private DisplayImageOptions  options;
	
		// Looks the image up in the memory cache first, then in the disk cache.
		public Bitmap getBitmapsByKey(String key) throws Exception {
			Bitmap bmp = null;
			byte[] data = null;

			// The memory lookup returns the bitmaps cached for this URI, possibly at different
			// sizes. The first one is used only when the list is non-null and non-empty.
			if (MemoryCacheUtils
					.findCachedBitmapsForImageUri(key, ImageLoader
							.getInstance().getMemoryCache()) != null
					&& MemoryCacheUtils.findCachedBitmapsForImageUri(key,
							ImageLoader.getInstance().getMemoryCache()).size() > 0) {
				bmp = MemoryCacheUtils.findCachedBitmapsForImageUri(key,
						ImageLoader.getInstance().getMemoryCache()).get(0);
				if (bmp != null) {
					// The cached bitmap is turned into bytes and decoded with makeBitmap and 5 *
					// 1024 = 5120, the same call used for disk hits, so both paths build their
					// result the same way.
					data = BitmapUtil.Bitmap2Bytes(bmp);
					bmp = BitmapUtil.makeBitmap(data, 5 * 1024);
					return bmp;
				}
			}

			// Reached only on a memory miss, because the memory branch returns whenever it found a
			// bitmap, so bmp is still null here.
			if (bmp == null
					&& DiskCacheUtils.findInCache(key, ImageLoader.getInstance()
							.getDiskCache()) != null) {
				File file = DiskCacheUtils.findInCache(key, ImageLoader.getInstance()
						.getDiskCache());
				if (file != null) {
					// Reads the whole cached file into bytes. A missing file or read failure
					// propagates to the caller as an exception, as the throws clause allows.
					data = ImageUtils.getBytes(new FileInputStream(file));
					bmp = BitmapUtil.makeBitmap(data, 5 * 1024);
					return bmp;
				}
			}
			// Null when the key is found in neither the memory cache nor the disk cache.
			return null;
		}
}
