/*
 * Callback whose one method receives an RspStringEntity response for its implementer to handle.
 */
package com.belbedor.bizcallback.setting;

import com.belbedor.bean.RspStringEntity;

public interface BizSleepSettingCallBack {

	void callBizSleepSettingCallBack(RspStringEntity response);
}
