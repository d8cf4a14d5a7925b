/*
 * Shows the current download folder and a list of storage locations: the phone, plus the SD card
 * when one is present. Each row shows free space and a percent-used bar. Tapping a row opens
 * LocalFileBrowserActivity rooted at that storage. The "path" it returns is saved through
 * AppPreference and shown as the new current location. Leaving through the toolbar or the back key
 * sets result code 555 for the caller.
 */
package com.garralia.txtw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.DownloadHelper;
import com.garralia.txtw.util.PhoneUtil;

public class ChangeDownloadLocationActivity extends ToolActionBarActivity{

    private static final String TAG = "ChangeDownloadLocationActivity";
    /**
     * LOCATION_PHONE and LOCATION_SDCARD are both list positions and indices into the adapter's
     * arrays.
     */
    private static final int LOCATION_PHONE = 0;
    private static final int LOCATION_SDCARD = 1;
    public static final String TITLE = "title";
    public static final String PATH = "path";
    public static final String ROOT_FOLDER = "rootFolder";
    private ListView locations;
    private TextView saveLocation;

    /**
     * Tags the browser launch so onActivityResult can match its result.
     */
    private int requestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is chosen from the night-mode preference before setContentView, so the
        // inflated layout picks it up.
        if(AppPreference.getNightMode(ChangeDownloadLocationActivity.this)){
            setTheme(R.style.DownloadPageNight);
        }else{
            setTheme(R.style.DownloadPage);
        }
        setContentView(R.layout.change_download_location);

        setView();
        setValue();
        setListener();
    }

    @Override
    protected void setValue() {
        setTitleString(R.string.pref_download_folder);
        LocationAdapter adapter = getdata();
        String path = getDownloadLocation(ChangeDownloadLocationActivity.this);
        path = DownloadHelper.transformPath(ChangeDownloadLocationActivity.this,path);
        saveLocation.setText(path);
        locations.setAdapter(adapter);
    }

    /**
     * 获取需要显示的视图数据包括标题，可用空间，占用空间
     */
    private LocationAdapter getdata() {
        String prefix = getResources().getString(R.string.download_avaiable_storage);
        int[] titles;
        String[] canUse;
        int[] progress;
        String phoneusee = prefix+PhoneUtil.getCanUseRoomInPhone(this);
        // The percent of phone storage in use is (total - free) / total * 100, truncated to int by
        // the cast. It drives the row's progress bar.
        int phone = (int)((PhoneUtil.getRoomInPhone()-PhoneUtil.getCanUseInPhone(this))/PhoneUtil.getRoomInPhone()*100.0F);
        // With an SD card the arrays get two slots, otherwise one. getCount returns
        // progress.length, so the list shows two rows or one.
        if(PhoneUtil.hasSdCrad()){
            canUse = new String[2];
            progress = new int[2];
            String sdcradUse = prefix+PhoneUtil.getCanUseRoomInSdCard();
            int sdcrad = (int)((PhoneUtil.getSDCradSize()-PhoneUtil.getSDCardCanUseSize())/PhoneUtil.getSDCradSize()*100.0F);
            canUse[LOCATION_SDCARD] = sdcradUse;
            progress[LOCATION_SDCARD] = sdcrad;
        }else{
            canUse = new String[1];
            progress = new int[1];
        }
        // The phone entry is filled last but always sits at index 0.
        canUse[LOCATION_PHONE] = phoneusee;
        progress[LOCATION_PHONE] = phone;

        // titles always holds both labels. Only the first progress.length entries are read by
        // getView.
        titles = new int[]{R.string.pref_download_folder_phone, R.string.pref_download_folder_sdcard};

        return new LocationAdapter(titles,canUse,progress);
    }

    @Override
    protected void setView() {
        locations = (ListView) findViewById(R.id.change_download_location_list);
        saveLocation = (TextView) findViewById(R.id.folder_save_location);
    }

    @Override
    protected void setListener() {
        locations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ChangeDownloadLocationActivity.this,LocalFileBrowserActivity.class);
                String rootFolder = null;
                // Position 0 gets the phone root and title, and position 1 gets the SD card root
                // and title. Any other position leaves the root null and sends no title.
                if(position==LOCATION_PHONE){
                    rootFolder = PhoneUtil.getPhoneRoot();
                    intent.putExtra(ChangeDownloadLocationActivity.TITLE,R.string.pref_download_folder_phone);

                }else{
                    rootFolder = null;
                }
                if(position==LOCATION_SDCARD){
                    rootFolder = PhoneUtil.getSdCardRoot();
                    intent.putExtra(ChangeDownloadLocationActivity.TITLE,R.string.pref_download_folder_sdcard);
                }
                intent.putExtra(ChangeDownloadLocationActivity.ROOT_FOLDER,rootFolder);
                startActivityForResult(intent , requestCode  );
            }
        });
    }

    private String getDownloadLocation(Context context) {
        String str = "";
        // Builds the "current download path:" label followed by the stored folder, and then is
        // passed through transformPath before display.
        str = getPrefixLocation(context) + AppPreference.getDownloadFolder(context);
        return str;
    }
    private String getPrefixLocation(Context context) {
        String str = getString(R.string.current_download_path)+":";
        return str;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode== RESULT_OK){
            // Only results from the browser launched above are handled. With RESULT_OK the
            // returned intent is expected to carry a "path" string.
            if(requestCode==this.requestCode){
                String path = data.getStringExtra("path");
                AppPreference.setDownloadFolder(this,path);
                String prefix = getDownloadLocation(this);
                prefix = DownloadHelper.transformPath(this,prefix);
                saveLocation.setText(prefix);
            }
        }
    }

    @Override
    protected void onToolbarNavigateUp() {
        // 555 is set on both exit paths (toolbar up and back), so the caller can tell this screen
        // was closed.
        setResult(555);
        super.onToolbarNavigateUp();
    }

    @Override
    public void onBackPressed() {
        setResult(555);
        super.onBackPressed();
    }


    /**
     * Caches one row's views on the row itself through setTag, so recycled rows skip findViewById.
     */
    class ViewHolder{
        TextView title;
        TextView canUse;
        ProgressBar pro;
    }

    class LocationAdapter extends BaseAdapter {

        private String[] canUse;
        private int[] progress;
        private int[] titles;

        /**
         * holder is shared by all getView calls, but each call reassigns it before use.
         */
        private ViewHolder holder;

        public LocationAdapter(int[] titles, String[] canUse, int[] progress) {
            this.titles = titles;
            this.canUse = canUse;
            this.progress = progress;
        }

        @Override
        public int getCount() {
            return progress.length;
        }

        @Override
        public Object getItem(int position) {
            // Items carry no object of their own; the position stands in for the item and its id.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ChangeDownloadLocationActivity.this)
                        .inflate(R.layout.change_download_location_item,null);
                holder.title = (TextView) convertView.findViewById(R.id.change_download_location_item_title);
                holder.canUse = (TextView) convertView.findViewById(R.id.can_use_room);
                holder.pro = (ProgressBar) convertView.findViewById(R.id.storage_progress);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row reads its text, title and progress from the arrays at its own position.
            holder.canUse.setText(canUse[position]);
            holder.title.setText(titles[position]);
            holder.pro.setProgress(progress[position]);
            return convertView;
        }
    }

}
