/*
 * Holds a food image reference and its calorie value, both as strings.
 */
package com.belbedor.bean;

public class CaloriesDetail {

	private String foodImg;
	private String calorie;

	public String getFoodImg() { return foodImg; }
	public String getCalorie() { return calorie; }
	public void setCalorie(String calorie) { this.calorie = calorie; }
}
