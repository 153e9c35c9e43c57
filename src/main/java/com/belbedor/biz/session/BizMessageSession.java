/*
 * Asks the SSO server for the app version: getAppVersion stores the callback and sends a GET
 * through BaseSession, and the answer comes back through onSuccess as a parsed RspGetAppVersion or
 * through onError as null.
 */
package com.belbedor.biz.session;

import android.content.Context;

import com.google.gson.Gson;
import com.belbedor.bean.RspGetAppVersion;
import com.belbedor.bizcallback.message.BizGetAppVersionCallBack;
import com.belbedor.context.AppContext;
import com.belbedor.utils.BelbedorTools;
import com.belbedor.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class BizMessageSession extends BaseSession {

	/**
	 * (1<<16)+1 is 65537, the same value as 0x10001 in BizDietDataSession; each flag is compared
	 * only inside the session that sent it.
	 */
	private final static int FLAG_GET_APP_VERSION = (1<<16)+1;

	private BizGetAppVersionCallBack mBizGetAppVersionCallBack;

	public BizMessageSession(Context context) {
		super(context);
	}

	/**
	 * 获取app服务器版本号
	 * @param callBack
	 */
	public void getAppVersion(BizGetAppVersionCallBack callBack) {
		this.mBizGetAppVersionCallBack = callBack;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// The source sent here is android, while the diet session sends mobile.
		paramMap.put("source", "android");
		String paramJson = new Gson().toJson(paramMap);
		String body = BelbedorTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"), "appVersionService", "getAppVersion", paramJson, mToken);
		get(body, FLAG_GET_APP_VERSION);
	}

	@Override
	public void onSuccess(int flag, String data) throws Exception {
		switch (flag) {
		case FLAG_GET_APP_VERSION:
			// Exceptions from parsing or from the callback go to onError, which reports null.
			RspGetAppVersion rspGetAppVersion = GsonUtils.jsonToObject(data, RspGetAppVersion.class, "yyyy-MM-dd");
			mBizGetAppVersionCallBack.callGetAppVersion(rspGetAppVersion);
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int flag, Exception exception) {
		switch (flag) {
		case FLAG_GET_APP_VERSION:
			mBizGetAppVersionCallBack.callGetAppVersion(null);
			break;
		default:
			break;
		}
	}
}
