/*
 * Fetches a user's detailed sport records for a date range and uploads sport items to the server.
 * getSportsInfoForMobile stores its callback, JSON-encodes the query and calls get with
 * FLAG_GET_SPORTS; onSuccess then parses a RspSportsDetailEntity, or onError passes null.
 * uploadSports sends a POST and returns the raw reply to its caller. The handlers also have a
 * FLAG_UPLOAD_SPORTS branch that reports a ResultEntity, or null on error, through
 * callBizUploadSportsCallBack.
 */
package com.belbedor.biz.session;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belbedor.bean.ResultEntity;
import com.belbedor.bean.RspSportsDetailEntity;
import com.belbedor.bean.SportItem;
import com.belbedor.bizcallback.mbm.BizSportsCallBack;
import com.belbedor.context.AppContext;
import com.belbedor.network.HttpDataConnector;
import com.belbedor.network.NetAccessException;
import com.belbedor.utils.GsonUtils;
import com.belbedor.utils.BelbedorTools;
import com.belbedor.utils.SharedPreferenceUtils;
import com.belbedor.utils.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BizSportsDataSession extends BaseSession {

  private static final int FLAG_GET_SPORTS = 0x10001;
  private static final int FLAG_UPLOAD_SPORTS = 0x10002;

  /**
   * This one slot serves both branches of onSuccess and onError, and it is set by
   * getSportsInfoForMobile.
   */
  private BizSportsCallBack mBizSportsCallBack;

  public BizSportsDataSession(Context context) {
    super(context);
  }

  /**
   * 获得运动详细信息(用户接口)
   * 
   * @param account 用户名
   * @param callback 回调函数
   */
  public void getSportsInfoForMobile(String account, Date startTime, Date endTime,
      BizSportsCallBack callback) {
    mBizSportsCallBack = callback;
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("account", account);
    paramMap.put("source", "mobile");
    // Unlike the other requests in these sessions, this one always includes the token key. It
    // carries the saved token when that is non-empty and the fixed literal string otherwise.
    if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext, "token"))) {
      paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext, "token"));
    } else {
      paramMap.put("token", "000000");
    }
    // Each bound is reduced to its yyyy-MM-dd date, and no minute fields are added here.
    paramMap.put("startTime", StringUtils.dateToString(startTime, "yyyy-MM-dd"));
    paramMap.put("endTime", StringUtils.dateToString(endTime, "yyyy-MM-dd"));
    String paramJson = new Gson().toJson(paramMap).toString();
    String SportDetailServiceUrl =
        BelbedorTools.appendUrlWithToken(
            AppContext.getInstance().getHttpServerAddr("SSO"),
            "sportDetailService", "getSportsInfoForMobile", paramJson, mToken);
    get(SportDetailServiceUrl, FLAG_GET_SPORTS);
  }

  /**
   * 上传运动数据(远程接口)
   * 
   * @param items 运动数据
   * @param account 用户名
   */
  public String uploadSports(List<SportItem> items, String account) throws NetAccessException {
    String method = "POST";
    String serviceName = "sportDetailService";
    String methodName = "uploadSports";
    Map<String, String> parametersMap = new HashMap<String, String>();
    parametersMap.put("account", account);
    parametersMap.put("source", "mobile");
    if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext, "token"))) {
      parametersMap.put("token", SharedPreferenceUtils.getValueByKey(mContext, "token"));
    }
    // As in uploadSleep, data ends up as an escaped JSON string inside parameters rather than as a
    // nested array.
    parametersMap.put("data", GsonUtils.objectToJosn(items));
    String parametersJson = GsonUtils.objectToJosn(parametersMap);
    Map<String, String> requestMap = new HashMap<String, String>();
    requestMap.put("serviceName", serviceName);
    requestMap.put("method", methodName);
    requestMap.put("parameters", parametersJson);
    // The server body is returned unparsed, so the caller decides how to read it. Failures
    // propagate as NetAccessException.
    return HttpDataConnector.getContent(
            AppContext.getInstance().getHttpServerAddr("SSO"),
            requestMap, method);
  }

  @Override
  public void onSuccess(int flag, String data) throws Exception {
    // Precondition for both branches: mBizSportsCallBack was set by an earlier call to
    // getSportsInfoForMobile. Each reply is printed to standard output before it is parsed.
    switch (flag) {
      case FLAG_GET_SPORTS:
        System.out.println(data);
        RspSportsDetailEntity rspSportsDetailEntity =
            GsonUtils.jsonToObject(data, RspSportsDetailEntity.class, "yyyy-MM-dd");
        mBizSportsCallBack.callBizGetSportsCallBack(rspSportsDetailEntity);
        break;
      case FLAG_UPLOAD_SPORTS:
        System.out.println(data);
        ResultEntity resultEntity = GsonUtils.jsonToObject(data, ResultEntity.class, "yyyy-MM-dd");
        mBizSportsCallBack.callBizUploadSportsCallBack(resultEntity);
        break;
    }
  }

  @Override
  public void onError(int flag, Exception exception) {
    // Both failure cases report null, which is the only error signal the callback receives.
    switch (flag) {
      case FLAG_GET_SPORTS:
        mBizSportsCallBack.callBizGetSportsCallBack(null);
        break;
      case FLAG_UPLOAD_SPORTS:
        mBizSportsCallBack.callBizUploadSportsCallBack(null);
        break;
    }
  }
}
