/*
 * Fetches a user's detailed sleep records for a date range and uploads collected sleep items to
 * the server. getSleepInfo stores its callback, JSON-encodes the query and calls get with
 * FLAG_GET_SLEEP; onSuccess then parses a RspSleepDetailEntity, or onError passes null.
 * uploadSleep builds a POST request map itself and returns the raw server reply directly to its
 * caller without touching the callback.
 */
package com.belbedor.biz.session;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belbedor.bean.ResultEntity;
import com.belbedor.bean.RspSleepDetailEntity;
import com.belbedor.bean.SleepItem;
import com.belbedor.bizcallback.mbm.BizSleepCallBack;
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

public class BizSleepDataSession extends BaseSession {

  private static final int FLAG_GET_SLEEP = 0x10001;
  private static final int FLAG_UPLOAD_SLEEP = 0x10002;

  /**
   * This is a single callback slot, overwritten by each call to getSleepInfo.
   */
  private BizSleepCallBack mBizSleepCallBack;

  public BizSleepDataSession(Context context) {
    super(context);
  }

  /**
   * 获得睡眠数据(用户接口)
   * 
   * @param account 用户名
   * @param startTime 起始时间
   * @param endTime 终止时间
   * @param callback 回调函数
   */
  public void getSleepInfo(String account, Date startTime, Date endTime,
      final BizSleepCallBack callback) {
    mBizSleepCallBack = callback;
    Map<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("account", account);
    paramMap.put("source", "mobile");
    if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext, "token"))) {
      paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext, "token"));
    }
    // Only the date part of each bound is sent, as yyyy-MM-dd, so any time of day on startTime or
    // endTime is dropped. The two minute fields below are fixed strings, sent the same way on
    // every query regardless of the dates.
    paramMap.put("startTime", StringUtils.dateToString(startTime, "yyyy-MM-dd"));
    paramMap.put("endTime", StringUtils.dateToString(endTime, "yyyy-MM-dd"));
    paramMap.put("startMinute", "720");
    paramMap.put("endMinute", "720");
    // Calling toString on a String returns the same JSON text.
    String paramJson = new Gson().toJson(paramMap).toString();
    String sleepServiceUrl =
        BelbedorTools.appendUrlWithToken(
            AppContext.getInstance().getHttpServerAddr("SSO"),
            "sleepDetailService", "getSleepInfo", paramJson, mToken);
    get(sleepServiceUrl, FLAG_GET_SLEEP);
  }

  /**
   * 上传睡眠数据(远程接口)
   */
  public String uploadSleep(List<SleepItem> items, String account) throws NetAccessException {
    String method = "POST";
    String serviceName = "sleepDetailService";
    String methodName = "uploadSleep";
    Map<String, String> parametersMap = new HashMap<String, String>();
    parametersMap.put("account", account);
    parametersMap.put("source", "mobile");
    if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext, "token"))) {
      parametersMap.put("token", SharedPreferenceUtils.getValueByKey(mContext, "token"));
    }
    // The items are serialized first and stored as a string. After the outer serialization, data
    // therefore appears as an escaped JSON string inside the parameters JSON, not as a nested
    // array.
    parametersMap.put("data", GsonUtils.objectToJosn(items));
    String parametersJson = GsonUtils.objectToJosn(parametersMap);
    // The outer request names the service and the method explicitly and carries the encoded
    // parameters. It is sent with POST to the SSO address, the response body is returned as is,
    // and errors surface as the declared NetAccessException.
    Map<String, String> requestMap = new HashMap<String, String>();
    requestMap.put("serviceName", serviceName);
    requestMap.put("method", methodName);
    requestMap.put("parameters", parametersJson);
    return HttpDataConnector.getContent(
            AppContext.getInstance().getHttpServerAddr("SSO"),
            requestMap, method);
  }

  @Override
  public void onSuccess(int flag, String data) throws Exception {
    // The reply is printed to standard output before it is parsed, and only FLAG_GET_SLEEP is
    // routed to the callback.
    switch (flag) {
      case FLAG_GET_SLEEP:
        System.out.println(data);
        RspSleepDetailEntity rspSleepDetailEntity =
            GsonUtils.jsonToObject(data, RspSleepDetailEntity.class, "yyyy-MM-dd");
        mBizSleepCallBack.callGetSleepInfoCallBack(rspSleepDetailEntity);
        break;
      case FLAG_UPLOAD_SLEEP:
        System.out.println(data);
        ResultEntity resultEntity = GsonUtils.jsonToObject(data, ResultEntity.class, "yyyy-MM-dd");
        break;
      default:
        break;
    }
  }

  @Override
  public void onError(int flag, Exception exception) {
    switch (flag) {
      case FLAG_GET_SLEEP:
        // A null result is how the callback learns that getSleepInfo failed.
        mBizSleepCallBack.callGetSleepInfoCallBack(null);
        break;
      case FLAG_UPLOAD_SLEEP:
        break;
      default:
        break;
    }
  }
}
