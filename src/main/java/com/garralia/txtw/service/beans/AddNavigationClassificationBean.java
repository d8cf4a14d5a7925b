/*
 * Mutable holder for one navigation category as entered when adding it: an id, a local image path,
 * three free description texts and a category name. Each field is read and written only through
 * plain getters and setters, with no checks. Unset fields read as 0 for the id and null for the
 * strings.
 */
package com.garralia.txtw.service.beans;

/**
 * 添加网址分类
 */
public class AddNavigationClassificationBean {

	private int id;								//id
    private String localPicUrl;					//local image
    private String descriptionInfo1;			//Description 1
    private String descriptionInfo2;			//Description 2
    private String descriptionInfo3;			//Description 3
    private String classificationName;			//分类名称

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
	public String getDescriptionInfo1() {
		return descriptionInfo1;
	}
	public void setDescriptionInfo1(String descriptionInfo1) {
		this.descriptionInfo1 = descriptionInfo1;
	}
	public String getDescriptionInfo2() {
		return descriptionInfo2;
	}
	public void setDescriptionInfo2(String descriptionInfo2) {
		this.descriptionInfo2 = descriptionInfo2;
	}
	public String getDescriptionInfo3() {
		return descriptionInfo3;
	}
	public void setDescriptionInfo3(String descriptionInfo3) {
		this.descriptionInfo3 = descriptionInfo3;
	}
	public String getClassificationName() {
		return classificationName;
	}
	public void setClassificationName(String classificationName) {
		this.classificationName = classificationName;
	}

	
}
