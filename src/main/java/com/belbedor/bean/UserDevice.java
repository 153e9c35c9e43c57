/*
 * Bean linking a user id to a device code, with creation and update times.
 */
package com.belbedor.bean;

import java.util.Date;

public class UserDevice {

	private String id;
	private String userId;
	private String deviceCode;
	private Date createTime;
	private Date lastUpdateTime;

	/**
	 * id and the times have setters but no getters here, so through this class they can only be
	 * written.
	 */
	public void setId(String id) { this.id = id; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getDeviceCode() { return deviceCode; }
	public void setDeviceCode(String deviceCode) { this.deviceCode = deviceCode; }
	public void setCreateTime(Date createTime) { this.createTime = createTime; }
	public void setLastUpdateTime(Date lastUpdateTime) { this.lastUpdateTime = lastUpdateTime; }
}
