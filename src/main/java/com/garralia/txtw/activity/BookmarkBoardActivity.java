/*
 * Shows the user's bookmarks and bookmark folders in a drag-sortable list and lets the user browse
 * into folders, open a bookmark in the browser, and edit entries. The root list loads on a worker
 * thread that hands off to a main-thread Handler. Folder navigation is kept in two level-keyed
 * maps plus currentLevel and currentFolderId. Edit mode is always switched as three steps in the
 * same order: the toolbar and flags (toggleEditMode), the adapter's checkbox display
 * (toggleCheckbox), and the drag wiring (toggleDragController). Sort order is written back through
 * BookmarkController only when edit mode is left by Done, Back or the toolbar's up button.
 */
package com.garralia.txtw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.adapter.BookmarkBoardAdapter;
import com.garralia.txtw.control.BookmarkController;
import com.garralia.txtw.control.WebViewTagManager;
import com.garralia.txtw.dslv.DragSortController;
import com.garralia.txtw.dslv.DragSortListView;
import com.garralia.txtw.dslv.DragSortListView.DropListener;
import com.garralia.txtw.dslv.DragSortListView.RemoveListener;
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

public class BookmarkBoardActivity extends ToolActionBarActivity implements OnClickListener, BookmarkBoardAdapter.CheckBoxChangeListener {
    /**
     * Settings passed to the DragSortController built in setValue; they are read once there, so
     * changing them later does not affect the controller already in use.
     */
    public int dragStartMode = 0;
    public int removeMode = 1;
    public boolean sortEnabled = true;
    public boolean removeEnabled = false;
    private String folderName;
    private EditText folderNameEdit;
    private static final int LOAD_BOOKMARK = 1;
    /**
     * Values of selectedState: SELECT_ALL means every item in the list is checked, and
     * SELECT_MULTI means at least one is not; requestSelectAll also uses Integer.MIN_VALUE to mean
     * "just cleared".
     */
    public static final int SELECT_ALL = -1;
    private View headerView;
    public static final int SELECT_MULTI = 1;
    public int selectedState;
    /**
     * Request code for the folder picker started by the Move button; onActivityResult acts only on
     * results carrying this code.
     */
    private int saveRequestCode = 1;
    private static final String BOOKMARK_ID = "bookmarkId";
    private static final String IS_FOLDER ="isFolder";
    private View bottomLayout;
    private View editBottomLayout;
    private BookmarkController control;
    private BookmarkBoardAdapter adapter;
    private DragSortController dragController;// 拖动类
    private List<BookmarkEntity> bookmarkList; // 书签总集合
    private DragSortListView listView;
    private TextView editMode, addFolder, selectAll, reName, move, delete, done;
    private boolean isEditMode;
    private int currentLevel = -1; //存储目录的级数（比如该值为0时就是在一级目录下)
    private long currentFolderId = BookmarkController.DEFAULT_FOLDER; //当前目录ID
    /**
     * Keyed by currentLevel; key -1 always holds the root title so that lookups at root level
     * (rename, add folder) find a name.
     */
    private HashMap<Integer, String> previsousFolderName;// 存储上一次进入路径名称
    /**
     * Keyed by currentLevel: the value is the father id of the folder entered at that level, which
     * is where navigateUp returns to.
     */
    private HashMap<Integer, Long> previsousFolder; //存储上一次进入的路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark_dashboard);
        setView();
        setValue();
        setListener();
    }

    @Override
    protected void setView() {
        // A footer layout is reused here as a loading indicator at the top of the list; the
        // Handler removes it once bookmarks are loaded.
        headerView = LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
        listView = (DragSortListView) findViewById(R.id.bookmark_list);
        editMode = (TextView) findViewById(R.id.edit_bookmark);
        addFolder = (TextView) findViewById(R.id.add_folder);
        bottomLayout = (View) findViewById(R.id.inclue_bookmark_bottom);
    }

    /**
     * Starts the spinner animation on the header's image before attaching it, so the list shows a
     * rotating indicator while loading.
     */
    public void loadHeaderView(View view) {
        //开始更多动画
        Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        final View refreshImage = view.findViewById(R.id.pull_to_refresh_more_image);
        refreshImage.startAnimation(rotateAnim);

        listView.addHeaderView(view);
    }

    /**
     * Shared by item clicks and adapter checkbox callbacks: it updates both the view and the
     * entity, recomputes selectedState, then sets the edit buttons. Move shows only for exactly
     * one checked item, and Rename only when that item is a folder; two or more checked items hide
     * both.
     */
    private void checkBoxchecked(CheckBox check, int position, boolean isChecked) {
        check.setChecked(isChecked);
        bookmarkList.get(position).setCheck(isChecked);
        checkIsSelectAll();

        if (getSelectedCount() == 1) {
            int theIndex = getTheSelectedOne();
            if (bookmarkList.get(theIndex).isFolder()) {
                reName.setVisibility(View.VISIBLE);
            } else {
                reName.setVisibility(View.INVISIBLE);
            }
            move.setVisibility(View.VISIBLE);

        } else {
            hideEditButton();
        }
    }

    /**
     * Starts from SELECT_ALL and drops to SELECT_MULTI at the first unchecked item, so an empty
     * list counts as all selected.
     */
    private void checkIsSelectAll() {
        selectedState = SELECT_ALL;
        for (BookmarkEntity bk : bookmarkList) {
            if (!bk.isCheck()) {
                selectedState = SELECT_MULTI;
                break;
            }
        }
    }

    @Override
    protected void setListener() {
        // Runs after setValue has started the load; the header shown here stays until the
        // Handler's first message removes it.
        loadHeaderView(headerView);
        editMode.setOnClickListener(this);
        addFolder.setOnClickListener(this);
        listView.setDropListener(onDrop);

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap toggles the row's checkbox instead of navigating; outside
                // edit mode it enters a folder or opens the bookmark.
                if (isEditMode) {
                    CheckBox checkbox = (CheckBox) view.findViewById(R.id.bookmark_checkbox);

                    //控制显示文件夹名称的按钮
                    boolean check = !checkbox.isChecked();
                    checkBoxchecked(checkbox, position, check);
                } else {
                    BookmarkEntity entity = bookmarkList.get(position);
                    if (entity.isFolder()) {

                        //点击进入某个目录下的文件夹(二级目录),缓存一级目录下信息
                        currentLevel++;
                        // Example: from root (level -1) tapping folder "A" with id 5 sets level 0,
                        // stores A's father (the default folder) at key 0 and "A" as the name, and
                        // then makes 5 the current folder. enterFolder does not touch
                        // currentFolderId, so it is set afterwards.
                        previsousFolder.put(currentLevel, entity.getFather()); //存上一级FID
                        previsousFolderName.put(currentLevel, entity.getTitle()); //存当前目录名字

                        enterFolder(entity.getId(), entity.getTitle());//点进下一级

                        currentFolderId = entity.getId(); //更新当前目录id
                    } else {
                        // A bookmark opens only when it has a URL and a WebViewTagManager instance
                        // exists; the board then closes so the page is visible.
                        WebViewTagManager manager = WebViewTagManager.getInstance();
                        if (!StringUtil.isEmpty(entity.getUrl()) && manager != null) {
                            manager.loadUrlWithBlank(entity.getUrl());
                            finish();
                        }

                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Already in edit mode: the long press is consumed and does nothing.
                if (isEditMode) {
                    return true;
                }
                // toggleEditMode clears every check, so the pressed entity is checked only after
                // it, and the adapter is refreshed afterwards to show the checkboxes. The drag
                // wiring is not switched here; it follows when the toggleDrag listener sees the
                // finger lift while drag is still disabled.
                selectedState = SELECT_MULTI;
                toggleEditMode();
                BookmarkEntity entity = bookmarkList.get(position);
                entity.setCheck(true);
                toggleCheckbox();
                if (entity.isFolder()) {
                    reName.setVisibility(View.VISIBLE);
                } else {
                    reName.setVisibility(View.INVISIBLE);
                }
                move.setVisibility(View.VISIBLE);
                return true;
            }

        });

        listView.setOnTouchListener(toggleDrag);

    }

    /**
     * Installed while drag is off. On ACTION_UP it calls toggleDragController, which enables
     * dragging only if edit mode is on. Returning false leaves the event to the list's own click
     * handling.
     */
    private OnTouchListener toggleDrag = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (!listView.isDragEnabled()) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    toggleDragController();
                }
            }
            return false;
        }
    };

    /**
     * In edit mode the drag controller becomes both float-view manager and touch listener. Outside
     * edit mode toggleDrag is reinstalled so that a later entry into edit mode can turn dragging
     * back on.
     */
    private void toggleDragController() {
        if (isEditMode) {
            listView.setFloatViewManager(dragController);
            listView.setOnTouchListener(dragController);
            listView.setDragEnabled(true);
        } else {
            listView.setOnTouchListener(toggleDrag);
            listView.setDragEnabled(false);
        }
    }

    @SuppressLint("UseSparseArrays")
    @Override
    protected void setValue() {
        setTitleString(R.string.menu_bookmark);
        // Built once for the life of the activity and reused each time edit mode enables dragging.
        dragController = buildDragController(listView);
        control = BookmarkController.getInstance(this);
        bookmarkList = new ArrayList<BookmarkEntity>();

        // The maps are created only once, and the root name is seeded at key -1 so that level
        // arithmetic can begin at -1.
        if (previsousFolder == null) {
            previsousFolder = new HashMap<Integer, Long>();
            previsousFolderName = new HashMap<Integer, String>();

            //添加根目录,默认是-1，方便计算
            String rootName = getResources().getString(R.string.menu_bookmark);
            previsousFolderName.put(-1, rootName);
        }
        initListData();
        listView.setDragEnabled(false);
    }

    private boolean isLoading = false;
    /**
     * The reset work runs on a new thread and only posts LOAD_BOOKMARK; the bookmark query and the
     * adapter update happen in mHandler. isLoading is set here and cleared only by the Handler
     * after a load finishes.
     */
    private void initListData() {

        Thread asyncThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Resets navigation to the root: both level maps are emptied except the root name,
                // the level goes back to -1 and the handler loads the root bookmarks. A call made
                // while a load is running does nothing.
                if (!isLoading) {
                    isLoading = true;
                    if (previsousFolder != null) {
                        previsousFolder.clear();
                    }

                    if (previsousFolderName != null) {
                        previsousFolderName.clear();
                        previsousFolderName.put(-1, getResources().getString(R.string.menu_bookmark));
                    }

                    currentLevel = -1;
                    currentFolderId = BookmarkController.DEFAULT_FOLDER;
                    mHandler.sendEmptyMessage(LOAD_BOOKMARK);
                }
            }
        });
        asyncThread.setPriority(6);
        asyncThread.start();
    }

    /**
     * Created as a field, so it is bound to the thread that constructs the activity (the main
     * thread), and list and adapter work in handleMessage runs there.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            // Runs for every message, so the loading header is gone whatever message arrives.
            listView.removeHeaderView(headerView);
            switch (msg.what) {
                case LOAD_BOOKMARK:
                    getAllBookmark();

                    // The adapter is created on the first load with the isEditMode value at that
                    // moment; later loads refill the same bookmarkList and only notify the
                    // adapter.
                    if (adapter == null) {
                        adapter = new BookmarkBoardAdapter(BookmarkBoardActivity.this, bookmarkList, isEditMode);
                        adapter.setCheckBoxChangeListener(BookmarkBoardActivity.this);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    setTitleString(R.string.menu_bookmark);

                    isLoading = false;
                    break;
            }
        }



    };

    public DragSortController buildDragController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.drag_handler);
        controller.setRemoveEnabled(removeEnabled);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragStartMode);
        controller.setRemoveMode(removeMode);
        return controller;
    }

    /**
     * Refills bookmarkList in place with the root bookmarks rather than replacing the list object.
     */
    private void getAllBookmark() {
        if (bookmarkList != null) {
            bookmarkList.clear();
        }
        List<BookmarkEntity> items = control.getRootBookmarks();
        bookmarkList.addAll(items);
    }

    /**
     * Result of the Move folder picker: the first checked item is moved under the returned
     * "fatherId". A result of 1 is success and reloads from root, which also resets navigation to
     * root; 99 means an identical bookmark exists; any other value is a failure.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK && requestCode == saveRequestCode) {
            long fatherId = intent.getLongExtra("fatherId", BookmarkController.DEFAULT_FOLDER);
            int theIndex = getTheSelectedOne();
            BookmarkEntity book = bookmarkList.get(theIndex);
            int saveResult = control.move2Folder(book, fatherId);

            if (1 == saveResult) {
                ToastUtil.make(this, R.string.save_success);
                initListData();

            } else if (saveResult == 99) {
                ToastUtil.make(this, R.string.exist_same_bookmark);
            } else {
                ToastUtil.make(this, R.string.save_fail);
            }
            // Edit mode is left after every move attempt, whether it succeeded or failed.
            exitOrEnterEditMode();
        }

    }

    /**
     * Add Folder and the Edit toggle are on the normal bar; the other buttons are on the edit bar,
     * whose listeners are attached in initEditListener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_bookmark:
                exitOrEnterEditMode();
                break;

            case R.id.add_folder:
                addFolder();//新建文件夹
                break;

            case R.id.select_all:// 全选
                requestSelectAll();
                break;

            case R.id.rename:// 重命名
                reName();
                break;

            case R.id.move:// 移动
                //新增选择文件夹界面
                Intent intent = new Intent(this, BookmarkFolderActivity.class);
                // Without a checked item there is nothing to move, so the picker is not started;
                // the selected item's id and folder flag go to the picker.
                if (getTheSelectedOne() == -1) {
                    return;
                }
                BookmarkEntity book = bookmarkList.get(getTheSelectedOne());
                intent.putExtra(BOOKMARK_ID, book.getId());
                intent.putExtra(IS_FOLDER, book.isFolder());
                startActivityForResult(intent, saveRequestCode);

                break;

            case R.id.delete:// 删除
                requestDelete();
                break;

            case R.id.done:
                done();
                break;

            default:
                break;
        }
    }

    /**
     * Acts as a toggle: if everything is checked it unchecks all and hides the edit buttons,
     * otherwise it checks all. Rename and Move stay visible only when the list has exactly one
     * item, so index 0 is that item. Example: with 3 items, Select All checks 3, the count is not
     * 1, and both buttons are hidden.
     */
    private void requestSelectAll() {
        if (selectedState == SELECT_ALL) {
            selectedState = Integer.MIN_VALUE;
            clearCheck();
            hideEditButton();
        } else {
            selectedState = SELECT_ALL;
            selectAllCheck();
        }

        if (selectedState == SELECT_ALL && getSelectedCount() == 1) {

            if (bookmarkList.get(0).isFolder()) {
                reName.setVisibility(View.VISIBLE);
            } else {
                reName.setVisibility(View.INVISIBLE);
            }
            move.setVisibility(View.VISIBLE);
        } else {
            hideEditButton();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Needs at least one checked item. After the user confirms, items are deleted in the
     * background; on success they leave the list and the adapter is refreshed.
     */
    private void requestDelete() {
        if (getSelectedCount() == 0) {
            ToastUtil.make(this, R.string.select_nothing);
            return;
        }

        String confirmString = getResources().getString(R.string.confirm);
        String showString = getResources().getString(R.string.delete_bookmark);
        DialogFactory.showSimpleTipDialog(this, showString, confirmString,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The prepare step does nothing. The map is the hand-off between the
                        // background step and the post step, which reads "rt" and "removeList" by
                        // those keys.
                        AsyncTaskEmulate.startAsyncTask(new PrepareCall<Void>() {

                            @Override
                            public Void call() {
                                return null;
                            }
                        }, new BackgroundCall<Map<String, Object>>() {

                            @Override
                            public Map<String, Object> call(IProgressListener onProgressListener) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                int rt = 0;
                                List<BookmarkEntity> removeList = null;
                                // When everything is selected, the whole bookmarkList is passed to
                                // the controller at once; otherwise only the checked entries are
                                // collected and passed.
                                if (SELECT_ALL == selectedState) {
                                    rt = control.removeMultiBookmarks(bookmarkList);
                                    removeList = bookmarkList;
                                } else {
                                    removeList = new ArrayList<BookmarkEntity>();
                                    for (int i = 0; i < bookmarkList.size(); i++) {
                                        BookmarkEntity bookmark = bookmarkList.get(i);
                                        if (bookmark.isCheck()) {
                                            removeList.add(bookmark);
                                        }
                                    }

                                    rt = control.removeMultiBookmarks(removeList);
                                }

                                map.put("removeList", removeList);
                                map.put("rt", rt);
                                return map;
                            }
                        }, new PostCall<Map<String, Object>>() {
                            @Override
                            public void handle(Map<String, Object> result) {
                                // An rt of -1 or 0 counts as failure: the list is left untouched
                                // and edit mode stays on.
                                int rt = (Integer) result.get("rt");
                                if (-1 == rt || rt == 0) {
                                    ToastUtil.make(BookmarkBoardActivity.this, R.string.delete_fail);
                                    return;
                                }
                                ToastUtil.make(BookmarkBoardActivity.this, R.string.delete_success);
                                List<BookmarkEntity> removeList = (List<BookmarkEntity>) result.get("removeList");
                                if (removeList != null) {
                                    bookmarkList.removeAll(removeList);
                                }
                                adapter.notifyDataSetChanged();
                                exitOrEnterEditMode();
                            }
                        }, null);
                    }
                });
    }

    /**
     * Persists the current, possibly dragged, order of bookmarkList before leaving edit mode.
     */
    private void done() {
        //保存排序修改
        control.reSortbookmark(bookmarkList);

        exitOrEnterEditMode();
    }

    /**
     * Both branches call changeBottomToolBar, which chooses the bar from the new isEditMode value.
     * Checks are cleared on every switch, so entering or leaving edit mode always starts with
     * nothing selected.
     */
    private void toggleEditMode() {
        isEditMode = !isEditMode;
        if (isEditMode) {
            changeBottomToolBar();
        } else {
            changeBottomToolBar();
        }
        clearCheck();
    }

    /**
     * Passes the current mode to the adapter, so it must follow toggleEditMode to reflect the new
     * value.
     */
    private void toggleCheckbox() {
        adapter.openEditMode(isEditMode);
    }

    private void clearCheck() {
        if (bookmarkList == null) {
            return;
        }
        for (int i = 0; i < bookmarkList.size(); i++) {
            bookmarkList.get(i).setCheck(false);
        }
    }

    private void selectAllCheck() {
        for (int i = 0; i < bookmarkList.size(); i++) {
            bookmarkList.get(i).setCheck(true);
        }
    }

    private void initEditListener() {
        selectAll.setOnClickListener(this);
        reName.setOnClickListener(this);
        move.setOnClickListener(this);
        delete.setOnClickListener(this);
        done.setOnClickListener(this);
    }

    /**
     * The edit bar's views are looked up again on each entry into edit mode, and the listeners are
     * reattached right after in changeBottomToolBar.
     */
    private void initEditToolBar() {
        editBottomLayout = (View) findViewById(R.id.inclue_bookmark_bottom_edit);
        selectAll = (TextView) editBottomLayout.findViewById(R.id.select_all);
        reName = (TextView) editBottomLayout.findViewById(R.id.rename);
        move = (TextView) editBottomLayout.findViewById(R.id.move);
        delete = (TextView) editBottomLayout.findViewById(R.id.delete);
        done = (TextView) editBottomLayout.findViewById(R.id.done);
    }

    private void changeBottomToolBar() {
        if (isEditMode) {
            initEditToolBar();
            initEditListener();
            editBottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);

        } else {
            hideEditButton();
            editBottomLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renames the first checked item. folderName mirrors the dialog's text through the watcher,
     * and the confirm button validates it.
     */
    private void reName() {
        final BookmarkEntity bk = bookmarkList.get(getTheSelectedOne());
        final String oldName = bk.getTitle();
        folderName = oldName;
        dialog = DialogFactory.showNewFolderDialog(this, R.string.rename, new OnBindContentListener() {

            @Override
            public void onBind(ViewGroup rootView, View view) {
                final EditText newName = (EditText) view
                        .findViewById(R.id.new_folder_input);
                newName.setText(oldName);
                newName.setSelection(oldName.length());

                newName.addTextChangedListener(new TextWatcher() {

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
                        String changedName = s.toString();

                        // Spaces are removed as they are typed and the cursor moves to the end;
                        // the setText call starts the watcher again with the stripped text.
                        if (changedName.contains(" ")) {
                            changedName = changedName.replace(" ", "");
                            newName.setText(changedName);
                            newName.setSelection(newName.length());

                            ToastUtil.make(
                                    BookmarkBoardActivity.this,
                                    R.string.no_space_please);

                        }

                        // When FormRule rejects the name, the text is cut to its first 10
                        // characters and the user is told about the length limit.
                        if (!FormRule.isRightFolderName(changedName)) {
                            changedName = changedName.substring(0, 10);
                            newName.setText(changedName);
                            newName.setSelection(changedName.length());
                            ToastUtil.make(
                                    BookmarkBoardActivity.this,
                                    R.string.max_folder_name_length);


                        }

                        folderName = changedName;
                    }
                });


            }
        }, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: empty, then invalid by FormRule, then unchanged. An
                // unchanged name is reported as a success without calling the controller.
                if (StringUtil.isEmpty(folderName)) {
                    ToastUtil.make(BookmarkBoardActivity.this, R.string.bookmark_folder_not_null);
                    return;
                }

                if (!FormRule.isRightFolderName(folderName)) {
                    ToastUtil.make(BookmarkBoardActivity.this, R.string.max_folder_name_length);
                    return;
                }

                if (oldName.equals(folderName)) {
                    ToastUtil.make(BookmarkBoardActivity.this, R.string.rename_success);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    exitOrEnterEditMode();
                    return;
                }
                int result = control.reNameBookmark(bk, folderName);
                // -1 is a general failure and -2 means the name already exists; both restore the
                // entity's old title and keep the dialog open so the user can try again.
                if (result == -1) {

                    bk.setTitle(oldName);
                    ToastUtil.make(BookmarkBoardActivity.this, R.string.rename_fail);
                } else if (result == -2) {
                    //已存在
                    bk.setTitle(oldName);
                    ToastUtil.make(BookmarkBoardActivity.this, R.string.bookmark_folder_exist);
                } else {

                    ToastUtil.make(BookmarkBoardActivity.this, R.string.rename_success);
                    // Reloads the folder currently shown under its stored title; at root this uses
                    // the key -1 entry and the default folder id.
                    String oldFolderName = previsousFolderName.get(currentLevel);
                    enterFolder(currentFolderId, oldFolderName);//刷新界面
                    exitOrEnterEditMode();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        }, new OnClickListener() {

            // Cancel restores the title and leaves edit mode; it does not dismiss the dialog
            // itself.
            @Override
            public void onClick(View v) {
                //取消时还原名称
                bk.setTitle(oldName);
                exitOrEnterEditMode();
            }
        });
    }

    private CustomDialog dialog;

    /**
     * Does nothing until the first load has created the adapter. Otherwise it runs the three
     * edit-mode switches in their required order, so it both enters and leaves edit mode.
     */
    private void exitOrEnterEditMode() {
        if (adapter == null) {
            return;
        }
        //切换编辑模式
        toggleEditMode();
        toggleCheckbox();
        toggleDragController();
    }

    /**
     * Creates a folder inside currentFolderId. The watcher applies the same space and length rules
     * as rename. Unlike rename, this dialog can be opened outside edit mode.
     */
    private void addFolder() {
        dialog = DialogFactory.showNewFolderDialog(this, R.string.new_folder,
                new OnBindContentListener() {

                    @Override
                    public void onBind(ViewGroup rootView, View view) {
                        folderNameEdit = (EditText) view
                                .findViewById(R.id.new_folder_input);

                        folderNameEdit.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s,
                                                      int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(
                                    CharSequence s, int start,
                                    int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                String changedName = s.toString();
                                if (changedName.contains(" ")) {
                                    changedName = changedName.replace(" ", "");
                                    folderNameEdit.setText(changedName);
                                    folderNameEdit
                                            .setSelection(folderNameEdit
                                                    .length());

                                    ToastUtil
                                            .make(BookmarkBoardActivity.this,
                                                    R.string.no_space_please);

                                }

                                if (!FormRule
                                        .isRightFolderName(changedName)) {
                                    changedName = changedName.substring(
                                            0, 10);
                                    folderNameEdit.setText(changedName);
                                    folderNameEdit
                                            .setSelection(changedName
                                                    .length());
                                    ToastUtil
                                            .make(BookmarkBoardActivity.this,
                                                    R.string.max_folder_name_length);

                                }
                                folderName = changedName;
                            }

                        });


                    }
                }, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // folderNameEdit is set only when the dialog content is bound, so a
                        // confirm before binding is ignored.
                        if (folderNameEdit == null) {
                            return;
                        }

                        // The name is read straight from the field here instead of depending on
                        // the watcher's copy in folderName.
                        folderName = folderNameEdit.getEditableText()
                                .toString();
                        if (StringUtil.isEmpty(folderName)) {
                            ToastUtil.make(BookmarkBoardActivity.this,
                                    R.string.bookmark_folder_not_null);
                            return;
                        }
                        if (!FormRule.isRightFolderName(folderName)) {
                            ToastUtil.make(BookmarkBoardActivity.this,
                                    R.string.max_folder_name_length);
                            return;
                        }

                        //往当前目录添加
                        long id = control.addFloder(folderName, currentFolderId);
                        // The controller returns -1 for an empty name and -2 for a duplicate; any
                        // other value is the new folder's id. Both error cases keep the dialog
                        // open.
                        if (id == -1) {
                            ToastUtil.make(BookmarkBoardActivity.this,
                                    R.string.bookmark_folder_not_null);
                            return;
                        } else if (id == -2) {
                            ToastUtil
                                    .make(BookmarkBoardActivity.this,
                                            R.string.bookmark_folder_exist);
                            return;
                        } else {
                            ToastUtil
                                    .make(BookmarkBoardActivity.this,
                                            R.string.add_bookmark_success);

                            //刷新界面
                            String oldFolderName = previsousFolderName.get(currentLevel);
                            // Reloads the current folder so the new folder appears, keeping its
                            // title from the level map.
                            enterFolder(currentFolderId, oldFolderName);

                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                    }
                }, null);
    }

    /**
     * Counts checked entries by scanning the whole list each time it is called.
     */
    private int getSelectedCount() {
        int counter = 0;
        for (int i = 0; i < bookmarkList.size(); i++) {
            BookmarkEntity bookmark = bookmarkList.get(i);
            if (bookmark.isCheck()) {
                counter++;
            }
        }
        return counter;
    }

    private void hideEditButton() {
        reName.setVisibility(View.INVISIBLE);
        move.setVisibility(View.INVISIBLE);
    }

    /**
     * Replaces the list contents with the children of fatherId and retitles the screen. It changes
     * neither currentLevel nor currentFolderId; each caller updates those itself.
     */
    private void enterFolder(final long fatherId, String folderName) {
        List<BookmarkEntity> subList = control.getSubFolderBookmarks(fatherId);
        bookmarkList.clear();
        bookmarkList.addAll(subList);
        if (subList != null) {
            subList.size();
        }
        setTitleString(folderName);
        adapter.notifyDataSetChanged();

    }

    /**
     * Back first leaves edit mode and saves the order; only when not editing does it go up a
     * folder, and from root it closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (isEditMode) {
            // 退出编辑模式，并还原所有选中状态
            toggleEditMode();
            toggleCheckbox();
            toggleDragController();

            //保存上次选中文件夹的顺序
            control.reSortbookmark(bookmarkList);
        } else {
            //返回上一层目录
            navigateUp();
        }
    }

    /**
     * 返回上一级目录
     */
    public void navigateUp() {

        //在一级目录下了直接关闭
        if (currentLevel < 0) {
            // Below zero means the root list is shown, so there is no folder above it.
            BookmarkBoardActivity.this.finish();
        } else {
            // Reads the father stored for the current level, then steps the level down. Example:
            // inside B (level 1, father 5) under A (level 0), Back loads folder 5 titled "A" at
            // level 0. The next Back reads the default folder at key 0, moves to -1 and takes the
            // root title, and the one after that closes the screen.
            Long fatherId = previsousFolder.get(currentLevel--);
            String oldFolderName = currentLevel == -1 ?
                    getResources().getString(R.string.menu_bookmark) : previsousFolderName.get(currentLevel);
            if (fatherId == null) {
                return;
            }

            enterFolder(fatherId, oldFolderName);
            currentFolderId = fatherId;

        }
    }

    /**
     * Returns the lowest checked index, or -1 when none is checked; with several checked, only the
     * first is used by Rename and Move.
     */
    private int getTheSelectedOne() {

        for (int i = 0; i < bookmarkList.size(); i++) {
            BookmarkEntity bookmark = bookmarkList.get(i);
            if (bookmark.isCheck()) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Reorders through the adapter by taking out the dragged item and inserting it at the drop
     * position; nothing is saved until edit mode is left through Done, Back or the toolbar's up
     * button.
     */
    private DropListener onDrop = new DropListener() {

        @Override
        public void drop(int from, int to) {

            if (from != to) {
                BookmarkEntity item = adapter.getItem(from);
                adapter.remove(item);
                adapter.insert(item, to);
            }
        }
    };

    /**
     * Removes the row at the given position through the adapter.
     */
    private RemoveListener onRemove = new RemoveListener() {

        @Override
        public void remove(int which) {
            adapter.remove(adapter.getItem(which));
        }
    };

    /**
     * Mirrors onBackPressed so the toolbar's up arrow leaves edit mode and saves the order, or
     * else goes up one folder.
     */
    @Override
    protected void onToolbarNavigateUp() {
        if (isEditMode) {
            // 退出编辑模式，并还原所有选中状态
            toggleEditMode();
            toggleCheckbox();
            toggleDragController();

            //保存上次选中文件夹的顺序
            control.reSortbookmark(bookmarkList);
        } else {
            navigateUp();
        }
    }

    /**
     * Callback from the adapter with the row position; it is forwarded to the same logic that item
     * taps use, so buttons and selectedState stay consistent.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position) {
        if (buttonView instanceof CheckBox) {
            checkBoxchecked((CheckBox)buttonView, position, isChecked);
        }
    }
}
