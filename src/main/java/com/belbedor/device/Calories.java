package com.belbedor.device;

public class Calories {

	/**
	 * 计算消耗的卡路里
	 * @param minutes 运动时长
	 * @param weight 体重
	 * @param distance 行走的距离
	 * @return 消耗的卡路里
	 */
	public static float getSportCaloriesBorn(int minutes, float weight, float distance) {
		// Linear in distance and weight: distance 1000, weight 60 gives 0.525.
		return 0.175f * distance / 100 * weight / 200;
	}
}
