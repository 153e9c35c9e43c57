/*
 * Response carrying code, message and a list of diet settings.
 */
package com.belbedor.bean;

import java.util.List;

public class RspDietSettingsEntity extends BaseResponse {

	private List<DietSetting> result;

	public List<DietSetting> getResult() { return result; }
}
