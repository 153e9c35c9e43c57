/*
 * App version response whose result holds a version number, an update type, a remark and a creator
 * field.
 */
package com.belbedor.bean;

public class RspGetAppVersion extends BaseResponse {

	private AppVersion result;

	public AppVersion getResult() { return result; }

	public static class AppVersion {

		/**
		 * version and updatetype are ints, so callers compare them as numbers.
		 */
		private int version;
		private int updatetype;
		private String remark;
		// size of the apk in bytes
		private String createUser;

		public int getVersion() { return version; }
		public int getUpdatetype() { return updatetype; }
		public String getRemark() { return remark; }
		public String getCreateUser() { return createUser; }
	}
}
