/*
 * Base for dialogs that share one setup routine: every constructor ends in init. init caches the
 * context, resources and an inflater, lets the subclass run doExtras, then asks it for a view
 * through createContentView and installs it, optionally sized to nine tenths of the screen's
 * shorter side. Subclasses get toast helpers and string lookup through the cached fields.
 */
package com.garralia.txtw.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garralia.txtw.R;
import com.garralia.txtw.interfaces.ViewController;
import com.melsarel.base.utils.ScreenUtil;

public abstract class AbstractNoTitleDialog extends Dialog implements ViewController{

    protected Context pContext;
    protected Resources pResources;
    protected LayoutInflater pInflater;
    private boolean needSetSize ;
    private boolean mIsFolder;
    
    public AbstractNoTitleDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }
    
    public AbstractNoTitleDialog(Context context, boolean need ) {
        this(context, R.style.dialog,need ) ;
        needSetSize = need ;
        init(context) ;
    }
    
    public AbstractNoTitleDialog(Context context, boolean isFolder ,boolean need ) {
        this(context, R.style.dialog,need ) ;
        mIsFolder = isFolder ;
        needSetSize = need ;
        init(context) ;
    }

    public AbstractNoTitleDialog(Context context, int theme, boolean need ) {
        super(context, theme);
        // needSetSize is assigned before init so that init's sizing branch sees the requested
        // value.
        needSetSize = need ;
        init(context);
    }
   
    /**
     * Runs inside the constructor, so doExtras and createContentView execute before any subclass
     * field initializers; doExtras also runs before pInflater is assigned.
     */
    private void init(Context context) {
        pContext = context;
        pResources = context.getResources();
        doExtras();
        pInflater = LayoutInflater.from(pContext);
        setCanceledOnTouchOutside(true);
        View mainView = createContentView(mIsFolder);
        if(needSetSize) {
            // Width comes from the shorter screen side, with the integer division done first: a
            // 1085-pixel-wide portrait screen gives 1085/10*9 = 972.
            if(ScreenUtil.getScreenWidth(pContext)<ScreenUtil.getScreenHeight(pContext))
                setContentView(mainView, new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(pContext)/10*9, LinearLayout.LayoutParams.WRAP_CONTENT));
            else{
                setContentView(mainView, new LinearLayout.LayoutParams(ScreenUtil.getScreenHeight(pContext)/10*9, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        } else {
            setContentView(mainView);
        }
    }

    protected String getString(int resId){
            return pResources.getString(resId);
        }
    protected void toast(String msg, int time) {
        try {
            // The toast is centered vertically; any exception from building or showing it is
            // printed and not rethrown.
            Toast toast = Toast.makeText(pContext, msg, time);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    protected abstract View createContentView(boolean isFolder);
    
    protected abstract void doExtras();
    
    protected void toast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }
}
