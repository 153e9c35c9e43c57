/*
 * Single-method callback delivering an RspStringEntity response to whichever class implements it.
 */
package com.belbedor.bizcallback.verifycode;

import com.belbedor.bean.RspStringEntity;

public interface BizSendResetVaildCodeCallBack {

	void callSendResetVaildCodeCallBack(RspStringEntity response);
}
