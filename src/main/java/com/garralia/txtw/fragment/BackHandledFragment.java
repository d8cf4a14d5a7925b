/*
 * Base fragment that answers back presses by handing itself to BackHandlerHelper, so subclasses
 * need not override onBackPressed.
 */
package com.garralia.txtw.fragment;

import android.support.v4.app.Fragment;

import com.garralia.txtw.interfaces.FragmentBackHandler;
import com.garralia.txtw.util.BackHandlerHelper;

public abstract class BackHandledFragment extends Fragment implements FragmentBackHandler {
    
    @Override
    public boolean onBackPressed() {
        return BackHandlerHelper.handleBackPress(this);
    }
}
