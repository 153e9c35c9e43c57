/*
 * Sleep fetch response carrying code, message and a list of sleep items.
 */
package com.belbedor.bean;

import java.util.List;

public class RspSleepDetailEntity extends BaseResponse {

	private List<SleepItem> result;

	public List<SleepItem> getResult() { return result; }
}
