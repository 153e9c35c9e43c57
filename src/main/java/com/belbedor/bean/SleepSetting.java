/*
 * Bean for one sleep setting of a user: a start and an end time as ints, a type label, the time it
 * was set up, and record timestamps.
 */
package com.belbedor.bean;

import java.util.Date;

public class SleepSetting {

	private String id;
	private String userId;
	/**
	 * Unlike the string value of diet and sport settings, these are ints; nothing here checks
	 * their range or order.
	 */
	private int startTime;
	private int endTime;
	private Date setupTime;
	private String type;
	private Date createTime;
	private Date lastUpdateTime;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public int getStartTime() { return startTime; }
	public void setStartTime(int startTime) { this.startTime = startTime; }
	public int getEndTime() { return endTime; }
	public void setEndTime(int endTime) { this.endTime = endTime; }
	public Date getSetupTime() { return setupTime; }
	public void setSetupTime(Date setupTime) { this.setupTime = setupTime; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public Date getCreateTime() { return createTime; }
	public void setCreateTime(Date createTime) { this.createTime = createTime; }
	public Date getLastUpdateTime() { return lastUpdateTime; }
	public void setLastUpdateTime(Date lastUpdateTime) { this.lastUpdateTime = lastUpdateTime; }
}
