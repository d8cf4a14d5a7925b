/*
 * Shows the stored bookmarks as a drag-sortable list, opens folders and links on tap, and offers
 * an edit mode for selecting, renaming, moving, deleting and reordering entries. The root listing
 * is fetched on a worker thread and handed to the main thread through mHandler, which builds the
 * adapter on first load. Later folder changes call BookmarkController synchronously and refill the
 * same bookmarkList in place. Folder navigation is a stack kept in currentLevel and two
 * level-keyed maps, unwound by navigateUp. Edit mode is one flag flipped by toggleEditMode;
 * exitOrEnterEditMode also switches the adapter's checkboxes and the drag controller, and the
 * per-entity check flags decide which toolbar buttons appear.
 */
package com.garralia.txtw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.BookmarkFolderActivity;
import com.garralia.txtw.adapter.BookmarkBoardAdapter;
import com.garralia.txtw.adapter.BookmarkBoardAdapter.CheckBoxChangeListener;
import com.garralia.txtw.control.BookmarkController;
import com.garralia.txtw.control.WebViewTagManager;
import com.garralia.txtw.dslv.DragSortController;
import com.garralia.txtw.dslv.DragSortListView;
import com.garralia.txtw.dslv.DragSortListView.DropListener;
import com.garralia.txtw.entity.BookmarkEntity;
import com.garralia.txtw.util.FormRule;
import com.garralia.txtw.util.ToastUtil;
import com.garralia.txtw.util.view.CustomDialog;
import com.garralia.txtw.util.view.CustomDialog.OnBindContentListener;
import com.garralia.txtw.util.view.DialogFactory;
import com.melsarel.base.utils.StringUtil;
import com.melsarel.base.utils.thread.async.AsyncTaskEmulate;
import com.melsarel.base.utils.thread.async.AsyncTaskEmulate.BackgroundCall;
import com.melsarel.base.utils.thread.async.AsyncTaskEmulate.IProgressListener;
import com.melsarel.base.utils.thread.async.AsyncTaskEmulate.PostCall;
import com.melsarel.base.utils.thread.async.AsyncTaskEmulate.PrepareCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the adapter's checkbox listener and as the click listener of every toolbar
 * button, so all user actions arrive through onClick and onCheckedChanged.
 */
public class BookMarkFragment extends BackHandledFragment implements CheckBoxChangeListener,OnClickListener{

	private TextView editMode ;
	private TextView addFolder;
	
	private View bottomLayout;
	private View editBottomLayout;
	
	private TextView selectAll;
	private TextView reName;
	private TextView move;
	private TextView delete;
	private TextView done;
	
	private BookmarkController control;
	private BookmarkBoardAdapter adapter;
	/**
	 * List instance shared with the adapter; after setValue creates it, the code only clears and
	 * refills it, so a notify is enough to show new contents.
	 */
	private List<BookmarkEntity> bookmarkList;
	/**
	 * Starts false and is flipped only by toggleEditMode.
	 */
	private boolean isEditMode ;
	private DragSortListView listView;
	private DragSortController dragController;
	private View headerView;
	/**
	 * Passed to the DragSortController as its drag-init and remove modes in buildDragController.
	 */
	public int dragStartMode = 0;
	public int removeMode = 1;
	
	 /** if the drag_handler drag enabled at the init stage.*/
    public boolean sortEnabled = true ;
    /**
     * Like sortEnabled, read only when buildDragController runs from setValue; changing either
     * later has no effect on the existing controller.
     */
    public boolean removeEnabled = false;
    
    private CustomDialog dialog;
    private EditText folderNameEdit;
    private String folderName;
    
    private final static String BOOKMARK_ID = "bookmarkId";
    private final static String IS_FOLDER= "isFolder";
    /**
     * Request code for the folder picker opened by the move button, matched again in
     * onActivityResult.
     */
    private int saveRequestCode = 1;
    
