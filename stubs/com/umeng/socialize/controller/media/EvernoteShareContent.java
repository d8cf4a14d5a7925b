// Stand-in for the share SDK's note-service share content.
package com.umeng.socialize.controller.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

public class EvernoteShareContent extends BaseShareContent {

    public EvernoteShareContent(String shareContent) {
        super(SHARE_MEDIA.EVERNOTE);
        setShareContent(shareContent);
    }
}
