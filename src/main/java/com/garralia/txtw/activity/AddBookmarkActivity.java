/*
 * Collects a title and URL, lets the user pick where to save them, and stores the result on a
 * worker thread. The title and URL come from the launching intent. Grid clicks toggle the onlyDB,
 * onlyHomeBookmark and onlyPhoneDesktop flags, which also decide whether the folder chooser row
 * and the moving indicator are visible. save validates the form, then requestSave calls
 * BookmarkController, ShortCutController and HomePageBookmarksManager off the UI thread. Outcomes
 * return through mHandler, which shows a toast, may update the home page and finishes the
 * activity. The flags, folderId and isSaving are shared between UI callbacks, the worker thread
 * and the handler.
 */
package com.garralia.txtw.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.control.BookmarkController;
import com.garralia.txtw.control.HomePageBookmarksManager;
import com.garralia.txtw.control.ShortCutController;
import com.garralia.txtw.entity.BookmarkEntity;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.FormRule;
import com.garralia.txtw.util.ToastUtil;
import com.melsarel.base.utils.StringUtil;

/**
 * 添加书签
 * 
 */
public class AddBookmarkActivity extends ToolActionBarActivity implements
        View.OnClickListener {
    /**
     * Bundle keys written by the long form of sendResultMessage and read back in handleMessage to
     * rebuild the home page entry on the UI thread.
     */
    private static final String TITLE = "title";
    private static final String URL = "url";
    private static final String IS_BOOKMARK = "is_bookmark";
    private static final String FAV_ICON = "fav_icon";
    private static final String FATHER_ID = "father_id";
    /** 只是书签表 */
    boolean onlyDB = true;
    /** 只是home 桌面布局 */
    boolean onlyHomeBookmark;
    /** 只是手机桌面 */
    boolean onlyPhoneDesktop;
    /**
     * Folder used for the bookmark-list checks and insert; starts at DEFAULT_FOLDER and is
     * replaced by the folder returned from BookmarkFolderActivity before save runs again.
     */
    private long folderId = BookmarkController.DEFAULT_FOLDER;

    /**
     * Grid positions compared in onItemClick; getLocationAdapter puts the bookmark list at 0 and
     * the phone desktop at 1, so those cells toggle onlyDB and onlyPhoneDesktop.
     */
    private final int BOOKMARK_LIST = 0;
    private final int HOME_BOOKMARK = 2;
    private final int PHONE_DESKTOP = 1;

    /**
     * Message codes for mHandler: REQUEST_SAVE carries a save outcome from the worker thread,
     * REQUEST_ADJUST_LOCATION is posted with a one second delay from onResume and
     * onConfigurationChanged.
     */
    private final int REQUEST_SAVE = 56;
    private final int REQUEST_ADJUST_LOCATION = 57;

    /** 标题 */
    private EditText titleEdit;
    /** 网址 */
    private EditText urlEdit;
    /** 选择书签的位置 书签列表 */
    private View chooseLocation;
    private TextView save;
    /** 要保存到的地方 bookmark list homepage desktop 可以多选 */
    private GridView locationGrid;
    private LocationAdapter adapter;
    private BookmarkController control;
    private ShortCutController shortCutController;
    private String favIconUrl;
    /**
     * Written by the worker thread; -1 marks a failed save and the value is cast to int to travel
     * as msg.arg1.
     */
    private long saveResult;
    /** 是否正在保存 */
    private volatile boolean isSaving = false;

    /**
     * Stays -1 until the first grid click; the handler uses it to choose between adjustLocation
     * and adjustIndicatorPosition.
     */
    private int lastPosition = -1; // 上一次位置
    /**
     * Left edge of the location panel, read in setView and used as the start of the indicator's
     * translationX animation.
     */
    private int margin;
    private ImageView indicator; // 指示

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is chosen before setContentView so the inflated layout uses the night or day
        // style.
        boolean isNight = AppPreference
                .getNightMode(AddBookmarkActivity.this);
        if (isNight) {
            setTheme(R.style.AddBookmarkNight);
        } else {
            setTheme(R.style.AddBookmark);
        }
        setContentView(R.layout.add_bookmark);
        // setValue fills and binds the views that setView looks up, and setListener attaches to
        // the same views, so this order must hold.
        setView();
        setValue();
        setListener();
    }

    /**
     * 初始化视图
     */
    protected void setView() {
        titleEdit = (EditText) findViewById(R.id.add_bookmark_title);
        urlEdit = (EditText) findViewById(R.id.add_bookmark_url);
        chooseLocation = findViewById(R.id.choose_bookmark_list);
        indicator = (ImageView) findViewById(R.id.moveable_indicator);
        locationGrid = (GridView) findViewById(R.id.location_choose_grid);
        View bottomView = findViewById(R.id.add_bookmark_bottom);
        View panel = findViewById(R.id.add_bookmark_panel_location);
        margin = panel.getLeft();
        save = (TextView) bottomView.findViewById(R.id.save);
    }

    /**
     * 赋值
     */
    protected void setValue() {
        setTitleString(R.string.menu_add_bookmark);
        adapter = getLocationAdapter();
        shortCutController = new ShortCutController(this);
        control = BookmarkController.getInstance(this);
        locationGrid.setAdapter(adapter);
        indicator.setVisibility(View.VISIBLE);
        // Fields are prefilled before setListener adds the URL watcher, so the prefill does not
        // run afterTextChanged.
        setEditText();
    }

    /**
     * 从标签中取出tittle 和 url
     */
    private void setEditText() {
        Intent intent = getIntent();
        String tittle = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        // Kept in a field because requestSave passes it to every save path as the icon address.
        favIconUrl = intent.getStringExtra("favIconUrl");
        if (!StringUtil.isEmpty(tittle)) {
            titleEdit.setText(tittle);
        }
        if (!StringUtil.isEmpty(url)) {
            // 默认添加http
            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                url = "http://" + url;
            }
            urlEdit.setText(url);
        }
    }

    /**
     * 得到grid Adapter
     */
    private LocationAdapter getLocationAdapter() {
        // Two entries give the grid two cells, in the order matching BOOKMARK_LIST and
        // PHONE_DESKTOP; the two arrays must stay the same length.
        String[] locations = new String[] {
                getResources().getString(R.string.add_bookmark_bookmark_list),
                getResources().getString(R.string.add_bookmark_phone_desktop) };
        int[] drawables = new int[] { R.drawable.bookmark_list_selector,
                R.drawable.phone_desktop_selector };
        LocationAdapter adr = new LocationAdapter(drawables, locations);
        return adr;
    }

    /**
     * 设置监听器
     */
    protected void setListener() {
        chooseLocation.setOnClickListener(this);
        save.setOnClickListener(this);
        // 选择grid
        locationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The image's selected state flips so its selector drawable shows the choice; the
                // matching flag flips in the switch below.
                View child = view.findViewById(R.id.grid_image);
                child.setSelected(!child.isSelected());
                switch (position) {
                case BOOKMARK_LIST:
                    onlyDB = !onlyDB;
                    break;
                case PHONE_DESKTOP:
                    onlyPhoneDesktop = !onlyPhoneDesktop;
                    break;
                case HOME_BOOKMARK:
                    onlyHomeBookmark = !onlyHomeBookmark;
                    break;

                default:
                    break;
                }
                // This reduces to !onlyDB && (onlyHomeBookmark || onlyPhoneDesktop). For example,
                // with the bookmark list off and phone desktop on it is true and the folder row
                // hides; with the bookmark list on it is false and the row shows.
                boolean isVisibility = (onlyHomeBookmark || onlyPhoneDesktop
                        || onlyDB)
                        && (!onlyDB && (onlyHomeBookmark || onlyPhoneDesktop));
                toggleChooseSaveLocation(isVisibility, onlyDB);
                lastPosition = position;
            }
        });

        // 当url框重新获取焦点
        urlEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String text = urlEdit.getText().toString();
                    if (StringUtil.isEmpty(text)) {
                        text += "http://";
                        urlEdit.setText(text);
                    }
                }
            }
        });
        // 当url框内容改变
        urlEdit.addTextChangedListener(watcher);

    }

    /**
     * 切换书签选择
     * 
     * @param visibility
     * @param onlyDB
     */
    private void toggleChooseSaveLocation(boolean visibility, boolean onlyDB) {
        // The indicator shows only while the bookmark list is a target.
        if (onlyDB) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }

        // When true, the folder row is hidden; otherwise the row and its background, text and
        // arrow are enabled only if the bookmark list is chosen, so it cannot open the folder
        // picker otherwise.
        if (visibility) {
            chooseLocation.setVisibility(View.GONE);
        } else {
            chooseLocation.setVisibility(View.VISIBLE);
            chooseLocation.setEnabled(onlyDB);
            View childView = chooseLocation
                    .findViewById(R.id.choose_bookmark_list_bg);
            childView.setEnabled(onlyDB);
            childView = chooseLocation.findViewById(R.id.choose_bookmark_text);
            childView.setEnabled(onlyDB);
            childView = chooseLocation.findViewById(R.id.navigator_next);
            childView.setEnabled(onlyDB);
        }
    }

    protected void onResume() {
        super.onResume();
        // The delay gives the grid and indicator time to be laid out, because adjustLocation reads
        // their widths.
        mHandler.sendEmptyMessageDelayed(REQUEST_ADJUST_LOCATION, 1000);
    }

    /**
     * 根据情况显示指示位置
     */
    private void adjustIndicatorPosition() {
        // Only the visibility is changed here; each following case returns without moving the
        // indicator.
        indicator.setVisibility(onlyDB ? View.VISIBLE : View.GONE);
        if (onlyDB && !onlyHomeBookmark && !onlyPhoneDesktop) { // 只保存到我的书签
            return;
        } else if (!onlyDB && onlyHomeBookmark && !onlyPhoneDesktop) { // 只存首页桌面
            return;
        } else if (!onlyDB && !onlyHomeBookmark && onlyPhoneDesktop) { // 只存手机桌面

        } else if (!onlyDB && !onlyHomeBookmark && !onlyPhoneDesktop) { // 什么都不保存
            return;
        }
    }

    /**
     * 调整位置
     */
    private void adjustLocation() {
        // Worked example: margin 20, grid width 300 and indicator width 31 give eachWidth 100 and
        // pos 20 + 50 - 15 = 55 (31 / 2 is integer division), centering the indicator under the
        // first third of the grid.
        int selfWidth = indicator.getWidth();
        float eachWidth = (locationGrid.getWidth() / 3.0f);
        float pos = (margin + eachWidth / 2 - selfWidth / 2);
        // Slides the indicator from margin to pos over one second.
        ObjectAnimator anim = ObjectAnimator.ofFloat(indicator,
                "translationX", margin, pos);
        anim.setDuration(1000);
        anim.start();
    }

    /**
     * 点击监听
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.choose_bookmark_list:
            Intent intent = new Intent(this, BookmarkFolderActivity.class);
            // Request code 1 is the one onActivityResult checks for the chosen folder.
            startActivityForResult(intent, 1);
            break;
        // 添加按钮
        case R.id.save:
            save();
            break;
        }
    }

    private void save() {
        // Checks run in order: title, URL, URL format through FormRule, then at least one target.
        // The first failure shows a toast and stops.
        String title = titleEdit.getText().toString().trim();
        String url = urlEdit.getText().toString().trim();
        // 验证表单
        if (StringUtil.isEmpty(title)) {
            ToastUtil.make(AddBookmarkActivity.this,
                    R.string.bookmark_tittle_not_null);
            return;
        }
        if (StringUtil.isEmpty(url)) {
            ToastUtil.make(AddBookmarkActivity.this,
                    R.string.bookmark_url_not_null);
            return;
        }
        if (!FormRule.isCorrectUrl(url)) {
            ToastUtil.make(AddBookmarkActivity.this, R.string.url_incorrect);
            return;
        }
        if (!onlyDB && !onlyHomeBookmark && !onlyPhoneDesktop) {
            ToastUtil.make(AddBookmarkActivity.this,
                    R.string.choose_location_please);
            return;
        }
        // favIconUrl comes from the intent read in setEditText.
        requestSave(title, url, favIconUrl);
    }

    /**
     * 请求保存
     * 
     * @param title
     * @param url
     */
    private void requestSave(final String title, final String url,
            final String favIonUrl) {
        // Controller and shortcut calls run on this thread; results reach the UI only through
        // mHandler messages.
        Thread t = new Thread(new Runnable() {

            public void run() {
                // The check-and-set runs under the activity's lock, so a second tap during a save
                // returns at once. isSaving is cleared in handleMessage on REQUEST_SAVE, or
                // directly in the home-full branches that send no message.
                synchronized (AddBookmarkActivity.this) {
                    if (isSaving == false) {
                        isSaving = true;
                    } else {
                        return;
                    }
                }
                saveResult = 0;
                if (onlyDB) { // 只存书签
                    // A URL already in the chosen folder is rejected with error1 before anything
                    // is written.
                    if (control.isExistInBookmarkList(url, folderId)) {
                        saveResult = -1L;
                        sendResultMessage((int) saveResult,
                                R.string.add_bookmark_error1);
                    } else if (onlyHomeBookmark
                            && control.isExistInHome(url)) {
                        saveResult = -1L;
                        sendResultMessage((int) saveResult,
                                R.string.add_bookmark_error2);
                    } else if (onlyHomeBookmark
                            && control.isFullInHome()) {
                        // When the home page is full, the entry goes to HomePageBookmarksManager
                        // without addBookmark and without a result message, so isSaving is reset
                        // here.
                        notifyHomePage(title, url, folderId, onlyHomeBookmark,
                                favIonUrl);
                        isSaving = false;
                    } else {
                        // All three flags go to addBookmark; -1 means nothing was added, and the
                        // branch below finds out why.
                        saveResult = control.addBookmark(title, url, onlyDB,
                                onlyHomeBookmark, onlyPhoneDesktop, folderId,
                                favIonUrl);
                        // 添加不成功,说明书签存在更新书签
                        if (saveResult == -1L) {
                            // 是否已经存在
                            if (control.isExistInBookmarkList(url, folderId)) {
                                saveResult = -1L;
                                sendResultMessage((int) saveResult,
                                        R.string.add_bookmark_error1);
                            } else if (onlyHomeBookmark
                                    && control.isExistInHome(url)) {
                                saveResult = -1L;
                                sendResultMessage((int) saveResult,
                                        R.string.add_bookmark_error2);
                                // 如果书签和Home表都增加失败且是4*3桌面要求操作,则更新书签为Home
                            } else if (onlyHomeBookmark) {
                                // The URL is in neither the folder nor home but home was
                                // requested, so the existing record's location is updated instead
                                // and that result is reported.
                                saveResult = control.updateBookmarkLocation(
                                        title, url, favIonUrl, onlyDB,
                                        onlyHomeBookmark, onlyPhoneDesktop,
                                        folderId);
                                sendResultMessage((int) saveResult,
                                        R.string.add_bookmark_success1);
                            } else {
                                sendResultMessage((int) saveResult,
                                        R.string.add_bookmark_error2);
                            }
                        } else {
                            // 复制到手机桌面
                            if (onlyPhoneDesktop) {
                                // The shortcut is added only after addBookmark succeeded.
                                shortCutController.addShortcut(
                                        AddBookmarkActivity.this, title, url,
                                        favIonUrl);
                            }
                            // 只有4*3也要手机桌面
                            if (onlyHomeBookmark) {
                                // onlyDB is true in this branch, so isHave is always true here; it
                                // reaches notifyHomePage as the bookmark-list flag.
                                boolean isHave = (control.isExistInBookmarkList(url, folderId) || onlyDB);
                                sendResultMessage(title, url, isHave,
                                        favIonUrl, (int) saveResult,
                                        R.string.add_bookmark_success1);
                            } else {
                                sendResultMessage((int) saveResult,
                                        R.string.add_bookmark_success1);
                            }
                        }
                    }
                    // Returning keeps the phone-desktop block at the end from adding a second
                    // shortcut, because this branch already added it.
                    return;

                } else if (onlyHomeBookmark) { // 只存4*3桌面
                    // Home-only path: a full home page is handed straight to notifyHomePage; a URL
                    // already on home is rejected with error2.
                    if (onlyHomeBookmark && control.isFullInHome()) {
                        notifyHomePage(title, url, folderId, onlyHomeBookmark,
                                favIonUrl);
                        isSaving = false;
                        return;
                    } else if (control.isExistInHome(url)) {
                        saveResult = -1L;
                        sendResultMessage((int) saveResult,
                                R.string.add_bookmark_error2);
                        return;
                    } else {
                        saveResult = control.addBookmark(title, url, onlyDB,
                                onlyHomeBookmark, onlyPhoneDesktop, folderId,
                                favIonUrl);
                        // If the insert fails, the existing record is moved to home; isHave tells
                        // the update whether it is also in the folder's list.
                        if (saveResult == -1L) {
                        	boolean isHave = (control.isExistInBookmarkList(url, folderId) || onlyDB);
                        	saveResult = control.updateBookmarkLocation(title, url, favIonUrl, isHave, onlyHomeBookmark, onlyPhoneDesktop, folderId);
                        }
                        // On success the long message makes the handler call notifyHomePage; on
                        // failure the return skips the shortcut block.
                        if(saveResult != -1L) {
                        	boolean isHave = (control.isExistInBookmarkList(url, folderId) || onlyDB);
                        	sendResultMessage(title, url,
                        			isHave, favIonUrl,
                        			(int) saveResult, R.string.add_bookmark_success2);
                        } else {                    
                        	sendResultMessage((int) saveResult,
                            		R.string.add_bookmark_error2);
                        	return;
                        }
                    }
                }
                // Reached only when onlyDB is false: after a home-only success, or when the phone
                // desktop alone was chosen. Only the phone-desktop-alone case sends its own
                // success message, because the home path has already sent one.
                if (onlyPhoneDesktop) {
                    shortCutController.addShortcut(AddBookmarkActivity.this,
                            title, url, favIonUrl);
                    if (!onlyDB && !onlyHomeBookmark) {
                        saveResult = 0;
                        sendResultMessage((int) saveResult,
                                R.string.add_bookmark_success);
                    }
                }
            }
        });
        // Runs one step above normal priority.
        t.setPriority(Thread.NORM_PRIORITY + 1);
        t.start();
    }

    /**
     * 通知首页桌面更新
     */
    private boolean notifyHomePage(final String title, final String url,
            final long folderId, final boolean onlyHomeBookmark,
            final String favIconUrl) {
        // Builds a home-flagged entity whose bookmark-list flag, icon and folder come from the
        // caller; returns whether HomePageBookmarksManager accepted it.
        BookmarkEntity entity = new BookmarkEntity();
        entity.setTitle(title);
        entity.setUrl(url);
        entity.setBookmarkList(onlyHomeBookmark);
        entity.setHome(true);
        entity.setFavIconUrl(favIconUrl);
        entity.setFather(folderId);
        return HomePageBookmarksManager.getInstance().addBookmark(entity, false);
    }

    /**
     * 发送结果消息
     */
    private void sendResultMessage(String title, String url,
            boolean isBookmark, String favIonUrl, int isSuccess, int message) {
        // arg1 carries saveResult, where -1 means failure, and arg2 a string resource id. The
        // bundle lets the handler add the entry to the home page with the current folderId.
        Message msg = mHandler.obtainMessage();
        msg.what = REQUEST_SAVE;
        msg.arg1 = isSuccess;
        msg.arg2 = message;
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(URL, url);
        bundle.putBoolean(IS_BOOKMARK, isBookmark);
        bundle.putString(FAV_ICON, favIonUrl);
        bundle.putLong(FATHER_ID, folderId);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Form without a bundle. getData then yields an empty Bundle, so the handler finds no title
     * and skips notifyHomePage.
     */
    private void sendResultMessage(int isSuccess, int message) {
        Message msg = mHandler.obtainMessage();
        msg.what = REQUEST_SAVE;
        msg.arg1 = isSuccess;
        msg.arg2 = message;
        mHandler.sendMessage(msg);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REQUEST_SAVE) {
                // Clearing the flag here lets a later tap start a new save, whatever the outcome.
                isSaving = false;
                boolean success = true;
                // A failure shows its message and keeps the activity open so the user can change
                // the input.
                if (msg.arg1 == -1) {
                    if (msg.arg2 > 0) {
                        ToastUtil.make(AddBookmarkActivity.this, msg.arg2);
                    }
                } else {
                    Bundle bundle = msg.getData();
                    String title = bundle.getString(TITLE);
                    // Only messages from the long sendResultMessage carry a title, so only they
                    // update the home page.
                    if (bundle != null && !StringUtil.isEmpty(title)) {
                        boolean isBookmark = bundle.getBoolean(IS_BOOKMARK);
                        String url = bundle.getString(URL);
                        String favIconUrl = bundle.getString(FAV_ICON);
                        long folderID = bundle.getLong(FATHER_ID);
                        success = notifyHomePage(title, url, folderID,
                                isBookmark, favIconUrl);
                    }
                    // Any non-failure closes the activity. The success toast appears only if
                    // notifyHomePage returned true or was not called.
                    finish();
                    if (msg.arg2 > 0 && success) {
                        ToastUtil.make(AddBookmarkActivity.this, msg.arg2);
                    }
                }
                // 隐藏输入框
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden after both success and failure.
                imm.hideSoftInputFromWindow(titleEdit.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // When no grid cell has been clicked yet, the indicator is animated to its start cell;
            // otherwise adjustIndicatorPosition follows the current flags.
            if (msg.what == REQUEST_ADJUST_LOCATION) {
                if (lastPosition == -1) {
                    adjustLocation();
                } else {
                    adjustIndicatorPosition();
                }
            }
        }
    };

    /**
     * Caches a grid cell's image and label so recycled views skip findViewById.
     */
    class ViewHolder {
        public ImageView img;
        public TextView tv;
    }

    /**
     * 设置添加位置Adapter
     * 
     */
    class LocationAdapter extends BaseAdapter {

        /**
         * Shared across getView calls; each call reassigns it before use.
         */
        private ViewHolder holder;
        private int[] drawables;
        private String[] locations;

        public LocationAdapter(int[] drawables, String[] locations) {
            this.drawables = drawables;
            this.locations = locations;
        }

        public int getCount() {
            return locations.length;
        }

        public Object getItem(int location) {
            return locations[location];
        }

        public long getItemId(int location) {
            return location;
        }

        /**
         * Inflates a cell or reuses convertView through its tag, then binds the drawable and label
         * for this position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(AddBookmarkActivity.this)
                        .inflate(R.layout.add_bookmark_grid_item, null);
                holder = new ViewHolder();
                holder.img = (ImageView) convertView
                        .findViewById(R.id.grid_image);
                holder.tv = (TextView) convertView.findViewById(R.id.grid_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.img.setImageResource(drawables[position]);
            holder.tv.setText(locations[position]);
            // Cell 0 starts selected to match onlyDB's initial true value.
            if (position == 0 && onlyDB) {
                holder.img.setSelected(true);
            }
            return convertView;
        }

    }

    /**
     * 选择文件夹后保存
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from onClick. On RESULT_OK the chosen fatherId, defaulting to
        // DEFAULT_FOLDER, becomes folderId and save runs at once, so picking a folder also submits
        // the form.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                long id = data.getLongExtra("fatherId",
                        BookmarkController.DEFAULT_FOLDER);
                folderId = id;
                save();
            }
        }

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change, the indicator is placed again after the same one second
        // delay used in onResume.
        mHandler.sendEmptyMessageDelayed(REQUEST_ADJUST_LOCATION, 1000);
    }

    /**
     * 设置watcher
     */
    private TextWatcher watcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void afterTextChanged(Editable s) {

            // The watcher is removed while setText runs so the change does not call
            // afterTextChanged again; it is added back at the end.
            urlEdit.removeTextChangedListener(watcher);
            String text = s.toString();
            if (text.equals("")) {
                urlEdit.setText("http://");
                urlEdit.requestFocus();
                urlEdit.setSelection(0, 7);
            }
            urlEdit.addTextChangedListener(watcher);
        }
    };
}
