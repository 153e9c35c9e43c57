/*
 * Callback whose one method passes an RspStringEntity response to its implementer.
 */
package com.belbedor.bizcallback.user;

import com.belbedor.bean.RspStringEntity;

public interface BizIsExistsAccountCallBack {

	void callBizIsExistsAccountCallBack(RspStringEntity response);
}
