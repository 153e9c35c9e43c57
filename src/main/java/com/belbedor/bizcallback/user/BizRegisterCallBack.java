/*
 * Single-method callback that hands its implementer one RspStringEntity response to act on.
 */
package com.belbedor.bizcallback.user;

import com.belbedor.bean.RspStringEntity;

public interface BizRegisterCallBack {

	void callBizRegisterCallBack(RspStringEntity response);
}
