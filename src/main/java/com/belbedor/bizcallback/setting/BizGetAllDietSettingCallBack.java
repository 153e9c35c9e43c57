/*
 * Receives the response that lists a user's diet settings.
 */
package com.belbedor.bizcallback.setting;

import com.belbedor.bean.RspDietSettingsEntity;

public interface BizGetAllDietSettingCallBack {

	void callGetAllDietSettingCallBack(RspDietSettingsEntity response);
}
