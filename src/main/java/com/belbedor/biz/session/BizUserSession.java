/*
 * Wraps the account calls of the "SSO" server's "userService": register, login, account-existence
 * check, password reset and change, and profile update. Each public method stores its callback in
 * a field, builds a parameter map or entity, serializes it to JSON with Gson, and has
 * BelbedorTools.appendUrlWithToken combine it with the server address, service, action name and
 * mToken into a request string. It then sends that string by get or post with its own flag.
 * onSuccess and onError switch on the same flags to find the stored callback. They hand it a
 * parsed response or null.
 */
package com.belbedor.biz.session;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belbedor.bean.ReqLoginUserEntity;
import com.belbedor.bean.RspLoginUserEntity;
import com.belbedor.bean.RspStringEntity;
import com.belbedor.bean.User;
import com.belbedor.bizcallback.user.BizChangePwdCallBack;
import com.belbedor.bizcallback.user.BizIsExistsAccountCallBack;
import com.belbedor.bizcallback.user.BizLoginCallBack;
import com.belbedor.bizcallback.user.BizRegisterCallBack;
import com.belbedor.bizcallback.user.BizResetPwdCallBack;
import com.belbedor.bizcallback.user.BizUpdateUserInfoCallBack;
import com.belbedor.context.AppContext;
import com.belbedor.context.BelbedorAppLog;
import com.belbedor.utils.BelbedorTools;
import com.belbedor.utils.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class BizUserSession extends BaseSession {

	/**
	 * Each request type gets its own flag so the shared onSuccess and onError can route the reply.
	 * The values are 65536 plus 1 to 6, so register is 65537 and updateUserInfo is 65542. They
	 * must stay distinct within this class.
	 */
	private final static int FLAG_REGISTER = (1 << 16) + 1;
	private final static int FLAG_LOGIN = (1 << 16) + 2;
	private final static int FLAG_ISEXISTACCOUNT = (1 << 16) + 3;
	private final static int FLAG_RESETPWD = (1 << 16) + 4;
	private final static int FLAG_CHANGEPWD = (1 << 16) + 5;
	private final static int FLAG_UPDATE_USERINFO = (1 << 16) + 6;

	/**
	 * Each field holds the callback from the latest call of its method. A later call of the same
	 * method overwrites it, so a reply reaches whichever callback was stored last.
	 */
	private BizRegisterCallBack mBizRegisterCallBack;
	private BizLoginCallBack mBizLoginCallBack;
	private BizIsExistsAccountCallBack mBizIsExistsAccountCallBack;
	private BizResetPwdCallBack mBizResetPwdCallBack;
	private BizChangePwdCallBack mBizChangePwdCallBack;
	private BizUpdateUserInfoCallBack mBizUpdateUserInfoCallBack;

	public BizUserSession(Context context) {
		super(context);
	}

	/**
	 * 修改用户信息
	 */
	public void updateUserInfo(String userCode, String weight, String height,
			String ageRange, String logo, String userName, String stepDistance,
			BizUpdateUserInfoCallBack callBack) {
		// The callback is stored before the request is built, so it is already set when the reply
		// is dispatched.
		this.mBizUpdateUserInfoCallBack = callBack;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("account", userCode);
		paramMap.put("weight", weight);
		paramMap.put("height", height);
		paramMap.put("ageRange", ageRange);
		paramMap.put("logo", logo);
		paramMap.put("userName", userName);
		paramMap.put("stepDistance", stepDistance);

		// pingjie source
		paramMap.put("source", "mobile");
		// The stored token goes into the JSON body only when it is non-empty; otherwise the
		// "token" key is left out. This is separate from mToken, which goes to appendUrlWithToken.
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(
				mContext, "token"))) {
			paramMap.put("token", SharedPreferenceUtils
					.getValueByKey(mContext, "token"));
		}
		// Gson turns the map into a JSON object keyed by the strings above, for example
		// {"account":"u1","weight":"60",...}.
		String paramJson = new Gson().toJson(paramMap).toString();
		String body = BelbedorTools
				.appendUrlWithToken(
						AppContext.getInstance().getHttpServerAddr("SSO"),
						"userService", "updateUserInfo", paramJson, mToken);
		get(body, FLAG_UPDATE_USERINFO);
	}

	/**
	 * 修改密码
	 */
	public void changePwd(String userCode, String oldPassword,
			String newPassword, String source, BizChangePwdCallBack callBack) {
		// Unlike updateUserInfo, which fixes "source" to "mobile" and sends by get, this method
		// takes "source" from the caller and sends by post.
		this.mBizChangePwdCallBack = callBack;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("account", userCode);
		paramMap.put("pwd", oldPassword);
		paramMap.put("newPwd", newPassword);

		// pingjie source
		paramMap.put("source", source);
		// The SharedPreferences token is added to the JSON only when present, the same way
		// updateUserInfo does it.
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(
				mContext, "token"))) {
			paramMap.put("token", SharedPreferenceUtils
					.getValueByKey(mContext, "token"));
		}
		String paramJson = new Gson().toJson(paramMap).toString();
		String body = BelbedorTools
				.appendUrlWithToken(
						AppContext.getInstance().getHttpServerAddr("SSO"),
						"userService", "changePwd", paramJson, mToken);
		post(body, FLAG_CHANGEPWD);
	}

	/**
	 * 校验账户是否已存在
	 * 
	 * @param vaildCode
	 * @param phone
	 * @param email
	 * @param callBack
	 */
	public void isExistsAccount(String vaildCode, String phone, String email,
			BizIsExistsAccountCallBack callBack) {
		// No token is put in this map. mToken reaches the request only through appendUrlWithToken.
		this.mBizIsExistsAccountCallBack = callBack;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// The request key is spelled "vaildCode", the same key resetPwd uses for its code.
		paramMap.put("vaildCode", vaildCode);
		paramMap.put("mobile", phone);
		paramMap.put("email", email);
		String paramJson = new Gson().toJson(paramMap).toString();
		String body = BelbedorTools
				.appendUrlWithToken(
						AppContext.getInstance().getHttpServerAddr("SSO"),
						"userService", "isExistsAccount", paramJson, mToken);
		get(body, FLAG_ISEXISTACCOUNT);
	}

	/***
	 * 注册
	 * 
	 * @param table
	 * @param callBack
	 */
	public void register(User table, BizRegisterCallBack callBack) {
		this.mBizRegisterCallBack = callBack;
		// The whole User object is sent as its JSON form rather than as a hand-built map, so the
		// request fields follow User's fields under Gson's default naming.
		String paramJson = new Gson().toJson(table).toString();
		String body = BelbedorTools
				.appendUrlWithToken(
						AppContext.getInstance().getHttpServerAddr("SSO"),
						"userService", "register", paramJson, mToken);
		post(body, FLAG_REGISTER);
	}

	/**
	 * 登录
	 * 
	 * @param table
	 * @param callBack
	 */
	public void login(ReqLoginUserEntity table, BizLoginCallBack callBack) {
		this.mBizLoginCallBack = callBack;
		// The login entity is serialized as a whole, like register.
		String paramJson = new Gson().toJson(table).toString();
		String body = BelbedorTools.appendUrlWithToken(AppContext.getInstance()
				.getHttpServerAddr("SSO"), "userService", "login", paramJson,
				mToken);
		post(body, FLAG_LOGIN);
	}

	/**
	 * 重置密码
	 * 
	 * @param validCode
	 * @param account
	 * @param newPwd
	 * @param source
	 * @param callBack
	 */
	public void resetPwd(String validCode, String account, String newPwd,
			String source, BizResetPwdCallBack callBack) {
		this.mBizResetPwdCallBack = callBack;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// The validCode parameter is sent under the key "vaildCode". No stored token is added
		// here, unlike changePwd.
		paramMap.put("vaildCode", validCode);
		paramMap.put("account", account);
		paramMap.put("newPwd", newPwd);
		paramMap.put("source", source);
		String paramJson = new Gson().toJson(paramMap).toString();
		String body = BelbedorTools
				.appendUrlWithToken(
						AppContext.getInstance().getHttpServerAddr("SSO"),
						"userService", "resetPwd", paramJson, mToken);
		post(body, FLAG_RESETPWD);
	}

	@Override
	public void onSuccess(int flag, String content) throws Exception {
		// The reply body is parsed to match the flag. Login gets a RspLoginUserEntity and the
		// other five get a RspStringEntity. The parsed object goes to the callback stored by the
		// matching method.
		switch (flag) {
		case FLAG_REGISTER:
			RspStringEntity rspRegisterTable = new Gson()
					.fromJson(content, RspStringEntity.class);
			mBizRegisterCallBack
					.callBizRegisterCallBack(rspRegisterTable);
			break;
		case FLAG_LOGIN:
			RspLoginUserEntity rspLoginTable = new Gson().fromJson(content,
					RspLoginUserEntity.class);
			mBizLoginCallBack.callBizLoginCallBack(rspLoginTable);
			break;
		case FLAG_ISEXISTACCOUNT:
			RspStringEntity rspIsExistsAccountTable = new Gson().fromJson(
					content, RspStringEntity.class);
			mBizIsExistsAccountCallBack
					.callBizIsExistsAccountCallBack(rspIsExistsAccountTable);
			break;
		case FLAG_RESETPWD:
			RspStringEntity rspResetPwdTable = new Gson().fromJson(content,
					RspStringEntity.class);
			mBizResetPwdCallBack
					.callBizResetPwdCallBack(rspResetPwdTable);
			break;
		case FLAG_CHANGEPWD:
			RspStringEntity rspChangePwdTable = new Gson().fromJson(content,
					RspStringEntity.class);
			mBizChangePwdCallBack
					.callBizChangePwdCallBack(rspChangePwdTable);
			break;
		case FLAG_UPDATE_USERINFO:
			RspStringEntity rspUpdateUserInfoTable = new Gson().fromJson(
					content, RspStringEntity.class);
			mBizUpdateUserInfoCallBack
					.callUpdateUserInfoCallBack(rspUpdateUserInfoTable);
			break;
		// An unknown flag is ignored, so no callback runs.
		default:
			break;
		}
	}

	@Override
	public void onError(int flag, Exception exception) {
		// On failure every known flag calls its callback with null. Callers must treat a null
		// response as a failed request.
		switch (flag) {
		case FLAG_REGISTER:
			mBizRegisterCallBack.callBizRegisterCallBack(null);
			break;
		case FLAG_LOGIN:
			// Login is the only request whose exception is logged before the null is delivered.
			BelbedorAppLog.v("exception======", "exception=====" + exception);
			mBizLoginCallBack.callBizLoginCallBack(null);
			break;
		case FLAG_ISEXISTACCOUNT:
			mBizIsExistsAccountCallBack.callBizIsExistsAccountCallBack(null);
			break;
		case FLAG_RESETPWD:
			mBizResetPwdCallBack.callBizResetPwdCallBack(null);
			break;
		case FLAG_CHANGEPWD:
			mBizChangePwdCallBack.callBizChangePwdCallBack(null);
			break;
		case FLAG_UPDATE_USERINFO:
			mBizUpdateUserInfoCallBack.callUpdateUserInfoCallBack(null);
			break;
		default:
			break;
		}
	}
}
