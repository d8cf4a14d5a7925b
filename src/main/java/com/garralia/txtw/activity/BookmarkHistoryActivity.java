/*
 * Two-tab screen whose custom toolbar tabs and ViewPager are kept in step through currenIndex. The
 * toolbar is built in inflateToolbar, which finds the tab views, wires their clicks and marks tab
 * 0 as selected. A tab click sets the index, restyles the tabs and moves the pager. A swipe
 * reaches onPageSelected, which sets the index and restyles the tabs. A back press goes to
 * BackHandlerHelper first.
 */
package com.garralia.txtw.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.adapter.BookmarkHistoryAdapter;
import com.garralia.txtw.util.BackHandlerHelper;

public class BookmarkHistoryActivity extends ToolActionBarActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener{

    private TextView tvBookMark;
    private TextView tvHistory;

    private View bookMarkInd;
    private View historyInd;
    private ViewPager viewPage;

    /**
     * 0 is the bookmark tab and 1 is the history tab. Each value doubles as the ViewPager page
     * position.
     */
    private int currenIndex = 0;
    private BookmarkHistoryAdapter viewPageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_history_content);

        setView();
        setValue();
    }

    @Override
    protected void setView() {
        super.setView();

        viewPage = (ViewPager) findViewById(R.id.viewPage);
    }

    @Override
    protected void setValue() {

        setViewPager();
    }


    @Override
    public void onBackPressed() {
        // The default back behaviour runs only when handleBackPress returns false.
        if (!BackHandlerHelper.handleBackPress(this)) {
            super.onBackPressed();
        }
    }

    private void setViewPager() {
        viewPageAdapter = new BookmarkHistoryAdapter(getSupportFragmentManager());
        viewPage.setAdapter(viewPageAdapter);

        viewPage.addOnPageChangeListener(this);
    }

    @Override
    protected View inflateToolbar(ViewGroup parent, boolean isTransparentStatusBar) {

        // The tab text and indicator views are looked up only here, so switchPage can run only
        // after this method has been called.
        View toobarView = LayoutInflater.from(this).inflate(R.layout.book_history_tool_bar, parent, false);
        ImageView ivBack = (ImageView) toobarView.findViewById(R.id.ivBack);

        RelativeLayout rlBookMark = (RelativeLayout) toobarView.findViewById(R.id.rlBookMark);
        RelativeLayout rlHistory = (RelativeLayout) toobarView.findViewById(R.id.rlHistory);

        tvBookMark = (TextView) toobarView.findViewById(R.id.tvBookMark);
        tvHistory = (TextView) toobarView.findViewById(R.id.tvHistory);
        bookMarkInd = toobarView.findViewById(R.id.bookMarkInd);
        historyInd = toobarView.findViewById(R.id.historyInd);

        ivBack.setOnClickListener(this);
        rlBookMark.setOnClickListener(this);
        rlHistory.setOnClickListener(this);

        // This resets the tab state to the first page each time the toolbar is built, matching the
        // pager's starting item.
        currenIndex = 0;
        switchPage();

        return toobarView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.ivBack:

                finish();

                break;

            case R.id.rlBookMark:
                // Clicking the tab that is already selected does nothing.
                if (currenIndex != 0){
                    currenIndex = 0;
                    switchPage();
                    // Moving the pager also reaches onPageSelected, which repeats switchPage with
                    // the same index.
                    viewPage.setCurrentItem(currenIndex);
                }
                break;

            case R.id.rlHistory:
                if (currenIndex != 1){
                    currenIndex = 1;
                    switchPage();
                    viewPage.setCurrentItem(currenIndex);
                }
                break;
        }

    }

    /**
     * The selected tab's text is enabled and its indicator is visible, while the other tab's text
     * is disabled and its indicator hidden. An index other than 0 or 1 changes nothing.
     */
    private void switchPage() {

        switch (currenIndex){
            case 0:
                tvBookMark.setEnabled(true);
                bookMarkInd.setVisibility(View.VISIBLE);

                tvHistory.setEnabled(false);
                historyInd.setVisibility(View.GONE);

                break;

            case 1:
                tvBookMark.setEnabled(false);
                bookMarkInd.setVisibility(View.GONE);

                tvHistory.setEnabled(true);
                historyInd.setVisibility(View.VISIBLE);

                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the tabs in step when the page is changed by swiping rather than by clicking a
        // tab.
        currenIndex = i;
        switchPage();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
