/*
 * Holds one skin's id, name and three colour ints, mapped by Gson from snake_case JSON keys
 * through @SerializedName, plus a local checked flag for selection. Gson can build instances
 * through the no-argument constructor.
 */
package com.garralia.txtw.beans;

import com.google.gson.annotations.SerializedName;

public class SkinItem {

	@SerializedName("skin_id")
	private int skinId;
	@SerializedName("standard_color")
	private int standardColor;
	@SerializedName("light_color")
	private int lightColor;
	@SerializedName("deep_color")
	private int deepColor;
	@SerializedName("skin_name")
	private String skinName;
	private boolean isChecked;
	
	public SkinItem() {
		super();
	}

	public SkinItem(int skinId, int standardColor, int lightColor,
			int deepColor, String skinName) {
		super();
		this.skinId = skinId;
		this.standardColor = standardColor;
		this.lightColor = lightColor;
		this.deepColor = deepColor;
		this.skinName = skinName;
		// 设置默认值
		this.isChecked = false;
	}

	public int getSkinId() {
		return skinId;
	}

	public void setSkinId(int skinId) {
		this.skinId = skinId;
	}

	public int getStandardColor() {
		return standardColor;
	}

	public void setStandardColor(int standardColor) {
		this.standardColor = standardColor;
	}

	public int getLightColor() {
		return lightColor;
	}

	public void setLightColor(int lightColor) {
		this.lightColor = lightColor;
	}

	public int getDeepColor() {
		return deepColor;
	}

	public void setDeepColor(int deepColor) {
		this.deepColor = deepColor;
	}

	public String getSkinName() {
		return skinName;
	}

	public void setSkinName(String skinName) {
		this.skinName = skinName;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
