/*
 * Single-method callback that delivers an RspStringEntity response to the implementing class.
 */
package com.belbedor.bizcallback.user;

import com.belbedor.bean.RspStringEntity;

public interface BizChangePwdCallBack {

	void callBizChangePwdCallBack(RspStringEntity response);
}
