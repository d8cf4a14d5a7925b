/*
 * Lets the user edit a web address and hands the result back to the calling activity, which passes
 * the current address in the "url" extra. Typing is matched against bookmark suggestions, through
 * a cursor adapter that queries a content provider, and against a saved search history shown in a
 * list that filters as the user types. Entering a new address, picking a suggestion or picking a
 * history row ends in goSuccess, which returns RESULT_OK with the address in "url". Cancelling,
 * resubmitting the unchanged address or tapping the blank area ends in goFail with
 * RESULT_CANCELED. onCreate must run initViews first, because the watchers and dropdown setup use
 * the views and history adapter it creates.
 */
package com.garralia.txtw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.garralia.txtw.R;
import com.garralia.txtw.utils.DrawUtils;
import com.garralia.txtw.activity.umeng.UmengBaseActivity;
import com.garralia.txtw.adapter.SearchWebSiteHistoryAdapter;
import com.garralia.txtw.adapter.UrlSuggestionCursorAdapter;
import com.garralia.txtw.beans.SearchWebSiteHistoryEntity;
import com.garralia.txtw.dao.SearchWebSiteHistoryDao;
import com.garralia.txtw.providers.BrowserContract;
import com.garralia.txtw.providers.ContentUriWrapper;
import com.melsarel.base.utils.SharedPreferenceUtil;
import com.melsarel.base.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MainEditActivity extends UmengBaseActivity {
	
	private Uri suggestUri;
	private AutoCompleteTextView mUrlEditText;
	private ImageView imgClearInput;
	/**
	 * Address received from the caller; submitting exactly this text again counts as a cancel
	 * rather than a navigation.
	 */
	private String oldContent;
	
	private Button btn_go_go;
	private Button btn_select_cancel;
	private ListView searchHistoryListView;
	
	private SearchWebSiteHistoryDao searchWebSiteHistoryDao;
	private SearchWebSiteHistoryAdapter mSearchWebSiteHistoryAdapter;
	private TextWatcher mUrlTextWatcher;
    UrlSuggestionCursorAdapter adapter;
	private View blank;
	private LinearLayout llyEditor;
	private LinearLayout bgBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.main_editor);
    	suggestUri = Uri.withAppendedPath(
                BrowserContract.Bookmarks.CONTENT_URI, "search_suggest_query");
    	// setViews runs last, but nothing changes the text before it, so updateGoButton never
    	// reaches imgClearInput while that field is still unset.
    	initViews();
    	
    	addTextWatcher();
    	addDropDown();
    	
    	mUrlEditText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean returnValue = false;
				// Enter submits like the go button but does not save a history entry; returning
				// true consumes the key so the field gets no newline.
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					String content = mUrlEditText.getText().toString();
					//,如果新旧地址不一致,则直接跳转到新地址
					if(!content.equals(oldContent)) {
						goSuccess(content);
					}else {
						//地址一致，认为键盘失误
						goFail();
					}
					returnValue = true;
				}
				return returnValue;
			}
		});
    	
    	setViews();

    }
    
    private void setViews(){
    	bgBar = (LinearLayout) findViewById(R.id.BarLayout);
    	// Uses the given int when no "standardcolor" preference is stored, then passes it through
    	// DrawUtils.getHexColor before painting the bar.
    	int intColor = SharedPreferenceUtil.getInt(this, "standardcolor", -9715877);
    	bgBar.setBackgroundColor(DrawUtils.getHexColor(intColor));
    	
    	btn_select_cancel = (Button) findViewById(R.id.btn_select_cancel);
    	btn_select_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goFail();
			}
		});
    	//跳转到网页
    	btn_go_go = (Button) findViewById(R.id.btn_go_go);
    	btn_go_go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = mUrlEditText.getText().toString();
				SearchWebSiteHistoryEntity entity = new SearchWebSiteHistoryEntity();
				entity.setName(content);
				// The entry is saved even when the text equals oldContent; a storage exception is
				// only printed, so navigation still goes ahead.
				try {
					searchWebSiteHistoryDao.addEntitie(entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
                searchHistoryListView.setVisibility(View.GONE);
				//,如果新旧地址不一致,则直接跳转到新地址
				if(!content.equals(oldContent)) {
					goSuccess(content);
				}else {
					//地址一致，认为键盘失误
					goFail();
				}
			}
		});
    	
    	imgClearInput = (ImageView) findViewById(R.id.img_clear_input);
    	imgClearInput.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing fires both text watchers: updateGoButton swaps go for cancel and hides
				// this icon, and the history list refills with every entry because every name
				// contains the empty string.
				mUrlEditText.setText("");
			}
		});
    }
    
	private void addDropDown() {
        String[] from = new String [] {"title", "url"};
        int[] to = new int[] { R.id.AutocompleteTitle, R.id.AutocompleteUrl };
        adapter = new UrlSuggestionCursorAdapter(this, R.layout.url_autocomplete_line, null, from, to);
        // Makes a chosen suggestion put its "url" column into the field instead of the displayed
        // title.
        adapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
            public CharSequence convertToString(Cursor cursor) {
                final String aColumnString = cursor.getString(
                        cursor.getColumnIndex("url"));
                return aColumnString;
            }
        });
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {
                // A returned cursor is handed to startManagingCursor, which ties it to the
                // activity lifecycle instead of this code closing it.
                Cursor cursor = ContentUriWrapper.getBookmarksSuggestionsByConstraint(
    					getContentResolver(), constraint.toString());
    			if (cursor != null)
    				startManagingCursor(cursor);
    			return cursor;
            }
        });

        mUrlEditText.setAdapter(adapter);
        //监听点击列表,直接跳转到网页
        mUrlEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the row's position in the dropdown, which the adapter maps to that row's
				// url.
				String url = adapter.getUrl(arg2);
				goSuccess(url);
			}
		});
        //监听筛选框状态,显示下拉列表
        mUrlEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	public void onFocusChange(View v, boolean hasFocus) {
  			  if (hasFocus) {
  				  // Opens the suggestion list as soon as the field gains focus, before the user
  				  // types.
  				  mUrlEditText.showDropDown();
  			  }
  		  }
  	  });
        //动态搜索框内容
        mUrlEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Refilters the history on every change; for example, with entries "Example.com"
				// and "news.org", typing "EX" leaves only "Example.com", and the key is also
				// passed to the adapter.
				String key = s.toString();
				mSearchWebSiteHistoryAdapter.setData(getMatchKey(key));
				mSearchWebSiteHistoryAdapter.setKey(key);
		        mSearchWebSiteHistoryAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
    }
    
	/**
	 * 监听文本框改变
	 */
	private void addTextWatcher() {
		mUrlTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				updateGoButton();
			}
		};
		
		mUrlEditText.addTextChangedListener(mUrlTextWatcher);
	}
	
	/**
	 * 初始化view
	 */
	private void initViews() {
		Intent intent = getIntent();
		oldContent = intent.getStringExtra("url");
		
		//EditText,Button,View容器
		mUrlEditText = (AutoCompleteTextView)findViewById(R.id.UrlText);
		// The text is set before addTextWatcher runs, so updateGoButton is not triggered here; the
		// empty-address check below sets the starting button state instead.
		mUrlEditText.setText(oldContent);
		btn_go_go = (Button) findViewById(R.id.btn_go_go);
		btn_select_cancel = (Button) findViewById(R.id.btn_select_cancel);
		searchHistoryListView = (ListView) findViewById(R.id.search_sites_history_listview);
		llyEditor = (LinearLayout) findViewById(R.id.lly_editor);
		if(StringUtil.isEmpty(oldContent)) {
			btn_go_go.setVisibility(View.GONE);
			btn_select_cancel.setVisibility(View.VISIBLE);
		}
		//全选
		mUrlEditText.selectAll();
		
		blank = findViewById(R.id.view_blank_main_edit);
		blank.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goFail();
			}
		});
		
		searchWebSiteHistoryDao = new  SearchWebSiteHistoryDao(this);
		
		mSearchWebSiteHistoryAdapter = new SearchWebSiteHistoryAdapter(this, searchWebSiteHistoryDao.getEntities());
		//有搜索记录时显示记录列表
		searchHistoryListView.setAdapter(mSearchWebSiteHistoryAdapter);
		// With saved history, the list covers the blank view; with none, the blank view shows and
		// a tap on it cancels.
		if(searchWebSiteHistoryDao.getEntities() != null && searchWebSiteHistoryDao.getEntities().size() > 0) {
			searchHistoryListView.setVisibility(View.VISIBLE);
			blank.setVisibility(View.GONE);
		}else {
			searchHistoryListView.setVisibility(View.GONE);
			blank.setVisibility(View.VISIBLE);
		}
		
		searchHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The last position acts as clear-history and deletes all of the adapter's current
				// data. Any other position indexes getData(), so with getCount() 4, rows 0 to 2
				// navigate and row 3 clears.
				if(arg2 == (mSearchWebSiteHistoryAdapter.getCount() - 1)) {
					searchWebSiteHistoryDao.deleteEntitys(mSearchWebSiteHistoryAdapter.getData());
					blank.setVisibility(View.VISIBLE);
					searchHistoryListView.setVisibility(View.GONE);
				}else {
					searchHistoryListView.setVisibility(View.GONE);
					goSuccess(((SearchWebSiteHistoryEntity) mSearchWebSiteHistoryAdapter.getData().get(arg2)).getName());
				}
			}
		});
	}
	
	/**
	 * Empty text shows cancel and hides go and the clear icon; any text shows go and the clear
	 * icon and hides cancel.
	 */
	private void updateGoButton() {
		String content = mUrlEditText.getText().toString();
		//输入框无内容
		if (StringUtil.isEmpty(content)) {
			btn_select_cancel.setVisibility(View.VISIBLE);
			btn_go_go.setVisibility(View.GONE);
		}
		//输入框有内容
		else {
			btn_go_go.setVisibility(View.VISIBLE);
			btn_select_cancel.setVisibility(View.GONE);
		}
		
		if (StringUtil.isEmpty(content)) {
			imgClearInput.setVisibility(View.GONE);
		}else {
			imgClearInput.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 输入框中有正确内容的反馈
	 */
	private void goSuccess(String content) {
		// goSuccess and goFail do the same cleanup as onStop, hiding the history list and clearing
		// the editor background, before setting the result and finishing.
		searchHistoryListView.setVisibility(View.GONE);
        llyEditor.setBackgroundDrawable(null);
		Intent intent = new Intent();
		intent.putExtra("url", content);
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * 输入框中没有正确内容的反馈
	 */
	private void goFail() {
		searchHistoryListView.setVisibility(View.GONE);
        llyEditor.setBackgroundDrawable(null);
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Case-insensitive substring match over a fresh DAO fetch on each call; order follows the
	 * DAO's list, and an empty key returns every entry.
	 */
	private List<SearchWebSiteHistoryEntity> getMatchKey(String str) {
		List<SearchWebSiteHistoryEntity> entitys = searchWebSiteHistoryDao.getEntities();
		List<SearchWebSiteHistoryEntity> needEntitys  = new ArrayList<SearchWebSiteHistoryEntity>();
		
		int count = entitys.size();
		for(int i = 0; i < count; i++) {
			if(entitys.get(i).getName().toLowerCase().contains(str.toLowerCase())) {
				needEntitys.add(entitys.get(i));
			}
		}
		
		return needEntitys;
	}
	
	@Override
    protected void onStop() {
		// Leaves the screen in the same state as goSuccess and goFail whenever the activity stops
		// without finishing through them.
		searchHistoryListView.setVisibility(View.GONE);
        llyEditor.setBackgroundDrawable(null);
	    super.onStop();
	}
}
