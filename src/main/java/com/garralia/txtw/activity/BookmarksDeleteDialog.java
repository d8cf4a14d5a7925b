/*
 * Confirmation dialog for deleting the selected items. On confirm it calls the editor's delete and
 * then greys out the delete and move buttons. Its text warns about folders or about plain
 * bookmarks, depending on the flag.
 */
package com.garralia.txtw.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garralia.txtw.R;

public class BookmarksDeleteDialog extends AbsAddmarkDialog {
    private TextView textView;
    public BookmarksDeleteDialog(Context context,boolean hasFolder,boolean isEdit) {
         super(context,hasFolder,isEdit);
    }

    @Override
    public void findViews() {
        
    }

    @Override
    public void setViews() {
      
    }

    @Override
    protected void doSureAction() {
        mInstance.delete();
        mInstance.disableDelete();
        mInstance.disableMove();
        dismiss();
    }

    @Override
    protected View createContentView(boolean isEdit) {
        View v = (View) pInflater.inflate(R.layout.bookmarks_delete_dialog, null);
        textView=(TextView)v.findViewById(R.id.textView2);
        // true picks the folder warning, false the plain bookmark warning.
        if(isEdit){
        	textView.setText(R.string.delete_folder_warning_1);
        }else{
        	textView.setText(R.string.delete_mark_warning);
        }
        
        return v;
    }
}
