/*
 * Supplies the toolbar navigation view, a grid of web shortcuts. The entries come from a JSON
 * preference, with built-in resource arrays as a fallback, and are refreshed from NavigationDao
 * when a local ACTION_NAVIGATION_UPDATE broadcast arrives. The first onAttachToToolbarNavigation
 * call inflates the view, registers the receiver and starts loading; later calls reuse the same
 * root. Tapping an item logs an analytics event chosen by position and, unless white-website mode
 * is on, loads the item's URL through WebViewTagManager. destory detaches the root and unregisters
 * the receiver.
 */
package com.garralia.txtw.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garralia.txtw.R;
import com.garralia.txtw.activity.ToolActionBarActivity;
import com.garralia.txtw.adapter.WebShortcutAdapter;
import com.garralia.txtw.dao.NavigationDao;
import com.garralia.txtw.entity.NavigationEntity;
import com.garralia.txtw.receiver.LWDataSyncReceiver;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.thread.Executable;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.melsarel.base.utils.Log;
import com.melsarel.base.utils.UMengUtil;
import com.melsarel.base.utils.httputil.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class WebShortcutController extends BaseController implements ToolActionBarActivity.AttchNavigationListener,
        AdapterView.OnItemClickListener {

    private static final String Tag = WebShortcutController.class.getSimpleName();
    /**
     * The receiver is registered with LocalBroadcastManager, so this action only arrives when it
     * is sent through that same manager.
     */
    public static final String ACTION_NAVIGATION_UPDATE = "com.garralia.txtw.NAVIGATION_UPDATE";
    private WebShortcutAdapter mAdapter;
    /**
     * Stays null until the first attach; onAttachToToolbarNavigation uses it as the "already
     * built" flag.
     */
    private View mRoot;

    public WebShortcutController(Activity activity) {
        super(activity);
    }

    private void setView(ViewGroup parent) {
        // The parent supplies layout params, but attachToRoot is false;
        // onAttachToToolbarNavigation adds the view itself.
        mRoot = LayoutInflater.from(getContext()).inflate(R.layout.web_shortcut_layout, parent,
                false);
        GridView gridView = (GridView) mRoot.findViewById(R.id.listView);
        mAdapter = new WebShortcutAdapter(this);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NAVIGATION_UPDATE);
        // Registered only once, because setView runs only while mRoot is null; destory unregisters
        // it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

    private void loadData() {
        runBackgroundTask(new Executable<List<NavigationEntity>>() {

            @Override
            public void postResult(List<NavigationEntity> result) {
                // A null result leaves the adapter's current data in place.
                if (result != null) {
                    mAdapter.setData(result);
                }
            }

            @Override
            public List<NavigationEntity> onRun(Object... params) {

                String json = AppPreference.getWebShortcuts(getContext());
                try {
                    // Saved shortcuts win; a null or empty list, or any parse failure, falls
                    // through to the built-in defaults below.
                    List<NavigationEntity> data = (List<NavigationEntity>) JsonUtils.parseJson2Object(json,
                            new TypeToken<List<NavigationEntity>>() {
                            }.getType());
                    if (data != null && data.size() > 0) {
                        return data;
                    }
                } catch (JsonSyntaxException e) {
                    Log.w(Tag, e.toString());
                } catch (Exception e) {
                    Log.w(Tag, e.toString());
                }

                TypedArray icons = getContext().getResources().obtainTypedArray(
                        R.array.web_shortcut_icons);
                // In night mode the day icon array is recycled before the night array replaces it,
                // so only one TypedArray is held at a time.
                if (AppPreference.getNightMode(getContext())) {
                    icons.recycle();
                    icons = getContext().getResources().obtainTypedArray(
                            R.array.web_shortcut_icons_night);
                }
                String[] titles = getContext().getResources().getStringArray(
                        R.array.web_shortcut_titles);
                String[] urls = getContext().getResources()
                        .getStringArray(R.array.web_shortcut_url);
                List<NavigationEntity> list = new ArrayList<NavigationEntity>();
                // The count is the smaller of the icon and title arrays, and urls needs at least
                // that many entries. For example, 4 icons and 5 titles give 4 shortcuts.
                for (int i = 0; i < icons.length() && i < titles.length; i++) {
                    NavigationEntity entity = new NavigationEntity();
                    // 0 is the fallback when an icon entry is not a resource reference.
                    entity.setIcon(icons.getResourceId(i, 0));
                    entity.setTitle(titles[i]);
                    entity.setUrl(urls[i]);
                    list.add(entity);
                }
                icons.recycle();

                return list;
            }
        });
    }

    @Override
    public void destory() {
        super.destory();
        if (mRoot != null && mRoot.getParent() != null) {
            ((ViewGroup) mRoot.getParent()).removeView(mRoot);
        }
        // Unregisters the receiver that setView registered, so no update broadcast reaches a
        // destroyed controller.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_NAVIGATION_UPDATE.equals(intent.getAction())) {
                runBackgroundTask(new Executable<List<NavigationEntity>>() {

                    @Override
                    public void postResult(List<NavigationEntity> result) {
                        // An empty result keeps the shown shortcuts. Otherwise at most the first
                        // four are kept: 6 entries give positions 0 to 3, and 2 entries give both.
                        if (!result.isEmpty()) {
                            List<NavigationEntity> list = result.subList(0, Math.min(4, result.size()));
                            mAdapter.setData(list);
                        }
                    }

                    @Override
                    public List<NavigationEntity> onRun(Object... params) {
                        // Any failure becomes an empty list, which postResult treats as "keep the
                        // current data".
                        try {
                            NavigationDao dao = new NavigationDao(getContext());
                            return dao.getNavigation(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return new ArrayList<NavigationEntity>();
                        }
                    }

                });
            }
        }
    };

    @Override
    public View onAttachToToolbarNavigation(ViewGroup parent) {
        // Clears the slot first; when mRoot was last added to this same parent, this also detaches
        // it so addView accepts it again.
        parent.removeAllViews();
        if (mRoot == null) {
            setView(parent);
            loadData();
        }
        parent.addView(mRoot);
        return mRoot;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String event;

        // Positions 0 to 3 map to their own event names, and any later position logs
        // english_dictionary.
        switch (position) {
            case 0:
                event = "english_dictionary";
                break;

            case 1:
                event = "chinese_dictionary";
                break;

            case 2:
                event = "translation";
                break;

            case 3:
                event = "q_a";
                break;

            default:
                event = "english_dictionary";
                break;
        }

        UMengUtil.onEvent(getContext(), event);

        // The event is already logged; in white-website mode only a broadcast is sent and no URL
        // is loaded.
        if (AppPreference.getWhiteWebsiteMode(mContext)) {
            LWDataSyncReceiver.sendWhiteUrlModeForbiddenCast(mContext);
            return;
        }

        // The clicked position indexes the adapter's current list, whether it was filled from the
        // preference, the defaults or the trimmed update.
        NavigationEntity entity = (NavigationEntity) mAdapter.getItem(position);
        WebViewTagManager.getInstance().loadUrl(entity.getUrl());
    }
}
