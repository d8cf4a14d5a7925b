/*
 * Mutable holder for one site entry: id, local and server image paths, site name and site URL,
 * with plain getters and setters and no checks; unset strings read as null and the id as 0.
 */
package com.garralia.txtw.service.beans;

/**
 * 添加网址分类明细
 */
public class AddNavigationSitesBean {

	private int id;				//id
    private String localPicUrl;	//图片路径
    private String sitesName;	//网站名称
    private String sitesUrl;	//网站大url
    private String remotePicUrl;	//服务器图片url
    
	public String getRemotePicUrl() {
		return remotePicUrl;
	}
	public void setRemotePicUrl(String remotePicUrl) {
		this.remotePicUrl = remotePicUrl;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLocalPicUrl() {
		return localPicUrl;
	}
	public void setLocalPicUrl(String localPicUrl) {
		this.localPicUrl = localPicUrl;
	}
	public String getSitesName() {
		return sitesName;
	}
	public void setSitesName(String sitesName) {
		this.sitesName = sitesName;
	}
	public String getSitesUrl() {
		return sitesUrl;
	}
	public void setSitesUrl(String sitesUrl) {
		this.sitesUrl = sitesUrl;
	}
	

}
