/*
 * Keeps a fitness app's local SQLite store and maps rows of the user, step_item, diet_item,
 * sleep_item, sports_setting, diet_setting, sleep_setting and user_device tables to and from bean
 * objects. Each method builds ContentValues or a parameterized query, runs it on the static
 * handle, and for reads copies each cursor row into a new bean before closing the cursor. Dates
 * are stored as yyyy-MM-dd text through StringUtils, so where-clause range checks compare strings
 * of that fixed width, and the time of day is dropped. Rows written locally carry is_upload false,
 * server imports carry true, and the ForUpload methods flip synced rows to true. A manager must be
 * constructed before any query, because the constructor is what opens the shared handle.
 */
package com.belbedor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belbedor.bean.DietItem;
import com.belbedor.bean.DietSetting;
import com.belbedor.bean.SleepItem;
import com.belbedor.bean.SleepSetting;
import com.belbedor.bean.SportItem;
import com.belbedor.bean.SportSetting;
import com.belbedor.bean.User;
import com.belbedor.bean.UserDevice;
import com.belbedor.context.BelbedorAppLog;
import com.belbedor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class BelbedorDBManager {

	/**
	 * Tag for every log line in this class, through both android.util.Log and BelbedorAppLog.
	 */
	public static final String TAG = "BelbedorDBManager";
	/**
	 * Kept only to build the DBHelper below.
	 */
	private Context mContext;
	/**
	 * The database handle is static, so every BelbedorDBManager shares one connection. The
	 * constructor opens it only when no instance has done so yet. Closing any instance closes it
	 * for all of them.
	 */
	private static SQLiteDatabase mDatabase;
	/**
	 * Built per instance, but only an instance whose constructor finds the shared handle null uses
	 * it to open the database.
	 */
	private DBHelper helper;
	/**
	 * Per-instance flag: true after construction and false after this instance's close(). It does
	 * not follow the shared handle, so one instance can still report true after another instance
	 * has closed the database.
	 */
	private boolean status;

	/**
	 * Sets up this manager and opens the shared writable database if no handle exists yet.
	 */
	public BelbedorDBManager(Context context) {

		mContext = context;
		helper = new DBHelper(mContext);
		// Reached on the first construction, or on the first one after close(); any later
		// construction reuses the open handle.
		if (mDatabase == null) {
			mDatabase = helper.getWritableDatabase();
		}
		// Set even when the handle came from an earlier instance.
		status = true;
	}

	/**
	 * Database close
	 */
	public void close() {
		// Clears this instance's flag first, so getStatus on this instance reports false even
		// though other instances keep their own flags.
		status = false;
		if (mDatabase != null)
			mDatabase.close();
		// After this, every instance sees a null database until another BelbedorDBManager is
		// constructed and reopens it.
		mDatabase = null;
	}

	/**
	 * 获取Database状态
	 * 
	 * @return
	 */
	public boolean getStatus() {
		// Reports only this instance's flag, not whether the shared handle is currently open.
		return status;
	}

	// User//////////////////////////////////////////////////////////////

	/**
	 * 获取用户信息
	 * 
	 * @param uid
	 * @return
	 */
	public User getUserById(String uid) {
		// Stays null when no row matches, so callers receive null for an unknown id.
		User user = null;
		// The order here does not matter for reading, because each value is later found by name
		// with getColumnIndexOrThrow, which throws IllegalArgumentException if a name is missing
		// from the cursor.
		String[] columns = new String[] { "id", "user_id",
				"name", "password", "mobile",
				"email", "agerange", "weight",
				"height", "sex", "logo",
				"stepdistance", "status", "level",
				"device_id", "token", "remark",
				"create_user", "create_time",
				"last_update_user", "last_update_time" };
		// The argument is matched against the id column, not against user_id.
		Cursor c = mDatabase.query("user", columns, "id = ?",
				new String[] { uid }, null, null, null);
		String id, userId, name, passWord, mobile, email, ageRange, weight, height, sex, logo, stepDistance, status, level, deviceId, token, remark, createUser, createTime, lastUpdateUser, lastUpdateTime;
			// Only the first matching row is read; any further rows with the same id are ignored.
			if (c.moveToFirst()) {
				user = new User();
				id = c.getString(c.getColumnIndexOrThrow("id"));
				userId = c.getString(c.getColumnIndexOrThrow("user_id"));
				name = c.getString(c.getColumnIndexOrThrow("name"));
				passWord = c.getString(c.getColumnIndexOrThrow("password"));
				mobile = c.getString(c.getColumnIndexOrThrow("mobile"));
				email = c.getString(c.getColumnIndexOrThrow("email"));
				ageRange = c.getString(c.getColumnIndexOrThrow("agerange"));
				weight = c.getString(c.getColumnIndexOrThrow("weight"));
				height = c.getString(c.getColumnIndexOrThrow("height"));
				sex = c.getString(c.getColumnIndexOrThrow("sex"));
				logo = c.getString(c.getColumnIndexOrThrow("logo"));
				stepDistance = c.getString(c.getColumnIndexOrThrow("stepdistance"));
				status = c.getString(c.getColumnIndexOrThrow("status"));
				level = c.getString(c.getColumnIndexOrThrow("level"));
				deviceId = c.getString(c.getColumnIndexOrThrow("device_id"));
				token = c.getString(c.getColumnIndexOrThrow("token"));
				remark = c.getString(c.getColumnIndexOrThrow("remark"));
				createUser = c.getString(c.getColumnIndexOrThrow("create_user"));
				createTime = c.getString(c.getColumnIndexOrThrow("create_time"));
				lastUpdateUser = c.getString(c.getColumnIndexOrThrow("last_update_user"));
				lastUpdateTime = c.getString(c.getColumnIndexOrThrow("last_update_time"));
	
				user.setId(id);
				user.setUserId(userId);
				user.setUserName(name);
				// Writes the user's name to the verbose log on each successful lookup.
				BelbedorAppLog.v(TAG, "name======" + name);
				user.setPassword(passWord);
				user.setMobile(mobile);
				user.setEmail(email);
				user.setAgeRange(ageRange);
				user.setWeight(weight);
				user.setHeight(height);
				user.setSex(sex);
				user.setLogo(logo);
				user.setStepDistance(stepDistance);
				user.setStatus(status);
				user.setLevel(level);
				user.setDeviceId(deviceId);
				user.setToken(token);
				user.setRemark(remark);
				user.setCreateUser(createUser);
				user.setCreateTime(createTime);
				user.setLastUpdateUser(lastUpdateUser);
				user.setLastUpdateTime(lastUpdateTime);
			}
		 
		// Closed on both the found and the not-found paths before returning.
		c.close();
		return user;
	}

	/**
	 * 删除用户
	 * 
	 * @param u
	 */
	public void delUserById(User u) {
		// Deletes by the bean's id. A null user or any failure is only printed, so callers cannot
		// tell whether a row was removed.
		try {
			mDatabase
					.delete("user", "id = ?", new String[] { u.getId() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存用户
	 * 
	 * @param user
	 */
	public void saveUser(User user) {
		// 删除原记录
		delUserById(user);
		// With the delete above this replaces the row for the id, as two separate statements. A
		// null user makes both steps print a stack trace and change nothing.
		try {
			BelbedorAppLog.v(TAG, "user.getusername====="+user.getUserName());
			ContentValues v = new ContentValues();
			v.put("id", user.getId());
			v.put("user_id", user.getUserId());
			v.put("name", user.getUserName());
			v.put("password", user.getPassword());
			v.put("mobile", user.getMobile());
			v.put("email", user.getEmail());
			v.put("agerange", user.getAgeRange());
			v.put("weight", user.getWeight());
			v.put("height", user.getHeight());
			v.put("sex", user.getSex());
			v.put("logo", user.getLogo());
			v.put("stepdistance", user.getStepDistance());
			v.put("status", user.getStatus());
			v.put("level", user.getLevel());
			v.put("device_id", user.getDeviceId());
			v.put("token", user.getToken());
			v.put("remark", user.getRemark());
			v.put("create_user", user.getCreateUser());
			v.put("create_time", user.getCreateTime());
			v.put("last_update_user", user.getLastUpdateUser());
			v.put("last_update_time", user.getLastUpdateTime());
			// SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing,
			// and that result is ignored here, so the catch mainly covers errors raised while
			// reading the bean.
			mDatabase.insert("user", null, v);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新用户
	 * 
	 * @param user
	 */
	public void updateUserByID(User user) {
		// Rewrites every column of the row whose id matches, including id itself with the same
		// value. Only SQLException is caught, so a null user throws NullPointerException to the
		// caller.
		try {
			ContentValues v = new ContentValues();
			v.put("id", user.getId());
			v.put("user_id", user.getUserId());
			v.put("name", user.getUserName());
			v.put("password", user.getPassword());
			v.put("mobile", user.getMobile());
			v.put("email", user.getEmail());
			v.put("agerange", user.getAgeRange());
			v.put("weight", user.getWeight());
			v.put("height", user.getHeight());
			v.put("sex", user.getSex());
			v.put("logo", user.getLogo());
			v.put("stepdistance", user.getStepDistance());
			v.put("status", user.getStatus());
			v.put("level", user.getLevel());
			v.put("device_id", user.getDeviceId());
			v.put("token", user.getToken());
			v.put("remark", user.getRemark());
			v.put("create_user", user.getCreateUser());
			v.put("create_time", user.getCreateTime());
			v.put("last_update_user", user.getLastUpdateUser());
			v.put("last_update_time", user.getLastUpdateTime());
			// The count of changed rows is ignored; it is zero when no row has this id, and this
			// method never inserts a missing user.
			mDatabase.update("user", v, "id = ?",
					new String[] { user.getId() });

		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	
	/**
	 * 向表中插入数据
	 * 
	 * @param dietItem
	 */
	public void addDietItemFromServer(DietItem dietItem) {
		// Stores a row received from the server under its own id and marks it uploaded, so
		// getDietItemNotUpLoadByUser will not return it. Nothing checks for an existing row with
		// the same day and hour first.
		try {
			
			ContentValues v = new ContentValues();
			v.put("id", dietItem.getId());
			v.put("user", dietItem.getUserId());
			// Each of the three dates is reduced to its day; any time of day in the bean is lost.
			v.put("item_date", StringUtils.dateToString(dietItem.getItemDate(), "yyyy-MM-dd"));
			v.put("hour", dietItem.getHour());
			v.put("calories_count", dietItem.getCaloriesCount());
			v.put("created_time", StringUtils.dateToString(dietItem.getCreateTime(), "yyyy-MM-dd"));
			v.put("last_updated_time", StringUtils.dateToString(dietItem.getLastUpdatedTime(), "yyyy-MM-dd"));
			// A Boolean in ContentValues is bound as 1 or 0, so this row matches the is_upload = 1
			// queries.
			v.put("is_upload", true);
			mDatabase.insert("diet_item", null, v);
			
		} catch (Exception ex) {
			Log.e(BelbedorDBManager.TAG, ex.getLocalizedMessage(), ex);
		}
	}
	

	/**
	 * 向表中插入数据
	 * 
	 * @param stepItem
	 */
	public void addStepItem(SportItem stepItem) {
		// Records a new step reading for one user, day and hour. If that hour already has a row
		// the reading is added onto it; otherwise a new row is inserted. Either way the row is
		// marked not uploaded.
		try {
			List<SportItem> stepList = new ArrayList<SportItem>();
			// The empty list built above is replaced by this query, which passes the same day as
			// start and end to select exactly one day. The hour goes in as text, and rows come
			// back with the largest step_count first.
			stepList = getStepItemsBy(stepItem.getItemDate(),stepItem.getItemDate(), stepItem.getUserId(), stepItem.getHour()+"");
			
			ContentValues v = new ContentValues();
			v.put("user", stepItem.getUserId());
			v.put("item_date", StringUtils.dateToString(stepItem.getItemDate(), "yyyy-MM-dd"));
			v.put("hour", stepItem.getHour());
			
			//数据库里没有记录就新添加一条数据记录
			if (stepList == null || stepList.size() == 0) {
				// A fresh random id is used because the reading has no stored row yet. create_time
				// and last_updated_time are left unset on this path.
				v.put("id", UUID.randomUUID().toString());
				v.put("calorie", stepItem.getCalorie());
				v.put("step_count", stepItem.getStepCount());
				v.put("is_upload", false);
				mDatabase.insert("step_item", null, v);
			// has record then update
			} else {
				// Totals are merged into the first row only. Example: the stored row holds 1200
				// steps and calorie "30.5", the reading brings 300 steps and "10": the row becomes
				// 1500 steps and 40.5.
				int newStepCount = stepItem.getStepCount()+stepList.get(0).getStepCount();
				// Calories are kept as strings and parsed here. A non-numeric value throws
				// NumberFormatException and a null one NullPointerException; both are caught
				// below, and then nothing is written.
				double calorie = Double.parseDouble(stepItem.getCalorie());
				double oldCalorie = Double.parseDouble(stepList.get(0).getCalorie());
				// Resetting the flag makes the merged total appear again in
				// getStepItemsNotUpLoadByUser for the next sync.
				v.put("is_upload", false);
				v.put("step_count", newStepCount);
				// The sum is stored as a Double here, while the insert path stores the calorie
				// string as given.
				v.put("calorie", calorie+oldCalorie);
				v.put("last_updated_time", StringUtils.dateToString(new Date(), "yyyy-MM-dd"));
				// Only the row with the largest step_count is changed; any other rows for the same
				// hour keep their values.
				mDatabase.update("step_item", v, " id=? ", new String[]{stepList.get(0).getId()});
			}
			
		} catch (Exception ex) {
			Log.e(BelbedorDBManager.TAG, ex.getLocalizedMessage(), ex);
		}
	}
	
	
	
	/**
	 * 向表中插入数据
	 * 
	 * @param stepItem
	 */
	public void addStepItemFromServer(SportItem stepItem) {
		// Stores a step row received from the server under its own id and marks it uploaded. No
		// merge with an existing hour is done, unlike addStepItem.
		try {
			ContentValues v = new ContentValues();
			v.put("id", stepItem.getId());
			v.put("user", stepItem.getUserId());
			v.put("item_date", StringUtils.dateToString(stepItem.getItemDate(), "yyyy-MM-dd"));
			v.put("hour", stepItem.getHour());
			v.put("calorie", stepItem.getCalorie());
			v.put("create_time", StringUtils.dateToString(stepItem.getCreateTime(), "yyyy-MM-dd"));
			v.put("is_upload", true);
			v.put("last_updated_time", StringUtils.dateToString(stepItem.getLastUpdatedTime(), "yyyy-MM-dd"));
			v.put("step_count", stepItem.getStepCount());
			mDatabase.insert("step_item", null, v);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	
	
	
	/**
	 * Imports a list of server step rows for a date range without overwriting local ones. Server
	 * items whose day and hour already exist as uploaded rows are dropped, and the rest are
	 * inserted as uploaded. The caller's itemList is modified in place.
	 */
	public void updateSports(String userId, List<SportItem> itemList, Date startDate, Date endDate,boolean isUpLoad) {
		// 不覆盖本地已有数据,遍历去除后逐个插入
		List<SportItem> oldList = new ArrayList<SportItem>();
		// Rows with is_upload 0 or null are not returned here, so a server item for the same day
		// and hour as a not-yet-uploaded local row is still inserted beside it.
		oldList = getStepItemsBy(startDate, endDate, userId, 1);
		// Each server item is paired with at most one stored row. On a match both are removed and
		// i is stepped back, so the item that shifted into slot i is still checked. Example: items
		// [day1 h8, day1 h9] and stored [day1 h8]: the first pair is removed, i becomes -1 then 0,
		// and the day1 h9 item is checked against an empty list and kept.
		if (itemList != null && itemList.size() > 0) {
			for (int i = 0; i < itemList.size(); i++) {
				String date = StringUtils.dateToString(itemList.get(i).getItemDate(), "yyyy-MM-dd");
				for (int j = 0; j < oldList.size(); j++) {
					String old = StringUtils.dateToString(oldList.get(j).getItemDate(), "yyyy-MM-dd");
					if (date.equals(old) && itemList.get(i).getHour() == oldList.get(j).getHour()) {
						itemList.remove(i);
						i--;
						oldList.remove(j);
						break;
					}
				}
			}
		}
		
		// Each insert has its own try, so an exception on one item does not stop the others.
		if (itemList != null && itemList.size() > 0) {
			for (SportItem stepitem : itemList) {
				try {
					ContentValues v = new ContentValues();
					v.put("id", stepitem.getId());
					v.put("user", stepitem.getUserId());
					v.put("item_date", StringUtils.dateToString(stepitem.getItemDate(), "yyyy-MM-dd"));
					v.put("hour", stepitem.getHour());
					// The integer 1 stored here is the same value a Boolean true is bound as
					// elsewhere.
					v.put("is_upload", 1);
					v.put("calorie", stepitem.getCalorie());
					v.put("step_count", stepitem.getStepCount());
					v.put("create_time", StringUtils.dateToString(stepitem.getCreateTime(), "yyyy-MM-dd"));
					v.put("last_updated_time", StringUtils.dateToString(stepitem.getLastUpdatedTime(), "yyyy-MM-dd"));
					
					mDatabase.insert("step_item", null, v);
					
				} catch (Exception ex) {
					Log.e(BelbedorDBManager.TAG, ex.getLocalizedMessage(), ex);
				}
			}
		}
	}

	/**
	 * 更新sports信息
	 * 
	 * @param stepItems
	 */
	public void updateStepItemForUpload(List<SportItem> stepItems, boolean isUpLoad) {
		// Marks each listed step row as uploaded and stamps today's day. One ContentValues is
		// reused because every row gets the same two values. A single try surrounds the loop, so
		// an exception stops at that item while the earlier updates remain; a null list is caught
		// and logged.
		try {
			ContentValues v = new ContentValues();
			for (SportItem stepItem : stepItems) {
				v.put("is_upload", true);
				v.put("last_updated_time", StringUtils.dateToString(new Date(), "yyyy-MM-dd"));
				mDatabase.update("step_item", v, " id=? ", new String[] { stepItem.getId() });
			}

		} catch (Exception ex) {
			Log.e(BelbedorDBManager.TAG, ex.getLocalizedMessage(), ex);
		}
	}

	/**
	 * 按日期范围、用户和小时获取Sports信息
	 * 
	 * @param startDate
	 * @param endDate
	 * @param userId
	 * @param hour
	 */
	public List<SportItem> getStepItemsBy(Date startDate, Date endDate,String userId, String hour) {
		// Rows for one user and hour between two days inclusive, largest step_count first. The
		// range test compares yyyy-MM-dd text, which orders the same way as the dates. The result
		// is never null; it is empty when nothing matches.
		Cursor c = mDatabase.query("step_item", new String[] { "id", "user", "item_date",
				"hour", "step_count", "calorie",
				"create_time", "last_updated_time" },
				" item_date>= ? and item_date<=? and user = ? and hour=? ",
				new String[] { StringUtils.dateToString(startDate, "yyyy-MM-dd"),StringUtils.dateToString(endDate, "yyyy-MM-dd"),userId,hour}, null, null,
				" step_count desc");
		List<SportItem> stepItems = new ArrayList<SportItem>();
		SportItem stepItem = null;
		// Reads every matching row. Each date column is parsed back with the format it was written
		// in.
		for (; c.moveToNext();) {
			stepItem = new SportItem();
			stepItem.setId(c.getString(c.getColumnIndexOrThrow("id")));
			stepItem.setUserId(c.getString(c.getColumnIndexOrThrow("user")));
			stepItem.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
			stepItem.setHour(c.getInt(c.getColumnIndexOrThrow("hour")));
			stepItem.setStepCount(c.getInt(c.getColumnIndexOrThrow("step_count")));
			stepItem.setCalorie(c.getString(c.getColumnIndexOrThrow("calorie")));
			stepItem.setCreateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("create_time")), "yyyy-MM-dd"));
			stepItem.setLastUpdatedTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("last_updated_time")), "yyyy-MM-dd"));
			stepItems.add(stepItem);
		}
		c.close();
		return stepItems;
	}
	
	
	/**
	 * 按日期范围、用户和上传状态获取Sports信息
	 * 
	 * @param startDate
	 * @param endDate
	 * @param userId
	 * @param isUploaded
	 */
	public List<SportItem> getStepItemsBy(Date startDate, Date endDate, String userId, int isUploaded) {
		// Same mapping as the hour overload, filtered on the upload flag instead. The flag is
		// bound as the text of the int, so 1 matches rows stored as true; rows whose is_upload is
		// null match neither 0 nor 1.
		Cursor c = mDatabase.query("step_item", new String[] { "id", "user", "item_date",
				"hour", "step_count", "calorie",
				"create_time", "last_updated_time" },
				"item_date >= ? and item_date <=? and user = ? and is_upload = ? ",
				new String[] { StringUtils.dateToString(startDate, "yyyy-MM-dd"), StringUtils.dateToString(endDate, "yyyy-MM-dd"),userId ,isUploaded+""}, null, null,
				" step_count desc");
		List<SportItem> stepItems = new ArrayList<SportItem>();
		SportItem stepItem = null;
		for (; c.moveToNext();) {
			stepItem = new SportItem();
			stepItem.setId(c.getString(c.getColumnIndexOrThrow("id")));
			stepItem.setUserId(c.getString(c.getColumnIndexOrThrow("user")));
			stepItem.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
			stepItem.setHour(c.getInt(c.getColumnIndexOrThrow("hour")));
			stepItem.setStepCount(c.getInt(c.getColumnIndexOrThrow("step_count")));
			stepItem.setCalorie(c.getString(c.getColumnIndexOrThrow("calorie")));
			stepItem.setCreateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("create_time")), "yyyy-MM-dd"));
			stepItem.setLastUpdatedTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("last_updated_time")), "yyyy-MM-dd"));
			stepItems.add(stepItem);
		}
		c.close();
		return stepItems;
	}

	/**
	 * 获取用户未上传的Sports信息
	 * 
	 * @param user
	 */
	public List<SportItem> getStepItemsNotUpLoadByUser(String user) {
		// Unsent step rows for a user, largest step_count first. Unlike the diet and sleep
		// counterparts, rows whose is_upload is null are also returned.
		Cursor c = mDatabase.query("step_item", new String[] { "id", "user", "item_date",
				"hour", "step_count", "calorie",
				"create_time", "last_updated_time" },
				"user  = ? and (is_upload = 0 or is_upload is null) ", new String[] { user }, null, null,
				"step_count desc");
		List<SportItem> stepItems = new ArrayList<SportItem>();
		SportItem stepItem = null;
		for (; c.moveToNext();) {
			stepItem = new SportItem();
			stepItem.setId(c.getString(c.getColumnIndexOrThrow("id")));
			stepItem.setUserId(c.getString(c.getColumnIndexOrThrow("user")));
			stepItem.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
			stepItem.setHour(c.getInt(c.getColumnIndexOrThrow("hour")));
			stepItem.setStepCount(c.getInt(c.getColumnIndexOrThrow("step_count")));
			stepItem.setCalorie(c.getString(c.getColumnIndexOrThrow("calorie")));
			stepItem.setCreateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("create_time")), "yyyy-MM-dd"));
			stepItem.setLastUpdatedTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("last_updated_time")), "yyyy-MM-dd"));
			stepItems.add(stepItem);
		}
		c.close();
		return stepItems;
	}

	/**
	 * Every hour's row for one user and day, largest step_count first; an empty list when that day
	 * has no rows.
	 */
	public List<SportItem> getStepItemsByDate(Date date, String userId) {
		Cursor c = mDatabase.query("step_item", new String[] { "id", "user", "item_date",
				"hour", "step_count", "calorie",
				"create_time", "last_updated_time" },
				"item_date = ? and  user = ?", new String[] {StringUtils.dateToString(date, "yyyy-MM-dd") , userId }, null, null,
				"step_count desc");
		List<SportItem> stepItems = new ArrayList<SportItem>();
		SportItem stepItem = null;
		for (; c.moveToNext();) {
			stepItem = new SportItem();
			stepItem.setId(c.getString(c.getColumnIndexOrThrow("id")));
			stepItem.setUserId(c.getString(c.getColumnIndexOrThrow("user")));
			stepItem.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
			stepItem.setHour(c.getInt(c.getColumnIndexOrThrow("hour")));
			stepItem.setStepCount(c.getInt(c.getColumnIndexOrThrow("step_count")));
			stepItem.setCalorie(c.getString(c.getColumnIndexOrThrow("calorie")));
			stepItem.setCreateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("create_time")), "yyyy-MM-dd"));
			stepItem.setLastUpdatedTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("last_updated_time")), "yyyy-MM-dd"));
			stepItems.add(stepItem);
		}
		c.close();
		return stepItems;
	}

	/**
	 * diet
	 */

	/**
	 * 更新diets信息
	 * 
	 * @param userId
	 * @param itemList
	 * @param startDate
	 * @param endDate
	 * @param isUpLoad
	 */
	public void updateDietItem(String userId, List<DietItem> itemList, Date startDate, Date endDate,boolean isUpLoad) {
		// 不覆盖本地已有数据,遍历去除后逐个插入
		List<DietItem> oldList = new ArrayList<DietItem>();
		// The diet rows already uploaded in the range, by day and hour.
		Cursor c = mDatabase.query("diet_item", new String[] { "item_date", "hour" },
				"item_date >= ? and item_date <= ? and user = ? and is_upload = 1",
				new String[] { StringUtils.dateToString(startDate, "yyyy-MM-dd"), StringUtils.dateToString(endDate, "yyyy-MM-dd"), userId }, null, null, null);
		// Only day and hour are copied onto each bean, read by position in the order of the
		// projection, because they are all the matching loop below compares.
		for (; c.moveToNext();) {
			DietItem oldItem = new DietItem();
			oldItem.setItemDate(StringUtils.stringToDate(c.getString(0), "yyyy-MM-dd"));
			oldItem.setHour(c.getInt(1));
			oldList.add(oldItem);
		}
		c.close();
		// Same pairing as in updateSports: each server item cancels at most one stored uploaded
		// row with the same day and hour, and the caller's list is shortened in place.
		if (itemList != null && itemList.size() > 0) {
			for (int i = 0; i < itemList.size(); i++) {
				String date = StringUtils.dateToString(itemList.get(i).getItemDate(), "yyyy-MM-dd");
				for (int j = 0; j < oldList.size(); j++) {
					String old = StringUtils.dateToString(oldList.get(j).getItemDate(), "yyyy-MM-dd");
					if (date.equals(old) && itemList.get(i).getHour() == oldList.get(j).getHour()) {
						itemList.remove(i);
						i--;
						oldList.remove(j);
						break;
					}
				}
			}
		}
				
		// What is left is inserted as uploaded, each row in its own try so one failure does not
		// stop the rest.
		if (itemList != null && itemList.size() > 0) {
			for (DietItem dietItem : itemList) {
				try {
					ContentValues v = new ContentValues();
					v.put("id", dietItem.getId());
					v.put("user", dietItem.getUserId());
					v.put("item_date", StringUtils.dateToString(dietItem.getItemDate(), "yyyy-MM-dd"));
					v.put("hour", dietItem.getHour());
					v.put("is_upload", 1);
					v.put("calories_count", dietItem.getCaloriesCount());
					v.put("created_time", StringUtils.dateToString(dietItem.getCreateTime(), "yyyy-MM-dd"));
					v.put("last_updated_time", StringUtils.dateToString(dietItem.getLastUpdatedTime(), "yyyy-MM-dd"));
					mDatabase.insert("diet_item", null, v);
					
				} catch (Exception ex) {
					Log.e(BelbedorDBManager.TAG, ex.getLocalizedMessage(), ex);
				}
			}
		}
	}

	/**
	 * 更新diets信息
	 * 
	 * @param dietItems
	 */
	public void updateDietItemForUpload(List<DietItem> dietItems, boolean isUpLoad) {
		// Marks each listed diet row as uploaded and stamps today's day, reusing one
		// ContentValues; an exception ends the loop at that item and keeps the earlier updates.
		try {
			ContentValues v = new ContentValues();
			for (DietItem dietItem : dietItems) {
				v.put("is_upload", true);
				v.put("last_updated_time", StringUtils.dateToString(new Date(), "yyyy-MM-dd"));
				mDatabase.update("diet_item", v, " id=? ", new String[] { dietItem.getId() });
			}
		} catch (Exception ex) {
			Log.e(BelbedorDBManager.TAG, ex.getLocalizedMessage(), ex);
		}
	}

	/**
	 * Unsent diet rows for a user, largest calories_count first. Only is_upload = 0 matches, so
	 * rows with a null flag are not returned.
	 */
	public List<DietItem> getDietItemNotUpLoadByUser(String userId) {
		Cursor c = mDatabase.query("diet_item", new String[] { "id", "user", "item_date",
				"hour", "calories_count", "is_upload","created_time", "last_updated_time" },
				"user  = ? and is_upload = 0", new String[] { userId }, null, null,
				"calories_count desc");
		List<DietItem> dietItems = new ArrayList<DietItem>();
		DietItem dietItem = null;
		for (; c.moveToNext();) {
			dietItem = new DietItem();
			dietItem.setId(c.getString(c.getColumnIndexOrThrow("id")));
			dietItem.setUserId(c.getString(c.getColumnIndexOrThrow("user")));
			dietItem.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
			dietItem.setHour(c.getInt(c.getColumnIndexOrThrow("hour")));
			dietItem.setCaloriesCount(c.getInt(c.getColumnIndexOrThrow("calories_count")));
			dietItem.setCreatedTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("created_time")), "yyyy-MM-dd"));
			dietItem.setLastUpdatedTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("last_updated_time")), "yyyy-MM-dd"));
			dietItems.add(dietItem);
		}
		c.close();
		return dietItems;
	}

	/***
	 * add or update dietItem
	 * 
	 * @param dietItem
	 */
	public void addOrUpdateDietItem(DietItem dietItem) {
		// Adds a diet reading into its hour. An existing row for the same user, day and hour is
		// updated with the summed count; otherwise a new row is inserted. Either way the row is
		// marked not uploaded.
		DietItem item = null;
		item = getCaloriesItemByDateAndHour(dietItem.getItemDate(), dietItem.getUserId(),dietItem.getHour());
		if (item != null) {
			// The caller's bean is changed too: it ends up holding the summed count. Example: 200
			// stored plus 150 given leaves 350 both in the row and in the bean.
			dietItem.setCaloriesCount(dietItem.getCaloriesCount() + item.getCaloriesCount());
			try {
				ContentValues v = new ContentValues();
				v.put("id", item.getId());
				v.put("user", dietItem.getUserId());
				v.put("item_date",StringUtils.dateToString(dietItem.getItemDate(), "yyyy-MM-dd"));
				v.put("hour", dietItem.getHour());
				v.put("calories_count", dietItem.getCaloriesCount());
				v.put("is_upload", false);
				// The existing row keeps its id. Appending "" keeps the bind argument a String, so
				// a null id becomes the text "null".
				mDatabase.update("diet_item", v, "id  = ?", new String[] { item.getId() + "" });
			} catch (Exception ex) {
				Log.e(BelbedorDBManager.TAG, ex.getLocalizedMessage(), ex);
			}
		} else {
			try {
				ContentValues v = new ContentValues();
				// A new reading gets a random id; created_time and last_updated_time are not
				// written on this path.
				v.put("id", UUID.randomUUID().toString());
				v.put("user", dietItem.getUserId());
				v.put("item_date",StringUtils.dateToString(dietItem.getItemDate(), "yyyy-MM-dd"));
				v.put("hour", dietItem.getHour());
				v.put("calories_count", dietItem.getCaloriesCount());
				v.put("is_upload", false);
				mDatabase.insert("diet_item", null, v);

			} catch (Exception ex) {
				Log.e(BelbedorDBManager.TAG, ex.getLocalizedMessage(), ex);
			}
		}
	}

	/**
	 * 返回这个小时的数量
	 * 
	 * @param date
	 * @param userId
	 * @param hour
	 * @return
	 */
	public DietItem getCaloriesItemByDateAndHour(Date date,String userId, int hour) {
		// Returns the row for one user, day and hour with the largest calories_count, or null when
		// none exists. Only five columns are read, so the returned bean has no created or updated
		// times.
		DietItem item = null;
		Cursor c = mDatabase.query("diet_item", new String[] { "id", "user","item_date",
				"hour", "calories_count" }, "item_date= ? and user = ? and hour  = ?",
				new String[] { StringUtils.dateToString(date, "yyyy-MM-dd"),userId, hour + "" }, null, null, "calories_count  desc");
		if (c.moveToFirst()) {
			item = new DietItem();
			item.setId(c.getString(c.getColumnIndexOrThrow("id")));
			item.setUserId(c.getString(c.getColumnIndexOrThrow("user")));
			item.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
			item.setHour(c.getInt(c.getColumnIndexOrThrow("hour")));
			item.setCaloriesCount(c.getInt(c.getColumnIndexOrThrow("calories_count")));
		}
		c.close();
		return item;
	}

	/**
	 * 返回小时数量list
	 * 
	 * @param date
	 * @param userId
	 * @return
	 */
	public List<DietItem> getCaloriesItemsByDate(Date date,String userId) {
		// All diet rows of one user and day, largest calories_count first, with the same five
		// columns as the single-hour lookup; never null.
		Cursor c = mDatabase.query("diet_item", new String[] { "id", "user","item_date",
				"hour", "calories_count" }, "item_date= ? and user = ?",
				new String[] { StringUtils.dateToString(date, "yyyy-MM-dd"),userId }, null, null, "calories_count  desc");
		List<DietItem> caloriesItems = new ArrayList<DietItem>();
		DietItem caloriesItem = null;
		for (; c.moveToNext();) {
			caloriesItem = new DietItem();
			caloriesItem.setId(c.getString(c.getColumnIndexOrThrow("id")));
			caloriesItem.setUserId(c.getString(c.getColumnIndexOrThrow("user")));
			caloriesItem.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
			caloriesItem.setHour(c.getInt(c.getColumnIndexOrThrow("hour")));
			caloriesItem.setCaloriesCount(c.getInt(c.getColumnIndexOrThrow("calories_count")));
			caloriesItems.add(caloriesItem);
		}
		c.close();
		return caloriesItems;
	}

	/**
	 * 删除原记录
	 * 
	 * @param date
	 * @param userId
	 */
	public void delDietItemsByDate(Date date ,String userId) {
		// Removes every hour's diet row for that user and day, whether uploaded or not. Failures
		// are only printed.
		try {
			mDatabase.delete("diet_item", "item_date= ? and user = ?",
					new String[] { StringUtils.dateToString(date, "yyyy-MM-dd"),userId });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * sleep
	 */

	/**
	 * 保存睡眠信息
	 * 
	 * @param sleepItem
	 */
	public void addSleepItem(SleepItem sleepItem) {

		// Each call inserts a new row with a random id, marked not uploaded. Nothing is merged, so
		// two calls with the same interval give two rows.
		try {
			ContentValues v = new ContentValues();
			v.put("id", UUID.randomUUID().toString());
			v.put("user", sleepItem.getUserId());
			v.put("item_date", StringUtils.dateToString(sleepItem.getItemDate(), "yyyy-MM-dd"));
			v.put("start_mins", sleepItem.getStartMinutes());
			v.put("end_mins", sleepItem.getEndMinutes());
			v.put("sleep_value", sleepItem.getSleepValue());
			v.put("is_upload", false);
			mDatabase.insert("sleep_item", null, v);

		} catch (Exception ex) {
			Log.e(BelbedorDBManager.TAG, ex.getLocalizedMessage(), ex);
		}

	}

	
	/**
	 * 保存睡眠信息
	 * 
	 * @param sleepItem
	 */
	public void addSleepItemFromServer(SleepItem sleepItem) {

		// Stores a sleep row received from the server under its own id, marked uploaded, with its
		// created and updated dates reduced to the day.
		try {
			ContentValues v = new ContentValues();
			v.put("id", sleepItem.getId());
			v.put("user", sleepItem.getUserId());
			v.put("item_date", StringUtils.dateToString(sleepItem.getItemDate(), "yyyy-MM-dd"));
			v.put("start_mins", sleepItem.getStartMinutes());
			v.put("end_mins", sleepItem.getEndMinutes());
			v.put("sleep_value", sleepItem.getSleepValue());
			v.put("created_time", StringUtils.dateToString(sleepItem.getCreateTime(), "yyyy-MM-dd"));
			v.put("last_updated_time", StringUtils.dateToString(sleepItem.getLastUpdatedTime(), "yyyy-MM-dd"));
			v.put("is_upload", true);
			mDatabase.insert("sleep_item", null, v);
			
		} catch (Exception ex) {
			Log.e(BelbedorDBManager.TAG, ex.getLocalizedMessage(), ex);
		}
		
	}
	
	
	/**
	 * 更新SleepItem
	 * 
	 * @param sleepItems
	 */
	public void updateSleepItemForUpload(List<SleepItem> sleepItems, boolean isUpLoad) {

		// Marks each listed sleep row as uploaded and stamps today's day, with the same reused
		// values and single try as the step and diet versions.
		try {
			ContentValues v = new ContentValues();
			for (SleepItem sleepItem : sleepItems) {
				v.put("is_upload", true);
				v.put("last_updated_time", StringUtils.dateToString(new Date(), "yyyy-MM-dd"));
				mDatabase.update("sleep_item", v, " id=? ", new String[] { sleepItem.getId() });
			}
			
		} catch (Exception ex) {
			Log.e(BelbedorDBManager.TAG, ex.getLocalizedMessage(), ex);
		}
		
	}

	/**
	 * Unsent sleep rows for a user, where only is_upload = 0 matches. No order is requested, so
	 * rows come back in whatever order SQLite returns.
	 */
	public List<SleepItem> getSleepItemNotUpLoadByUser(String user) {
		Cursor c = mDatabase.query("sleep_item", new String[] { "id", "user",
				"item_date", "start_mins", "end_mins", "sleep_value",
				"created_time", "last_updated_time" },
				"user  = ? and is_upload = 0", new String[] { user }, null, null, null);
		List<SleepItem> items = new ArrayList<SleepItem>();
		SleepItem item = null;
		for (; c.moveToNext();) {
			item = new SleepItem();
			item.setId(c.getString(c.getColumnIndexOrThrow("id")));
			item.setUserId(c.getString(c.getColumnIndexOrThrow("user")));
			item.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
			item.setStartMinutes(c.getInt(c.getColumnIndexOrThrow("start_mins")));
			item.setEndMinutes(c.getInt(c.getColumnIndexOrThrow("end_mins")));
			item.setSleepValue(c.getInt(c.getColumnIndexOrThrow("sleep_value")));
			item.setCreateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("created_time")), "yyyy-MM-dd"));
			item.setLastUpdatedTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("last_updated_time")), "yyyy-MM-dd"));
			items.add(item);
		}
		c.close();
		return items;
	}
	
	/**
	 * 获取睡眠信息
	 * 
	 * @param date
	 * @return
	 */
	public List<SleepItem> getSleepItems(Date date) {
		// Every sleep row stored for that day, with no user filter, so rows of all users on the
		// device are returned.
		Cursor c = mDatabase.query("sleep_item", new String[] { "id", "user",
				"item_date", "start_mins", "end_mins", "sleep_value" },
				"item_date=?", new String[] { StringUtils.dateToString(date, "yyyy-MM-dd") }, null, null, null);
		List<SleepItem> sleepItems = new ArrayList<SleepItem>();
		SleepItem sleepItem = null;
		for (; c.moveToNext();) {
			sleepItem = new SleepItem();
			sleepItem.setId(c.getString(c.getColumnIndexOrThrow("id")));
			sleepItem.setUserId(c.getString(c.getColumnIndexOrThrow("user")));
			sleepItem.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
			sleepItem.setStartMinutes(c.getInt(c.getColumnIndexOrThrow("start_mins")));
			sleepItem.setEndMinutes(c.getInt(c.getColumnIndexOrThrow("end_mins")));
			sleepItem.setSleepValue(c.getInt(c.getColumnIndexOrThrow("sleep_value")));
			sleepItems.add(sleepItem);
		}
		c.close();
		return sleepItems;
	}

	/**
	 * 获取睡眠信息
	 * 
	 * @param date
	 * @param startTime
	 * @param endTime
	 * @param user
	 * @return
	 */
	public List<SleepItem> getSleepItems(Date date, int startTime, int endTime, String user) {
		// Keeps only intervals lying wholly inside the window: start_mins at or after startTime
		// and end_mins at or before endTime. Example: a window of 1320 to 1440 includes 1330 to
		// 1400 but not 1300 to 1400.
		Cursor c = mDatabase.query("sleep_item", new String[] { "id", "user",
				"item_date", "start_mins", "end_mins", "sleep_value" },
				"item_date =? and  start_mins  >= ? and end_mins <= ? and user = ?",
				new String[] { StringUtils.dateToString(date, "yyyy-MM-dd"), startTime + "", endTime + "", user }, null, null, null);
		List<SleepItem> sleepItems = new ArrayList<SleepItem>();
		SleepItem sleepItem = null;
		for (; c.moveToNext();) {
			sleepItem = new SleepItem();
			sleepItem.setId(c.getString(c.getColumnIndexOrThrow("id")));
			sleepItem.setUserId(c.getString(c.getColumnIndexOrThrow("user")));
			sleepItem.setItemDate(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("item_date")), "yyyy-MM-dd"));
			sleepItem.setStartMinutes(c.getInt(c.getColumnIndexOrThrow("start_mins")));
			sleepItem.setEndMinutes(c.getInt(c.getColumnIndexOrThrow("end_mins")));
			sleepItem.setSleepValue(c.getInt(c.getColumnIndexOrThrow("sleep_value")));
			sleepItems.add(sleepItem);
		}
		c.close();
		return sleepItems;
	}

	/**
	 * Setting
	 */
	
	public void delSportsSettingByUserId(String userId) {
		// Removes every sports goal of the user, so getSportsSetting then returns null for any day
		// until a new goal is added.
		try {
			mDatabase.delete("sports_setting", "user_id  = ? ", new String[] { userId });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes one sports goal, and only when it also belongs to the given user.
	 */
	public void delSportsSettingByUserIdAndId(String user ,String id) {
		try {
			mDatabase.delete("sports_setting", "user_id  = ? and id = ?", new String[] { user,id});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes every sleep goal of the user; failures are only printed.
	 */
	public void delSleepSettingByUserId(String userId) {
		try {
			mDatabase.delete("sleep_setting", "user_id  = ? ", new String[] { userId });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Removes one sleep goal, and only when it also belongs to the given user.
	 */
	public void delSleepSettingByUserIdAndId(String user ,String id) {
		try {
			mDatabase.delete("sleep_setting", "user_id  = ? and id = ?", new String[] { user,id});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes every diet goal of the user; failures are only printed.
	 */
	public void delDietSettingByUserId(String userId) {
		try {
			mDatabase.delete("diet_setting", "user_id  = ? ", new String[] { userId });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes one diet goal, and only when it also belongs to the given user.
	 */
	public void delDietSettingByUserIdAndId(String user ,String id) {
		try {
			mDatabase.delete("diet_setting", "user_id  = ? and id = ?", new String[] { user,id});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获得步数目标
	 * 
	 * @param date
	 * @param userId
	 * @return
	 */
	public SportSetting getSportsSetting(Date date ,String userId) {
		// Finds the goal in force on the given day: the row with the latest setup_time not after
		// that day. Example: with goals set up on day 5 and day 20 of a month, asking for day 12
		// returns the day 5 goal, and asking for day 3 returns null.
		Cursor c = mDatabase.query("sports_setting", new String[] { "id", "user_id",
				"value", "setup_time", "type", "created_time",
				"last_updated_time" }, "setup_time <= ? and user_id = ? ", new String[] { StringUtils.dateToString(date, "yyyy-MM-dd"), userId },
				null, null, "setup_time desc");
		SportSetting sportsSetting = null;
		List<SportSetting> settingList = new ArrayList<SportSetting>();
		// Only the first row of the descending order is read, so the list holds at most one
		// element and the result is that goal or null.
		if (c.moveToNext()) {
			sportsSetting = new SportSetting();
			sportsSetting.setId(c.getString(c.getColumnIndexOrThrow("id")));
			sportsSetting.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
			sportsSetting.setValue(c.getString(c.getColumnIndexOrThrow("value")));
			sportsSetting.setSetupTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("setup_time")), "yyyy-MM-dd"));
			sportsSetting.setType(c.getString(c.getColumnIndexOrThrow("type")));
			sportsSetting.setCreateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("created_time")), "yyyy-MM-dd"));
			sportsSetting.setLastUpdateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("last_updated_time")), "yyyy-MM-dd"));
			settingList.add(sportsSetting);
		}
		c.close();
		return settingList.size() > 0 ? settingList.get(0) : null;
	}

	/**
	 * 添加sports设置
	 * 
	 * @param sportsSetting
	 */
	public void addSportsSetting(SportSetting sportsSetting) {
		// The caller supplies the id. Created and last updated times are not written, and no
		// earlier goal is replaced, since lookups pick by setup_time.
		try {
			ContentValues v = new ContentValues();
			v.put("id", sportsSetting.getId());
			v.put("user_id", sportsSetting.getUserId());
			v.put("value", sportsSetting.getValue());
			v.put("setup_time", StringUtils.dateToString(sportsSetting.getSetupTime(), "yyyy-MM-dd"));
			v.put("type", sportsSetting.getType());
			mDatabase.insert("sports_setting", null, v);
			BelbedorAppLog.v(BelbedorDBManager.TAG, "addsportsSettings   success!!!");
		} catch (Exception ex) {
			Log.e(BelbedorDBManager.TAG, ex.getLocalizedMessage(), ex);
		}
	}

	/**
	 * 更新sports设置
	 * 
	 * @param sportsSetting
	 */
	public void updateSportsSetting(SportSetting sportsSetting) {
		// Rewrites value, day and type of the goal with this id; nothing changes when no row has
		// the id.
		try {
			ContentValues v = new ContentValues();
			v.put("id", sportsSetting.getId());
			v.put("user_id", sportsSetting.getUserId());
			v.put("value", sportsSetting.getValue());
			v.put("setup_time", StringUtils.dateToString(sportsSetting.getSetupTime(), "yyyy-MM-dd"));
			v.put("type", sportsSetting.getType());
			mDatabase.update("sports_setting", v, "id = ? ", new String[] { sportsSetting.getId() });
			BelbedorAppLog.v(BelbedorDBManager.TAG, "updatesportsSettings   success!!!");
		} catch (Exception ex) {
			Log.e(BelbedorDBManager.TAG, ex.getLocalizedMessage(), ex);
		}
	}

	/**
	 * 获得饮食目标
	 * 
	 * @param date
	 * @param userId
	 * @return
	 */
	public DietSetting getDietSetting(Date date , String userId) {
		// Same rule as getSportsSetting for diet goals: the latest setup_time not after the given
		// day wins, or null when there is none.
		Cursor c = mDatabase.query("diet_setting", new String[] { "id", "user_id",
				"value", "setup_time", "type", "created_time",
				"last_updated_time" }, "setup_time <=? and user_id = ?", new String[] { StringUtils.dateToString(date, "yyyy-MM-dd"),userId }, null, null,
				"setup_time  desc");
		DietSetting caloriesSetting = null;
		List<DietSetting> settingList = new ArrayList<DietSetting>();
		if (c.moveToNext()) {
			caloriesSetting = new DietSetting();
			caloriesSetting.setId(c.getString(c.getColumnIndexOrThrow("id")));
			caloriesSetting.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
			caloriesSetting.setValue(c.getString(c.getColumnIndexOrThrow("value")));
			caloriesSetting.setSetupTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("setup_time")), "yyyy-MM-dd"));
			caloriesSetting.setType(c.getString(c.getColumnIndexOrThrow("type")));
			caloriesSetting.setCreateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("created_time")), "yyyy-MM-dd"));
			caloriesSetting.setLastUpdateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("last_updated_time")), "yyyy-MM-dd"));
			settingList.add(caloriesSetting);
		}
		c.close();
		return settingList.size() > 0 ? settingList.get(0) : null;
	}

	/**
	 * 添加饮食目标
	 * 
	 * @param caloriesSetting
	 */
	public void addDietSetting(DietSetting caloriesSetting) {
		// Inserts a diet goal under the caller's id, without created or updated times.
		try {
			ContentValues v = new ContentValues();
			v.put("id", caloriesSetting.getId());
			v.put("user_id", caloriesSetting.getUserId());
			v.put("value", caloriesSetting.getValue());
			v.put("setup_time", StringUtils.dateToString(caloriesSetting.getSetupTime(), "yyyy-MM-dd"));
			v.put("type", caloriesSetting.getType());
			mDatabase.insert("diet_setting", null, v);
			BelbedorAppLog.v(BelbedorDBManager.TAG, "adddietsSettings   success!!!");
		} catch (Exception ex) {
			Log.e(BelbedorDBManager.TAG, ex.getLocalizedMessage(), ex);
		}
	}

	/**
	 * 更新diets设置
	 * 
	 * @param caloriesSetting
	 */
	public void updateDietSetting(DietSetting caloriesSetting) {
		// Rewrites the diet goal with this id; nothing changes when no row has the id.
		try {
			ContentValues v = new ContentValues();
			v.put("id", caloriesSetting.getId());
			v.put("user_id", caloriesSetting.getUserId());
			v.put("value", caloriesSetting.getValue());
			v.put("setup_time", StringUtils.dateToString(caloriesSetting.getSetupTime(), "yyyy-MM-dd"));
			v.put("type", caloriesSetting.getType());
			mDatabase.update("diet_setting", v, "id  = ?", new String[] { caloriesSetting.getId() });
			BelbedorAppLog.v(BelbedorDBManager.TAG, "updatedietsSettings   success!!!");
		} catch (Exception ex) {
			Log.e(BelbedorDBManager.TAG, ex.getLocalizedMessage(), ex);
		}
	}

	/**
	 * 获得睡眠目标
	 * 
	 * @param date
	 * @param userid
	 * @return
	 */
	public SleepSetting getSleepSetting(Date date ,String userid) {
		// Same rule for sleep goals: the latest setup_time not after the given day, with
		// start_time and end_time read as ints, or null when there is none.
		Cursor c = mDatabase.query("sleep_setting", new String[] { "id", "user_id",
				"start_time", "end_time", "setup_time", "type",
				"created_time", "last_updated_time" }, "setup_time <=? and  user_id  = ? ", new String[] {StringUtils.dateToString(date, "yyyy-MM-dd") ,userid}, null, null,
				"setup_time   desc");
		SleepSetting sleepSetting = null;
		List<SleepSetting> settingList = new ArrayList<SleepSetting>();
		if (c.moveToNext()) {
			sleepSetting = new SleepSetting();
			sleepSetting.setId(c.getString(c.getColumnIndexOrThrow("id")));
			sleepSetting.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
			sleepSetting.setStartTime(c.getInt(c.getColumnIndexOrThrow("start_time")));
			sleepSetting.setEndTime(c.getInt(c.getColumnIndexOrThrow("end_time")));
			sleepSetting.setSetupTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("setup_time")), "yyyy-MM-dd"));
			sleepSetting.setType(c.getString(c.getColumnIndexOrThrow("type")));
			sleepSetting.setCreateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("created_time")), "yyyy-MM-dd"));
			sleepSetting.setLastUpdateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("last_updated_time")), "yyyy-MM-dd"));
			settingList.add(sleepSetting);
		}
		c.close();
		return settingList.size() > 0 ? settingList.get(0) : null;
	}

	/**
	 * 添加睡眠目标
	 * 
	 * @param sleepSetting
	 */
	public void addSleepSetting(SleepSetting sleepSetting) {
		// Inserts a sleep goal under the caller's id, without created or updated times.
		try {
			ContentValues v = new ContentValues();
			v.put("id", sleepSetting.getId());
			v.put("user_id", sleepSetting.getUserId());
			v.put("start_time", sleepSetting.getStartTime());
			v.put("end_time", sleepSetting.getEndTime());
			v.put("setup_time", StringUtils.dateToString(sleepSetting.getSetupTime(), "yyyy-MM-dd"));
			v.put("type", sleepSetting.getType());
			mDatabase.insert("sleep_setting", null, v);
			BelbedorAppLog.v(BelbedorDBManager.TAG, "addsleepSettings   success!!!");
		} catch (Exception ex) {
			Log.e(BelbedorDBManager.TAG, ex.getLocalizedMessage(), ex);
		}
	}

	/**
	 * 更新睡眠设置
	 * 
	 * @param sleepSetting
	 */
	public void updateSleepSetting(SleepSetting sleepSetting) {
		// Rewrites the sleep goal with this id; nothing changes when no row has the id.
		try {
			ContentValues v = new ContentValues();
			v.put("id", sleepSetting.getId());
			v.put("user_id", sleepSetting.getUserId());
			v.put("start_time", sleepSetting.getStartTime());
			v.put("end_time", sleepSetting.getEndTime());
			v.put("setup_time", StringUtils.dateToString(sleepSetting.getSetupTime(), "yyyy-MM-dd"));
			v.put("type", sleepSetting.getType());
			mDatabase.update("sleep_setting", v, "id  = ?", new String[] { sleepSetting.getId() });
			BelbedorAppLog.v(BelbedorDBManager.TAG, "updatedietsSettings   success!!!");
		} catch (Exception ex) {
			Log.e(BelbedorDBManager.TAG, ex.getLocalizedMessage(), ex);
		}
	}

	/**
	 * User-Device
	 */
	
	/**
	 * 添加user device设置
	 * 
	 * @param userDevice
	 */
	public void addUserDevice(UserDevice userDevice) {
		// Each call inserts a new binding with a random id. Existing pairs are not checked, so
		// binding the same user and device twice leaves two rows.
		try {
			ContentValues v = new ContentValues();
			v.put("id", UUID.randomUUID().toString());
			v.put("user_id", userDevice.getUserId());
			v.put("device_code", userDevice.getDeviceCode());
			mDatabase.insert("user_device", null, v);
			BelbedorAppLog.v(BelbedorDBManager.TAG, "bindUserDevice   success!!!");
		} catch (Exception ex) {
			Log.e(BelbedorDBManager.TAG, ex.getLocalizedMessage(), ex);
		}
	}
	
	/**
	 * 删除user device设置
	 * 
	 * @param userId
	 * @param deviceCode
	 */
	public void deleteUserDevice(String userId ,String deviceCode) {
		// Removes every binding of that user and device, including any duplicates.
		try {
			mDatabase.delete("user_device", "user_id =? and device_code =?", new String[] { userId,deviceCode });
			BelbedorAppLog.v(BelbedorDBManager.TAG, "deleteUserDevice   success!!!");
		} catch (Exception ex) {
			Log.e(BelbedorDBManager.TAG, ex.getLocalizedMessage(), ex);
		}
	}
	
	/**
	 * 根据用户获得用户-设备关系
	 * 
	 * @param userId
	 */
	public List<UserDevice> getUserDeviceByUser(String userId) {
		// All device bindings of a user, newest created_time first; an empty list when none exist.
		Cursor c = mDatabase.query("user_device", new String[] { "id", 
				"user_id", "device_code", "created_time",
				"last_updated_time" }, "user_id  = ? ", new String[] {userId}, null, null,
				"created_time  desc");
		UserDevice userDevice = null;
		List<UserDevice> userDeviceList = new ArrayList<UserDevice>();
		for (; c.moveToNext();) {
			userDevice = new UserDevice();
			userDevice.setId(c.getString(c.getColumnIndexOrThrow("id")));
			userDevice.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
			userDevice.setDeviceCode(c.getString(c.getColumnIndexOrThrow("device_code")));
			userDevice.setCreateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("created_time")), "yyyy-MM-dd"));
			userDevice.setLastUpdateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("last_updated_time")), "yyyy-MM-dd"));
			userDeviceList.add(userDevice);
		}
		c.close();
		return userDeviceList;
	}
	
	/**
	 * 根据设备获得用户-设备关系
	 * 
	 * @param deviceCode
	 */
	public List<UserDevice> getUserDeviceByDevice(String deviceCode) {
		// All users bound to one device code, newest created_time first; an empty list when none
		// exist.
		Cursor c = mDatabase.query("user_device", new String[] { "id", 
				"user_id", "device_code", "created_time",
				"last_updated_time" }, "device_code  = ? ", new String[] {deviceCode}, null, null,
				"created_time  desc");
		UserDevice userDevice = null;
		List<UserDevice> userDeviceList = new ArrayList<UserDevice>();
		for (; c.moveToNext();) {
			userDevice = new UserDevice();
			userDevice.setId(c.getString(c.getColumnIndexOrThrow("id")));
			userDevice.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
			userDevice.setDeviceCode(c.getString(c.getColumnIndexOrThrow("device_code")));
			userDevice.setCreateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("created_time")), "yyyy-MM-dd"));
			userDevice.setLastUpdateTime(StringUtils.stringToDate(c.getString(c.getColumnIndexOrThrow("last_updated_time")), "yyyy-MM-dd"));
			userDeviceList.add(userDevice);
		}
		c.close();
		return userDeviceList;
	}

}
