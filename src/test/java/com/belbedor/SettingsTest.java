/*
 * Exercises the main screen's tabs and the settings reached from it: sport, step length, diet and
 * sleep targets, the profile photo, the about page and logging off. It also checks two helpers,
 * the cached-bitmap lookup and the forward DCT. Every test starts logged in with a 65 cm step
 * length from loggedIn(). Settings go to the stub server, and a refused save leaves the database
 * as it was. The tests check the server's copies, the local database (partly with raw SQL) and
 * what the home and sleep pages then show.
 */
package com.belbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.belbedor.bean.DietSetting;
import com.belbedor.bean.SleepSetting;
import com.belbedor.bean.SportSetting;
import com.belbedor.bean.User;
import com.belbedor.context.AppContext;
import com.belbedor.cropimage.FDCT;
import com.belbedor.db.BelbedorDBManager;
import com.belbedor.db.DBConstants;
import com.belbedor.fragment.menu.MainFragment;
import com.belbedor.fragment.menu.SettingsFragment;
import com.belbedor.obandapp.*;
import com.belbedor.obandappoem.R;
import com.belbedor.utils.SharedPreferenceUtils;
import com.belbedor.utils.StringUtils;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SettingsTest extends AppTest {
	/**
	 * Each call builds a new manager over the app context.
	 */
	private BelbedorDBManager db() {
		return new BelbedorDBManager(app);
	}

	/** A logged-in user with 65 cm steps. */
	@Before
	public void loggedIn() {
		User u = new User();
		u.setStepDistance("65");
		// Runs before each test; 65 is what the step length bar shows first and what a refused
		// save must leave.
		logIn(u);
	}

	private MainActivity mainOnTab(int tab) {
		MainActivity main = open(MainActivity.class);
		click(main, tab);
		// Waits until the settings fragment is shown exactly when the settings tab was clicked,
		// and for any other tab until it is not.
		idleUntil(() -> shown(main) instanceof SettingsFragment == (tab == R.id.tb_setting_button));
		return main;
	}

	private static Fragment shown(MainActivity main) {
		// The fragment currently in the main content frame.
		return main.getSupportFragmentManager().findFragmentById(R.id.base_frame);
	}

	private SportSetting sport(Date day, String value) {
		SportSetting s = new SportSetting();
		s.setId(UUID.randomUUID().toString());
		s.setUserId(userId);
		s.setSetupTime(day);
		s.setValue(value);
		return s;
	}

	@Test
	public void tabsSwitchAndBackTwiceCloses() {
		MainActivity main = mainOnTab(R.id.tb_setting_button);
		assertTrue(shown(main) instanceof SettingsFragment);
		click(main, R.id.tb_home_button);
		assertTrue(idleUntil(() -> shown(main) instanceof MainFragment));
		// The first back press only warns with a toast; a second one finishes the activity.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	/** An earlier day's sport target is kept (today's added), today's diet target is edited in place. */
	@Test
	public void targetsSentThenStoredAndUsedOnHome() {
		// Yesterday's 5000-step target and today's 1500-kcal diet target are what the seek bars
		// start from.
		Date yesterday = new Date(System.currentTimeMillis() - 24 * 3600 * 1000L);
		db().addSportsSetting(sport(yesterday, "5000"));
		DietSetting diet = new DietSetting();
		diet.setId(UUID.randomUUID().toString());
		diet.setUserId(userId);
		diet.setSetupTime(new Date());
		diet.setValue("1500");
		db().addDietSetting(diet);
		TargetSettingsActivity a = open(TargetSettingsActivity.class);
		SeekBar steps = (SeekBar) a.findViewById(R.id.targetset_stepseekbar);
		SeekBar length = (SeekBar) a.findViewById(R.id.targetset_stepdistanceseekbar);
		SeekBar food = (SeekBar) a.findViewById(R.id.targetset_dietseekbar);
		// The step length starts at the logged-in user's 65.
		assertEquals("5000 65 1500", steps.getProgress() + " " + length.getProgress() + " " + food.getProgress());
		steps.setProgress(9000);
		length.setProgress(70);
		food.setProgress(2000);
		assertEquals("9000步", text(a, R.id.targetset_stepcounttxt));
		// 70 on the length bar is centimetres, shown as 0.70 m.
		assertEquals("0.70米", text(a, R.id.targetset_stepdistancetxt));
		assertEquals("2000千卡", text(a, R.id.targetset_dietcounttxt));
		click(a, R.id.targetset_okbtn);
		assertTrue(idleUntil(a::isFinishing));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		JsonObject sentSport = server.settings(account, "sport").get(0);
		JsonObject sentDiet = server.settings(account, "diet").get(0);
		assertEquals("9000", sentSport.get("value").getAsString());
		assertEquals("2000", sentDiet.get("value").getAsString());
		// Today gets its own 9000 row while yesterday's 5000 stays.
		SportSetting today = db().getSportsSetting(new Date(), userId);
		assertEquals("9000", today.getValue());
		assertEquals("5000", db().getSportsSetting(yesterday, userId).getValue());
		// Raw SQL over today's date string: group_concat gives exactly "2000", one row, so today's
		// 1500 row was changed rather than joined by a second one.
		SQLiteDatabase d = SQLiteDatabase.openDatabase(app.getDatabasePath(DBConstants.DATABASE_NAME).getPath(), null, 0);
		assertEquals("2000", DatabaseUtils.stringForQuery(d, "select group_concat(value) from diet_setting"
				+ " where user_id = ? and setup_time = ?", new String[] { userId, StringUtils.dateToString(new Date(), "yyyy-MM-dd") }));
		d.close();
		// After the save the step length is stored as "70.0", unlike the "65" set at login.
		assertEquals("70.0", db().getUserById(userId).getStepDistance());
		MainActivity main = mainOnTab(R.id.tb_home_button);
		assertTrue(idleUntil(() -> text(main, R.id.main_sportremarktxt).equals("目标：9000步")));

		// edited again the same day: the server's records are edited, and a new login reads the latest
		TargetSettingsActivity again = open(TargetSettingsActivity.class);
		((SeekBar) again.findViewById(R.id.targetset_stepseekbar)).setProgress(12000);
		((SeekBar) again.findViewById(R.id.targetset_dietseekbar)).setProgress(2200);
		click(again, R.id.targetset_okbtn);
		assertTrue(idleUntil(again::isFinishing));
		// Editing twice on one day leaves one server record per kind.
		assertEquals(1, server.settings(account, "sport").size());
		assertEquals(1, server.settings(account, "diet").size());
		// A new login pulls the server's latest values into the database.
		assertEquals(MainActivity.class.getName(), nextName(login(null, account, "123456")));
		assertEquals("12000", db().getSportsSetting(new Date(), userId).getValue());
		assertEquals("2200", db().getDietSetting(new Date(), userId).getValue());
	}

	@Test
	public void refusedTargetLeavesDatabaseUnchanged() {
		db().addSportsSetting(sport(new Date(), "5000"));
		// An account the server doesn't know makes it refuse the save.
		SharedPreferenceUtils.putValueAndKey(app, "currentaccount", "nobody@test.cn");
		TargetSettingsActivity a = open(TargetSettingsActivity.class);
		((SeekBar) a.findViewById(R.id.targetset_stepseekbar)).setProgress(9000);
		((SeekBar) a.findViewById(R.id.targetset_stepdistanceseekbar)).setProgress(70);
		click(a, R.id.targetset_okbtn);
		// A toast reports the refusal; the page stays open and the database keeps 5000 steps, no
		// diet target and step length "65".
		assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		assertFalse(a.isFinishing());
		assertEquals("5000", db().getSportsSetting(new Date(), userId).getValue());
		assertNull(db().getDietSetting(new Date(), userId));
		assertEquals("65", db().getUserById(userId).getStepDistance());
	}

	@Test
	public void sleepTimeSentStoredAndShownOnSleepPage() {
		SleepSetting s = new SleepSetting();
		s.setId(UUID.randomUUID().toString());
		s.setUserId(userId);
		s.setSetupTime(new Date());
		// 1350 is 22:30 and 420 is 7:00, in minutes after midnight; the pickers give the minute
		// unpadded, hence "7:0".
		s.setStartTime(1350);
		s.setEndTime(420);
		db().addSleepSetting(s);
		SleepTimeSettingActivity a = open(SleepTimeSettingActivity.class);
		TimePicker start = (TimePicker) a.findViewById(R.id.sleeptime_startpicker);
		TimePicker end = (TimePicker) a.findViewById(R.id.sleeptime_endpicker);
		assertEquals("22:30 7:0", start.getCurrentHour() + ":" + start.getCurrentMinute() + " " + end.getCurrentHour() + ":" + end.getCurrentMinute());
		start.setCurrentHour(23);
		start.setCurrentMinute(0);
		end.setCurrentHour(6);
		end.setCurrentMinute(30);
		click(a, R.id.sleeptime_okbtn);
		assertTrue(idleUntil(a::isFinishing));
		JsonObject sent = server.settings(account, "sleep").get(0);
		// 23:00 is 23 * 60 = 1380 and 6:30 is 390.
		assertEquals("1380 390", sent.get("startTime").getAsInt() + " " + sent.get("endTime").getAsInt());
		SleepDetailActivity detail = open(SleepDetailActivity.class);
		assertEquals("23:00", text(detail, R.id.sleepfirststarttimetxt));
		assertEquals("6:30", text(detail, R.id.sleepfirstendtimetxt));

		// edited again the same day: the server keeps one record, the latest
		SleepTimeSettingActivity again = open(SleepTimeSettingActivity.class);
		((TimePicker) again.findViewById(R.id.sleeptime_startpicker)).setCurrentMinute(30);
		click(again, R.id.sleeptime_okbtn);
		assertTrue(idleUntil(again::isFinishing));
		List<JsonObject> sleep = server.settings(account, "sleep");
		// Changing the start minute to 30 gives 23:30, 1410, in the single record.
		assertEquals("1 1410", sleep.size() + " " + sleep.get(0).get("startTime").getAsInt());
	}

	/** Gallery → crop; camera → crop → upload → updateUserInfo → logo stored, then shown from the server. */
	@Test
	public void photoPickedCroppedUploadedAndShown() throws Exception {
		MainActivity main = mainOnTab(R.id.tb_setting_button);
		click(main, R.id.settings_photoimg);
		// Item 1 of the photo dialog picks from the gallery with request code 3021; item 0 below
		// uses the camera with 3023.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(3021, pick.requestCode);
		// a provider that answers no cursor gives the no-file toast
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nothing.example/1")));
		assertEquals(app.getString(R.string.nofileinsdcardtxt), ShadowToast.getTextOfLatestToast());
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "a.jpg");
		// A media row named a.jpg makes the picked URI resolve to a file path.
		Uri picked = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// the crop gets the file the gallery holds
		assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("PATH").matches(".*/a[^/]*\\.jpg"));
		click(main, R.id.settings_photoimg);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(3023, camera.requestCode);
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes an 80x60 JPEG where the camera intent asked for its output.
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		// The camera result carries no data; the page reads the file it named and asks for a crop.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult cropRequest = shadowOf(main).getNextStartedActivityForResult();
		CropImageActivity cancelled = open(CropImageActivity.class, cropRequest.intent);
		click(cancelled, R.id.cropimage_cancelbtn);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		CropImageActivity crop = open(CropImageActivity.class, cropRequest.intent);
		click(crop, R.id.cropimage_okbtn);
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Intent cropped = shadowOf(crop).getResultIntent();
		Bitmap square = BitmapFactory.decodeFile(cropped.getStringExtra("PATH"));
		// The crop is a square of the shorter side, 60 of 80x60.
		assertEquals("60x60", square.getWidth() + "x" + square.getHeight());
		shadowOf(main).receiveResult(cropRequest.intent, Activity.RESULT_OK, cropped);
		String logo = userId + ".jpg";
		// The uploaded logo is named after the user id and lands on the user once the upload
		// completes.
		assertTrue(idleUntil(() -> logo.equals(db().getUserById(userId).getLogo())));
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(server.image("head", userId, logo));
		// Download base plus images/head/<user id>/<logo> is where both screens load the photo
		// from.
		String url = AppContext.getInstance().getDownloadImgUrl() + "images/head/" + userId + "/" + logo;
		assertShownFromServer(mainOnTab(R.id.tb_home_button), R.id.main_photoimg, url);
		assertShownFromServer(mainOnTab(R.id.tb_setting_button), R.id.settings_photoimg, url);
	}

	private void assertShownFromServer(MainActivity main, int view, String url) {
		ImageView img = (ImageView) main.findViewById(view);
		assertTrue(idleUntil(() -> {
			List<Bitmap> got = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
			// The view must show the very bitmap the image loader cached under the URL, so it came
			// from that address.
			return !got.isEmpty() && img.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) img.getDrawable()).getBitmap() == got.get(0);
		}));
	}

	@Test
	public void aboutOpensTheAboutAddress() {
		MainActivity main = mainOnTab(R.id.tb_setting_button);
		click(main, R.id.settings_aboutobandlay);
		// The about row starts AboutUsActivity, opened here with the intent main started.
		AboutUsActivity about = open(AboutUsActivity.class, next(main));
		WebView web = (WebView) about.findViewById(R.id.webpage_webview);
		assertEquals(AppContext.getInstance().getAboutUsSite(), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void logOffRoutesToLogin() {
		MainActivity main = mainOnTab(R.id.tb_setting_button);
		click(main, R.id.settings_logoffbtn);
		// Logging off clears the current user id and sends the user to sign-in; a later welcome
		// screen also goes there.
		assertEquals("", pref("currentuserid"));
		assertEquals(LoginOrRegisterActivity.class.getName(), nextName(main));
		assertTrue(main.isFinishing());
		assertEquals(LoginOrRegisterActivity.class.getName(), nextName(open(WelcomeActivity.class)));
	}

	/** Memory cache first, then disk, else null. */
	@Test
	public void bitmapsByKeyFromMemoryThenDisk() throws Exception {
		// A random name keeps the key out of any cache before this test.
		String key = "http://apiv1.fitmaker.example:8080/images/head/1/" + UUID.randomUUID() + ".jpg";
		ImageLoader loader = ImageLoader.getInstance();
		assertNull(AppContext.getInstance().getBitmapsByKey(key));
		loader.getDiskCache().save(key, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		// The memory entry is stored under the key generated for size 20x20; the lookup still
		// finds it by URL.
		loader.getMemoryCache().put(MemoryCacheUtils.generateKey(key, new ImageSize(20, 20)),
				Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		// Memory wins while it holds an entry; after removal, the 40x40 disk copy is returned.
		assertEquals(20, AppContext.getInstance().getBitmapsByKey(key).getWidth());
		MemoryCacheUtils.removeFromCache(key, loader.getMemoryCache());
		assertEquals(40, AppContext.getInstance().getBitmapsByKey(key).getWidth());
	}

	/** The first commit's forward DCT against the 8x8 DCT-II definition; the input is left as it was. */
	@Test
	public void fdctTransformsKnownBlock() {
		double[][] block = new double[8][8];
		for (int i = 0; i < 64; i++) {
			// Integer arithmetic, left to right: i = 8 gives 0 * 3 + 8 / 8 * 8 / 8 * 5 = 5.
			block[i / 8][i % 8] = (i % 8 * 3 + i / 8 * i / 8 * 5) % 17;
		}
		double[][] out = FDCT.fDctTransform(block);
		for (int v = 0; v < 8; v++) {
			for (int u = 0; u < 8; u++) {
				double sum = 0;
				// x is the column i % 8 and y the row i / 8; out is indexed [v][u].
				for (int i = 0; i < 64; i++) {
					sum += block[i / 8][i % 8] * Math.cos((2 * (i % 8) + 1) * u * Math.PI / 16) * Math.cos((2 * (i / 8) + 1) * v * Math.PI / 16);
				}
				// Scaled by 1/4 and by √½ when u or v is 0, so the DC term out[0][0] is the sum of
				// all 64 values divided by 8.
				assertEquals(sum / 4 * (u == 0 ? Math.sqrt(0.5) : 1) * (v == 0 ? Math.sqrt(0.5) : 1), out[v][u], 1e-6);
			}
		}
		// Checked against the 5 computed for i = 8 above.
		assertEquals(5.0, block[1][0], 0);
	}
}
