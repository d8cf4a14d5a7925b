/*
 * Lets the user edit the text of a web share and send it to the one platform chosen before
 * opening. onCreate fills the editor from the intent extras "title", "url" and "content", then
 * sets up the share service with SSO handlers, the platforms added through ShareContentUtil, and
 * default media and text. setValue must run before setSharePlatform, because the latter reads url
 * and media. The share button picks a ShareUrlController call from the platform index, and
 * onActivityResult passes SSO results back to the matching handler.
 */
package com.tencent.qzone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.utils.controller.ShareUrlController;
import com.garralia.txtw.wxapi.ShareContentUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

/**
 * 分享编辑页面
 */
public class QZoneShareActivity extends Activity implements View.OnClickListener {
    private TextView tvTitle = null;
    private EditText share_content = null;
    private TextView share_url_text = null;
    private Button btnShare;
    private ImageView btn_cancle = null;
    // 分享的标题和摘要
    private String title;
    private ShareUrlController shareCtrl = ShareUrlController.getInstance();
    private UMSocialService mController;
    // 分享的urL地址
    private String url;
    private UMImage media;
    /**
     * Despite coming from the "title" extra, this is an index: it picks the page heading from
     * R.array.share_string and the platform branch in onClick.
     */
    private int which;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_edit);
        setView();
        setValue();
        setSharePlatform();
    }

    private void setView() {
        tvTitle = (TextView) findViewById(R.id.txt_title_bar_main_title);
        share_url_text = (TextView) findViewById(R.id.share_url_text);
        share_content = (EditText) findViewById(R.id.share_content);
        btnShare = (Button) findViewById(R.id.btn_title_bar_main_right);
        btn_cancle = (ImageView) findViewById(R.id.img_title_bar_main_back);
        btn_cancle.setOnClickListener(this);
        btnShare.setOnClickListener(this);
    }

    private void setValue() {

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        which = bundle.getInt("title");
        url = bundle.getString("url");
        title = "网页分享";
        media = new UMImage(this, R.drawable.hotseat_browser);
        // which must be a valid index into share_string, or this throws.
        tvTitle.setText(getResources().getStringArray(R.array.share_string)[which]);
        // 分享的内容和网址
        share_content.setText(bundle.getString("content"));
        share_url_text.setText(url);
        // 光标移到内容末尾
        CharSequence text = share_content.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    private void setSharePlatform() {
        // Kept in mController so that onClick and onActivityResult use the same service that was
        // set up here.
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");

        // 设置新浪SSO handler
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        // 设置腾讯微博SSO handler
        mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
        // 添加微信和微信朋友圈
        ShareContentUtil.addWXPlatform(this);
        // 添加qq和qq空间
        ShareContentUtil.addQQAndQZonePlatform(QZoneShareActivity.this, url);
        // 添加印象笔记
        ShareContentUtil.addEvernotePlatform(this);

        // 设置分享的图片
        mController.setShareMedia(media);
        // 设置默认的分享内容
        mController.setShareContent(getShareContent());

    }

    /**
     * Read again at click time so the user's edits are included; content "abc" with URL label "u"
     * gives "abc u".
     */
    private String getShareContent() {
        return share_content.getText().toString() + " "
                + share_url_text.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_title_bar_main_back:
            finish();
            break;
        case R.id.btn_title_bar_main_right:
            // 2 is Sina, 3 Tencent Weibo, 4 WeChat Moments, 5 QZone and 0 Evernote; any other
            // index does nothing.
            if (which == 2) {
                // 分享到新浪微博
                shareCtrl.shareBySina(mController, QZoneShareActivity.this,
                        getShareContent());
            } else if (which == 3) {
                shareCtrl.shareByTencent(mController, this, getShareContent());
            } else if (which == 4) {
                shareToWXCircle();
            } else if (which == 5) {
                shareToQzone();
            } else if (which == 0) {
                // The default text was captured in onCreate, before any edits, so it is refreshed
                // here before the Evernote share.
                mController.setShareContent(getShareContent());
                shareCtrl.shareByEvernote(mController, this);
            }
            break;
        }
    }

    /**
     * 分享到微信朋友圈
     * 
     *
     */
    private void shareToWXCircle() {

        // 设置分享到朋友圈的内容
        CircleShareContent circleMedia = ShareContentUtil
                .getWXCircleContent(getShareContent(), share_content.getText()
                        .toString(), url, media);

        // The circle content replaces the image set in setSharePlatform. Its body is the edited
        // text plus the URL, and its title is the edited text alone.
        mController.setShareMedia(circleMedia);

        shareCtrl.shareToWXCircle(mController, this);

    }

    /**
     * 分享到QQ空间
     * 
     */
    private void shareToQzone() {
        // getQZoneContent joins the edited text and the url with "-", and the title is the fixed
        // "网页分享", not the edited text.
        QZoneShareContent content = ShareContentUtil.getQZoneContent(share_content.getText()
                .toString(), title, url, media);
        mController.setShareMedia(content);
        shareCtrl.shareByQZone(mController, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handlers are looked up by request code; a null result means this result did not come
        // from an SSO authorization.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
