/*
 * A dialog for adding or editing a bookmark. createContentView inflates the name and site fields;
 * set fills them and switches to edit mode; doSureAction validates the input and passes it to
 * mInstance.
 */
package com.garralia.txtw.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garralia.txtw.R;
import com.melsarel.base.utils.UrlUtils;

/**
 * 添加书签对话框
 */
public class BookmarksAddDialog extends AbsAddmarkDialog
{
	
	/**
	 * Assigned in createContentView, so set and doSureAction need that to have run.
	 */
	protected EditText mName;
	protected EditText mSite;
	
	/**
	 * The values passed to set, compared with the input in edit mode.
	 */
	private String oldName;
	private String oldUrl;
	
	public BookmarksAddDialog(Context context, boolean withFolder)
	{
		super(context, withFolder);
	}
	
	@Override
	public void findViews()
	{
		
	}
	
	@Override
	public void setViews()
	{
		
	}
	
	@Override
	protected void doSureAction()
	{
		String name = mName.getText().toString();
		String site = mSite.getText().toString();
		
		// Name, site and site format are checked in order; any failure shows a toast and leaves
		// the dialog open.
		if (TextUtils.isEmpty(name))
		{
			toast(getString(R.string.bookmark_name_isnull));
		}
		else if (TextUtils.isEmpty(site))
		{
			toast(getString(R.string.bookmark_site_isnull));
		}
		else if (!UrlUtils.isValidSite(site))
		{
			toast(getString(R.string.invalid_website));
		}
		else
		{
			if (!isEditState)
			{
				mInstance.createBookmark(name, site);
				dismiss();
			}
			else
			{
				// An edit counts only if the name or the URL differs; an unchanged pair shows the
				// failure toast and leaves the dialog open.
				boolean isNameChange = name.equals(oldName) ? false : true;
				boolean isUrlChange = site.equals(oldUrl) ? false : true;
				if (isNameChange || isUrlChange)
				{	
					mInstance.editBookmark(name, site);
					toast(getString(R.string.bookmark_edit_success));
					dismiss();
				}
				else
				{
					toast(getString(R.string.bookmark_edit_fail));
				}
			}
		}
	}
	
	@Override
	protected View createContentView(boolean withFolder)
	{
		View content = pInflater.inflate(R.layout.bookmarks_addmark_dialog, null);
		mName = (EditText) content.findViewById(R.id.name_input_addmark);
		mSite = (EditText) content.findViewById(R.id.site_input_addmark);
		mSite.setHint("http://");
		return content;
	}
	
	public void set(String _name,String _url)
	{
		oldName = _name;
		oldUrl = _url;
		
		mName.setText(_name);
		mSite.setText(_url);
		mSureBtn.setText(R.string.btn_save);
		// Switches doSureAction from creating to editing.
		isEditState = true;
	}
	
}
