/*
 * Receives the response that lists a user's sport settings.
 */
package com.belbedor.bizcallback.setting;

import com.belbedor.bean.RspSportSettingsEntity;

public interface BizGetAllSportsSettingCallBack {

	void callGetAllSportsSettingCallBack(RspSportSettingsEntity response);
}
