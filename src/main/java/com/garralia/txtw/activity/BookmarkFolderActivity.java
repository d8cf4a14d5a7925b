/*
 * Lets the user walk down the bookmark folder tree and hand the chosen folder id back to the
 * caller. The top-level folders are loaded off the main thread through AsyncTaskEmulate, and the
 * adapter is then bound to the shared folders list. Each tap descends one level: the tapped
 * folder's parent id and title are stored in two maps keyed by the new level, and goBack and
 * onBackPressed read them to climb back up. Save returns currentFolderId as the "fatherId" extra
 * with RESULT_OK.
 */
package com.garralia.txtw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.adapter.BookmarksFolderAdapter;
import com.garralia.txtw.control.BookmarkController;
import com.garralia.txtw.entity.BookmarkEntity;
import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.thread.async.AsyncTaskEmulate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarkFolderActivity extends ToolActionBarActivity implements View.OnClickListener{

    private BookmarksFolderAdapter adapter;
    private BookmarkController control;
    private ListView listView;
    private TextView previousFolder;
    private TextView save;

    private List<BookmarkEntity> folders;
    /**
     * Level counter used as the key into both maps. It starts at
     * BookmarkController.DEFAULT_FOLDER, and -1 is treated as the top level by enterFolder, goBack
     * and onBackPressed.
     */
    private Long currentLevel = BookmarkController.DEFAULT_FOLDER;
    private long currentFolderId = BookmarkController.DEFAULT_FOLDER;
    /**
     * Maps a level to the parent id of the folder entered at that level, which is the folder to
     * reload when leaving it.
     */
    private HashMap<Long, Long> previsousFolder;

    /**
     * Maps a level to the title of the folder entered at that level, used as the screen title
     * after climbing back to it.
     */
    private HashMap<Long, String> previsousFolderName;

    /**
     * Read from the "bookmarkId" int extra, or -1 when the extra is absent, and passed to every
     * getFloders call.
     */
    private long saveId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark_folder);
        setView();
        setValue();
        setListener();
    }

    @Override
    protected void setView() {
        listView = (ListView) findViewById(R.id.bookmark_folder_list);
        previousFolder = (TextView) findViewById(R.id.previous_folder);
        save = (TextView) findViewById(R.id.save);
    }

    @Override
    protected void setValue() {
        control =BookmarkController.getInstance(this);
        setTitleString(R.string.bookmarks_folder);
        saveId =  (long)getIntent().getIntExtra("bookmarkId", -1);
        loadFolders();
    }

    private void loadFolders() {
        AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
            @Override
            public Void call() {
                return null;
            }
        }, new AsyncTaskEmulate.BackgroundCall<Map<String, Object>>() {

            @Override
            public Map<String, Object> call(AsyncTaskEmulate.IProgressListener publishProgress) {
                Map<String, Object> result = new HashMap<>();
                // Both maps are reset here, on the background side, before the first list is
                // fetched.
                previsousFolder = new HashMap<>();
                previsousFolderName = new HashMap<>();
                // folders is assigned in the background call and read by the post call, which
                // builds the adapter on this same list.
                folders = control.getFloders(BookmarkController.DEFAULT_FOLDER, saveId);
                result.put("ret", folders.size());
                return result;
            }
        }, new AsyncTaskEmulate.PostCall<Map<String, Object>>() {
            @Override
            public void handle(Map<String, Object> objects) {
                int size = (Integer) objects.get("ret");
                adapter = new BookmarksFolderAdapter(BookmarkFolderActivity.this, folders);
                listView.setAdapter(adapter);
            }
        }, null);
    }

    @Override
    protected void setListener() {
        save.setOnClickListener(this);
        previousFolder.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The level is raised before the puts, so the entries are keyed by the new level.
                // For example, a tap at level -1 stores the tapped folder's parent and title under
                // 0.
                currentLevel++;
                BookmarkEntity folder = folders.get(position);
                previsousFolder.put(currentLevel, folder.getFather());
                previsousFolderName.put(currentLevel,folder.getTitle());
                // enterFolder reads currentLevel to decide whether the back control is shown, so
                // the increment has to happen before this call.
                enterFolder(folder.getId(),folder.getTitle());
                currentFolderId = folder.getId();
            }
        });
    }

    private void enterFolder(long folder, String foldername){
        List<BookmarkEntity> newdatas = control.getFloders(folder,saveId);
        // folders is refilled in place rather than reassigned, so the list the adapter was built
        // on is the one that changes before notifyDataSetChanged.
        folders.clear();
        folders.addAll(newdatas);
        int size = 0;
        if(newdatas!=null){
            size = newdatas.size();
        }
        setTitleString(foldername);
        // The previous-folder control is shown only when the user is below the top level.
        if(currentLevel>-1){
            previousFolder.setVisibility(View.VISIBLE);
        }else{
            previousFolder.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if(v == previousFolder){
            goBack();
        }else if(v == save){
            save(currentFolderId);
        }
    }

    private void goBack() {
        // parent folder is stored under the level being left
        Long previous = previsousFolder.get(currentLevel--);
        String title;
        if(currentLevel==-1){
            title = getResources().getString(R.string.bookmarks_folder);
        }else {
            // After the decrement, the title is the one stored for the level now current. For
            // example, leaving level 1 reloads previsousFolder[1] and shows
            // previsousFolderName[0].
            title = previsousFolderName.get(currentLevel);
        }
        if(previous==null){
            return;
        }
        enterFolder(previous,title);
        // This keeps save pointing at the folder now on screen.
        currentFolderId = previous;
    }

    @Override
    public void onBackPressed() {
        // Back climbs a level only above -1; otherwise the screen closes.
        if(currentLevel>-1){
            goBack();
            return;
        }
        super.onBackPressed();
    }

    private void save(long folder) {
        Intent intent = new Intent();
        Log.i("xx","folder:"+folder);
        intent.putExtra("fatherId",folder);
        setResult(RESULT_OK,intent);
        finish();
    }
}
