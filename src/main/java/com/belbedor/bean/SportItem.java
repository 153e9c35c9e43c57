/*
 * Bean for one sport record of a user at a date and hour, holding a step count, a calorie figure
 * and the record's timestamps.
 */
package com.belbedor.bean;

import java.util.Date;

public class SportItem {

	private String id;
	private String userId;
	private Date itemDate;
	/**
	 * hour is an int with no range check here.
	 */
	private int hour;
	private int stepCount;
	/**
	 * calorie is a string while stepCount is an int, so calories must be parsed before any sum.
	 */
	private String calorie;
	private Date createTime;
	private Date lastUpdatedTime;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public Date getItemDate() { return itemDate; }
	public void setItemDate(Date itemDate) { this.itemDate = itemDate; }
	public int getHour() { return hour; }
	public void setHour(int hour) { this.hour = hour; }
	public int getStepCount() { return stepCount; }
	public void setStepCount(int stepCount) { this.stepCount = stepCount; }
	public String getCalorie() { return calorie; }
	public void setCalorie(String calorie) { this.calorie = calorie; }
	public Date getCreateTime() { return createTime; }
	public void setCreateTime(Date createTime) { this.createTime = createTime; }
	public Date getLastUpdatedTime() { return lastUpdatedTime; }
	public void setLastUpdatedTime(Date lastUpdatedTime) { this.lastUpdatedTime = lastUpdatedTime; }
}
