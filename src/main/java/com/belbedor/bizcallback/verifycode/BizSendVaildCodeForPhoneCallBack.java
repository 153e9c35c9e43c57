/*
 * Callback whose callSendVaildCodeForPhoneCallBack method delivers one RspStringEntity response to
 * implementers.
 */
package com.belbedor.bizcallback.verifycode;

import com.belbedor.bean.RspStringEntity;

public interface BizSendVaildCodeForPhoneCallBack {

	void callSendVaildCodeForPhoneCallBack(RspStringEntity response);
}
