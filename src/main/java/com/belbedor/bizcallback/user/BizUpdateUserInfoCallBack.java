/*
 * Callback whose callUpdateUserInfoCallBack method passes the implementer an RspStringEntity
 * response.
 */
package com.belbedor.bizcallback.user;

import com.belbedor.bean.RspStringEntity;

public interface BizUpdateUserInfoCallBack {

	void callUpdateUserInfoCallBack(RspStringEntity response);
}
