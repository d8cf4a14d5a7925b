/*
 * Builds the shared screen frame for activities: a top tool bar, an optional navigation strip
 * under it, a content container, a bottom action bar, a progress bar, a page indicator and a
 * tinted status bar. onCreate applies the night or day theme, inflates the frame layout and fills
 * it through setupView, whose inflate and title hooks subclasses override. Subclass content goes
 * into the container through the overridden setContentView methods. When a navigation view is
 * attached through a listener, a global layout listener resizes the container to the space between
 * the bars and reports the new size through onContentSizeChanged. It also keeps a list of
 * AutoFitDialog instances to refit on configuration changes.
 */
package com.garralia.txtw.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralia.txtw.BaseActivity;
import com.garralia.txtw.R;
import com.garralia.txtw.interfaces.AutoFitDialog;
import com.garralia.txtw.util.AppPreference;
import com.garralia.txtw.util.SystemBarTintManager;
import com.garralia.txtw.util.security.PermissionManager;
import com.garralia.txtw.view.CirclePageIndicator;
import com.garralia.txtw.view.RefreshProgressBar;
import com.garralia.txtw.view.RelativeLayoutDrawer;
import com.melsarel.base.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 带工具栏的 Activity 基类:<br/>
 * <ul>
 * <li>提供4小块：ToolBar,ActionBottomBar,ContentContainer,Navigation container<br/></li>
 * <li>管理AutoFitDialog，当配置改变时自动适配屏幕<br/></li>
 * <li>提供沉浸式状态栏，AndroidL 及之前版本<br/></li>
 * </ul>
 */
public class ToolActionBarActivity extends BaseActivity implements PermissionManager.Callback {
    protected int actionBarnnerHeight;
    /**
     * Created in init() during onCreate; it stays null until then, so onDialogConfigurationChanged
     * and getAutoFitDialogs rely on onCreate having run.
     */
    protected List<AutoFitDialog> autoFitDialogs;
    /* L之前的系统 */
    protected SystemBarTintManager mTintManager;
    /**
     * Runs on every global layout pass once attachNavigation(listener) has registered it, and
     * onDestroy removes it again.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mMeasureContent = new ViewTreeObserver
            .OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect toolBarRect = RelativeLayoutDrawer.getLayoutParamsRect((RelativeLayout.LayoutParams)
                    findViewById(R.id.tool_bar_container).getLayoutParams());
            Rect bottomBarRect = RelativeLayoutDrawer.getLayoutParamsRect((RelativeLayout.LayoutParams)
                    findViewById(R.id.bottom_action_bar).getLayoutParams());
            // Content height is the gap between the bottom edge of the tool bar and the top edge
            // of the bottom bar, for example 800 - 56 = 744.
            int contentAreaHeight = bottomBarRect.top - toolBarRect.bottom;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                    getContainer().getLayoutParams();
            Rect rect = null;
            // With the tool bar hidden, the whole root height is used instead of the gap between
            // the bars.
            if (isFullScreen()) {
                contentAreaHeight = findViewById(R.id.root).getHeight();
            }
            // Only writes and reports when the height is positive and has actually changed, so the
            // layout pass this triggers does not repeat the work.
            if (contentAreaHeight > 0 && contentAreaHeight != lp.height) {
                lp.height = contentAreaHeight;
                rect = RelativeLayoutDrawer.getLayoutParamsRect(lp);
                // A negative bottom margin lets the container extend past the root. For example,
                // root height 800, new height 744 and rect.top 96 give min(0, 800 - 744 - 96) =
                // -40. When the container fits, the margin is 0.
                lp.bottomMargin = Math.min(0, findViewById(R.id.root).getHeight() - lp.height -
                        rect.top);
                getContainer().setLayoutParams(lp);
                onContentSizeChanged(toolBarRect.height(), bottomBarRect.height(), rect.width(), lp.height);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set after super.onCreate but before the frame is inflated, so the inflated
        // views use it.
        super.onCreate(savedInstanceState);
        int themeId = getInitTheme();
        if (themeId > 0) {
            this.setTheme(themeId);
        }
        super.setContentView(R.layout.main_frame_layout);
        // The list must exist and the frame must be inflated before setupView runs and the
        // permission request starts.
        init();
        setupView(false);
        mPermission = new PermissionManager(this);
        mPermission.requestPermission();
    }

    protected void init() {
        autoFitDialogs = new ArrayList<AutoFitDialog>();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Layout resources go into the view with id container, while views passed directly go into
        // content_container, which is also made visible.
        LayoutInflater.from(this).inflate(layoutResID, getContainer());
    }

    @Override
    public void setContentView(View view) {
        ViewGroup container = (ViewGroup) findViewById(R.id.content_container);
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        setContentView(view);
    }

    protected ViewGroup getContainer() {
        return (ViewGroup) findViewById(R.id.container);
    }

    /**
     * 切换主题
     *
     * @param theme 主题Id
     */
    public void applyTheme(int theme) {
        // The second argument forces the style's attributes to override the current ones.
        // Re-inflating the frame then replaces the whole window content, so views that were added
        // to the container earlier are gone and have to be added again in onApplyTheme.
        getTheme().applyStyle(theme, true);
        /* 重新初始化布局 */
        super.setContentView(R.layout.main_frame_layout);
        setupView(true);

        onApplyTheme(theme);
    }

