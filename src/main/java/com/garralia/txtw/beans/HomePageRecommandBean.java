/*
 * Pairs a display name with a site string for a home-page recommendation entry.
 */
package com.garralia.txtw.beans;

/**
 * 主页推荐网站的显示TITLE
 */
public class HomePageRecommandBean {

    public String name;

    public String site;

    public HomePageRecommandBean(String name, String site) {
        this.name = name;
        this.site = site;
    }
}
