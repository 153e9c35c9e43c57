/*
 * Receives the response that lists a user's sleep settings.
 */
package com.belbedor.bizcallback.setting;

import com.belbedor.bean.RspSleepSettingsEntity;

public interface BizGetAllSleepSettingCallBack {

	void callGetAllSleepSettingCallBack(RspSleepSettingsEntity response);
}
