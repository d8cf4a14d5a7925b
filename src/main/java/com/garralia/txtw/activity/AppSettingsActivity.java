/*
 * Shows the app's general settings screen: a preference list loaded from XML, placed inside a
 * custom layout with its own toolbar and tinted status bar. onCreate picks the day or night theme,
 * finds the preferences, builds a SettingsController and registers this activity as their click
 * listener. The controller does the summary updates, resets and data clearing. A click is routed
 * by preference key to a DialogFactory dialog, whose item clicks store the choice through
 * AppPreference, update the summary and close the dialog held in the shared dialog field.
 * Summaries are reloaded from stored values on every resume.
 */
package com.garralia.txtw.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.adapter.DialogGridAdapter;
import com.garralia.txtw.adapter.DialogListAdapter;
import com.garralia.txtw.control.SettingsController;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.DownloadHelper;
import com.garralia.txtw.util.PhoneUtil;
import com.garralia.txtw.util.SystemBarTintManager;
import com.garralia.txtw.util.view.CustomCheckSummaryPreference;
import com.garralia.txtw.util.view.CustomDialogNew.OnBindContentListener;
import com.garralia.txtw.util.view.CustomListPreference;
import com.garralia.txtw.util.view.CustomNavSummaryPreference;
import com.garralia.txtw.util.view.CustomSummaryPreference;
import com.garralia.txtw.util.view.DialogFactory;
import com.melsarel.base.utils.FileUtil.FileLogUtil;
import com.melsarel.base.utils.ScreenUtil;
import com.melsarel.base.utils.UMengUtil;

public class AppSettingsActivity extends PreferenceActivity implements OnPreferenceClickListener {
    /******************* 默认搜索引擎顺序 ************************/
    private static final int BAIDU = 0;
    /**
     * Positions in the search engine list, not stored values; showSearchEngineDialog compares the
     * clicked position with them to pick the analytics event name.
     */
    private static final int SOGOU = 1;
    private static final int BING = 2;

    /**
     * Of these preference fields, setupPreferences assigns only the seven list preferences; the
     * others are not looked up in this class.
     */
    private CustomNavSummaryPreference about;
    private CustomSummaryPreference checkUpdate;
    private CustomNavSummaryPreference feedback;
    private CustomListPreference defaultDictionary;
    private CustomCheckSummaryPreference intelligentPreload;
    private CustomListPreference recoveryDefault;
    private CustomListPreference fontSize;
    private CustomSummaryPreference setDefaultBrowser;
    private CustomListPreference linkOpenWay;
    private CustomListPreference clearData;
    private CustomListPreference searchEngine;
    private CustomNavSummaryPreference downloadFolder;
    private CustomListPreference userAgent;
    /**
     * Created in setValue during onCreate, so it exists before onResume calls refreshPreference
     * and before any dialog callback uses it.
     */
    private SettingsController control;

