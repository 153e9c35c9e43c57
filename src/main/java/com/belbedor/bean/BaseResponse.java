/*
 * Code and message fields that every server response type inherits.
 */
package com.belbedor.bean;

public class BaseResponse {

	private String code;
	private String msg;

	public String getCode() { return code; }
	public String getMsg() { return msg; }
}
