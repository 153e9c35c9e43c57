/*
 * Requests verification codes from the "ACCOUNT" server's "userService": a code by type and value,
 * a code by phone number, and a password-reset code. Each method stores its callback, serializes a
 * small map with Gson, builds the request with BelbedorTools.appendUrlWithToken and mToken, and
 * sends it by get with its own flag. onSuccess parses the reply as RspStringEntity for the stored
 * callback. onError hands that callback null.
 */
package com.belbedor.biz.session;

import android.content.Context;

import com.google.gson.Gson;
import com.belbedor.bean.RspStringEntity;
import com.belbedor.bizcallback.verifycode.BizSendResetVaildCodeCallBack;
import com.belbedor.bizcallback.verifycode.BizSendVaildCodeForEmailCallBack;
import com.belbedor.bizcallback.verifycode.BizSendVaildCodeForPhoneCallBack;
import com.belbedor.context.AppContext;
import com.belbedor.utils.BelbedorTools;

import java.util.HashMap;
import java.util.Map;

public class BizVerifyCodeSession extends BaseSession {

    /**
     * The flags are 65537, 65538 and 65539. They only have to be distinct within this session and
     * are matched in onSuccess and onError.
     */
    private final static int FLAG_GET_EMAIL_VERIFYCODE = (1<<16)+1; 
    private final static int FLAG_GET_PHONE_VERIFYCODE = (1<<16)+2; 
    private final static int FLAG_RESET_VAILCODE = (1<<16)+3; 
    
    /**
     * Each field keeps the callback from the latest call of its method, so only that callback
     * receives the next reply for its flag.
     */
    private BizSendVaildCodeForEmailCallBack mBizSendVaildCodeForEmailCallBack;
    private BizSendVaildCodeForPhoneCallBack mBizSendVaildCodeForPhoneCallBack;
    private BizSendResetVaildCodeCallBack  mBizSendResetVailCodeCallBack;
	public BizVerifyCodeSession(Context context) {
		super(context);
	}
	
	/**
     * 获取验证码
     * @param type
     * @param value
     * @param callBack
     */
    public void sendVaildCodeForEmail(String type, String value , BizSendVaildCodeForEmailCallBack callBack) {
    	this.mBizSendVaildCodeForEmailCallBack = callBack;
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // The caller chooses the "type" and "value" pair. Nothing here checks that it describes an
        // email address.
        paramMap.put("type", type);
        paramMap.put("value", value);
        String paramJson = new Gson().toJson(paramMap);
        String body = BelbedorTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("ACCOUNT"), "userService", "sendVaildCode", paramJson, mToken);
        get(body, FLAG_GET_EMAIL_VERIFYCODE);
    }
    
    /**
     * 手机获取验证码
     * @param phone
     * @param callBack
     */
    public void sendVaildCodeForPhone(String phone, BizSendVaildCodeForPhoneCallBack callBack) {
    	this.mBizSendVaildCodeForPhoneCallBack = callBack;
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // The phone request sends only "mobile". It hits the same "sendVaildCode" action as the
        // email request but is told apart by its own flag.
        paramMap.put("mobile", phone);
        String paramJson = new Gson().toJson(paramMap);
        String body = BelbedorTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("ACCOUNT"), "userService", "sendVaildCode", paramJson, mToken);
        get(body, FLAG_GET_PHONE_VERIFYCODE);
    }
    
	/**
	 * 找回密码
	 * @param type
	 * @param value
	 * @param callBack
	 */
    public void sendResetVaildCode(String type, String value, BizSendResetVaildCodeCallBack callBack) {
    	this.mBizSendResetVailCodeCallBack = callBack;
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("type", type);
        paramMap.put("value", value);
        String paramJson = new Gson().toJson(paramMap);
        // It uses the same "type"/"value" shape as the email request but calls the
        // "sendResetVaildCode" action.
        String body = BelbedorTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("ACCOUNT"), "userService", "sendResetVaildCode", paramJson, mToken);
        get(body, FLAG_RESET_VAILCODE);
    }
    
	@Override
	public void onSuccess(int flag, String content) throws Exception {
		// All three replies parse to RspStringEntity and differ only in which stored callback gets
		// them. Unknown flags are ignored.
		switch(flag){
		case FLAG_GET_EMAIL_VERIFYCODE:
			RspStringEntity rspEmailTable = new Gson().fromJson(content, RspStringEntity.class);
			mBizSendVaildCodeForEmailCallBack.callSendVaildCodeForEmailCallBack(rspEmailTable);
			break;
		case FLAG_GET_PHONE_VERIFYCODE:
			RspStringEntity rspPhoneTable = new Gson().fromJson(content, RspStringEntity.class);
			mBizSendVaildCodeForPhoneCallBack.callSendVaildCodeForPhoneCallBack(rspPhoneTable);
			break;
		case FLAG_RESET_VAILCODE:
			RspStringEntity rspReseVaildCodeTable = new Gson().fromJson(content, RspStringEntity.class);
			mBizSendResetVailCodeCallBack.callSendResetVaildCodeCallBack(rspReseVaildCodeTable);
			break;
		default:
			break;
		}
	}
	@Override
	public void onError(int flag, Exception exception) {
		// A failed request gives its callback null instead of the exception, so callers must check
		// for null.
		switch (flag) {
			case FLAG_GET_EMAIL_VERIFYCODE:
				mBizSendVaildCodeForEmailCallBack.callSendVaildCodeForEmailCallBack(null);
				break;
			case FLAG_GET_PHONE_VERIFYCODE:
				mBizSendVaildCodeForPhoneCallBack.callSendVaildCodeForPhoneCallBack(null);
				break;
			case FLAG_RESET_VAILCODE:
				mBizSendResetVailCodeCallBack.callSendResetVaildCodeCallBack(null);
				break;
			default:
				break;
		}
	}
}