    /**
     * 初始化的主题id
     *
     * @return The resource ID of the style theme
     * @see #setTheme(int) as a requirement for activity context themes
     */
    protected int getInitTheme() {
        // The preference is read on each call, so the theme follows the current night-mode
        // setting.
        if (AppPreference.getNightMode(getApplicationContext())) {
            return R.style.ActivityThemeNight;
        } else {
            return R.style.ActivityTheme;
        }
    }

    /**
     * 截获屏幕图片当画面
     */
    protected Bitmap createSnapshot() {
        View v = findViewById(R.id.root);
        if (v != null) {
            // The drawing cache stays enabled after this call. The bitmap comes from the root
            // view's cache and can be null if the cache cannot be built.
            v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
            v.setDrawingCacheEnabled(true);
            return v.getDrawingCache();
        }

        return null;
    }

    public void requestFullScreen(boolean fullScreen) {

    }


    public boolean isFullScreen() {
        // Any state other than VISIBLE counts as full screen, including both the GONE state set by
        // enableToolbar(false) and INVISIBLE.
        return findViewById(R.id.tool_bar_container).getVisibility() != View.VISIBLE;
    }

    private void setupView(boolean full) {
        ViewGroup toolBarContainer = (ViewGroup) findViewById(R.id.tool_bar_container);
        // Clears old children before inflating, so each call leaves exactly one tool bar.
        toolBarContainer.removeAllViews();
        View toolBar = inflateToolbar(toolBarContainer, full);
        if (toolBar != null) {
            toolBarContainer.addView(toolBar);
            View title = toolBar.findViewById(R.id.tool_bar_title);
            if (title != null) {
                ((TextView) title).setText("" + loadToolbarTitle());
            }
            View navigateUp = toolBar.findViewById(R.id.navigate_up);
            if (navigateUp != null) {
                navigateUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onToolbarNavigateUp();
                    }
                });
            }
        }
        ViewGroup navigationContainer = (ViewGroup) findViewById(R.id.nevigate_container);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)
                navigationContainer.getLayoutParams();
        // Falls back to full width and the navigation-height dimension when the container has no
        // params. The top margin then pushes it below the tool bar's height.
        if (mlp == null) {
            mlp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.tool_bar_navigation_height));
        }
        mlp.topMargin = this.getResources().getDimensionPixelSize(R.dimen.tool_bar_height);
        navigationContainer.setLayoutParams(mlp);
        ((ViewGroup) navigationContainer.findViewById(R.id.navigation)).removeAllViews();
        ViewGroup actionBottomBar = (ViewGroup) findViewById(R.id.bottom_action_bar);
        actionBottomBar.removeAllViews();
        View bottomBar = inflateActionBanner(actionBottomBar);
        if (bottomBar != null) {
            // A bar that already sits in another parent is moved. A bar that already sits in
            // actionBottomBar is left in place.
            if (bottomBar.getParent() != null) {
                if (bottomBar.getParent() != actionBottomBar) {
                    ((ViewGroup) bottomBar.getParent()).removeView(bottomBar);
                    actionBottomBar.addView(bottomBar);
                }
            } else {
                actionBottomBar.addView(bottomBar);
            }
        }
        // 拦截底栏的点击，避免穿透到下层
        actionBottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        View toolBarShadow = findViewById(R.id.tool_bar_shadow);
        toolBarShadow.setVisibility(enableToolbarShadow() ? View.VISIBLE : View.GONE);
        RefreshProgressBar bar = (RefreshProgressBar) findViewById(R.id.progress_bar);
        bar.setHorizontalFlashDrawable(getResources().getDrawable(R.drawable.progress_second),
                RefreshProgressBar.Duration.speed);
        /* 沉浸式 */
        if (AppPreference.getNightMode(getApplicationContext())) {
            setStatusBarColor(R.color.color_14161a);
        } else {
            setStatusBarColor(R.color.white);
        }
        Resources res = getResources();
        CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setCentered(true);
        mIndicator.setFillColor(res.getColor(R.color.color_C6));
        mIndicator.setPageColor(res.getColor(R.color.color_C5));
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        mIndicator.setStrokeWidth(0);
        mIndicator.setRadius(res.getDimensionPixelSize(R.dimen.size_5dip));

    }

    /**
     * 更新滚动条
     *
     * @param progress
     */
    protected void updateProgress(int progress) {
        ProgressBar bar = (ProgressBar) findViewById(R.id.progress_bar);
        bar.setProgress(progress);
    }

    /**
     * 设置plan进度条是否显示
     *
     * @param visibility
     */
    protected void setProgressVisibility(int visibility) {
        findViewById(R.id.progress_bar).setVisibility(visibility);
    }

    /**
     * @param parent 父类
     * @param isFull 是否是全屏
     * @return
     */
    protected View inflateToolbar(ViewGroup parent, boolean isFull) {
        // Attaching is left to setupView, which adds the result to the container. The isFull flag
        // is ignored by this default.
        return LayoutInflater.from(this).inflate(R.layout.tool_bar, parent, false);
    }

    protected boolean enableToolbarShadow() {
        return true;
    }

    protected View inflateActionBanner(ViewGroup parent) {
        // A null result leaves the bottom action bar empty.
        return null;
    }

    protected void enableToolbar(boolean enable) {
        View toolBarContainer = findViewById(R.id.tool_bar_container);
        if (toolBarContainer == null) {
            return;
        }
        toolBarContainer.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    protected String loadToolbarTitle() {
        return getString(R.string.app_name);
    }

    protected void onToolbarNavigateUp() {
        finish();
    }

    public interface AttchNavigationListener {
        View onAttachToToolbarNavigation(ViewGroup navigationArea);
    }

    /**
     * 添加drawlayout父类
     *
     * @param listener
     */
    protected void attachNavigation(AttchNavigationListener listener) {
        ViewGroup navigationArea = (ViewGroup) findViewById(R.id.nevigate_container);
        // The area is hidden first, so passing a null listener leaves the navigation strip hidden
        // and skips all other layout changes.
        navigationArea.setVisibility(View.GONE);
        if (listener != null) {
            View view = listener.onAttachToToolbarNavigation((ViewGroup) navigationArea.findViewById
                    (R.id.navigation));
            if (view != null) {
                ((RelativeLayoutDrawer) findViewById(R.id.root)).setDrawerViewId(R.id
                        .nevigate_container);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp != null && lp.height > 0) {
                    ViewGroup.LayoutParams navigationAreaLp = navigationArea.getLayoutParams();
                    navigationAreaLp.height = lp.height;
                    navigationArea.setLayoutParams(navigationAreaLp);
                }
            }
            // This runs even when the listener returned null, so the area becomes visible whether
            // or not a view was supplied.
            navigationArea.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) getContainer().getLayoutParams()).addRule(RelativeLayout
                    .BELOW, R.id.nevigate_container);
            View root = findViewById(R.id.root);
            if (Build.VERSION.SDK_INT < 16) {
                // Removing before adding keeps the listener registered once even after repeated
                // calls. Below API 16 only the older method name exists.
                root.getViewTreeObserver().removeGlobalOnLayoutListener(mMeasureContent);
            } else {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(mMeasureContent);
            }
            root.getViewTreeObserver().addOnGlobalLayoutListener(mMeasureContent);
            // Forces a layout pass so that mMeasureContent sizes the container right away.
            root.requestLayout();
        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters the content listener before destruction. Removing a listener that was never
        // added is allowed, so this also covers activities that never attached navigation.
        if (Build.VERSION.SDK_INT < 16) {
            findViewById(R.id.root).getViewTreeObserver().removeGlobalOnLayoutListener
                    (mMeasureContent);
        } else {
            findViewById(R.id.root).getViewTreeObserver().removeOnGlobalLayoutListener
                    (mMeasureContent);
        }
        super.onDestroy();
    }

    /**
     * 将View 添加tab下方的内容
     */
    protected void attachNavigation(View view) {
        ViewGroup navigationArea = (ViewGroup) findViewById(R.id.nevigate_container);
        navigationArea.setVisibility(View.VISIBLE);
        // Detaches the view from a foreign parent so addView does not throw. The view must not be
        // null.
        if (view.getParent() != null && view.getParent() != navigationArea) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            ViewGroup.LayoutParams navigationAreaLp = navigationArea.getLayoutParams();
            navigationAreaLp.height = lp.height;
            navigationArea.setLayoutParams(navigationAreaLp);
        }
        ((ViewGroup) navigationArea.findViewById(R.id.navigation)).addView(view);
        RelativeLayout.LayoutParams paras = (RelativeLayout.LayoutParams) findViewById(R.id
                .container).getLayoutParams();
        paras.addRule(RelativeLayout.BELOW, R.id.nevigate_container);
    }

    /**
     * 改变状态条颜色
     *
     * @param colorRes 颜色资源，不是实际颜色
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setStatusBarColor(int colorRes) {
        // API 21 and above colour the bar directly. API 19 and 20 (above JELLY_BEAN_MR2) use a
        // translucent bar with a tint view. API 18 and below are left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setBarColorSDK21(colorRes);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setBarColorSDK18(colorRes);
        }
    }

    /**
     * Android L
     *
     * @param colorRes 颜色资源，不是实际颜色
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setBarColorSDK21(int colorRes) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams
                .FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (AppPreference.getNightMode(getApplicationContext())) {
            window.setStatusBarColor(getResources().getColor(colorRes));
            // setSystemUiVisibility replaces all flags. Night mode clears them for light icons,
            // and day mode sets only LIGHT_STATUS_BAR for dark icons on a white bar.
            window.getDecorView().setSystemUiVisibility(0);
        } else {
            window.setStatusBarColor(getResources().getColor(colorRes));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Android L 之前
     *
     * @param colorRes 颜色资源，不是实际颜色
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setBarColorSDK18(int colorRes) {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The tint manager is created once and reused on later calls, such as after applyTheme.
        if (mTintManager == null) {
            mTintManager = new SystemBarTintManager(this);
        }

        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintResource(colorRes);
        mTintManager.setTintColorFixLayout();
    }

    /**
     * 当canfiguration改变时触发，自动适配对话框
     */
    protected void onDialogConfigurationChanged() {

        // Asks each registered dialog to refit to this activity. Dialogs are registered by adding
        // them to the list returned by getAutoFitDialogs.
        for (int i = 0; i < autoFitDialogs.size(); i++) {
            AutoFitDialog otd = autoFitDialogs.get(i);
            otd.autoFitScreen(this);
        }
    }

    /**
     * 当改变主题时，会触发次方法
     *
     * @param theme
     */
    protected void onApplyTheme(int theme) {
    }

    protected void onContentSizeChanged(int toolbarHeight, int bottomBarHeight, int width, int
            containerHeight) {
    }

    /**
     * 设置标题
     */
    protected void setTitleString(int title) {
        TextView titleTv = (TextView) findViewById(R.id.tool_bar_title);
        if (titleTv != null) {
            // The int is a string resource id, and unlike the String overload no emptiness check
            // is made.
            titleTv.setText(title);
        }
    }

    protected void setTitleString(String title) {
        TextView titleTv = (TextView) findViewById(R.id.tool_bar_title);
        // An empty title, as judged by StringUtil.isEmpty, leaves the current title in place.
        if (titleTv != null && !StringUtil.isEmpty(title)) {
            titleTv.setText(title);
        }
    }

    public List<AutoFitDialog> getAutoFitDialogs() {
        // Returns the same list instance rather than a copy, so callers register dialogs by adding
        // to it.
        return autoFitDialogs;
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void setValue() {

    }

    @Override
    protected void setView() {
    }

    protected PermissionManager mPermission;

    @Override
    public Activity getActivity() {
        // Supplies this activity to PermissionManager through its Callback interface.
        return this;
    }

    @Override
    public void onPermissionResult(@NonNull String permission, boolean granted) {

    }
}
