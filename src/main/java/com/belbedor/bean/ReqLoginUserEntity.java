/*
 * Login request holding account, password and source, fixed at construction and without accessors.
 */
package com.belbedor.bean;

public class ReqLoginUserEntity {

	private String account;
	private String pwd;
	private String source;

	public ReqLoginUserEntity(String account, String pwd, String source) {
		this.account = account;
		this.pwd = pwd;
		this.source = source;
	}

}
