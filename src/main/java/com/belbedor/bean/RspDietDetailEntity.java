/*
 * Diet fetch response carrying code, message and a list of diet items.
 */
package com.belbedor.bean;

import java.util.List;

public class RspDietDetailEntity extends BaseResponse {

	private List<DietItem> result;

	public List<DietItem> getResult() { return result; }
}
