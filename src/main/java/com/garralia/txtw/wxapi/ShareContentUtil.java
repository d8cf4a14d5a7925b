package com.garralia.txtw.wxapi;

import android.app.Activity;
import android.content.Context;

import com.garralia.txtw.utils.SystemInfo;
import com.umeng.socialize.controller.UMEvernoteHandler;
import com.umeng.socialize.controller.media.EvernoteShareContent;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 分享平台注册及各平台分享内容构建
 */
public class ShareContentUtil {

    /**
     * 添加微信平台分享
     * @param context 上下文
     *
     */
    public static void addWXPlatform(Context context) {
        //添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(context, SystemInfo.UM_WX_APP_ID, SystemInfo.UM_WX_APP_SECRET);
        wxHandler.addToSocialSDK();
        
        
        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(context,
                SystemInfo.UM_WX_APP_ID, SystemInfo.UM_WX_APP_SECRET);
        // This needs a second instance because setToCircle marks the instance it is called on as
        // the Moments target. Both instances use the same app id and secret, so a credential
        // change must be made in both.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }
    
    /**
     * 添加qq 和qq空间分享
     * @param activity 上下文
     * @param url 跳转地址
     *
     */
    public static void addQQAndQZonePlatform(Activity activity,String url) {
        // QQ
        String appId = SystemInfo.UM_QQ_APP_ID;
        String appKey = SystemInfo.UM_QQ_APP_SECRET;
        // QQ and QZone share one app id and key, and both handlers get the same target url before
        // they are registered.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, appId, appKey);//appid      appkey
        qqSsoHandler.setTargetUrl(url);
        qqSsoHandler.addToSocialSDK();
            
        // QZone
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,
                appId, appKey);
        qZoneSsoHandler.setTargetUrl(url);
        qZoneSsoHandler.addToSocialSDK();
    }
    
    /**
     * 添加印象笔记分享
     * @param activity
     * 
     *
     */
    public static void addEvernotePlatform(Activity activity) {
        UMEvernoteHandler evernoteHandler = new UMEvernoteHandler(activity);
        evernoteHandler.addToSocialSDK();
    }
    
    
    
    
   /**
    * 微信自定义分享内容
    * @param content 内容
    * @param title 标题
    * @param url 地址
    * @param urlImage 图片
    * @return
    */
   public static WeiXinShareContent getWXContent(String  content,String title,String url,UMImage  urlImage){
       // 设置微信好友分享内容
       WeiXinShareContent weixinContent = new WeiXinShareContent();
       // A null content leaves the share text unset. The title, url and image are always set, even
       // when they are null.
       if(content!=null){
           weixinContent.setShareContent(content);
       }
       // 设置title
       weixinContent.setTitle(title);
       // 设置分享内容跳转URL
       weixinContent.setTargetUrl(url);
    // 设置分享图片
       weixinContent.setShareMedia(urlImage);
       return weixinContent;
   }
   
   /**
    * 分享到微信朋友圈被分享的内容
    * @param content 内容
    * @param title 标题
    * @param url 地址
    * @param urlImage 图片
    * 
    * @return
    */
   public static CircleShareContent getWXCircleContent(String content,String title,String url,UMImage urlImage){
       CircleShareContent circleMedia = new CircleShareContent();
       if(content!=null){
           circleMedia.setShareContent(content);
       }
       // 设置朋友圈title
       circleMedia.setTitle(title);
   // 设置分享图片
       circleMedia.setShareMedia(urlImage);
   // 设置点击消息的跳转URL
       circleMedia.setTargetUrl(url);
       return circleMedia;
   }
   
