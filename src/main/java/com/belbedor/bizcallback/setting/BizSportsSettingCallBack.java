/*
 * Callback whose callSportsSettingCallBack method hands its implementer one RspStringEntity
 * response.
 */
package com.belbedor.bizcallback.setting;

import com.belbedor.bean.RspStringEntity;

public interface BizSportsSettingCallBack {

	void callSportsSettingCallBack(RspStringEntity response);
}
