/*
 * Response carrying code, message and a list of sleep settings.
 */
package com.belbedor.bean;

import java.util.List;

public class RspSleepSettingsEntity extends BaseResponse {

	private List<SleepSetting> result;

	public List<SleepSetting> getResult() { return result; }
}
