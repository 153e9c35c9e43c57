/*
 * Bean for one sleep record of a user on a date, holding a start and an end given in minutes, a
 * sleep value and the creation and last-update timestamps of the record.
 */
package com.belbedor.bean;

import java.util.Date;

public class SleepItem {

	private String id;
	private String userId;
	private Date itemDate;
	/**
	 * Both minute fields are plain ints; nothing here checks that the end follows the start or
	 * bounds either value.
	 */
	private int startMinutes;
	private int endMinutes;
	private int sleepValue;
	private Date createTime;
	private Date lastUpdatedTime;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public Date getItemDate() { return itemDate; }
	public void setItemDate(Date itemDate) { this.itemDate = itemDate; }
	public int getStartMinutes() { return startMinutes; }
	public void setStartMinutes(int startMinutes) { this.startMinutes = startMinutes; }
	public int getEndMinutes() { return endMinutes; }
	public void setEndMinutes(int endMinutes) { this.endMinutes = endMinutes; }
	public int getSleepValue() { return sleepValue; }
	public void setSleepValue(int sleepValue) { this.sleepValue = sleepValue; }
	public Date getCreateTime() { return createTime; }
	public void setCreateTime(Date createTime) { this.createTime = createTime; }
	public Date getLastUpdatedTime() { return lastUpdatedTime; }
	public void setLastUpdatedTime(Date lastUpdatedTime) { this.lastUpdatedTime = lastUpdatedTime; }
}
