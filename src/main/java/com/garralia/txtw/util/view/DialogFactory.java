/*
 * Builds and shows the app's dialogs, popup menus and short flash tips, each through one static
 * call that returns the dialog or nothing. Most builders get a day or night theme from
 * getNightModeStyle and create a CustomDialog or CustomDialogNew around a layout or a TextView
 * built in code. Button clicks go back to listeners the caller passes in, usually after a null
 * check. WebView requests (JavaScript alert, confirm and prompt, HTTP auth, geolocation) are
 * answered by passing the user's choice to the result, handler or callback object the caller
 * supplies. Flash tips use a WindowManager overlay or a popup window, chosen by SDK level and a
 * device check, and remove themselves after a given delay; the class keeps no state between calls.
 */
package com.garralia.txtw.util.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.control.HistoryController;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.PhoneUtil;
import com.garralia.txtw.view.FlashPopuWindow;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebView;
import com.melsarel.base.utils.FileUtil;
import com.melsarel.base.utils.ScreenUtil;
import com.melsarel.base.utils.SharedPreferenceUtil;

import java.util.Date;

public class DialogFactory {
    /**
     * Returns the night dialog style when AppPreference reports night mode and the day style
     * otherwise. Nearly every CustomDialog and CustomDialogNew builder below starts from this
     * value, so changing it changes all of them at once.
     */
    private static int getNightModeStyle(Context context) {
        final int theme;
        if (AppPreference.getNightMode(context))
            theme = R.style.CustomDialogNightTheme;
        else
            theme = R.style.CustomDialogDayTheme;
        return theme;
    }

