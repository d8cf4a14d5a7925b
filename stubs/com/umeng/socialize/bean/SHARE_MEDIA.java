// Stand-in for the share SDK's platform list; each names the app a share is handed to (null: any).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA("com.sina.weibo"), TENCENT("com.tencent.WBlog"), WEIXIN("com.tencent.mm"), WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"), QZONE("com.qzone"), EVERNOTE("com.evernote"),
    DOUBAN(null), RENREN(null), EMAIL(null), SMS(null);

    public final String appPackage;

    SHARE_MEDIA(String appPackage) {
        this.appPackage = appPackage;
    }
}
