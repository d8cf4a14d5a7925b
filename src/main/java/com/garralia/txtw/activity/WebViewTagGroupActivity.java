/*
 * Shows the open web-view tags as a deck of cards and lets the user switch to one, close one,
 * close all or ask for a new page. The tag list comes from the WebViewTagManager singleton, with a
 * main-page entry placed first whose picture is decoded from a "bitmap" byte array extra or taken
 * from a drawable. DeckView pulls cards from mDatas through getData and calls back into
 * loadViewData, onViewDismissed and onItemClick. Each tag is changed through the manager.
 * Returning to the main page is reported to the caller as RESULT_OK with EXTRA_GO_MAIN_PAGE set to
 * true.
 */
package com.garralia.txtw.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.txtw.BaseActivity;
import com.garralia.txtw.R;
import com.garralia.txtw.control.WebViewTagManager;
import com.garralia.txtw.interfaces.IWebViewTag;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.FakeWebViewTagFactory;
import com.garralia.txtw.util.ToastUtil;
import com.garralia.txtw.view.FitWidthImageView;
import com.garralia.txtw.view.deckview.DeckChildView;
import com.garralia.txtw.view.deckview.DeckView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebViewTagGroupActivity extends BaseActivity implements View.OnClickListener, DeckView.Callback<IWebViewTag> {

    /**
     * 跳到主页
     */
    public final static String EXTRA_GO_MAIN_PAGE = "goto_main_page";

    private TextView mDelAll;
    private ImageView mNewBookmark;
    private TextView mReturn;
    private DeckView<IWebViewTag> mDeckView;

    /**
     * Backing list shared with DeckView through getData. Every change is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<IWebViewTag> mDatas = new ArrayList<IWebViewTag>();

    /**
     * Snapshot cache keyed by URL, so a card that is bound again reuses its drawable.
     */
    private HashMap<String, Drawable> mSnapshots = new HashMap<String, Drawable>();
    private Bitmap mainBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied after super.onCreate but before the layout is inflated.
        if (AppPreference.getNightMode(this)) {
            this.setTheme(R.style.WebViewGroupActivityNight);
        } else {
            this.setTheme(R.style.WebViewGroupActivity);
        }
        setContentView(R.layout.web_view_tag_group);
        if (getIntent() != null) {
            final byte[] datas = getIntent().getByteArrayExtra("bitmap");
            if (datas != null) {
                // Without the extra, mainBitmap stays null and loadData falls back to the bundled
                // snapshot drawable for the current mode.
                mainBitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);
            }
        }
        // Views are looked up before listeners are attached, because setListener dereferences
        // them.
        setView();
        setListener();
        mDeckView = (DeckView) this.findViewById(R.id.list_flow);
        // Initialised before loadData because loadData calls notifyDataSetChanged on the deck.
        mDeckView.initialize(this);
        loadData();
    }

    private void loadData() {
        WebViewTagManager manager = WebViewTagManager.getInstance();
        List<IWebViewTag> data = null;
        if (manager != null) {
            data = manager.getTagGroups();
        }
        // When the manager or its list is null, the deck stays empty.
        if (data != null) {
            Drawable drawable = null;
            if (mainBitmap != null) {
                drawable = new BitmapDrawable(mainBitmap);
            } else {
                if (AppPreference.getNightMode(this)) {
                    drawable = getResources().getDrawable(R.drawable.main_page_snapshot_night);
                } else {
                    drawable = getResources().getDrawable(R.drawable.main_page_snapshot);
                }
            }
            // Inserts the main-page entry at index 0 of the list returned by the manager, then
            // copies the whole list into mDatas.
            data.add(0, FakeWebViewTagFactory.fakeMainPage(getApplicationContext(), drawable));
            mDatas.clear();
            mDatas.addAll(data);
            mDeckView.notifyDataSetChanged();
        }
    }

    @Override
    protected void setView() {
        mNewBookmark = (ImageView) this.findViewById(R.id.new_bookmark);
        mDelAll = (TextView) this.findViewById(R.id.del_all);
        mReturn = (TextView) this.findViewById(R.id.btn_return);
    }

    @Override
    protected void setListener() {
        mNewBookmark.setOnClickListener(this);
        mDelAll.setOnClickListener(this);
        mReturn.setOnClickListener(this);
    }

    @Override
    protected void setValue() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_bookmark:
                // At the open limit only a toast is shown and the screen stays open.
                if (WebViewTagManager.getInstance().checkOpenLimit()) {
                    ToastUtil.make(getApplicationContext(), R.string.exceed_open_page_limit);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_GO_MAIN_PAGE, true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.del_all:
                // Clears the local list and the deck, then every tag in the manager, and finishes
                // without setting a result.
                mDatas.clear();
                mDeckView.reset();
                WebViewTagManager.getInstance().removeAllWebView();
                finish();
                break;
            case R.id.btn_return:
                finish();
                break;
        }
    }

    @Override
    public void onNoViewsToDeck() {

    }

    @Override
    public void onDeckViewClick(DeckChildView<IWebViewTag> v, View clickView) {
        // Only the delete button inside a card dismisses it.
        if (clickView.getId() == R.id.del) {
            v.dismissTask();
        }
    }

    @Override
    public DeckChildView onCreateView(Context context, ViewGroup parent) {
        DeckChildView view = (DeckChildView) LayoutInflater.from(context).inflate(R.layout
                .web_view_tag_group_item, parent, false);
        // The card view itself receives clicks on its delete button.
        view.findViewById(R.id.del).setOnClickListener(view);
        return view;
    }

    @Override
    public ArrayList<IWebViewTag> getData() {
        return mDatas;
    }

    @Override
    public void loadViewData(final WeakReference<DeckChildView<IWebViewTag>> v, final IWebViewTag item) {
        // If the card has already been collected, nothing is bound.
        final DeckChildView<IWebViewTag> view = v.get();
        if (view != null) {
            final TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(item.getTitle());
            final FitWidthImageView snapshot = (FitWidthImageView) view.findViewById(R.id.snapShot);
            if (mSnapshots.get(item.getUrl()) != null) {
                // A cached snapshot is applied 100 ms later and read from the cache again when the
                // Runnable runs.
                mDeckView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        snapshot.setImageDrawable(mSnapshots.get(item.getUrl()));
                    }
                }, 100);
            } else if (!TextUtils.isEmpty(item.getUrl())) {
                // On a cache miss with a non-empty URL, the item's own snapshot is shown and
                // cached. A null snapshot stored this way still counts as a miss on the next bind.
                // An empty URL leaves the image unchanged.
                Drawable drawable = item.getSnapshot();

                if (snapshot != null) {
                    snapshot.setImageDrawable(drawable);
                    mSnapshots.put(item.getUrl(), drawable);
                }
            }
        }
    }


    @Override
    public void unloadViewData(IWebViewTag item) {
    }

    @Override
    public void onViewDismissed(IWebViewTag v) {
        mDatas.remove(v);
        mDeckView.notifyDataSetChanged();
        WebViewTagManager.getInstance().removeWebViewTag(v);
        // Closes the screen once the last card, including the main-page entry, has been removed.
        if (mDatas.size() <= 0) {
            finish();
        }

    }

    @Override
    public void onItemClick(IWebViewTag item) {
        // An item whose URL equals this fixed string returns RESULT_OK with EXTRA_GO_MAIN_PAGE.
        // Any other item is made the current tag. The screen finishes in both cases.
        if (item != null && "http://com.garralia.txtw/main.jpg".equals(item.getUrl())) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_GO_MAIN_PAGE, true);
            setResult(RESULT_OK, intent);
        } else {
            WebViewTagManager manager = WebViewTagManager.getInstance();
            if (manager != null) {
                manager.switchWebViewTag(item);
            }
        }
        finish();
    }
}
