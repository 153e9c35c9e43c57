/*
 * Login response carrying code, message and a User as its result.
 */
package com.belbedor.bean;

public class RspLoginUserEntity extends BaseResponse {

	private User result;

	public User getResult() { return result; }
}
