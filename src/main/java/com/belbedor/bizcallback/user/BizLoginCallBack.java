/*
 * Callback that differs from its siblings by delivering an RspLoginUserEntity, not
 * RspStringEntity.
 */
package com.belbedor.bizcallback.user;

import com.belbedor.bean.RspLoginUserEntity;

public interface BizLoginCallBack {

	void callBizLoginCallBack(RspLoginUserEntity response);
}
