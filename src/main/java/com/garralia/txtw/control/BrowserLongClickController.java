/*
 * Shows a popup menu for a long press on web content, choosing the menu from the hit type. The
 * mPopupMenuShowing flag allows only one menu at a time; each show method sets it and its dismiss
 * listener clears it. Menu actions go to the WebViewTagManager singleton, DownloadHandler or the
 * clipboard.
 */
package com.garralia.txtw.control;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.garralia.txtw.R;
import com.garralia.txtw.entity.HitTestResult;
import com.garralia.txtw.interfaces.IBrowserLongClickListener;
import com.garralia.txtw.interfaces.IWebViewTag;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.DownloadHandler;
import com.garralia.txtw.util.ToastUtil;
import com.garralia.txtw.util.view.DialogFactory;

public class BrowserLongClickController extends BaseController implements IBrowserLongClickListener {

    private static final String TAG = "BrowserLongClickController";

    /**
     * If a menu's dismiss listener never fires, this stays true and every later long press is
     * ignored.
     */
    private boolean mPopupMenuShowing;

    public BrowserLongClickController(Context context) {
        super(context);
    }

    @Override
    public void onLongClick(IWebViewTag webViewTag, HitTestResult result, View view) {

        Log.i(TAG, "hitResult " + result.toString());

        // 9: edit text, 5/8: image, 7: anchor, 0: nothing hit
        if(9 == result.getType()) {
            // Both branches open the same text menu, so the read-mode preference does not change
            // the outcome.
            if(AppPreference.getReadMode(getContext()))
                showTextEditor(view);
            else
                showTextEditor(view);
        }else if (5 == result.getType()
                || 8 == result.getType()){
            showImageEditor(view, result, webViewTag);
        }else if (7 == result.getType()){
            showHyperLinkEditor(view, result, webViewTag);
        } else if (result.getType() == 0) {
            Log.e(TAG, "We should not show context menu when touch nothing");
        }
    }

    /**
     * Copy and paste are handed to WebViewTagManager; any other item returns false.
     */
    private void showTextEditor(View anchor) {
        if (mPopupMenuShowing)
            return;

        mPopupMenuShowing = true;
        DialogFactory.showPopupMenu(anchor, R.menu.popup_text_editor_menu, new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.copy:
                        WebViewTagManager.getInstance().copyForm();
                        return true;
                    case R.id.paste:
                        WebViewTagManager.getInstance().pasteForm();
                        return true;
                }

                return false;
            }
        }, new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                mPopupMenuShowing = false;
            }
        });
    }

    private void showImageEditor(View anchor, final HitTestResult hitResult, IWebViewTag webViewTag) {
        if (mPopupMenuShowing)
            return;

        mPopupMenuShowing = true;
        DialogFactory.showPopupMenu(anchor, R.menu.popup_image_editor_menu, new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.save_image:
                        // For an image hit, the result's extra holds the image url; an empty value
                        // shows the failure toast and nothing is downloaded.
                        String imageUrl = hitResult.getExtra();

                        if (!TextUtils.isEmpty(imageUrl)) {
                            new DownloadHandler(mContext).handlePhotoDownlod(imageUrl);
                        } else {
                            ToastUtil.make(getContext(), R.string.save_image_fail);
                        }

                        return true;
                }

                return false;
            }
        }, new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                mPopupMenuShowing = false;
            }
        });
    }

    /**
     * The hit's extra is used as the link url by all three actions. Open loads it through
     * loadUrlWithBlank, background open uses loadUrlSilent, and copy puts it on the clipboard.
     * Each action does nothing when extra is empty.
     */
    private void showHyperLinkEditor(View anchor, final HitTestResult hitResult, final IWebViewTag webViewTag) {
        if (mPopupMenuShowing)
            return;

        mPopupMenuShowing = true;
        DialogFactory.showPopupMenu(anchor, R.menu.popup_hyperlink_editor_menu, new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.open: {
                        String url = hitResult.getExtra();
                        if (!TextUtils.isEmpty(url))
                            WebViewTagManager.getInstance().loadUrlWithBlank(url);
                        return false;
                    }
                    case R.id.open_background: {
                        String url = hitResult.getExtra();
                        if (!TextUtils.isEmpty(url))
                            WebViewTagManager.getInstance().loadUrlSilent(url);
                        return true;
                    }
                    case R.id.copy_address: {
                        String address = hitResult.getExtra();
                        if (!TextUtils.isEmpty(address)) {
                            ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData.Item clipItem = new ClipData.Item(address);
                            // The clip is labelled with the page title and declared as plain text.
                            ClipDescription description = new ClipDescription(webViewTag.getTitle(), new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
                            clip.setPrimaryClip(new ClipData(description, clipItem));
                            // The success toast only appears after a copy, so an empty address
                            // gives no feedback.
                            ToastUtil.make(getContext(), R.string.copy_success, 0);
                        }

                        return false;
                    }
                }

                return false;
            }
        }, new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                mPopupMenuShowing = false;
            }
        });
    }
}
