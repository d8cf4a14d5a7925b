/*
 * A splash screen that marks the app tag, hides the toolbar, shows the logo and then opens
 * HomeActivity. If WebViewTagManager.getInstance() is null, it waits 1500 ms through a Runnable
 * posted on the logo view; otherwise it moves on at once. Either way it sends a data-sync
 * broadcast and stores the launch time. The launching Intent's data, type and search extras are
 * passed on to HomeActivity. onDestroy removes the posted Runnable, so a splash that closes early
 * does not open the next screen later.
 */
package com.garralia.txtw.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.txtw.R;
import com.garralia.txtw.control.WebViewTagManager;
import com.garralia.txtw.receiver.LWDataSyncReceiver;
import com.garralia.txtw.util.AppPreference;

import java.util.Date;

public class MainActivity extends ToolActionBarActivity {

    private ImageView logoImage;
    /**
     * Kept in a field so the same instance that was posted can be removed in onDestroy.
     */
    private Runnable pendingNavigate = new Runnable() {
        @Override
        public void run() {
            navigate2Next(HomeActivity.class);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.splash);
        AppPreference.setAppTag(this, 1);
        enableToolbar(false);
        setStatusBarColor(android.R.color.white);
        setView();
        navigator();
    }

    private void navigator() {
        if(WebViewTagManager.getInstance() == null){
            // The post is bound to the logo view, which is why onDestroy cancels it through
            // logoImage.
            logoImage.postDelayed(pendingNavigate, 1500);
        }else{
            navigate2Next(HomeActivity.class);
        }
        // Runs in both branches, before the delayed or immediate navigation has finished.
        LWDataSyncReceiver.sendDataRequestBroadcast(this);
        AppPreference.setAppLaunchTime(this, new Date());
    }

    @Override
    protected void setView() {
        logoImage = (ImageView) findViewById(R.id.logo);
        if (AppPreference.getAppTag(this) == 2) {
            logoImage.setImageResource(R.drawable.launcher_no_border);
        } else {
            logoImage.setImageResource(R.drawable.ic_browser_launcher);
            // Before Lollipop, spacing between the splash letters is done by hand
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                TextView tvSplash = (TextView) findViewById(R.id.tv_splash);
                tvSplash.setText(applySpacing(tvSplash.getText().toString()), TextView.BufferType.SPANNABLE);
            }
        }
    }

    private SpannableString applySpacing(String text) {
        SpannableString ss;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(text.charAt(i));
            if (i + 1 < text.length()) {
                sb.append("\u00A0");
            }
        }
        ss = new SpannableString(sb.toString());
        int length = sb.toString().length();
        // Text of 0 or 1 characters gets no spaces, so there is nothing to span.
        if (length > 1) {
            for (int i = 1; i < sb.toString().length(); i += 2) {
                ss.setSpan(new ScaleXSpan((float) 0), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void setValue() {
    }

    @Override
    protected boolean enableToolbarShadow() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // logoImage is only set in setView, so the check covers a destroy that happens before
        // setView ran.
        if(logoImage != null){
            logoImage.removeCallbacks(pendingNavigate);
        }
        super.onDestroy();
    }

    /**
     * Copies the launching Intent's data URI and MIME type. The search auto flag (default false)
     * is forwarded only when a keyword extra exists. finish() drops the splash so back does not
     * return to it.
     */
    private void navigate2Next(Class<?> toClass) {
        String keyword = getIntent().getStringExtra("com.garralia.txtw.search.keyword");
        Intent intent = new Intent(this, toClass);
        intent.setDataAndType(getIntent().getData(), getIntent().getType());
        if (getIntent().hasExtra("com.garralia.txtw.search.keyword")) {
            intent.putExtra("com.garralia.txtw.search.keyword", keyword);
            intent.putExtra("com.garralia.txtw.search.auto", getIntent().getBooleanExtra("com.garralia.txtw.search.auto", false));
        }
        startActivity(intent);
        finish();
    }

}
