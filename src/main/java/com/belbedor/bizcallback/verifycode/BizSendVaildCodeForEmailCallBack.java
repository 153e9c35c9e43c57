/*
 * Callback whose one method gives its implementer an RspStringEntity response to handle.
 */
package com.belbedor.bizcallback.verifycode;

import com.belbedor.bean.RspStringEntity;

public interface BizSendVaildCodeForEmailCallBack {

	void callSendVaildCodeForEmailCallBack(RspStringEntity response);
}