    /**
     * Exit confirmation built from quit_app_dialog_layout, which must contain the do_not_tip and
     * clear_history checkboxes looked up in the click handler. Returns the dialog already shown.
     */
    public static CustomDialog showAppExitConfirmDialog(Context context, final View.OnClickListener positiveClick) {

        final int theme = getNightModeStyle(context);

        final CustomDialog dialog = new CustomDialog(context, theme);
        dialog.setTitle(context.getString(R.string.quit_app_dialog_title));
        dialog.setContentView(R.layout.quit_app_dialog_layout);
        dialog.setPositiveClickListener(context.getString(R.string.quit),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both checkboxes are looked up at click time, after setContentView has
                        // inflated the layout, so they hold what the user ticked before pressing
                        // quit.
                        CheckBox checkBox = dialog.findViewById(R.id.do_not_tip);
                        CheckBox cbClearHistory = dialog.findViewById(R.id.clear_history);
                        // Saves the inverse of the checkbox: a ticked "do not tip" box stores
                        // false under quit_app_confirm. This, and the shutdown time below, are
                        // written even when positiveClick is null.
                        SharedPreferenceUtil.setBooleanValue(dialog.getContext(),
                                "quit_app_confirm", !checkBox.isChecked());
                        // The shutdown time must be written before the history clear, because
                        // clearBrowserRecord reads it back from AppPreference as the end of the
                        // range.
                        AppPreference.setAppShutDownTime(context, new Date());
                        // The clear-history choice is only stored and acted on when a caller
                        // listener exists. With a null positiveClick, only the tip flag and the
                        // shutdown time are saved.
                        if (positiveClick != null) {
                            if (cbClearHistory.isChecked()) {
                                AppPreference.setQuitAppClearHistory(context, true);
                                // Removes browser records from the stored launch time up to the
                                // shutdown time saved just above.
                                HistoryController controller = new HistoryController(context);
                                controller.clearBrowserRecord(AppPreference
                                                .getAppLaunchTime(context),
                                        AppPreference
                                                .getAppShutDownTime(context));
                            } else {
                                AppPreference.setQuitAppClearHistory(context, false);
                            }
                            // The caller's quit action runs last, after every preference above has
                            // been written.
                            positiveClick.onClick(v);
                        }
                    }
                });
        // A null listener means the cancel button runs no callback of its own.
        dialog.setNegativeClickListener(context.getString(R.string.cancel), null);
        dialog.show();

        return dialog;
    }

    /**
     * Search-engine picker whose radio buttons are built in code inside the bound RadioGroup.
     * Tapping outside the dialog dismisses it.
     */
    public static void showSearchEnginaPicker(Context context,
                                              RadioGroup.OnCheckedChangeListener pickListener) {
        final int theme = getNightModeStyle(context);
        final CustomDialog result = new CustomDialog(context, theme);
        result.setTitle(R.string.switch_search_engine);
        result.setContentView(R.layout.search_engina_picker_dialog,
                new CustomDialog.OnBindContentListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onBind(ViewGroup parent, View view) {
                        // The root view of search_engina_picker_dialog is cast straight to
                        // RadioGroup, so that layout's root must be a RadioGroup or this throws
                        // ClassCastException.
                        RadioGroup radioGroup = (RadioGroup) view;
                        Resources res = parent.getResources();
                        String[] titles = res.getStringArray(R.array.search_engina_title);
                        TypedArray iconIds = res
                                .obtainTypedArray(R.array.search_engina_icon);
                        // The button count is the smallest of the icon array, the title array and
                        // the ids table. For example, 5 titles and 4 icons give min(4,5)=4, and
                        // then min(4,3)=3 buttons.
                        int len = Math.min(iconIds.length(), titles.length);
                        int iconSize = res.getDimensionPixelSize(R.dimen.size_30dip);
                        int iconPadding = res.getDimensionPixelSize(R.dimen.size_16dip);
                        int leftPadding = res.getDimensionPixelSize(R.dimen.size_52dip);
                        // From KitKat on, the left padding drops from 52dip to the 16dip icon
                        // padding.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                            leftPadding = iconPadding;
                        // Each button's id equals its index. The checkedId sent to pickListener is
                        // therefore the same index that getSearchEngine is compared against below.
                        int[] ids = new int[]{0, 1, 2};
                        len = Math.min(len, ids.length);
                        int currentSearchEngine = AppPreference.getSearchEngine(parent.getContext());
                        for (int i = 0; i < len; ++i) {
                            RadioButton button = new RadioButton(parent.getContext());
                            button.setText(titles[i]);
                            button.setGravity(Gravity.CENTER_VERTICAL);
                            button.setTextAppearance(parent.getContext(), R.style.text_size_normal_C2);
                            button.setCompoundDrawablePadding(iconPadding);
                            button.setPadding(leftPadding, 0, 0, 0);
                            // Bounds are set by hand because setCompoundDrawables, unlike
                            // setCompoundDrawablesWithIntrinsicBounds, draws the drawable with the
                            // bounds it already has. Here each icon is a 30dip square.
                            Drawable icon = res.getDrawable(iconIds.getResourceId(i, 0));
                            icon.setBounds(0, 0, iconSize, iconSize);
                            button.setCompoundDrawables(icon, null, null, null);
                            button.setId(ids[i]);
                            // Only the button whose index matches the saved engine starts checked.
                            // If the saved value lies outside 0..len-1, no button is checked.
                            button.setChecked(i == currentSearchEngine);
                            radioGroup.addView(button);
                        }
                        // The TypedArray is recycled once every icon id has been read, and it must
                        // not be used after this point.
                        iconIds.recycle();
                        // The listener is attached only after the buttons are added and
                        // pre-checked, so building the list neither calls pickListener nor
                        // dismisses the dialog.
                        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                if (pickListener != null) {
                                    pickListener.onCheckedChanged(group, checkedId);
                                }
                                // Any change of selection closes the picker, whether or not a
                                // pickListener was given.
                                result.dismiss();
                            }
                        });

                    }
                });

        result.setCanceledOnTouchOutside(true);
        result.show();
    }

    /**
     * Delete-download confirmation. The caller's bind listener fills download_clear_dialog_layout.
     */
    public static CustomDialog showClearDownloadDialog(Context context, int strs,
                                                       final View.OnClickListener positiveClick,
                                                       CustomDialog.OnBindContentListener listener) {

        final int theme = getNightModeStyle(context);
        final CustomDialog dlg = new CustomDialog(context, theme);
        dlg.setContentView(R.layout.download_clear_dialog_layout, listener);

        // findViewById only finds delete_title because setContentView above has already put the
        // layout into the dialog.
        TextView mDeleteTitle = dlg.findViewById(R.id.delete_title);
        mDeleteTitle.setText(context.getString(R.string.download_delete_record));

        // Confirm forwards the click to positiveClick when it is not null.
        dlg.setPositiveClickListener(context.getString(R.string.confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (positiveClick != null)
                            positiveClick.onClick(view);
                    }
                });

        dlg.setNegativeClickListener(context.getResources().getString(R.string.cancel), null);
        dlg.show();
        return dlg;
    }


    /**
     * Single-choice list dialog on CustomDialogNew. No buttons are set here, and the bind listener
     * supplies the list content.
     */
    public static CustomDialogNew showSingleChoiceDialog(Context context, int title, CustomDialogNew.OnBindContentListener listener) {
        final int theme = getNightModeStyle(context);
        final CustomDialogNew dlg = new CustomDialogNew(context, theme);
        dlg.setTitle(context.getString(title));
        dlg.setContentView(R.layout.preference_list_dialog_new, listener);
        dlg.show();
        return dlg;
    }

    /**
     * Multi-choice grid dialog. The confirm label and handler come from the caller; cancel has no
     * callback.
     */
    public static CustomDialogNew showMuiltiChoiceDialog(Context context, int strs, CustomDialogNew.OnBindContentListener listener, final View.OnClickListener confirmClick, String confirmText) {
        final int theme = getNightModeStyle(context);
        final CustomDialogNew dlg = new CustomDialogNew(context, theme);
        dlg.setTitle(context.getString(strs));
        dlg.setContentView(R.layout.preference_grid_dialog, listener);
        dlg.setPositiveClickListener(confirmText, confirmClick);
        dlg.setNegativeClickListener(context.getString(R.string.cancel), null);
        dlg.show();
        return dlg;
    }

    /**
     * Prompt about setting the default browser. Only a positive button is set here.
     */
    public static CustomDialog showSetDefaultDialog(final Context context,
                                                    final View.OnClickListener positiveClick) {
        final int theme = getNightModeStyle(context);
        final CustomDialog dlg = new CustomDialog(context, theme);
        dlg.setTitle(context.getString(R.string.pref_set_default_browser));
        dlg.setContentView(R.layout.preference_set_default_browser,
                new CustomDialog.OnBindContentListener() {
                    @Override
                    public void onBind(ViewGroup parent, View view) {
                        // In landscape, the content height is capped at the smaller of 100dp and
                        // half the screen height. At density 2 on a 720px-high screen this is
                        // min(200, 360), so 200px.
                        if (view.getResources().getConfiguration().orientation ==
                                Configuration.ORIENTATION_LANDSCAPE) {
                            float maxHeight = ScreenUtil.convertDpToPixel(100,
                                    context);
                            // Writes into the view's existing layout params, so the view must
                            // already have them when onBind runs.
                            view.getLayoutParams().height = (int) Math.min(maxHeight,
                                    ScreenUtil.getScreenHeight(context) * 0.5f);
                        }
                    }
                });
        // The intent button forwards to positiveClick when it is not null.
        dlg.setPositiveClickListener(context.getString(R.string.pref_set_default_browser_intent),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (positiveClick != null)
                            positiveClick.onClick(view);
                    }
                });
        dlg.show();
        return dlg;
    }

    /**
     * Reset-to-defaults confirmation on CustomDialogNew, with recovery and cancel buttons.
     */
    public static CustomDialogNew showResetSettingDialog(final Context context,
                                                         final View.OnClickListener positiveClick) {
        final int theme = getNightModeStyle(context);
        final CustomDialogNew dlg = new CustomDialogNew(context, theme);
        dlg.setTitle(context.getString(R.string.pref_default_settings));
        dlg.setContentView(R.layout.preference_recovery_default_new);
        dlg.setPositiveClickListener(context.getString(R.string.recovery),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (positiveClick != null)
                            positiveClick.onClick(view);
                    }
                });
        dlg.setNegativeClickListener(context.getResources().getString(R.string.cancel), null);

        dlg.show();

        return dlg;
    }

    /**
     * Update prompt. The message sits in a TextView capped at 200dp high, with 20dp side padding
     * and 10dp top and bottom margins, centred in the dialog.
     */
    public static CustomDialog showUpdateDialog(Context context, String title, String message,
                                                final View.OnClickListener positiveClick) {
        final int theme = getNightModeStyle(context);
        int padding = (int) ScreenUtil.convertDpToPixel(20, context);
        // The text style is chosen from night mode as well: the 363A43 style at night and C2 by
        // day.
        int textAppearance = AppPreference.getNightMode(context) ? R.style.text_size_normal_363A43 : R.style.text_size_normal_C2;
        final CustomDialog dlg = new CustomDialog(context, theme);
        dlg.setTitle(title);
        TextView content = new TextView(context);
        // dp2px gives 200*2.0+0.5=400.5 at density 2, which the cast turns into 400px.
        content.setMaxHeight((int) dp2px(context, 200));
        // The scrolling movement method together with the height cap lets a long message scroll
        // inside the TextView instead of making the dialog taller.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Adds 8dp of extra spacing between lines, with the multiplier kept at 1.
        content.setLineSpacing(ScreenUtil.convertDpToPixel(8, context), 1);
        content.setText(message);
        content.setPadding(padding, 0, padding, 0);
        content.setTextAppearance(context, textAppearance);
        FrameLayout.LayoutParams contentLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.gravity = Gravity.CENTER;
        contentLayout.topMargin = (int) ScreenUtil.convertDpToPixel(10, context);
        contentLayout.bottomMargin = (int) ScreenUtil.convertDpToPixel(10, context);
        dlg.setContentView(content, contentLayout);
        dlg.setPositiveClickListener(context.getString(R.string.update),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (positiveClick != null)
                            positiveClick.onClick(view);
                    }
                });
        dlg.setNegativeClickListener(context.getResources().getString(R.string.cancel), null);
        dlg.show();
        return dlg;
    }

    /**
     * Converts dp to pixels through the display density and adds 0.5, so a caller's int cast
     * rounds to the nearest pixel instead of cutting off. For example, 3dp at density 1.5 is
     * 4.5+0.5=5.0, which gives 5.
     */
    public static float dp2px(Context context, float dp) {

        final float scale = context.getResources().getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }


    /**
     * Bookmark popup menu for the home page. White-website mode uses a different menu resource,
     * and each known item runs its Runnable when that Runnable is not null.
     */
    @SuppressLint("NewApi")
    public static void showHomePageBookmarkPopupWindow(View anchor,
                                                       final Runnable openInBackground,
                                                       final Runnable openInBlank,
                                                       final Runnable delete,
                                                       final Runnable addShortcut) {
        int menuId = R.menu.home_bookmark_popup_menu;
        if (AppPreference.getWhiteWebsiteMode(anchor.getContext())) {
            menuId = R.menu.home_bookmark_popup_menu_white_mode;
        }
        showPopupMenu(anchor, menuId,
                new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        boolean result = true;
                        // Returns true for the four handled item ids so PopupMenu treats the click
                        // as consumed; any other id returns false.
                        switch (menuItem.getItemId()) {
                            case R.id.open_in_backgroud: {
                                if (openInBackground != null)
                                    openInBackground.run();
                                break;
                            }
                            case R.id.open_in_blank: {
                                if (openInBlank != null)
                                    openInBlank.run();
                                break;
                            }
                            case R.id.delete: {
                                if (delete != null)
                                    delete.run();
                                break;
                            }
                            case R.id.add_url_shortcut: {
                                if (addShortcut != null) {
                                    addShortcut.run();
                                }
                                break;
                            }
                            default:
                                result = false;
                        }
                        return result;
                    }
                }, null);
    }

    /**
     * Inflates menudId into a PopupMenu whose context wraps the anchor's context in a day or night
     * popup theme. The dismiss listener is only set when it is not null.
     */
    public static void showPopupMenu(View anchor, int menudId,
                                     PopupMenu.OnMenuItemClickListener listener,
                                     PopupMenu.OnDismissListener dismissListener) {
        int theme = AppPreference.getNightMode(anchor.getContext()) ?
                R.style.popup_menu_theme_night : R.style.popup_menu_theme;
        // The theme has to be applied through the wrapper context passed to the PopupMenu
        // constructor; the anchor's own context does not carry the popup style.
        ContextThemeWrapper wrapper = new ContextThemeWrapper
                (anchor.getContext(), theme);
        PopupMenu popupMenu = new PopupMenu(wrapper, anchor);
        popupMenu.inflate(menudId);
        popupMenu.setOnMenuItemClickListener(listener);
        if (dismissListener != null)
            popupMenu.setOnDismissListener(dismissListener);
        popupMenu.show();
    }

    /**
     * Delete-all-bookmarks confirmation using a centred TextView. The positive listener goes to
     * the dialog as given.
     */
    public static void showDelAllMultiBookmark(Context context,
                                               final View.OnClickListener positiveListener) {
        final int theme = getNightModeStyle(context);
        CustomDialog mMultiDeleteDialog = new CustomDialog(context, theme);


        final TextView deleteTipView = new TextView(context);
        deleteTipView.setText(R.string.del_all_url_page_hint);
        deleteTipView.setTextAppearance(context, R.style.text_size_normal_C2);
        FrameLayout.LayoutParams deleteTipLayout = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteTipLayout.gravity = Gravity.CENTER;
        mMultiDeleteDialog.setContentView(deleteTipView, deleteTipLayout);
        mMultiDeleteDialog.setPositiveClickListener(context.getString(R.string.confirm), positiveListener);
        mMultiDeleteDialog.setNegativeClickListener(context.getString(R.string.cancel), null);
        mMultiDeleteDialog.show();
    }

    /**
     * Brightness dialog. Its content is filled by the caller's bind listener, both button
     * listeners are passed as given, and outside taps cancel it.
     */
    public static CustomDialog showBrightnessDialog(Context context,
                                                    CustomDialog.OnBindContentListener listener,
                                                    final View.OnClickListener onPositiveClick,
                                                    final View.OnClickListener onNegativeClick) {

        final int theme = getNightModeStyle(context);
        CustomDialog dialog = new CustomDialog(context, theme);
        dialog.setContentView(R.layout.screen_brightness_dialog, listener);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(R.string.screen_brightness);
        String save_note = context.getString(R.string.confirm);
        String cancel = context.getString(R.string.cancel);
        dialog.setPositiveClickListener(save_note, onPositiveClick);
        dialog.setNegativeClickListener(cancel, onNegativeClick);
        dialog.show();
        return dialog;
    }

    /**
     * Input dialog whose title comes from the title resource id and is set on the layout's own
     * input_dialog_title view after setContentView inflates it.
     */
    public static CustomDialog showNewFolderDialog(final Context context, int title, CustomDialog.OnBindContentListener listener, final View.OnClickListener onPositiveClick, final View.OnClickListener onNegativeClick) {

        final int theme = getNightModeStyle(context);
        CustomDialog myDialog = new CustomDialog(context, theme);
        myDialog.setContentView(R.layout.input_dialog, listener);
        TextView mTitle = myDialog.findViewById(R.id.input_dialog_title);
        mTitle.setText(title);
        // Save is wired through setPositiveClickListenerWithoutDismiss, not the
        // setPositiveClickListener used by the other builders in this class.
        myDialog.setPositiveClickListenerWithoutDismiss(context.getString(R.string.save),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onPositiveClick != null) {
                            onPositiveClick.onClick(view);
                        }
                    }
                });


        // The cancel label is followed by onNegativeClick as given.
        myDialog.setNegativeClickListener(context.getResources().getString(R.string.cancel), onNegativeClick);
        myDialog.show();

        return myDialog;
    }

    /**
     * Plain platform ProgressDialog with no night-mode theme. The caller must keep the returned
     * dialog in order to dismiss it.
     */
    public static ProgressDialog showLoadingDialog(Context context, CharSequence text) {
        ProgressDialog loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(text);
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Builds the logout dialog with save and clear_up buttons and returns it without calling
     * show(), so the caller has to show it.
     */
    public static CustomDialog showLogoutDialog(Context context, final View.OnClickListener onPositiveClick, final View.OnClickListener onNegativeClick) {
        final int theme = getNightModeStyle(context);
        CustomDialog mLogoutDialog = new CustomDialog(context, theme);
        mLogoutDialog.setContentView(R.layout.logout);
        mLogoutDialog.setTitle(R.string.login_logout);
        mLogoutDialog.setPositiveClickListener(context.getString(R.string.save),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onPositiveClick != null)
                            onPositiveClick.onClick(view);
                    }
                });
        mLogoutDialog.setNegativeClickListener(context.getResources().
                getString(R.string.clear_up), onNegativeClick);
        return mLogoutDialog;
    }

    /**
     * Download confirmation with a centred message. In day mode the text uses the black style
     * rather than the C2 style most other dialogs here use.
     */
    public static CustomDialog showDownloadTipDialog(final Context context,
                                                     final View.OnClickListener onPositiveClick,
                                                     final View.OnClickListener onNegativeClick) {

        final int theme = getNightModeStyle(context);
        // The text style alone follows night mode; the dialog theme still comes from
        // getNightModeStyle.
        int textAppearance = AppPreference.getNightMode(context) ? R.style.text_size_normal_363A43 : R.style.text_size_normal_black;
        CustomDialog mDownloadTipDialog = new CustomDialog(context, theme);
        TextView downloadTipContentView = new TextView(context);
        downloadTipContentView.setGravity(Gravity.CENTER_VERTICAL);
        downloadTipContentView.setText(R.string.download_tip);
        downloadTipContentView.setTextAppearance(context, textAppearance);
        FrameLayout.LayoutParams downloadTipContentLayout = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        downloadTipContentLayout.gravity = Gravity.CENTER;
        mDownloadTipDialog.setContentView(downloadTipContentView, downloadTipContentLayout);
        mDownloadTipDialog.setPositiveClickListener(context.getString(R.string.download), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onPositiveClick != null)
                    onPositiveClick.onClick(view);
            }
        });
        mDownloadTipDialog.setNegativeClickListener(context.getResources().getString(R.string.cancel), onNegativeClick);

        mDownloadTipDialog.show();
        return mDownloadTipDialog;
    }

    /**
     * Confirmation for deleting keyword history. Theme and text style are picked together in one
     * branch, which gives the same theme getNightModeStyle would.
     */
    public static CustomDialog showDeleteSearchKeywordHistoryDialog(Activity context, final View.OnClickListener positiveListener) {
        int theme;
        int textAppearance;
        if (AppPreference.getNightMode(context)) {
            theme = R.style.CustomDialogNightTheme;
            textAppearance = R.style.text_size_normal_363A43;
        } else {
            theme = R.style.CustomDialogDayTheme;
            textAppearance = R.style.text_size_normal_C2;
        }
        final CustomDialog dialog = new CustomDialog(context, theme);
        final TextView contentView = new TextView(context);

        // A 16dip padding on every side of the message.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.size_16dip);
        contentView.setPadding(padding, padding, padding, padding);
        contentView.setTextAppearance(context, textAppearance);
        contentView.setText(R.string.delete_keyword_history_tip);
        FrameLayout.LayoutParams contentLayout = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.gravity = Gravity.CENTER;
        dialog.setContentView(contentView, contentLayout);
        dialog.setPositiveClickListener(context.getString(R.string.confirm), positiveListener);
        dialog.setNegativeClickListener(context.getString(R.string.cancel), null);
        dialog.show();
        return dialog;
    }


    /**
     * Read-mode tip with confirm and cancel buttons. positiveClick goes to the dialog as given,
     * and cancel has no callback.
     */
    public static CustomDialog showEnterReadModeDialog(Context context, final View.OnClickListener positiveClick) {
        final int theme = getNightModeStyle(context);
        CustomDialog mClearTipDialog = new CustomDialog(context, theme);
        mClearTipDialog.setTitle(R.string.tip);
        // 20dp side padding and a night-aware text style, the same as the update dialog.
        int textAppearance = AppPreference.getNightMode(context) ? R.style.text_size_normal_363A43 : R.style.text_size_normal_C2;
        int padding = (int) ScreenUtil.convertDpToPixel(20, context);
        TextView clearTipContentView = new TextView(context);
        clearTipContentView.setText(R.string.read_mode_tip);
        clearTipContentView.setTextAppearance(context, textAppearance);
        clearTipContentView.setPadding(padding, 0, padding, 0);
        FrameLayout.LayoutParams clearTipContentLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        clearTipContentLayout.gravity = Gravity.CENTER;
        mClearTipDialog.setContentView(clearTipContentView, clearTipContentLayout);
        String view_home_page = context.getResources().getString(R.string.confirm);
        String stay_here = context.getResources().getString(R.string.cancel);
        mClearTipDialog.setPositiveClickListener(view_home_page, positiveClick);
        mClearTipDialog.setNegativeClickListener(stay_here, null);
        mClearTipDialog.show();
        return mClearTipDialog;
    }

    /**
     * Shows the night or the day picture from flash_tip_layout for duration milliseconds.
     */
    public static void showDayAndNightFlashTip(Context context, View anchor, boolean nightMode, int duration) {
        View tipView = LayoutInflater.from(context).inflate(R.layout.flash_tip_layout, null);
        tipView.findViewById(R.id.night_pic).setVisibility(nightMode ? View.VISIBLE : View.GONE);
        tipView.findViewById(R.id.day_pic).setVisibility(nightMode ? View.GONE : View.VISIBLE);
        // Below Android O, when PhoneUtil.isMIUI() is false, the tip is added as a WindowManager
        // overlay. Otherwise it is shown as a popup window on the anchor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !PhoneUtil.isMIUI())
            showFlashWindow(context, tipView, duration);
        else
            showFlashWindowFit(context, anchor, tipView, duration);
    }

    /**
     * The same flash tip with no_trace_pic made visible. The day and night pictures keep whatever
     * visibility the layout gives them.
     */
    public static void showNoTraceTip(Context context, View anchor, int duration) {
        View tipView = LayoutInflater.from(context).inflate(R.layout.flash_tip_layout, null);
        tipView.findViewById(R.id.no_trace_pic).setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !PhoneUtil.isMIUI())
            showFlashWindow(context, tipView, duration);
        else
            showFlashWindowFit(context, anchor, tipView, duration);
    }

    @SuppressWarnings("ResourceType")
    private static void showFlashWindow(Context context, final View content, int duration) {

        final Context myContext = context;
        WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point p = new Point();
        // The window's width and height are the size reported by the default display. For example,
        // 1080x1920 gives lp.width 1080 and lp.height 1920.
        mgr.getDefaultDisplay().getSize(p);
        int mScreenHeight = p.y;
        int mScreenWidth = p.x;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.height = mScreenHeight;
        lp.width = mScreenWidth;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.type = WindowManager.LayoutParams.TYPE_TOAST;
        lp.x = 0;
        lp.y = 0;
        lp.verticalMargin = 0;
        lp.horizontalMargin = 0;
        lp.setTitle("Toast");
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mgr.addView(content, lp);
        // The removal is posted on the content view itself after duration milliseconds, so it runs
        // on the UI thread. It uses the context captured above to get the WindowManager again.
        content.postDelayed(new Runnable() {
            @Override
            public void run() {
                WindowManager mgr_1 = (WindowManager) myContext.getSystemService(Context.WINDOW_SERVICE);
                mgr_1.removeView(content);
            }
        }, duration);
    }

    /**
     * Shows tipView in a FlashPopuWindow at the top-left of the anchor's window, then dismisses it
     * after duration milliseconds through a post on tipView.
     */
    private static void showFlashWindowFit(Context context, View anchor, View tipView, final int duration) {
        final FlashPopuWindow popuWindow = new FlashPopuWindow(context, tipView);
        popuWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        tipView.postDelayed(new Runnable() {
            @Override
            public void run() {
                popuWindow.dismiss();
            }
        }, duration);
    }

    /**
     * General tip with caller-supplied text and confirm label, 5dp side padding and a cancel
     * button with no callback.
     */
    public static CustomDialog showSimpleTipDialog(Context context, String text, String confirm, final View.OnClickListener positiveClick) {
        int theme = getNightModeStyle(context);
        int textAppearance = AppPreference.getNightMode(context) ? R.style.text_size_normal_363A43 : R.style.text_size_normal_C2;
        CustomDialog clearTipDialog = new CustomDialog(context, theme);
        FrameLayout.LayoutParams simpleTipLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        simpleTipLayout.gravity = Gravity.CENTER;
        int padding = (int) ScreenUtil.convertDpToPixel(5, context);
        TextView simpleTipView = new TextView(context);
        simpleTipView.setPadding(padding, 0, padding, 0);
        simpleTipView.setText(text);
        simpleTipView.setTextAppearance(context, textAppearance);
        clearTipDialog.setContentView(simpleTipView, simpleTipLayout);
        String cancel = context.getResources().getString(R.string.cancel);
        clearTipDialog.setPositiveClickListener(confirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (positiveClick != null)
                    positiveClick.onClick(view);
            }
        });
        clearTipDialog.setNegativeClickListener(cancel, null);
        clearTipDialog.show();
        return clearTipDialog;
    }

    /**
     * JavaScript alert whose OK button calls result.confirm(). The key listener returns true for
     * every key, so the back key cannot close the dialog before the result is answered.
     */
    public static void showJsAlertDialog(Context context, String message, final JsResult result) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.tip))
                .setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        builder.create().show();
    }

    public static void showJsPromptDialog(final Context context, String message,
                                          String defaultValue, final JsPromptResult result) {
        // JavaScript prompt. A single-line EditText starts with defaultValue, OK confirms with its
        // current text, and the neutral button cancels the result.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.tip))
                .setMessage(message);
        final EditText et = new EditText(context);
        et.setSingleLine();
        et.setText(defaultValue);
        builder.setView(et)
                .setPositiveButton(context.getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm(et.getText().toString());
                            }
                        })
                .setNeutralButton(context.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });

        // 屏蔽keycode等于84之类的按键
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the search and back keys are consumed, so back cannot dismiss the prompt
                // without answering it. Other keys still reach the EditText.
                return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        builder.create().show();
    }

    /**
     * JavaScript confirm. OK calls result.confirm() and cancel calls result.cancel(). As with the
     * alert, every key is consumed, so one of the two buttons has to answer.
     */
    public static void showJsConfirmDialog(Context context, String message, final JsResult result) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.tip))
                .setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setNegativeButton(context.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });

        // 屏蔽keycode等于84之类的按键
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        builder.create().show();
    }

    /**
     * HTTP auth prompt with two EditTexts stacked vertically, the second masked as a password.
     */
    public static void showHttpAuthRequestDialog(final WebView webView, final HttpAuthHandler handler) {

        final EditText userNameEditText = new EditText(webView.getContext());
        userNameEditText.setHint(webView.getContext().getResources().getString(R.string.user_name));

        final EditText passwordEditText = new EditText(webView.getContext());
        passwordEditText.setHint(webView.getContext().getResources().getString(R.string.password));
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        LinearLayout layoutView = new LinearLayout(webView.getContext());
        layoutView.setOrientation(LinearLayout.VERTICAL);
        layoutView.addView(userNameEditText);
        layoutView.addView(passwordEditText);

        AlertDialog.Builder loginDataHintDialog = new AlertDialog.Builder(webView.getContext())
                .setTitle(webView.getContext().getResources().getString(R.string.tip))
                .setView(layoutView)
                .setPositiveButton(webView.getContext().getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Passes the typed user name and password to the handler, then
                                // closes the dialog.
                                handler.proceed(userNameEditText.getText().toString(), passwordEditText.getText().toString());
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(webView.getContext().getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel refuses the auth request, closes the dialog and stops the
                                // current page load.
                                handler.cancel();
                                dialog.dismiss();
                                webView.stopLoading();
                            }
                        });

        loginDataHintDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming search and back leaves the two buttons as the only way to answer the
                // handler.
                return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        loginDataHintDialog.create().show();
    }

    /**
     * Geolocation permission prompt. The callback is typed Object because it can be either the
     * platform GeolocationPermissions.Callback or the smtt GeolocationPermissionsCallback, and
     * each button casts to whichever type it is.
     */
    public static CustomDialog showGeolocationRequestDialog(Context context, final String url, final Object callback) {
        final int theme = getNightModeStyle(context);
        CustomDialog geolocationRequestDialog = new CustomDialog(context, theme);
        geolocationRequestDialog.setTitle(R.string.tip_location);
        int textAppearance = AppPreference.getNightMode(context) ? R.style.text_size_normal_363A43 : R.style.text_size_normal_C2;
        String one = context.getResources().getString(R.string.location_allowed);
        String two = context.getResources().getString(R.string.location_content);
        int padding = (int) ScreenUtil.convertDpToPixel(20, context);
        TextView geolocationRequestTextView = new TextView(context);
        // The message is location_allowed, then the url in double quotes, then location_content,
        // joined by spaces.
        geolocationRequestTextView.setText(one +" \"" + url + "\" " +two );
        geolocationRequestTextView.setTextAppearance(context, textAppearance);
        geolocationRequestTextView.setPadding(padding, 0, padding, 0);
        FrameLayout.LayoutParams clearTipContentLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        clearTipContentLayout.gravity = Gravity.CENTER;
        geolocationRequestDialog.setContentView(geolocationRequestTextView, clearTipContentLayout);
        
        String geolocationPositive = context.getResources().getString(R.string.location_allowed);
        String geolocationNegative = context.getResources().getString(R.string.location_denied);
        
        geolocationRequestDialog.setPositiveClickListener(geolocationPositive, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
              		// Allow calls invoke(url, true, true), granting the permission and asking for
              		// it to be retained. A callback of neither type is left unanswered.
              		if (callback instanceof android.webkit.GeolocationPermissions.Callback) {
              			((android.webkit.GeolocationPermissions.Callback)callback).invoke(url,true,true);
              		} else if (callback instanceof com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback) {
              			((com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback)callback).invoke(url,true,true);
              		}

            	} catch (Exception e) {
            		// Any exception from invoke is written to the sdcard log with the device model
            		// in front of its message; nothing else happens for that click.
            		FileUtil.FileLogUtil.writeLogtoSdcard("Browser_Location_request", android.os.Build.MODEL+e.getMessage(),true);
                }
			}
		});
        
        geolocationRequestDialog.setNegativeClickListener(geolocationNegative, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
              		// Deny passes false for both allow and retain, so the refusal is not asked to
              		// be remembered.
              		if (callback instanceof android.webkit.GeolocationPermissions.Callback) {
              			((android.webkit.GeolocationPermissions.Callback)callback).invoke(url,false,false);
              		} else if (callback instanceof com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback) {
              			((com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback)callback).invoke(url,false,false);
              		}

            	} catch (Exception e) {
            		FileUtil.FileLogUtil.writeLogtoSdcard("Browser_Location_request", android.os.Build.MODEL+e.getMessage(),true);
                }
			}
		});
        
        geolocationRequestDialog.show();
		return geolocationRequestDialog;
    }

    /**
     * Flash-site tip that inflates its own layout and fills dialog_message from the
     * flash_website_tip format string with a fixed literal argument.
     */
    public static CustomDialog showGetFlashWebSite(final Context context,String s,final View.OnClickListener positiveListener){
        final int theme = getNightModeStyle(context);
        final CustomDialog result = new CustomDialog(context, theme);
        View tipView = LayoutInflater.from(context).inflate(R.layout.dialog_layout_get_flash_website, null);
        TextView dialog_message = (TextView) tipView.findViewById(R.id.dialog_message);
        String message = dialog_message.getResources().getString(R.string.flash_website_tip,"示例flash播放器");
        dialog_message.setText(message);

        FrameLayout.LayoutParams flashTipLayout = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        flashTipLayout.gravity = Gravity.CENTER;
        int padding = (int)ScreenUtil.convertDpToPixel(20,context);
        // With 20dp at density 2, this gives 40px on each side and 20px at the top and bottom.
        tipView.setPadding(padding, padding / 2, padding, padding / 2);
        result.setContentView(tipView, flashTipLayout);
        result.setPositiveClickListener(context.getResources().getString(R.string.confirm), new OnClickListener() {
            @Override
            public void onClick(View p1) {
                // The never_show_again state is saved only when confirm is pressed. Cancel has an
                // empty listener and stores nothing.
                CheckBox checkBox = (CheckBox) result.findViewById(R.id.never_show_again);
                AppPreference.setNeverTipWhenGetFlashWebSite(context, checkBox.isChecked());
                if (positiveListener != null)
                    positiveListener.onClick(p1);
            }
        });

        result.setNegativeClickListener(context.getResources().getString(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(View p1) { }
        });
        result.show();
        return result;
    }
}
