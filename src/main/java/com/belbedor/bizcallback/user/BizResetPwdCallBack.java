/*
 * Callback whose callBizResetPwdCallBack method receives one RspStringEntity response for
 * handling.
 */
package com.belbedor.bizcallback.user;

import com.belbedor.bean.RspStringEntity;

public interface BizResetPwdCallBack {

	void callBizResetPwdCallBack(RspStringEntity response);
}
