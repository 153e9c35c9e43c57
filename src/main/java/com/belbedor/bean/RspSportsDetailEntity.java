/*
 * Sport fetch response carrying code, message and a list of sport items.
 */
package com.belbedor.bean;

import java.util.List;

public class RspSportsDetailEntity extends BaseResponse {

	private List<SportItem> result;

	public List<SportItem> getResult() { return result; }
}