   /**
    * QQ空间被分享的内容
    * @param content 内容
    * @param title 标题
    * @param url 地址
    * @param urlImage 图片
    * 
    * @return
    */
   public static QZoneShareContent getQZoneContent(String content,String title,String url,UMImage urlImage){
     //设置QZone分享内容
       QZoneShareContent qzone = new QZoneShareContent();
       // Content is joined without a null check, so a null content becomes the literal text "null"
       // before the "-"; for content "hi" and url "u" the text is "hi-u".
       qzone.setShareContent(content+"-"+url);
     //设置跳转的链接
       qzone.setTargetUrl(url);
     //设置分享内容的标题
       qzone.setTitle(title);
     //设置分享图片
       qzone.setShareMedia(urlImage);
       return qzone;
   }
   
   /**
    * QQ朋友被分享的内容
    * @param content 内容
    * @param title 标题
    * @param url 地址
    * @param urlImage 图片
    * 
    * @return
    */
   public static QQShareContent getQQContent(String  content,String title,String url,UMImage  urlImage){
     //设置QQ好友分享内容       
       QQShareContent qqShareContent = new QQShareContent();
         // This follows the same null rule as the WeChat builders. The url goes only into the
         // target url, never into the text.
         if(content!=null){
             qqShareContent.setShareContent(content);
         }
         //设置分享图片
         qqShareContent.setTitle(title);
         qqShareContent.setShareMedia(urlImage);
         qqShareContent.setTargetUrl(url);
         return qqShareContent;
   }
   
   /**
    * 腾讯微博被分享的内容
    * @param content 内容
    * @param url 地址
    * 
    * @return
    */
   public static TencentWbShareContent getTXWeiboContent(String content,String url){
     //设置腾讯微博分享内容
       TencentWbShareContent mTencent = new TencentWbShareContent();
         if(content!=null){
             // This object gets no target url, so the url travels inside the text. A null content
             // leaves the text unset, and the url is dropped too.
             mTencent.setShareContent(content+"-"+url);
         }
         
         return mTencent;
   }
   
   /**
    * 邮箱分享被分享的内容
    * @param content 内容
    * @param title 标题
    * @param url 地址
    * @param urlImage 图片
    * 
    * @return
    */
   public static MailShareContent getMainContent(String content,String title,String url,UMImage urlImage){
     //设置邮件分享内容
       MailShareContent mail = new MailShareContent(urlImage);
       mail.setTitle(title);
         if(content!=null){
             // The url is in the body only when content is non-null. The image is fixed at
             // construction, and the title is always set.
             mail.setShareContent(content+"-"+url);
         }
         
         return mail;
   }
   
   /**
    * 短信分享被分享的内容
    * @param content 内容
    * @param url 地址
    * @param urlImage 图片
    * 
    * @return
    */
   public static SmsShareContent getSMSContent(String content,String url,UMImage urlImage){
     //设置短信分享内容
       SmsShareContent sms = new SmsShareContent();
         if(content!=null){
             // With null content, neither the text nor the url is set; only the image is attached.
             sms.setShareContent(content+"-"+url);
         }
     //设置分享图片
         sms.setShareImage(urlImage);
         return sms;
   }
   
   /**
    * 新浪微博分享的内容
    * @param content 内容
    * @param url 地址
    * 
    * @return
    */
   public static SinaShareContent getSinaWeiboContent (String content,String url){
       SinaShareContent sinaContent = new SinaShareContent();
       if(content!=null){
           // The url reaches the post only through the "-" joined text, and only when content is
           // non-null.
           sinaContent.setShareContent(content+"-"+url);
       }
       return sinaContent;
   }
   
   
    /**
     * 印象笔记被分享的内容
     * @param content 内容
     * @param url 地址
     * @param urlImage 图片
     * 
     * @return
     */
    public static EvernoteShareContent getEvernoteContent ( String content,String  url,UMImage urlImage) {
        // As with QZone, content and url are always joined with "-", and a null content turns into
        // the literal "null".
        EvernoteShareContent shareContent = new EvernoteShareContent(content+"-"+url);
        shareContent.setShareMedia(urlImage);
        return shareContent;
    }
}
