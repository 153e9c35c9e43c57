/*
 * Plain bean for one diet record of a user at a date and hour, holding its calorie count and
 * record timestamps; lists of it come from the diet fetch and go out through uploadDiet.
 */
package com.belbedor.bean;

import java.util.Date;

public class DietItem {

	private String id;
	private String userId;
	/**
	 * BizDietDataSession parses fetched records with the date pattern yyyy-MM-dd.
	 */
	private Date itemDate;
	private int hour;
	private int caloriesCount;
	private Date createTime;
	private Date lastUpdatedTime;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public Date getItemDate() { return itemDate; }
	public void setItemDate(Date itemDate) { this.itemDate = itemDate; }
	/**
	 * hour is a plain int; nothing here limits its range.
	 */
	public int getHour() { return hour; }
	public void setHour(int hour) { this.hour = hour; }
	public int getCaloriesCount() { return caloriesCount; }
	public void setCaloriesCount(int caloriesCount) { this.caloriesCount = caloriesCount; }
	public Date getCreateTime() { return createTime; }
	public void setCreatedTime(Date createTime) { this.createTime = createTime; }
	public Date getLastUpdatedTime() { return lastUpdatedTime; }
	public void setLastUpdatedTime(Date lastUpdatedTime) { this.lastUpdatedTime = lastUpdatedTime; }
}
