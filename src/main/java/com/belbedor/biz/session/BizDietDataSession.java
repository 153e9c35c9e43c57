/*
 * Fetches a user's diet items for a date range and uploads diet items, both against the SSO server
 * address. The fetch puts its parameters in a JSON map, appends it with the token to a URL, and
 * sends it through BaseSession.get under FLAG_GET_DIET. BaseSession then calls onSuccess or
 * onError, which hand the parsed answer, or null on failure, to the callback stored by the latest
 * fetch. uploadDiet instead waits on HttpDataConnector and returns the raw text.
 */
package com.belbedor.biz.session;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belbedor.bean.DietItem;
import com.belbedor.bean.RspDietDetailEntity;
import com.belbedor.bizcallback.mbm.BizDietCallBack;
import com.belbedor.context.AppContext;
import com.belbedor.network.HttpDataConnector;
import com.belbedor.network.NetAccessException;
import com.belbedor.utils.BelbedorTools;
import com.belbedor.utils.GsonUtils;
import com.belbedor.utils.SharedPreferenceUtils;
import com.belbedor.utils.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Same shape as the sport and sleep sessions: the fetch goes through get() and the stored
 * callback, while uploadDiet calls the server directly.
 */
public class BizDietDataSession extends BaseSession {

  /**
   * The flag travels with the request and selects the branch in onSuccess and onError.
   */
  private static final int FLAG_GET_DIET = 0x10001;

  private BizDietCallBack mBizDietCallBack;

  public BizDietDataSession(Context context) {
    super(context);
  }

  /**
   * 获得饮食详细信息(用户接口)
   * 
   * @param account 用户名
   * @param startTime 起始时间
   * @param endTime 终止时间
   * @param callback 回调函数
   */
  public void getDietInfoForMobile(String account, Date startTime, Date endTime,
      BizDietCallBack callback) {
    // Only one callback is kept, so if a second fetch starts before the first answers, both
    // answers go to the newer callback.
    mBizDietCallBack = callback;
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("account", account);
    paramMap.put("source", "mobile");
    // The token parameter is added only when a non-empty one is stored; the token in the URL is
    // mToken, read once when the session was built.
    if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext, "token"))) {
      paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext, "token"));
    }
    // Only the day is sent, so any time of day in startTime and endTime is dropped.
    paramMap.put("startTime", StringUtils.dateToString(startTime, "yyyy-MM-dd"));
    paramMap.put("endTime", StringUtils.dateToString(endTime, "yyyy-MM-dd"));
    String paramJson = new Gson().toJson(paramMap);
    String dietDetailServiceUrl =
        BelbedorTools.appendUrlWithToken(
            AppContext.getInstance().getHttpServerAddr("SSO"),
            "dietDetailService", "getDietInfoForMobile", paramJson, mToken);
    get(dietDetailServiceUrl, FLAG_GET_DIET);
  }

  /**
   * 上传饮食数据(远程接口)
   * 
   * @param items 饮食数据
   * @param account 用户名
   */
  public String uploadDiet(List<DietItem> items, String account) throws NetAccessException {
    // Runs on the calling thread and returns the raw response, or throws NetAccessException.
    Map<String, String> parametersMap = new HashMap<String, String>();
    parametersMap.put("account", account);
    parametersMap.put("source", "mobile");
    if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext, "token"))) {
      parametersMap.put("token", SharedPreferenceUtils.getValueByKey(mContext, "token"));
    }
    // The items become a JSON string nested in the parameters JSON, which in turn goes into the
    // request map as a string value.
    parametersMap.put("data", GsonUtils.objectToJosn(items));
    Map<String, String> requestMap = new HashMap<String, String>();
    requestMap.put("serviceName", "dietDetailService");
    requestMap.put("method", "uploadDiet");
    requestMap.put("parameters", GsonUtils.objectToJosn(parametersMap));
    return HttpDataConnector.getContent(
        AppContext.getInstance().getHttpServerAddr("SSO"), requestMap, "POST");
  }

  @Override
  public void onSuccess(int flag, String data) throws Exception {
    // Only FLAG_GET_DIET is handled; any other flag is ignored.
    switch (flag) {
      case FLAG_GET_DIET:
        // If parsing or the callback throws, BaseSession passes the exception to onError, which
        // then calls the same callback again with null.
        RspDietDetailEntity rspDietDetailEntity =
            GsonUtils.jsonToObject(data, RspDietDetailEntity.class, "yyyy-MM-dd");
        mBizDietCallBack.callBizGetDietCallBack(rspDietDetailEntity);
        break;
    }
  }

  @Override
  public void onError(int flag, Exception exception) {
    switch (flag) {
      case FLAG_GET_DIET:
        // Every failure, whether from the network or from parsing, reaches the callback as a null
        // response, so callers check for null before reading code or result.
        mBizDietCallBack.callBizGetDietCallBack(null);
        break;
    }
  }
}
