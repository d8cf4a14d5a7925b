// Stand-in for the share SDK's e-mail share content.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class MailShareContent extends BaseShareContent {

    public MailShareContent(UMImage image) {
        super(SHARE_MEDIA.EMAIL);
    }
}
