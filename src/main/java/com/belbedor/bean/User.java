/*
 * Bean for a user account as a login response returns it: identity, contact details, body figures,
 * status and level, device id, token, and audit fields, all held as strings.
 */
package com.belbedor.bean;

public class User {

	/**
	 * Two ids are kept, id and userId; this class does not relate them.
	 */
	private String id;
	private String userId;
	private String userName;
	private String password;
	private String mobile;
	private String email;
	/**
	 * Age range, weight and height are strings, so any numeric use needs parsing and may meet
	 * empty or non-numeric text.
	 */
	private String ageRange;
	private String weight;
	private String height;
	private String sex;
	private String logo;
	private String stepDistance;
	private String status;
	private String level;
	private String deviceId;
	/**
	 * The sessions shown read the token from shared preferences under the key token, not from this
	 * field.
	 */
	private String token;
	private String remark;
	private String createUser;
	/**
	 * Times are strings here, unlike the Date fields of the diet, sleep and sport beans.
	 */
	private String createTime;
	private String lastUpdateUser;
	private String lastUpdateTime;

	/**
	 * Leaves every field null.
	 */
	public User() {
	}

	/**
	 * Builds a user from profile data; id, userId, logo, stepDistance, status, level, deviceId,
	 * remark and the four audit fields stay null.
	 */
	public User(String userName, String password, String mobile, String email, String ageRange,
			String weight, String height, String sex, String token) {
		this.userName = userName;
		this.password = password;
		this.mobile = mobile;
		this.email = email;
		this.ageRange = ageRange;
		this.weight = weight;
		this.height = height;
		this.sex = sex;
		this.token = token;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getAgeRange() { return ageRange; }
	public void setAgeRange(String ageRange) { this.ageRange = ageRange; }
	public String getWeight() { return weight; }
	public void setWeight(String weight) { this.weight = weight; }
	public String getHeight() { return height; }
	public void setHeight(String height) { this.height = height; }
	public String getSex() { return sex; }
	public void setSex(String sex) { this.sex = sex; }
	public String getLogo() { return logo; }
	public void setLogo(String logo) { this.logo = logo; }
	public String getStepDistance() { return stepDistance; }
	public void setStepDistance(String stepDistance) { this.stepDistance = stepDistance; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getLevel() { return level; }
	public void setLevel(String level) { this.level = level; }
	public String getDeviceId() { return deviceId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public String getCreateUser() { return createUser; }
	public void setCreateUser(String createUser) { this.createUser = createUser; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getLastUpdateUser() { return lastUpdateUser; }
	public void setLastUpdateUser(String lastUpdateUser) { this.lastUpdateUser = lastUpdateUser; }
	public String getLastUpdateTime() { return lastUpdateTime; }
	public void setLastUpdateTime(String lastUpdateTime) { this.lastUpdateTime = lastUpdateTime; }
}
