/*
 * Plain data holder for one saved web address: an id, a display name, the address and a picture
 * address, each with a getter and setter.
 */
package com.garralia.txtw.event;

public class NavigationBean {
	private long navigationId;
	private String navigationName;// 网址名称
	private String navigationUrl;// 网址链接
	private String picUrl; // 网址图片链接

	public NavigationBean() {
	}

	/**
	 * The id arrives as an int and is widened into the long field, so ids above the int range can
	 * only be set through setNavigationId.
	 */
	public NavigationBean(int navigationId, String navigationName, String navigationUrl, String picUrl) {
		this.navigationId = navigationId;
		this.navigationName = navigationName;
		this.navigationUrl = navigationUrl;
		this.picUrl = picUrl;
	}

	public String getNavigationName() {
		return navigationName;
	}

	public void setNavigationName(String navigationName) {
		this.navigationName = navigationName;
	}

	public String getNavigationUrl() {
		return navigationUrl;
	}

	public void setNavigationUrl(String navigationUrl) {
		this.navigationUrl = navigationUrl;
	}

	public long getNavigationId() {
		return navigationId;
	}

	public void setNavigationId(long navigationId) {
		this.navigationId = navigationId;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

}
