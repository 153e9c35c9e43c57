/*
 * Sends the user's sleep, sport and diet settings to the server and fetches them back, handing
 * each reply to a callback the caller supplies. Each public request method stores its callback in
 * a field, builds a parameter map, serializes it to JSON with Gson, wraps it into a URL for the
 * SSO server address, and calls get with a flag that names the request. The reply arrives later
 * through onSuccess or onError, which switch on that flag to pick the stored callback. Writes are
 * answered with a RspStringEntity and reads with a typed settings entity, and every failure
 * reaches the callback as null.
 */
package com.belbedor.biz.session;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belbedor.bean.RspDietSettingsEntity;
import com.belbedor.bean.RspSleepSettingsEntity;
import com.belbedor.bean.RspSportSettingsEntity;
import com.belbedor.bean.RspStringEntity;
import com.belbedor.bizcallback.setting.BizDietSettingCallBack;
import com.belbedor.bizcallback.setting.BizGetAllDietSettingCallBack;
import com.belbedor.bizcallback.setting.BizGetAllSleepSettingCallBack;
import com.belbedor.bizcallback.setting.BizGetAllSportsSettingCallBack;
import com.belbedor.bizcallback.setting.BizSleepSettingCallBack;
import com.belbedor.bizcallback.setting.BizSportsSettingCallBack;
import com.belbedor.context.AppContext;
import com.belbedor.utils.GsonUtils;
import com.belbedor.utils.BelbedorTools;
import com.belbedor.utils.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class BizSettingSession extends BaseSession {

  /**
   * These are the request flags passed to get and handed back to onSuccess and onError. They only
   * need to differ from each other within this class, because dispatch is a switch over exactly
   * these six values. A new request type needs a new distinct value and a case in both handlers.
   */
  private static final int FLAG_SLEEP_SETTING = 0x10001;
  private static final int FLAG_SPORT_SETTING = 0x10002;
  private static final int FLAG_DIET_SETTING = 0x10003;
  private static final int FLAG_GET_ALL_SPORTSETTING = 0x10004;
  private static final int FLAG_GET_ALL_SLEEPSETTING = 0x10005;
   private static final int FLAG_GET_ALL_DIETSETTING = 0x10006;

  /**
   * There is one callback slot per request type, filled by the matching request method and read
   * when its reply arrives. Calling the same method again before the first reply lands overwrites
   * the slot, so both replies reach the newer callback. Different request types do not interfere
   * with each other.
   */
  private BizSleepSettingCallBack mBizSleepSettingCallBack;
  private BizSportsSettingCallBack mBizSportsSettingCallBack;
  private BizDietSettingCallBack mBizDietSettingCallBack;
  private BizGetAllSportsSettingCallBack mBizGetAllSportsSettingCallBack;
  private BizGetAllSleepSettingCallBack mBizGetAllSleepSettingCallBack;
  private BizGetAllDietSettingCallBack mBizGetAllDietSettingCallBack;

  public BizSettingSession(Context context) {
    super(context);
  }

  /**
   *获得所有的饮食设置
   * 
   * @param account 用户名
   * @param callback 回调函数
   */
  public void getAllDietSetting(String account, final BizGetAllDietSettingCallBack callback) {
    // The callback is stored before the request goes out so that onSuccess and onError can find it
    // when the reply with FLAG_GET_ALL_DIETSETTING comes back.
    mBizGetAllDietSettingCallBack = callback;
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("account", account);
    // Every request in this class tags itself with source mobile.
    paramMap.put("source", "mobile");
    // The saved token is added only when it is non-empty, so with no saved value the key is absent
    // from the JSON rather than sent as an empty string. The preference is read twice, once for
    // the check and once for the value.
    if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext, "token"))) {
      paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext, "token"));
    }
    // HashMap keeps no key order, so the field order in the JSON can vary. For example, account u1
    // with a saved token t yields one object holding account u1, source mobile and token t, in
    // some order.
    String paramJson = new Gson().toJson(paramMap);
    // The JSON travels inside the URL, which is built from the SSO server address, the service
    // name, the method name and the inherited mToken. The mToken passed here and the token placed
    // inside the JSON are separate values.
    String dietSettingServiceUrl =
        BelbedorTools.appendUrlWithToken(
            AppContext.getInstance().getHttpServerAddr("SSO"),
            "dietSettingService", "getAllDietSetting", paramJson, mToken);
    get(dietSettingServiceUrl, FLAG_GET_ALL_DIETSETTING);
  }

  /**
   * 获得所有的睡眠设置
   * 
   * @param account 用户名
   * @param callback 回调函数
   */
  public void getAllSleepSetting(String account, final BizGetAllSleepSettingCallBack callback) {
    mBizGetAllSleepSettingCallBack = callback;
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("account", account);
    paramMap.put("source", "mobile");
    if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext, "token"))) {
      paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext, "token"));
    }
    String paramJson = new Gson().toJson(paramMap);
    String sleepSettingServiceUrl =
        BelbedorTools.appendUrlWithToken(
            AppContext.getInstance().getHttpServerAddr("SSO"),
            "sleepSettingService", "getAllSleepSetting", paramJson, mToken);
    get(sleepSettingServiceUrl, FLAG_GET_ALL_SLEEPSETTING);

  }

  /**
   * 获得所有的运动设置
   * 
   * @param account 用户名
   * @param callback 回调函数
   */
  public void getAllSportsSetting(String account, final BizGetAllSportsSettingCallBack callback) {
    mBizGetAllSportsSettingCallBack = callback;
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("account", account);
    paramMap.put("source", "mobile");
    if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext, "token"))) {
      paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext, "token"));
    }
    String paramJson = new Gson().toJson(paramMap);
    String sportsSettingServiceUrl =
        BelbedorTools.appendUrlWithToken(
            AppContext.getInstance().getHttpServerAddr("SSO"),
            "sportsSettingService", "getAllSportsSetting", paramJson, mToken);
    get(sportsSettingServiceUrl, FLAG_GET_ALL_SPORTSETTING);
  }

  /**
   * 睡眠设置
   * 
   * @param account 用户名
   * @param id logo
   * @param startTime 起始时间
   * @param endTime 结束时间
   * @param type 智能闹钟(0 or 1)
   * @param setupTime 设置时间
   * @param createdTime 创建时间
   * @param lastUpdatedTime 最后更新时间
   * @param callback 回调函数
   */
  public void sleepSetting(String account, String id, String startTime, String endTime,
      String type, String setupTime, String createdTime, String lastUpdatedTime,
      final BizSleepSettingCallBack callback) {
    // Every argument goes into the map as given, without checks. Gson's default settings leave out
    // map entries whose value is null, so a null argument drops its key from the JSON.
    mBizSleepSettingCallBack = callback;
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("account", account);
    paramMap.put("id", id);
    paramMap.put("startTime", startTime);
    paramMap.put("endTime", endTime);
    paramMap.put("setupTime", setupTime);
    paramMap.put("type", type);
    // The parameters createdTime and lastUpdatedTime are sent under the keys createTime and
    // lastUpdateTime. The server receives these key strings, not the Java names, so renaming
    // either side must keep the strings unchanged.
    paramMap.put("createTime", createdTime);
    paramMap.put("lastUpdateTime", lastUpdatedTime);
    paramMap.put("source", "mobile");
    if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext, "token"))) {
      paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext, "token"));
    }
    String paramJson = new Gson().toJson(paramMap);
    String sleepSettingServiceUrl =
        BelbedorTools.appendUrlWithToken(
            AppContext.getInstance().getHttpServerAddr("SSO"),
            "sleepSettingService", "sleepSetting", paramJson, mToken);
    get(sleepSettingServiceUrl, FLAG_SLEEP_SETTING);
  }

  /**
   * 运动设置
   * 
   * @param account 用户名
   * @param id logo
   * @param value 目标步数
   * @param setupTime 设置时间
   * @param stepDistance 步距
   * @param type 智能久坐(0 or 1)
   * @param createdTime 创建时间
   * @param lastUpdatedTime 最后更新时间
   * @param callback 回调函数
   */
  public void sportsSetting(String account, String id, String value, String setupTime,
      String stepDistance, String type, String createdTime, String lastUpdatedTime,
      final BizSportsSettingCallBack callback) {
    // This uses the same key conventions as sleepSetting. The value and stepDistance strings are
    // forwarded untouched, so any unit or number formatting is the caller's job.
    mBizSportsSettingCallBack = callback;
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("account", account);
    paramMap.put("id", id);
    paramMap.put("value", value);
    paramMap.put("setupTime", setupTime);
    paramMap.put("stepDistance", stepDistance);
    paramMap.put("type", type);
    paramMap.put("createTime", createdTime);
    paramMap.put("lastUpdateTime", lastUpdatedTime);
    paramMap.put("source", "mobile");
    if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext, "token"))) {
      paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext, "token"));
    }
    String paramJson = new Gson().toJson(paramMap);
    String sportsSettingServiceUrl =
        BelbedorTools.appendUrlWithToken(
            AppContext.getInstance().getHttpServerAddr("SSO"),
            "sportsSettingService", "sportsSetting", paramJson, mToken);
    get(sportsSettingServiceUrl, FLAG_SPORT_SETTING);
  }

  /**
   * 饮食设置
   * 
   * @param account 用户名
   * @param id logo
   * @param value 早餐,下午茶,晚餐,夜宵(多选以“，”分隔)
   * @param setupTime 设置时间
   * @param type 智能设置（0 or 1）
   * @param createdTime 创建时间
   * @param lastUpdatedTime 最后更新时间
   * @param callback 回调函数
   */
  public void dietSetting(String account, String id, String value, String type, String setupTime,
      String createdTime, String lastUpdatedTime, final BizDietSettingCallBack callback) {
    // The argument order here is value, type, setupTime, whereas sportsSetting takes setupTime
    // before type. All of them are Strings, so a swapped call still compiles and silently sends
    // the wrong fields.
    mBizDietSettingCallBack = callback;
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("account", account);
    paramMap.put("id", id);
    // The value is forwarded verbatim; this method does no splitting or checking of the joined
    // list.
    paramMap.put("value", value);
    paramMap.put("setupTime", setupTime);
    paramMap.put("type", type);
    paramMap.put("createTime", createdTime);
    paramMap.put("lastUpdateTime", lastUpdatedTime);
    paramMap.put("source", "mobile");
    if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext, "token"))) {
      paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext, "token"));
    }
    String paramJson = new Gson().toJson(paramMap);
    String dietSettingServiceUrl =
        BelbedorTools.appendUrlWithToken(
            AppContext.getInstance().getHttpServerAddr("SSO"),
            "dietSettingService", "dietSetting", paramJson, mToken);
    get(dietSettingServiceUrl, FLAG_DIET_SETTING);
  }

  @Override
  public void onSuccess(int flag, String data) throws Exception {
    // The reply is dispatched by the flag that was given to get. The three writes decode with a
    // plain Gson into RspStringEntity, while the three reads go through GsonUtils with a
    // yyyy-MM-dd pattern. A parse error is thrown out of this method as declared, and an unknown
    // flag is ignored.
    switch (flag) {
      case FLAG_SLEEP_SETTING:
        // Precondition: the matching request method ran earlier on this session; otherwise the
        // callback field is still null.
        mBizSleepSettingCallBack.callBizSleepSettingCallBack(new Gson().fromJson(data, RspStringEntity.class));
        break;
      case FLAG_SPORT_SETTING:
        mBizSportsSettingCallBack.callSportsSettingCallBack(new Gson().fromJson(data, RspStringEntity.class));
        break;
      case FLAG_DIET_SETTING:
        mBizDietSettingCallBack.callDietSettingCallBack(new Gson().fromJson(data, RspStringEntity.class));
        break;
      case FLAG_GET_ALL_SPORTSETTING:
        RspSportSettingsEntity rspSportSettingsEntity =
            GsonUtils.jsonToObject(data, RspSportSettingsEntity.class, "yyyy-MM-dd");
        mBizGetAllSportsSettingCallBack.callGetAllSportsSettingCallBack(rspSportSettingsEntity);
        break;
      case FLAG_GET_ALL_SLEEPSETTING:
        RspSleepSettingsEntity rspSleepSettingsEntity =
            GsonUtils.jsonToObject(data, RspSleepSettingsEntity.class, "yyyy-MM-dd");
        mBizGetAllSleepSettingCallBack.callGetAllSleepSettingCallBack(rspSleepSettingsEntity);
        break;
      case FLAG_GET_ALL_DIETSETTING:
        RspDietSettingsEntity rspDietSettingsEntity =
            GsonUtils.jsonToObject(data, RspDietSettingsEntity.class, "yyyy-MM-dd");
        mBizGetAllDietSettingCallBack.callGetAllDietSettingCallBack(rspDietSettingsEntity);
        break;
    }

  }

  @Override
  public void onError(int flag, Exception exception) {
    // Every request type reports failure as a null result, so callbacks must treat null as the
    // error case. The exception itself is not passed on.
    switch (flag) {
      case FLAG_SLEEP_SETTING:
        mBizSleepSettingCallBack.callBizSleepSettingCallBack(null);
        break;
      case FLAG_SPORT_SETTING:
        mBizSportsSettingCallBack.callSportsSettingCallBack(null);
        break;
      case FLAG_DIET_SETTING:
        mBizDietSettingCallBack.callDietSettingCallBack(null);
        break;
      case FLAG_GET_ALL_SPORTSETTING:
        mBizGetAllSportsSettingCallBack.callGetAllSportsSettingCallBack(null);
        break;
      case FLAG_GET_ALL_SLEEPSETTING:
        mBizGetAllSleepSettingCallBack.callGetAllSleepSettingCallBack(null);
        break;
      case FLAG_GET_ALL_DIETSETTING:
        mBizGetAllDietSettingCallBack.callGetAllDietSettingCallBack(null);
        break;
    }

  }
}
