/*
 * Builds and runs the search banner: it inflates the bar, fills an autocomplete dropdown from
 * stored keywords, classifies the typed text as empty, keywords or a URL, and reports to
 * registered ISearchBannerListener objects. Typing flows through mInputWatcher, which updates
 * mSearchType and the action button text at once and reports the keyword and URL to listeners
 * after a 240 ms pause. Enter, the action button, the editor action and view attachment for
 * launches from another app all fire onStartSearch with the current type and engine. The
 * constructor must run setView before setListener, and the owner should call onDestory when it is
 * done with the banner.
 */
package com.garralia.txtw.control;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnAttachStateChangeListener;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.garralia.txtw.R;
import com.garralia.txtw.dao.SearchKeywordDao;
import com.garralia.txtw.entity.SearchKeywordEntity;
import com.garralia.txtw.interfaces.ISearchBannerListener;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.FormRule;
import com.garralia.txtw.util.thread.Executable;
import com.garralia.txtw.util.view.DialogFactory;
import com.garralia.txtw.view.AutoCompleteSearchView;
import com.melsarel.base.utils.UMengUtil;
import com.melsarel.base.utils.UrlUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 查询banner管理器
 */
public class SearchBannerController implements OnClickListener {
    /** 监探查询组件操作状态监听器集合 **/
    private HashSet<ISearchBannerListener> mListeners = new HashSet<ISearchBannerListener>();
    /**查询引擎定义**/
    private final static int Engine_B = 0;
    private final static int Engine_S = 1;
    private final static int Engine_BIng = 2;
    /**
     * Drawable ids read from the search_engina_icon array in setView, one per array entry, with 0
     * for an entry that has no resource.
     */
    private int[] mEnginaIcons;
    /**查询类型定义**/
    private int mSearchType;

    /** 查询组件的布局 **/
    private View mRoot;
    /** 查询组件的相关控件 **/
    private ImageView mClearContent;
    private TextView mActionButton;
    private ImageView mTypeImage;
    private ImageView mEngineArrow;
    private AutoCompleteSearchView mInput;

    /**
     * Text passed to the constructor; it is shown selected at start and compared on Enter, so that
     * an unchanged preset from another app dispatches a null keyword.
     */
    private String mPresetContent;
    /** 查询引擎 **/
    private int mSearchEngine;

    /**
     * Backs the input's autocomplete dropdown; each history load clears it and refills it.
     */
    private ArrayAdapter<SearchKeywordEntity> mKeyHistoryAdapter;

    /** 异步任务：加载查询历史记录 **/
    private Executable<List<SearchKeywordEntity>> mHistroyTask;
    /* 当前界面 */
    private Activity mContext;

    /** 从系统中进入该页面时，标识 */
    private boolean isFromOtherApp = false;

    /**
     * Reloads stored keywords into the dropdown. A load that is still referenced is cancelled
     * before the new one starts. onRun asks the DAO for distinct keywords, and postResult clears
     * the adapter, adds rows only when there are any, and passes the same result to listeners even
     * when it is null or empty. Clearing mHistroyTask at the end lets the next call skip the
     * cancel.
     */
    private void loadSearchKeywordHistory() {
        if (mHistroyTask != null)
            mHistroyTask.cancel();

        mHistroyTask = new Executable<List<SearchKeywordEntity>>() {

            @Override
            public List<SearchKeywordEntity> onRun(Object... args) {
                return new SearchKeywordDao(mContext).findAllDistinct();
            }

            @Override
            public void postResult(List<SearchKeywordEntity> result) {
                mKeyHistoryAdapter.clear();
                if(result != null && result.size() >0)
                    mKeyHistoryAdapter.addAll(result);
                mKeyHistoryAdapter.notifyDataSetChanged();
                dispatchOnLoadSearchKeywordHistory(result);
                mHistroyTask = null;
            }

        };
        mHistroyTask.start(null);
    }

