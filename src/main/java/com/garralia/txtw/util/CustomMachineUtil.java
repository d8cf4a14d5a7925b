/*
 * Sorts the running device into two groups from its Build.MODEL and Build.DISPLAY strings: lw
 * machines, and ordinary custom machines, which exclude every lw machine. isCustomMachine is true
 * when the device is in either group.
 */
package com.garralia.txtw.util;

import android.content.Context;
import android.os.Build;

import com.garralia.txtw.entity.Models;

import java.util.HashMap;
import java.util.Map;

public class CustomMachineUtil {

	/**
	 * 定制手机的版本标识
	 */
	private static final String lwMachine = "lw_machine";

	/**
	 * 是否为定制的特殊手机
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean isLwMachine(Context mContext) {

		// Matching is case-insensitive because the display string is lowercased before the
		// substring test.
		if (Build.DISPLAY.toLowerCase().contains(lwMachine)) {
			return true;
		}

		// A listed model only counts when its display string also contains "gn", so the model
		// alone is not enough.
		if (Models.isModel("ZTE B880", "ZTE Q519T")&&Build.DISPLAY.toLowerCase().contains("gn")) {
			return true;
		}

		return false;
	}

	/**
	 * 是否为自定义的特殊机器
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean isCustomMachine(Context mContext) {
		return isOrdinaryCustomMachine(mContext) || isLwMachine(mContext);
	}

	/**
	 * 除定制手机以外的特殊机器
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean isOrdinaryCustomMachine(Context mContext) {
		// Keeps the two groups apart: any lw machine is rejected here before the other checks run.
		if (isLwMachine(mContext)) {
			return false;
		}

		// Any exception from the checks below is printed, and the method then falls through to
		// false.
		try {
			if (isCustomOneMachine(mContext)) {
				return true;
			}
			if (Models.isModel("ZTE N909", "Coolpad 5109")) {
				return true;
			}

			String buildDisplay = Build.DISPLAY;
			if (buildDisplay.toLowerCase().contains("_lw_")) {
				return true;
			}
			if (buildDisplay.toLowerCase().contains("_lvwang")) {
				return true;
			}
			if (buildDisplay.toLowerCase().contains("lvwang_")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 按型号或版本号判断的特殊机器
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean isCustomOneMachine(Context mContext) {

		boolean customOneMachine = false;

		String deviceMode = Build.MODEL.toLowerCase();
		String deviceVersion = Build.DISPLAY.toLowerCase();

		String[] customOneMachineModels = { "zte n986", // 中兴N986
				"zte n798+", "zte n5", "zte n900", "zte n900d", "hs-e968", "hs-e936", "ideataba5000-e", "s7-601c",
				"hs-i630t" };

		Map<Integer, String> modelsMap = new HashMap<Integer, String>();
		for (int index = 0; index < customOneMachineModels.length; index++) {
			modelsMap.put(index, customOneMachineModels[index]);
		}

		// containsValue needs an exact match after lowercasing, so a model that only contains a
		// listed name plus a suffix does not match, while the display test is a substring search.
		if (modelsMap.containsValue(deviceMode) || deviceVersion.contains("_yt_")) {

			customOneMachine = true;
		}

		return customOneMachine;
	}

}
