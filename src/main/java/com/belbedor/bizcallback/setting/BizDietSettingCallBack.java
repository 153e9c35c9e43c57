/*
 * Receives a diet setting response whose result is a string.
 */
package com.belbedor.bizcallback.setting;

import com.belbedor.bean.RspStringEntity;

public interface BizDietSettingCallBack {

	void callDietSettingCallBack(RspStringEntity response);
}