    /**
     * Releases what the banner hooked into the input: it closes the dropdown, drops the adapter
     * and the editor listener, and cancels an unfinished history load.
     */
    public void onDestory() {
        mInput.dismissDropDown();
        mInput.setAdapter((ArrayAdapter<SearchKeywordEntity>)null);
        mInput.setOnEditorActionListener(null);
        if (mHistroyTask != null)
            mHistroyTask.cancel();
    }

    public SearchBannerController(Activity activity) {
        this(activity, "");
    }

    /**
     * Order matters here. setView creates the views that setListener and changeUIWithSearchType
     * use. The preset text is set before the text watcher is attached, so its type is worked out
     * here explicitly. An empty prefix gives the empty type and a Cancel button.
     */
    public SearchBannerController(Activity activity, String prefixKeyword) {
        mContext = activity;
        mPresetContent = prefixKeyword;
        setView();
        setListener();

        changeUIWithSearchType(checkSearchType(prefixKeyword));
        loadSearchKeywordHistory();
    }

    /**
     * Listeners sit in a HashSet, so adding the same one twice registers it once, and the order in
     * which they are called is not defined.
     */
    public void addActionListener(ISearchBannerListener listener) {
        mListeners.add(listener);
    }

    private void setView() {
        // The saved engine is read first; it is the value sent with every onStartSearch until the
        // user picks another.
        mSearchEngine = AppPreference.getSearchEngine(mContext);
        mRoot = LayoutInflater.from(mContext).inflate(R.layout.tool_bar_search_new, null);
        //通用的工具栏从初始化的时候开始就显示字符串
		mActionButton = (TextView) mRoot.findViewById(R.id.action_button);
		mActionButton.setVisibility(View.VISIBLE);
		mInput = (AutoCompleteSearchView) mRoot.findViewById(R.id.input);
        mInput.setOnEditorActionListener(mEditorActionListener);
        // Copies the resource ids out of the typed array, then recycle returns the array; it must
        // not be read after that.
        TypedArray ar = mContext.getResources().obtainTypedArray(R.array.search_engina_icon);
        int len = ar.length();
        mEnginaIcons = new int[len];
        for (int i = 0; i < len; ++i) {
            mEnginaIcons[i] = ar.getResourceId(i, 0);
        }
        ar.recycle();

        mClearContent = (ImageView) mRoot.findViewById(R.id.clear_text);

        mKeyHistoryAdapter = new ArrayAdapter<SearchKeywordEntity>(mContext,
                R.layout.search_keyword_history_item, R.id.keyword_history);

        mInput.setAdapter(mKeyHistoryAdapter);
        // The dropdown background follows the night mode preference as read now and is not updated
        // afterwards.
        if (AppPreference.getNightMode(mContext))
            mInput.setDropDownBackgroundResource(R.drawable.main_page_item_bg_night);
        else
            mInput.setDropDownBackgroundResource(R.drawable.main_page_item_bg);

        /** 锚定到搜索框的下方 */
        mInput.setDropDownAnchor(R.id.search_bar);

        // Preset text is selected whole so that the first keystroke replaces it. The clear button
        // is shown here because the watcher is not yet attached to show it.
        if (!TextUtils.isEmpty(mPresetContent)) {
            mInput.setText(mPresetContent);
            mInput.selectAll();
            mClearContent.setVisibility(View.VISIBLE);
        }
        // On each attach, a banner flagged as opened from another app starts a search with the
        // current text, so setSearchFlag must be called before the view is attached.
        mRoot.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {

            @Override
            public void onViewDetachedFromWindow(View arg0) {
            }

            @Override
            public void onViewAttachedToWindow(View arg0) {
                Log.e("searchBannerController","attached:"+isFromOtherApp);
                if(isFromOtherApp){
                    dispatchOnStartSearch(mInput.getEditableText().toString());
                }
            }
        });
    }

    /**
     * Replaces the text and puts the cursor at its end. This passes through the watcher, so the
     * type, the button text and the delayed change report all update.
     */
    public void setSearchContent(String content) {
        mInput.setText(content);
        mInput.setSelection(mInput.getEditableText().length());
    }


    /**
     * Keyword listeners get the text only when the last classified type is keywords, and null
     * otherwise; URL listeners always get the raw text. For text classed as a URL,
     * onKeywordChanged therefore receives null.
     */
    private void SplitSearchContent(String content) {
        String keyword = null;
        if (Search_BY_Words == mSearchType) {
            keyword = content;
        }
        dispatchOnKeywordChanged(keyword);
        dispatchOnSearchUrlChanged(content);
    }

    /**
     * Stores the result in mSearchType as a side effect. Empty or null text is the empty type;
     * otherwise UrlUtils decides between URL and keywords. dispatchOnStartSearch and the engine
     * picker later read the stored value.
     */
    private int checkSearchType(String content) {
        int type = Search_BY_Emtpy;
        if (!TextUtils.isEmpty(content)) {
            boolean isUrl = UrlUtils.isRightURL(content);
            type = isUrl ? Search_BY_URL : Search_BY_Words;
        }
        mSearchType = type;
        return type;
    }

    /** 单次扫描类型：内容为空 */
    private static final int Search_BY_Emtpy = 0;
    /** 单次扫描类型：检索词 */
    private static final int Search_BY_Words = 1;
    /** 单次扫描类型：直接访问网址 */
    private static final int Search_BY_URL = 2;

    /**
     * Starts a search only for an event carrying key code 84 and consumes it. Other actions,
     * including those with no event, return false so that default handling runs.
     */
    private OnEditorActionListener mEditorActionListener = new OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent evnet) {
            if (evnet != null) {
                if (84 == evnet.getKeyCode()) {
                    dispatchOnStartSearch(mInput.getEditableText().toString());
                    return true;
                }
            }
            return false;
        }

    };
    /**
     * Message id for the delayed change report that the watcher posts.
     */
    private final int Message_IME_Done = 8;
    /**
     * Each Message_IME_Done reads the input when it is handled, not when it was posted.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Message_IME_Done:
                    String content = mInput.getEditableText().toString();
                    SplitSearchContent(content);
                    break;
                default:
                    break;
            }
        }
    };

    private TextWatcher mInputWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            mClearContent.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            String content = s.toString();
            // Unless the text was pasted, text of 27 or more characters that contains Chinese is
            // cut to its first 25. The setText call re-enters this watcher; the second pass sees
            // 25 characters and leaves the text alone. Text of exactly 26 characters is not cut.
            if (!mInput.isPaste() && content.length() > 26 && FormRule.containsChineseWords(content)) {
                content = content.substring(0, 25);
                mInput.setText(content);
                mInput.setSelection(content.length());
            }
            // The type and button text update on every change, while the report to listeners is
            // debounced.
            int type = checkSearchType(content);
            changeUIWithSearchType(type);
            // Removing the pending message before posting a new one means only the last change
            // within 240 ms is reported. For example, typing three letters 100 ms apart posts one
            // report, 240 ms after the third.
            mHandler.removeMessages(Message_IME_Done);
            mHandler.sendEmptyMessageDelayed(Message_IME_Done, 240);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    };

    private void setListener() {
        mInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed on both key down and key up, but a search starts only on key
                // down, so there is one search per press. An unchanged preset from another app is
                // sent as a null keyword.
                if (keyCode == KeyEvent.KEYCODE_ENTER && mListeners != null) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        String content = mInput.getText().toString();
                        dispatchOnStartSearch(content.equals(mPresetContent) && isFromOtherApp ? null : content);
                    }
                    return true;
                }
                return false;
            }
        });
        mInput.addTextChangedListener(mInputWatcher);
        mActionButton.setOnClickListener(this);
        mClearContent.setOnClickListener(this);
        // All three clickable views share this controller's onClick.
        mRoot.findViewById(R.id.search_type).setOnClickListener(this);
    }

    /**
     * 根据查询类型设置按钮文字：
     * 1、Search_BY_Emtpy：显示取消
     * 2、Search_BY_Words：显示搜索
     * 3、Search_BY_URL：显示进入网址
     * @param type
     * 			Search_BY_*三种信息
     */
    private void changeUIWithSearchType(int type) {
        // Any type outside the three constants leaves the button text as it was.
        switch(type) {
            case Search_BY_Emtpy:
                mActionButton.setText(mContext.getString(R.string.cancel));
                break;
            case Search_BY_Words:
                break;
            case Search_BY_URL:
                mActionButton.setText(mContext.getString(R.string.goto_url));
                break;
        }
        if (type == Search_BY_Words)
            mActionButton.setText(mContext.getString(R.string.search));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_button:
                dispatchOnStartSearch(mInput.getEditableText().toString());
                break;
            case R.id.clear_text:
                // Clearing the editable triggers the watcher, which hides the clear button and
                // resets the type to empty.
                mInput.getEditableText().clear();
                break;
            case R.id.search_type:
                // The engine picker opens only when the text is not a URL. The chosen position is
                // saved, kept in mSearchEngine for later searches, and logged as an event whose
                // label is chosen for positions 0, 1 and 2; any other position keeps the first
                // label.
                if(mSearchType !=Search_BY_URL){
                    DialogFactory.showSearchEnginaPicker(mContext, new OnCheckedChangeListener() {


                        @Override
                        public void onCheckedChanged(RadioGroup group, int position) {
                            AppPreference.setSearchEngine(mContext, position);
                            mSearchEngine = position;
                            changeUIWithSearchType(mSearchType);
                            String engineIcon = "baidu_search";
                            switch (position) {
                                case Engine_B:
                                    engineIcon = "baidu_search";
                                    break;
                                case Engine_S:
                                    engineIcon = "sogou_search";
                                    break;
                                case Engine_BIng:
                                    engineIcon = "bing_search";
                                    break;
                            }
                            UMengUtil.onEvent(mContext, engineIcon);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    public void notifySearchHistoryChanged() {
        loadSearchKeywordHistory();
    }

    /**
     * Returns the view built in setView without adding it to root, so the caller must place it.
     */
    public View attachTo(ViewGroup root) {
        return mRoot;
    }

    /**
     * Each dispatch walks every listener, passing the current type and engine; the keyword may be
     * null.
     */
    private void dispatchOnStartSearch(String keyword) {
        Iterator<ISearchBannerListener> it = mListeners.iterator();
        while (it.hasNext()) {
            it.next().onStartSearch(mSearchType, keyword, mSearchEngine);
        }
    }

    private void dispatchOnKeywordChanged(String keyword) {
        Iterator<ISearchBannerListener> it = mListeners.iterator();
        while (it.hasNext()) {
            it.next().onKeywordChanged(keyword);
        }
    }

    private void dispatchOnSearchUrlChanged(String url) {
        Iterator<ISearchBannerListener> it = mListeners.iterator();
        while (it.hasNext()) {
            it.next().onSearchUrlChanged(url);
        }
    }

    private void dispatchOnLoadSearchKeywordHistory(List<SearchKeywordEntity> history) {
        Iterator<ISearchBannerListener> it = mListeners.iterator();
        while (it.hasNext()) {
            it.next().onLoadKeywordHistory(history);
        }
    }

    /**
     * 设置是否是从其他app访问浏览器的
     * @param isFromOtherApp
     */
    public void setSearchFlag(boolean isFromOtherApp) {
        // Read on attach and on Enter; the default is false.
        this.isFromOtherApp = isFromOtherApp;
    }
}
