/*
 * Response carrying code, message and a list of sport settings.
 */
package com.belbedor.bean;

import java.util.List;

public class RspSportSettingsEntity extends BaseResponse {

	private List<SportSetting> result;

	public List<SportSetting> getResult() { return result; }
}