    // init the CurrentLevel  == -1; ====> to navigateUp()
    private int currentLevel = -1;
    /**
     * Folder now listed; new folders are created under it, and rename and add reload it.
     */
    private long currentFolderId = BookmarkController.DEFAULT_FOLDER;
    /**
     * Navigation stack keyed by level: previsousFolder maps a level to the father id of the folder
     * entered at that level, previsousFolderName to that folder's title; level -1 is the root
     * listing.
     */
    private HashMap<Integer, Long> previsousFolder;
    private HashMap<Integer, String> previsousFolderName;
    
    /**
     * Guards initListData so a load requested while one is pending is skipped; set on the worker
     * thread and cleared in mHandler once the list is shown.
     */
    private boolean isLoading = false; 
    
    /**
     * SELECT_ALL when every entry is checked, SELECT_MULTI otherwise, and Integer.MIN_VALUE right
     * after select-all is turned off; requestDelete uses SELECT_ALL to send the whole list.
     */
    public int selectedState ;
    public static final int SELECT_ALL = -1;
    public static final int SELECT_MULTI = 1;
    
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return LayoutInflater.from(getContext()).inflate(R.layout.bookmark_dashboard, container, false);
		
	}
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters: setValue needs listView from setView to build the drag controller and
		// starts the load, then setListener adds the loading header. The header's removal in
		// mHandler runs on the main thread, so it cannot happen before this method returns.
		setView(view);
		setValue();
		setListener();
	}

	private void setView(View rootView) {
		
		// Spinner row shown as the list header while the first load runs; mHandler removes it.
		headerView =  LayoutInflater.from(getActivity()).inflate(R.layout.pull_to_refresh_footer, null);
		listView = (DragSortListView) rootView.findViewById(R.id.bookmark_list);
		
		editMode = (TextView) rootView.findViewById(R.id.edit_bookmark);
		addFolder = (TextView) rootView.findViewById(R.id.add_folder);
		bottomLayout = rootView.findViewById(R.id.inclue_bookmark_bottom);
		editBottomLayout = rootView.findViewById(R.id.inclue_bookmark_bottom_edit);
		
	}

	private void setValue() {
		// init the drag controller
		dragController = buildDragController(listView);
		control = BookmarkController.getInstance(getActivity());
		bookmarkList = new ArrayList<BookmarkEntity>();
		// The maps are created once; the root title put at -1 is cleared again by initListData's
		// worker, and navigateUp then supplies the root title itself.
		if(previsousFolder == null){
			previsousFolder = new HashMap<Integer, Long>();
			previsousFolderName = new HashMap<Integer, String>();
			String rootName = getResources().getString(R.string.menu_bookmark);
			previsousFolderName.put(-1, rootName);
		}
		initListData();
		// Dragging stays off until edit mode is entered and the next finger release switches the
		// controller on.
		listView.setDragEnabled(false);
		
	}

	private void setListener() {
		
		loadHeaderView(headerView);
		editMode.setOnClickListener(this);
		addFolder.setOnClickListener(this);
		
		listView.setDropListener(onDrop);
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// in edit mode, toggle the item's checkbox
				if(isEditMode){
					// Flips the row's checkbox as if it had been tapped; checkBoxchecked then
					// updates the entity and toolbar.
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.bookmark_checkbox);
					boolean isChecked = !checkBox.isChecked();
					checkBoxchecked(checkBox,position,isChecked);
					
				}else{
					BookmarkEntity bookmark = bookmarkList.get(position);
					if(bookmark.isFolder()){
						
						// Pushes one level. E.g. at root (level -1), tapping folder 5 whose father
						// is the root gives level 0, previsousFolder[0] = root id,
						// previsousFolderName[0] = its title and currentFolderId = 5; navigateUp
						// reverses this.
						currentLevel++;
						previsousFolder.put(currentLevel, bookmark.getFather());
						previsousFolderName.put(currentLevel, bookmark.getTitle());
						
						enterFolder(bookmark.getId(), bookmark.getTitle());
						currentFolderId = bookmark.getId();
					}else{
						
						WebViewTagManager webviewtagManager = WebViewTagManager.getInstance();
						// The link opens only when it has a URL and the tab manager exists, and
						// this screen then closes; otherwise the tap does nothing.
						if(!StringUtil.isEmpty(bookmark.getUrl())  && null != webviewtagManager){
							webviewtagManager.loadUrlWithBlank(bookmark.getUrl());
							getActivity().finish();
						}
					}
					
				}
				
			}
		});
		
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// A long press while already in edit mode is consumed without effect.
				if(isEditMode){
					return true;
				}
				selectedState = SELECT_MULTI ;
				// toggleEditMode clears every check, so the pressed entry must be checked after
				// it; toggleCheckbox then shows the checkboxes. Dragging is switched on later, at
				// the next release, through toggleDrag.
				toggleEditMode();
				BookmarkEntity bookmarkEntity = bookmarkList.get(position);
				bookmarkEntity.setCheck(true);
				toggleCheckbox();
				// Exactly one entry is checked here, so rename shows only for a folder while move
				// always shows.
				if(bookmarkEntity.isFolder()){
					reName.setVisibility(View.VISIBLE);
				}else{
					reName.setVisibility(View.INVISIBLE);
				}
				move.setVisibility(View.VISIBLE);
				
				return true;
			}
		});
		
		listView.setOnTouchListener(toggleDrag);
		
	}

	/**
	 * Installed while dragging is off. On a finger release it calls toggleDragController, which in
	 * edit mode replaces this listener with dragController; returning false leaves the event to
	 * the list.
	 */
	private View.OnTouchListener toggleDrag = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// If the default "drag handler dragging" is NOT enabled, then turn
            // on/off the controller depending on the action being a release.
            if( !listView.isDragEnabled() && event.getAction() == MotionEvent.ACTION_UP) {
            	toggleDragController();
        	}
			return false;
		}
		
	};
	
	/**
	 * In edit mode dragController becomes both float-view manager and touch listener; otherwise
	 * toggleDrag is reinstalled so a later edit mode can enable dragging again.
	 */
	private void toggleDragController(){
		if(isEditMode){
			listView.setFloatViewManager(dragController);
			listView.setOnTouchListener( dragController );
			listView.setDragEnabled(true);
		} else{
			listView.setOnTouchListener(toggleDrag);
			listView.setDragEnabled(false);
		}
	}

    public DragSortController buildDragController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        // Rows can be dragged only by their drag_handler view.
        controller.setDragHandleId( R.id.drag_handler );
        controller.setRemoveEnabled(removeEnabled );
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragStartMode);
        controller.setRemoveMode(removeMode);
        return controller;
    }
	
	
	private void initListData(){
		// Runs the load off the main thread and resets navigation to the root: maps cleared, level
		// -1 and currentFolderId the default folder.
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(!isLoading){
					isLoading = true;
					if(previsousFolder != null){
						previsousFolder.clear();
					}
					if(previsousFolderName != null){
						previsousFolderName.clear();
					}
					// getAllBookmark posts the list refill to mHandler before LOAD_BOOKMARK is
					// sent, and the handler's queue runs them in that order, so the data is in
					// place before the adapter is built or notified.
					getAllBookmark();
					currentLevel = -1;
					currentFolderId = BookmarkController.DEFAULT_FOLDER;
					mHandler.sendEmptyMessage(LOAD_BOOKMARK);
				}
			}
		});
		
		// Priority 6 is one step above Thread.NORM_PRIORITY, which is 5.
		t.setPriority(6);
		t.start();
		
	}

	private static final int LOAD_BOOKMARK = 1;
	/**
	 * Bound to the looper of the thread that creates the fragment, so messages and posted
	 * runnables run on that thread.
	 */
	Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) { 
			// The loading header is removed for every message, before its type is checked.
			listView.removeHeaderView(headerView);
			if(msg.what == LOAD_BOOKMARK){
				
				// The first load, or a list with no adapter, creates the adapter over
				// bookmarkList; later loads only notify it, since the list instance is shared.
				if(adapter == null || listView.getAdapter() == null){
					adapter = new BookmarkBoardAdapter(getActivity(), bookmarkList, isEditMode);
					adapter.setCheckBoxChangeListener(BookMarkFragment.this);
					listView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				isLoading = false;
			}
		};
	};
	
	private    DropListener onDrop =
        new DropListener()
        {
            @Override
            public void drop(int from, int to)
            {
                // A drop on the same position is ignored. Otherwise the entry is removed and
                // reinserted at 'to', e.g. rows [A,B,C] with from 0, to 2 become [B,C] and then
                // [B,C,A]. The order reaches storage only through reSortbookmark in done or on
                // back press.
                if (from != to)
                {
                	
                	BookmarkEntity item = adapter.getItem(from);
                	adapter.remove(item);
                	adapter.insert(item, to);
                	
                }
            }
    };
    
    private DragSortListView.RemoveListener onRemove = 
        new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            adapter.remove(adapter.getItem(which));
        }
    };

	private void getAllBookmark() {
			// Called on the initListData worker; only the copy into bookmarkList is posted, so the
			// list behind the adapter changes on the handler's thread.
			final List<BookmarkEntity> rootList =  control.getRootBookmarks();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(bookmarkList != null){
						bookmarkList.clear();
						bookmarkList.addAll(rootList);
					}
				}
			});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked,
			int pos) {
		// Adapter callback; only CheckBox sources are handled.
		if(buttonView instanceof CheckBox){
			checkBoxchecked((CheckBox) buttonView, pos, isChecked);
		}
	}

	private void checkBoxchecked(CheckBox buttonView, int pos, boolean isChecked) {
		// Keeps the widget, the entity flag and selectedState in step, then shows rename and move
		// only when exactly one entry is checked; for zero or several, both hide.
		buttonView.setChecked(isChecked);
		BookmarkEntity bookmark = bookmarkList.get(pos);
		bookmark.setCheck(isChecked);
		checkIsSelectAll();
		int selectedCount = getSelectedCount();
		if( selectedCount == 1){
			int theSelectedOne = getTheSelectedOne();
			BookmarkEntity bookmarkEntity = bookmarkList.get(theSelectedOne);
			if(bookmarkEntity.isFolder()){
				reName.setVisibility(View.VISIBLE);
			}else{
				reName.setVisibility(View.INVISIBLE);
			}
			move.setVisibility(View.VISIBLE);
			
		}else{
			hideEditButton();
		}
	}

	/**
	 *  every bookmark checked ===> SELECT_ALL
	 *  otherwise ===> SELECT_MULTI
	 */
	private void checkIsSelectAll() {
		// Starts at SELECT_ALL and drops to SELECT_MULTI at the first unchecked entry, so an empty
		// list counts as all selected.
		selectedState = SELECT_ALL ;
		for(BookmarkEntity bookmarkEntity : bookmarkList){
			if(!bookmarkEntity.isCheck()){
				selectedState = SELECT_MULTI;
				break;
			}
		}
	}
	
	private int getSelectedCount(){
		int selectCount = 0;
		for(int i =0; i < bookmarkList.size(); i ++){
			if(bookmarkList.get(i).isCheck()){
				selectCount++;
			}
		}
		return selectCount;
	}
	
	/**
	 * Index of the first checked entry, or -1 when none is checked; rename, move and the move
	 * result all act on this entry.
	 */
	private int getTheSelectedOne(){
		for(int i =0; i < bookmarkList.size(); i ++){
			if(bookmarkList.get(i).isCheck()){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * reName and move are assigned only in initEditToolBar, so this needs edit mode to have been
	 * entered at least once.
	 */
	private void hideEditButton(){
		reName.setVisibility(View.INVISIBLE);
		move.setVisibility(View.INVISIBLE);
	}

	public void loadHeaderView(View footerView){
		
		// Starts the rotate animation on the header's image, then adds the view as the list
		// header.
		View footProgress = footerView.findViewById(R.id.pull_to_refresh_more_image);
		footProgress.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anim));
		
		listView.addHeaderView(footerView);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.add_folder:
				addFolder();
				break;
			case R.id.edit_bookmark:
				exitOrEnterEditMode();
				break;
			case R.id.select_all:	// selected , not selected : -1 , Integer.MIN_VALUE
				requestSelectAll();
				break;
			case R.id.rename:
				reName();
				break;
			case R.id.move:
				Intent intent = new Intent(getActivity(),BookmarkFolderActivity.class);
				// With nothing checked there is nothing to move, so the picker is not opened.
				if(getTheSelectedOne() == -1){
					return ;
				}
				BookmarkEntity bookmarkEntity = bookmarkList.get(getTheSelectedOne());
				
				// The picker receives the entry id and whether it is a folder, under the keys
				// bookmarkId and isFolder.
				intent.putExtra(BOOKMARK_ID, bookmarkEntity.getId());
				intent.putExtra(IS_FOLDER, bookmarkEntity.isFolder());
				startActivityForResult(intent, saveRequestCode);
				break;
			case R.id.delete:
				requestDelete();
				break;
			case R.id.done:
				done();
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for the move request is handled. The moved entry is the first one
		// still checked, so the checks must survive while the picker is open.
		if(resultCode == Activity.RESULT_OK && requestCode == saveRequestCode){
			// Target folder is read from the fatherId extra, defaulting to the root folder.
			long fatherId = data.getLongExtra("fatherId", BookmarkController.DEFAULT_FOLDER);
			int theSelectedOne = getTheSelectedOne();
			BookmarkEntity bookmarkEntity = bookmarkList.get(theSelectedOne);
			
			// move2Folder returning 1 is success and reloads from the root; 99 is reported as the
			// same bookmark already existing there; any other value is failure.
			int code = control.move2Folder(bookmarkEntity, fatherId);
			if(1 == code){
				ToastUtil.make(getActivity(), R.string.save_success);
				initListData();
			} else if (code == 99) {
				ToastUtil.make(getActivity(), R.string.exist_same_bookmark);
			} else {
				ToastUtil.make(getActivity(), R.string.save_fail);
			}
			// Edit mode is left whatever the outcome of the move.
			exitOrEnterEditMode();
		}
	}
	
	private void done() {
		// Saves the on-screen order, drags included, before leaving edit mode.
		control.reSortbookmark(bookmarkList);
		exitOrEnterEditMode();
	}
	
	private void requestDelete() {
		// Delete with no checked entry only shows a toast.
		if ( getSelectedCount() == 0) {
    		ToastUtil.make(getActivity(), R.string.select_nothing);
    		return;
    	}
		
		String confirmStr = getResources().getString(R.string.confirm);
		String promptStr = getResources().getString(R.string.delete_bookmark);
		DialogFactory.showSimpleTipDialog(getActivity(), promptStr, confirmStr, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The prepare step does nothing; the background step removes the entries from
				// storage and the post step updates the list.
				AsyncTaskEmulate.startAsyncTask(new PrepareCall<Void>() {

					@Override
					public Void call() {
						return null;
					}
				}, new BackgroundCall<Map<String, Object>>() {

					@Override
					public Map<String, Object> call(IProgressListener callback) {
						Map<String, Object> maps = new HashMap<String, Object>();
						
						int rt = -1;
						List<BookmarkEntity> selectedList = null;
						// With every entry checked the whole list is passed; otherwise a new list
						// of the checked entries is built, so the map always carries what was sent
						// for removal.
						if(SELECT_ALL == selectedState){
							rt =  control.removeMultiBookmarks(bookmarkList);
							selectedList = bookmarkList;
						}else{
							selectedList = new ArrayList<BookmarkEntity>();
							for(int i = 0; i < bookmarkList.size(); i ++){
								BookmarkEntity bookmarkEntity = bookmarkList.get(i);
								if(bookmarkEntity.isCheck()){
									selectedList.add(bookmarkEntity);
								}
							}
							rt = control.removeMultiBookmarks(selectedList);
						}
						
						maps.put("selected", selectedList);
						maps.put("rt", rt);
						return maps;
					}
				
				}, new PostCall<Map<String, Object>>() {
					
					@Override
					public void handle(Map<String, Object> maps) {
						int i = (Integer) maps.get("rt");
							// A result of -1 or 0 is failure and leaves both the list and edit
							// mode unchanged.
							if( -1 == i || 0 == i){
								ToastUtil.make(getActivity(), R.string.delete_fail);
							}else{
								ToastUtil.make(getActivity(), R.string.delete_success);
								@SuppressWarnings("unchecked")
								List<BookmarkEntity> selectedList = (List<BookmarkEntity>) maps.get("selected");
								if(selectedList != null){
									// Deleted entries are removed from the shown list in place
									// before redraw, then edit mode is left.
									bookmarkList.removeAll(selectedList);
								}
								adapter.notifyDataSetChanged();
								exitOrEnterEditMode();
							}
					}
				}, null);
			}
		});
	}
	
	private void reName() {
		
		// Renames the first checked entry; folderName starts as the old title, so an untouched
		// dialog counts as unchanged.
		final BookmarkEntity bk = bookmarkList.get(getTheSelectedOne());
		final String oldName = bk.getTitle();
		folderName = oldName;
		
		dialog = DialogFactory.showNewFolderDialog(getActivity(),R.string.rename, new OnBindContentListener() {

			@Override
			public void onBind(final ViewGroup tip, View contentView) {
				final EditText nameInputEt = (EditText) contentView
						.findViewById(R.id.new_folder_input);
				nameInputEt.setText(oldName);
				// Puts the cursor at the end of the prefilled name.
				nameInputEt.setSelection(oldName.length());
				nameInputEt.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

						String temp = s.toString();
						// edittext 中不可以有空格
						if (temp.contains(" ")) {
							// Spaces are stripped, e.g. "my folder" becomes "myfolder"; setText
							// re-enters this watcher with the stripped text, where this branch no
							// longer matches.
							temp = temp.replace(" ", "");
							nameInputEt.setText(temp);
							nameInputEt.setSelection(nameInputEt.length());
							ToastUtil.make(getActivity(), R.string.no_space_please);
						}
						// A name FormRule rejects is cut to its first 10 characters.
						if(!FormRule.isRightFolderName(temp)){
							temp = temp.substring(0, 10);
							nameInputEt.setText(temp);
							nameInputEt.setSelection(temp.length());
							ToastUtil.make(getActivity(), R.string.max_folder_name_length);
						}
						// folderName follows the cleaned text and is what the confirm button
						// checks.
						folderName = temp;
						
					}
				});

			}
		}, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty or rejected name keeps the dialog open and shows a toast.
				if (StringUtil.isEmpty(folderName)) {
					ToastUtil.make(getActivity(), R.string.bookmark_folder_not_null);
					return;
				}
				if(!FormRule.isRightFolderName(folderName)){
					ToastUtil.make(getActivity(), R.string.max_folder_name_length);
					return;
				}
				
				// An unchanged name is reported as success without calling the controller.
				if(oldName.equals(folderName)){
					ToastUtil.make(getActivity(), R.string.rename_success);
					if(null != dialog){
						dialog.dismiss();
					}
					exitOrEnterEditMode();
					return ;
				}
				
				// reNameBookmark: -1 is failure, -2 means the name already exists, anything else
				// is success. On failure the title is set back to oldName and the dialog stays
				// open.
				int code = control.reNameBookmark(bk,folderName);
				if(code == -1){
					bk.setTitle(oldName);
					ToastUtil.make(getActivity(), R.string.rename_fail);
				}else if(code == -2){
					bk.setTitle(oldName);
					ToastUtil.make(getActivity(), R.string.bookmark_folder_exist);
				}else{
					ToastUtil.make(getActivity(), R.string.rename_success);
					
					// On success the current folder is reloaded from storage so the list shows the
					// new title.
					String curFolderName = previsousFolderName.get(currentLevel);
					enterFolder(currentFolderId, curFolderName);
					exitOrEnterEditMode();
					
					if(null != dialog){
						dialog.dismiss();
					}
				}
				
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel sets the title back and leaves edit mode.
				bk.setTitle(oldName);
				exitOrEnterEditMode();
			}
		});
	}
	
	/**
	 *  selectedState: deselected ===>Integer.MIN_VALUE ; all selected ===> -1
	 */
	private void requestSelectAll(){
		
		// Toggles: a full selection is cleared, any other state becomes a full selection.
		if(selectedState == SELECT_ALL){
			selectedState = Integer.MIN_VALUE;
			clearCheck();
			hideEditButton();
		}else{
			selectedState = SELECT_ALL;
			selectAllCheck();
		}
		// Rename and move act on one entry, so after select-all they show only when the list holds
		// exactly one entry; a list of three gives a count of 3 and both hide.
		if(selectedState == SELECT_ALL && getSelectedCount() == 1){
			BookmarkEntity bookmarkEntity = bookmarkList.get(0);
			if(bookmarkEntity.isFolder()){
				reName.setVisibility(View.VISIBLE);
			}else{
				reName.setVisibility(View.INVISIBLE);
			}
			move.setVisibility(View.VISIBLE);
		}else{
			hideEditButton();
		}
		// The check flags were changed directly on the entities, so the adapter must redraw the
		// checkboxes.
		adapter.notifyDataSetChanged();
	}

	private void selectAllCheck() {
		for(int i =0; i < bookmarkList.size(); i ++){
			BookmarkEntity bookmarkEntity = bookmarkList.get(i);
			bookmarkEntity.setCheck(true);;
		}
	}

	private void addFolder() {
		dialog = DialogFactory.showNewFolderDialog(getActivity(), R.string.new_folder,
				new OnBindContentListener() {

					@Override
					public void onBind(final ViewGroup tip,
							View contentView) {
						// Kept in a field so the confirm handler can read the typed name.
						folderNameEdit = (EditText) contentView.findViewById(R.id.new_folder_input);
						
						folderNameEdit.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {

							}
							
							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
								
							}
							
							@Override
							public void afterTextChanged(Editable s) {
								
								String temp = s.toString();
								// edittext 中不可以有空格
								if (temp.contains(" ")) {
									temp = temp.replace(" ", "");
									folderNameEdit.setText(temp);
									folderNameEdit.setSelection(folderNameEdit.length());
									ToastUtil.make(getActivity(), R.string.no_space_please);
								}
								if(!FormRule.isRightFolderName(temp)){
									temp = temp.substring(0, 10);
									folderNameEdit.setText(temp);
									folderNameEdit.setSelection(temp.length());
									ToastUtil.make(getActivity(), R.string.max_folder_name_length);
								}
								folderName = temp;
								
							}
						});
						
					}
				},new OnClickListener() {

					@Override
					public void onClick(View v) {
						// No bound input means nothing to save.
						if (folderNameEdit == null) {
							return;
						}
						folderName = folderNameEdit.getEditableText()
								.toString();
						if (StringUtil.isEmpty(folderName)) {
							ToastUtil.make(getActivity(), R.string.bookmark_folder_not_null);
							return;
						}
						if(!FormRule.isRightFolderName(folderName)){
							ToastUtil.make(getActivity(), R.string.max_folder_name_length);
							return;
						}
						// addFloder creates the folder under currentFolderId and returns its id,
						// -1 (reported as an empty name) or -2 (name exists). On success the
						// current folder is reloaded and the dialog closed.
						long id = control.addFloder(folderName, currentFolderId);
						if(id == -1){
							ToastUtil.make(getActivity(), R.string.bookmark_folder_not_null);
						}else if (id == -2) {
							ToastUtil.make(getActivity(), R.string.bookmark_folder_exist);
						} else {
							ToastUtil.make(getActivity(), R.string.add_bookmark_success);
							String currentFolderName = previsousFolderName.get(currentLevel);
							enterFolder(currentFolderId, currentFolderName);
							if (null != dialog) {
								dialog.dismiss();
							}
						}

					}
				},null);
	}
	
	private void exitOrEnterEditMode() {
		// Before the first load has built the adapter this does nothing, since toggleCheckbox
		// needs the adapter.
		if(adapter == null){
			return ;
		}
		// Each call flips the mode, so callers use it both to enter and to leave edit mode.
		toggleEditMode();
		toggleCheckbox();
		toggleDragController();
	}
	
	private void enterFolder(long folderId, String title) {
		// Loads synchronously on the calling thread and replaces bookmarkList's contents in place.
		List<BookmarkEntity> datas = control.getSubFolderBookmarks(folderId);
		bookmarkList.clear();
		bookmarkList.addAll(datas);
		if(null != datas){
			int size = datas.size();
		}
		adapter.notifyDataSetChanged();
		
	}

	@Override
	public boolean onBackPressed() {
		// In edit mode back leaves it and saves the order as done does; otherwise it goes up one
		// level. Back is always consumed, and navigateUp finishes the activity at the root.
		if (isEditMode) {
			toggleEditMode();
			toggleCheckbox();
			toggleDragController();
			
			control.reSortbookmark(bookmarkList);
			return true;
		}else{
			navigateUp();
			return true;
		}
		
	}
	
	public void navigateUp() {
		
		if (currentLevel < 0) {
			getActivity().finish();
		} else {
			// Post-decrement: the entry stored when the current level was entered is read, then
			// the level drops; e.g. at level 0 it reads previsousFolder[0], the level becomes -1
			// and the root title is used.
			Long targetFolderId = previsousFolder.get(currentLevel--);
			
			String curFolderName = currentLevel == -1? getResources().getString(R.string.menu_bookmark) : previsousFolderName.get(currentLevel);
			
			// With no stored parent the listing and currentFolderId stay as they are, while the
			// level has still gone down by one.
			if (null == targetFolderId) {
				return;
			}
			enterFolder(targetFolderId,curFolderName);
			currentFolderId = targetFolderId;
		}
	}
	
	private void toggleEditMode(){
		// Every switch clears all checks, so entering and leaving both start with nothing
		// selected.
		isEditMode = !isEditMode;
		changeBottomToolBar();
		clearCheck();
	}

	/**
	 * 当处于编辑模式时，生成编辑工具栏
	 * 当处于非编辑模式时，生成默认工具栏----新建文后夹,进入书签管理界面
	 */
	private void changeBottomToolBar() {
		if (isEditMode) {
			// The toolbar buttons are looked up and wired each time edit mode is entered.
			initEditToolBar();
			initEditListener();
			editBottomLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
		} else {
			hideEditButton();	// when exit editMode, reset the visibility of editBtn.
			editBottomLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
		}

	}
	
	private void initEditToolBar() {
		selectAll = (TextView) editBottomLayout.findViewById(R.id.select_all);
		
		reName = (TextView) editBottomLayout.findViewById(R.id.rename);
		move = (TextView) editBottomLayout.findViewById(R.id.move);
		delete = (TextView) editBottomLayout.findViewById(R.id.delete);
		done = (TextView) editBottomLayout.findViewById(R.id.done);
	}

	private void initEditListener() {
		selectAll.setOnClickListener(this);
		reName.setOnClickListener(this);
		move.setOnClickListener(this);
		delete.setOnClickListener(this);
		done.setOnClickListener(this);
	}
	
	private void clearCheck(){
		if(bookmarkList == null){
			return;
		}
		for(int i =0; i < bookmarkList.size(); i ++){
			BookmarkEntity bookmarkEntity = bookmarkList.get(i);
			bookmarkEntity.setCheck(false);;
		}
	}
	
	private void toggleCheckbox() {
		// Tells the adapter to show or hide the row checkboxes for the current mode.
		adapter.openEditMode(isEditMode);
	}
	
	protected void  setTitleString(String uiTitle){
		
	}
}