    /**
     * The most recently shown single-choice dialog, so item click handlers can close it through
     * dissmiss; the clear-data dialog is not stored here.
     */
    private Dialog dialog;
    /**
     * Request codes for activities started for a result; REQUEST_SET_DEFAULT_BROWSER is the one
     * passed to startActivityForResult in setDefaultBrowser.
     */
    public static final int REQUEST_SET_DOWNLOAD_FOLDER = 555;
    private final int REQUEST_SET_DEFAULT_BROWSER = 666;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout and preference views
        // take the night or day styling.
        if(AppPreference.getNightMode(this)){
            setTheme(R.style.SettingsNight);
        }else{
            setTheme(R.style.Settings);
        }
        setContentView(R.layout.app_settings);
        // Preferences must be loaded before setViews, because setupPreferences looks them up by
        // key with findPreference.
        addPreferencesFromResource(R.xml.app_preferences_new);
        UMengUtil.onError(this);
        setViews();
        setValue();
        // setListener must run after setupPreferences has assigned the fields, or it would
        // dereference null preferences.
        setListener();
    }

    private void setListener() {
        recoveryDefault.setOnPreferenceClickListener(this);
        fontSize.setOnPreferenceClickListener(this);
        linkOpenWay.setOnPreferenceClickListener(this);
        searchEngine.setOnPreferenceClickListener(this);
        defaultDictionary.setOnPreferenceClickListener(this);
        userAgent.setOnPreferenceClickListener(this);
        clearData.setOnPreferenceClickListener(this);
    }

    /**
     * Instead of replacing the whole window content, any view passed here is appended to the
     * container inside the app_settings layout, which is then made visible; the layout must
     * already be set or findViewById returns null.
     */
    @Override
    public void setContentView(View view) {
        ViewGroup container = (ViewGroup) findViewById(R.id.app_settings_container);
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }

    private void setValue() {
        control = new SettingsController(this);
    }

    /**
     * Replaces the storage root in a download path with a readable label. The trailing slash is
     * trimmed from the root first so that only the root is replaced and the slash after it stays;
     * for example root "/mnt/sdcard/" becomes "/mnt/sdcard", so "/mnt/sdcard/Download" turns into
     * the sdcard label followed by "/Download". The SD card root or the phone root is chosen by
     * DownloadHelper.isSave2Sdcard, and the result is passed through
     * DownloadHelper.checkLocalFileDir.
     */
    public String transformPath(String path) {
        String result = "";
        if (DownloadHelper.isSave2Sdcard(this)) {
            String sdRoot = PhoneUtil.getSdCardRoot();
            if (sdRoot.endsWith("/")) {
                sdRoot = sdRoot.substring(0, sdRoot.length() - 1);
            }
            result = path.replace(sdRoot, getString(R.string.pref_download_folder_sdcard));
        } else {
            String phoneRoot = PhoneUtil.getPhoneRoot();
            if (phoneRoot.endsWith("/")) {
                phoneRoot = phoneRoot.substring(0, phoneRoot.length() - 1);
            }
            result = path.replace(phoneRoot, getString(R.string.pref_download_folder_phone));
        }
        return DownloadHelper.checkLocalFileDir(result);
    }

    /**
     * Rewrites each list preference's summary from its stored value through the controller, and
     * lets the controller decide whether the restore-defaults entry is shown. Called on every
     * resume and after a reset, so summaries follow changes made elsewhere.
     */
    public void refreshPreference() {
        control.modifySummary(fontSize, "pref_key_font_size");
        control.modifySummary(linkOpenWay, "pref_key_link_open_way");
        control.modifySummary(searchEngine, "pref_key_search_engine");
        control.modifySummary(defaultDictionary, "pref_key_default_dictionary");
        control.modifySummary(userAgent, "pref_key_user_agent");
        control.needShowPreference(recoveryDefault);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengUtil.onResume(this);
        refreshPreference();
    }

    @Override
    protected void onPause() {
        UMengUtil.onPause(this);
        super.onPause();
    }

    @TargetApi(21)
    private void setStatusBarColor() {
        // From Lollipop on, the window draws the status bar background itself and the color is set
        // directly; night mode uses a dark color with normal icons, day mode white with the
        // light-status-bar flag so that icons stay visible on white.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if(AppPreference.getNightMode(getApplicationContext())){
                window.setStatusBarColor(getResources().getColor(R.color.color_14161a));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }else{
                window.setStatusBarColor(getResources().getColor(R.color.white));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else {
            // Older versions have no status bar color API, so the bar is made translucent and a
            // SystemBarTintManager paints a colored view behind it.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true); // 使用颜色管理
            if(AppPreference.getNightMode(getApplicationContext())){
                tintManager.setStatusBarTintColor(getResources().getColor(R.color.color_14161a));// 更改颜色
            }else{
                tintManager.setStatusBarTintColor(getResources().getColor(R.color.white));// 更改颜色
            }
            tintManager.setTintColorFixLayout();
        }
    }

    /**
     * The status bar is set up first, then the toolbar, then the preference references, which
     * setListener in onCreate relies on.
     */
    private void setViews() {
        setStatusBarColor();
        setupNavigation();
        setupPreferences();
    }

    private void setupPreferences() {
        // The casts assume each key in app_preferences_new is declared as a CustomListPreference;
        // a missing key leaves the field null.
        recoveryDefault = (CustomListPreference) findPreference("pref_key_recovery_default_settings");
        fontSize = (CustomListPreference) findPreference("pref_key_font_size");
        linkOpenWay = (CustomListPreference) findPreference("pref_key_link_open_way");
        searchEngine = (CustomListPreference) findPreference("pref_key_search_engine");
        defaultDictionary = (CustomListPreference) findPreference("pref_key_default_dictionary");
        userAgent = (CustomListPreference) findPreference("pref_key_user_agent");
        clearData = (CustomListPreference) findPreference("pref_key_clear_browser_data");
    }

    private void setupNavigation() {
        ViewGroup container = (ViewGroup) findViewById(R.id.tool_bar_container);
        // The toolbar is inflated without attaching and then added by hand; if inflateToolbar
        // returns null, the screen has no toolbar and no back button.
        View view = inflateToolbar(container);
        if (view != null) {
            container.addView(view);
            TextView title = (TextView) view.findViewById(R.id.tool_bar_title);
            if (title != null) {
                title.setText(R.string.general);
            }
            View navigate_up = view.findViewById(R.id.navigate_up);
            if (navigate_up != null) {
                navigate_up.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back arrow simply closes the activity; values are already saved when
                        // each dialog item is picked.
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Kept as a separate protected method so that a subclass can supply a different toolbar layout
     * or return null to skip it.
     */
    protected View inflateToolbar(ViewGroup container) {
        return LayoutInflater.from(this).inflate(R.layout.tool_bar, container, false);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Routes by key string. Keys whose branches are empty do nothing here, and keys not listed
        // fall through.
        String key = preference.getKey();
        if ("pref_key_font_size".equals(key)) {
            showFontDialog();
        } else if ("pref_key_account_center".equals(key)) {
            startActivity(new Intent(this, AccountCenterActivity.class));
        } else if ("pref_key_clear_browser_data".equals(key)) {
            showClearDataDialog();
        } else if ("pref_key_default_dictionary".equals(key)) {
            showDictionaryDialog();
        } else if ("pref_key_link_open_way".equals(key)) {
            showLinkOpenDialog();
        } else if ("pref_key_recovery_default_settings".equals(key)) {
            showResetDialog();
        } else if ("pref_key_save_data".equals(key)) {
        } else if ("pref_key_search_engine".equals(key)) {
            showSearchEngineDialog();
        } else if ("pref_key_sliding_screen".equals(key)) {
        } else if ("pref_key_user_agent".equals(key)) {
            showUserAgentDialog();
        }
        // Returning false tells the framework the click was not consumed, so the preference's own
        // click handling still runs after the dialog is shown.
        return false;
    }

    /**
     * Shows a confirmation dialog whose confirm button calls setDefaultBrowser.
     */
    private void showSetDefaultBrowser() {
        DialogFactory.showSetDefaultDialog(this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDefaultBrowser();
            }
        });
    }

    private void showResetDialog() {
        DialogFactory.showResetSettingDialog(this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the controller resets the stored values, the list view's monitor is taken
                // because Object.notify throws IllegalMonitorStateException when called without
                // it; the summaries are then reloaded to show the defaults.
                control.reset();
                ListView list = getListView();
                synchronized (list) {
                    list.notify();
                    refreshPreference();
                }
            }
        });
    }

    @SuppressWarnings("unused")
    private void intelligentPreload() {
        control.intelligentPreload();
    }

    @SuppressWarnings("unused")
    private void checkUpdate() {
        control.checkUpdate();
    }

    /**
     * The stored user agent index marks the initially checked row; it must be within the
     * entryValues range, or the assignment to checked throws ArrayIndexOutOfBoundsException.
     */
    private void showUserAgentDialog() {
        final CharSequence entryValues[] = userAgent.getEntryValues();
        final CharSequence entries[] = userAgent.getEntries();
        final boolean checked[] = new boolean[entryValues.length];
        int which = AppPreference.getUserAgent(this);
        checked[which] = true;
        dialog = DialogFactory.showSingleChoiceDialog(AppSettingsActivity.this, R.string.pref_user_agent, new OnBindContentListener() {
            @Override
            public void onBind(ViewGroup customView, View dialogView) {
                ListView list = (ListView) dialogView.findViewById(R.id.app_settings_dialog_list);
                final DialogListAdapter adapter = new DialogListAdapter(AppSettingsActivity.this, entries, checked, null);
                list.setAdapter(adapter);
                list.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        adapter.notifyDataSetChanged();
                        String value = entryValues[position].toString();
                        AppPreference.setUserAgent(AppSettingsActivity.this, value);
                        userAgent.setSummary(entries[position]);
                        dissmiss();
                    }
                });
            }
        });
    }

    /**
     * Closes the last stored single-choice dialog; it does nothing when no dialog has been shown
     * yet.
     */
    private void dissmiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Same single-choice pattern as the user agent dialog. The stored search engine index must
     * fall within the entry list.
     */
    private void showSearchEngineDialog() {
        final CharSequence entryValues[] = searchEngine.getEntryValues();
        final CharSequence entries[] = searchEngine.getEntries();
        final boolean checked[] = new boolean[entryValues.length];
        int which = AppPreference.getSearchEngine(this);
        checked[which] = true;

        dialog = DialogFactory.showSingleChoiceDialog(AppSettingsActivity.this, R.string.pref_search_engine, new OnBindContentListener() {
            @Override
            public void onBind(ViewGroup customView, View dialogView) {
                ListView list = (ListView) dialogView.findViewById(R.id.app_settings_dialog_list);
                final DialogListAdapter adapter = new DialogListAdapter(AppSettingsActivity.this, entries, checked, null);
                list.setAdapter(adapter);
                list.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        adapter.notifyDataSetChanged();
                        String value = entryValues[position].toString();
                        // Entry values for the search engine must be numeric strings, since they
                        // are parsed with Integer.valueOf; a non-numeric value throws
                        // NumberFormatException.
                        AppPreference.setSearchEngine(AppSettingsActivity.this, Integer.valueOf(value));
                        searchEngine.setSummary(entries[position]);
                        dissmiss();
                        // The analytics event comes from the row position: for example, a click on
                        // position 1 sends "sogou_search". Positions past BING send no event.
                        if (position == BAIDU) {
                            UMengUtil.onEvent(AppSettingsActivity.this, "baidu_search");
                        } else if (position == SOGOU) {
                            UMengUtil.onEvent(AppSettingsActivity.this, "sogou_search");
                        } else if (position == BING) {
                            UMengUtil.onEvent(AppSettingsActivity.this, "bing_search");
                        }
                    }
                });
            }
        });
    }

    /**
     * Unlike the user agent dialog, the adapter is built before the dialog and only attached
     * inside onBind; the checked row comes from the stored link-open index.
     */
    private void showLinkOpenDialog() { // pref_key_link_open_way
        final CharSequence entryValues[] = linkOpenWay.getEntryValues();
        final CharSequence entries[] = linkOpenWay.getEntries();
        final boolean checked[] = new boolean[entryValues.length];
        int which = AppPreference.getLinkOpenWay(this);
        checked[which] = true;

        final DialogListAdapter adapter = new DialogListAdapter(AppSettingsActivity.this, entries, checked, null);
        dialog = DialogFactory.showSingleChoiceDialog(AppSettingsActivity.this, R.string.pref_link_open_way, new OnBindContentListener() {
            @Override
            public void onBind(ViewGroup customView, View dialogView) {
                ListView list = (ListView) dialogView.findViewById(R.id.app_settings_dialog_list);
                list.setAdapter(adapter);
                list.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        adapter.notifyDataSetChanged();
                        String value = entryValues[position].toString();
                        AppPreference.setLinkOpenWay(AppSettingsActivity.this, value);
                        linkOpenWay.setSummary(entries[position]);
                        // The broadcast lets other components that listen for this action apply
                        // the new link-opening mode without rereading preferences first.
                        sendBroadcast(new Intent("com.garralia.txtw.link_open_way_change"));
                        dissmiss();
                    }
                });
            }
        });
    }

    /**
     * Same flow as the link-open dialog, for the default dictionary, with no broadcast after the
     * choice is saved.
     */
    private void showDictionaryDialog() {
        final CharSequence entryValues[] = defaultDictionary.getEntryValues();
        final CharSequence entries[] = defaultDictionary.getEntries();
        final boolean checked[] = new boolean[entryValues.length];
        int which = AppPreference.getDefaultDictionary(this);
        checked[which] = true;

        final DialogListAdapter adapter = new DialogListAdapter(AppSettingsActivity.this, entries, checked, null);
        dialog = DialogFactory.showSingleChoiceDialog(AppSettingsActivity.this, R.string.pref_default_dictionary, new OnBindContentListener() {
            @Override
            public void onBind(ViewGroup customView, View dialogView) {
                ListView list = (ListView) dialogView.findViewById(R.id.app_settings_dialog_list);
                list.setAdapter(adapter);
                list.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        adapter.notifyDataSetChanged();
                        String value = entryValues[position].toString();
                        AppPreference.setDefaultDictionary(AppSettingsActivity.this, value);
                        defaultDictionary.setSummary(entries[position]);
                        dissmiss();
                    }
                });
            }
        });
    }

    /**
     * Every data category starts checked. Taps in the grid toggle the row's checkbox and mirror
     * the new state into checked, and the confirm callback hands that same array to
     * control.clearData, so it clears only the categories still ticked.
     */
    private void showClearDataDialog() {
        // This string is passed as the last argument to the multi-choice dialog, after the confirm
        // listener.
        String text = getResources().getString(R.string.clear2);
        final CharSequence entries[] = clearData.getEntries();
        final boolean checked[] = new boolean[entries.length];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = true;
        }
        DialogFactory.showMuiltiChoiceDialog(AppSettingsActivity.this, R.string.pref_clear_browser_data, new OnBindContentListener() {
            @Override
            public void onBind(ViewGroup customView, View dialogView) {
                GridView grid = (GridView) dialogView.findViewById(R.id.app_settings_dialog_list);
                grid.setAdapter(new DialogGridAdapter(AppSettingsActivity.this, entries, checked));
                grid.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        CheckBox cb = (CheckBox) arg1.findViewById(R.id.item_checkbox);
                        // The new state is read from the visible checkbox and then stored, so the
                        // array and the view stay in step as long as each tap goes through this
                        // handler.
                        boolean checkBox = !cb.isChecked();
                        cb.setChecked(checkBox);
                        checked[position] = checkBox;
                    }
                });
                if (isLandScape()) {
                    LayoutParams params = grid.getLayoutParams();
                    // In landscape the grid height is capped from the screen height. For example,
                    // a height of 720 gives 144 pixels.
                    params.height = (int) (ScreenUtil.getScreenHeight(AppSettingsActivity.this) * 0.2f);
                }
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                control.clearData(checked);
            }
        }, text);
    }

    /**
     * The controller turns each entry value into a display size so that each row is drawn in the
     * size it stands for, and getDefaultFont maps the stored size, as a string, to its row index
     * to mark the current choice.
     */
    private void showFontDialog() {
        final CharSequence entryValues[] = fontSize.getEntryValues();
        final CharSequence entries[] = fontSize.getEntries();
        final boolean checked[] = new boolean[entryValues.length];

        final float textSize[] = control.getFontSize(entryValues);

        String font = String.valueOf(AppPreference.getFontSize(this));

        int which = control.getDefaultFont(font, entryValues);
        checked[which] = true;

        dialog = DialogFactory.showSingleChoiceDialog(AppSettingsActivity.this, R.string.pref_font_size, new OnBindContentListener() {
            @Override
            public void onBind(ViewGroup customView, View dialogView) {
                ListView list = (ListView) dialogView.findViewById(R.id.app_settings_dialog_list);
                list.setAdapter(new DialogListAdapter(AppSettingsActivity.this, entries, checked, textSize));
                list.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        String value = entryValues[position].toString();
                        // No notifyDataSetChanged here, unlike the other dialogs; the dialog
                        // closes right after the value is saved and the font-size broadcast is
                        // sent.
                        AppPreference.setFontSize(AppSettingsActivity.this, value);
                        fontSize.setSummary(entries[position]);
                        sendBroadcast(new Intent("com.garralia.txtw.font_size_change"));
                        dissmiss();
                    }
                });
            }
        });
    }

    /**
     * Toggles the default-browser state: if the controller reports one is already set, it clears
     * it; otherwise it starts the controller's chooser intent. Any exception from building or
     * starting that intent is caught and written to the log file on the SD card instead of
     * crashing the screen.
     */
    public void setDefaultBrowser() {
        if (control.hasSetDefaultBrowser()) {
            control.clearDefaultBrowser();
        } else {
            try {
                Intent intent = control.getDefaultBrowserIntent();
                startActivityForResult(intent, REQUEST_SET_DEFAULT_BROWSER);
            } catch (Exception e) {
                FileLogUtil.writeLogtoSdcard("Browser", "AppSetting ResolverActivity class not found", false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results, including REQUEST_SET_DEFAULT_BROWSER, are only passed to the superclass; no
        // request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isLandScape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Caches the checkbox and label of a recycled row so that getView does not look them up again.
     */
    class ViewHolder {
        public CheckBox cb;
        public TextView text;
    }

    /**
     * List adapter for single- or multi-choice rows that reads and shows the caller's checked
     * array and optional per-row text sizes. The single flag fixes one row layout for the whole
     * list.
     */
    class ListDialogAdapter extends BaseAdapter {

        private CharSequence[] entries;
        private boolean checked[];
        private ViewHolder holder;
        private boolean single;
        /**
         * Reported as the view type count, matching the two layouts in getView: 0 for single
         * choice and 1 for multi choice.
         */
        private int type = 2;
        private float textSize[];

        public ListDialogAdapter(CharSequence entries[], boolean checked[], boolean single) {
            this.entries = entries;
            this.checked = checked;
            this.single = single;// true single false multi
        }

        public ListDialogAdapter(CharSequence entries[], boolean checked[], boolean single, float textSize[]) {
            this(entries, checked, single);
            this.textSize = textSize;
        }

        @Override
        public int getCount() {
            return entries == null ? 0 : entries.length;
        }

        @Override
        public int getViewTypeCount() {
            return type;
        }

        @Override
        public int getItemViewType(int position) {
            if (single) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public Object getItem(int position) {
            return entries[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated with the layout for its view type and its views are cached in
            // the tag; a recycled row reuses the cached holder, which holds the same view type
            // because getItemViewType keeps them apart.
            if (convertView == null) {
                holder = new ViewHolder();
                int type = getItemViewType(position);
                switch (type) {
                case 0:
                    convertView = LayoutInflater.from(AppSettingsActivity.this).inflate(R.layout.preference_list_single_dialog_item, null);
                    break;
                case 1:
                    convertView = LayoutInflater.from(AppSettingsActivity.this).inflate(R.layout.preference_list_multi_dialog_item, null);
                    break;
                }
                holder.cb = (CheckBox) convertView.findViewById(R.id.item_checkbox);
                holder.text = (TextView) convertView.findViewById(R.id.item_radio_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // When per-row sizes are given, textSize must have at least as many items as entries,
            // since it is indexed by position.
            if (textSize != null) {
                holder.text.setTextSize(textSize[position]);
            }
            holder.text.setText(entries[position]);
            holder.cb.setChecked(checked[position]);
            return convertView;
        }
    }

}
