/*
 * Receives a sleep fetch result as a sleep detail response.
 */
package com.belbedor.bizcallback.mbm;

import com.belbedor.bean.RspSleepDetailEntity;

public interface BizSleepCallBack {

	void callGetSleepInfoCallBack(RspSleepDetailEntity response);
}
