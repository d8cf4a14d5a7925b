/*
 * Search field with its own paste handling: pasted clipboard text replaces the whole field instead
 * of being inserted at the cursor, and the isPaste flag lets other code tell a paste apart from
 * other edits.
 */
package com.garralia.txtw.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.garralia.txtw.util.FormRule;

public class AutoCompleteSearchView extends AutoCompleteTextView {

	private Context mContext;
	private boolean isPaste = false;
	
	public AutoCompleteSearchView(Context context) {
		super(context);
		mContext = context;
	}

	public AutoCompleteSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public AutoCompleteSearchView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTextContextMenuItem(int id) {
		// Takes the first clip item as text. If FormRule finds Chinese words, the text is cut to
		// 255 characters, so a 300-character string keeps its first 255. The cursor is then put at
		// the end, and true marks the item as handled.
		if (id == android.R.id.paste) {
			ClipboardManager cbm = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData cData = cbm.getPrimaryClip();
			if(cData == null) {
				return super.onTextContextMenuItem(id);
			}
			
			CharSequence cs = cData.getItemAt(0).coerceToText(mContext);
			String curStr = cs.toString();
			if (FormRule.containsChineseWords(curStr)) {
				cs = curStr.substring(0, Math.min(255, curStr.length()));
			}
			setPaste(true);
			setText(cs.toString());
			int length = cs.toString().length();
			setSelection(length);
			return true;
		}
		
		// Any other menu action clears the paste flag before the default handling runs.
		setPaste(false);
		return super.onTextContextMenuItem(id);
	}

	public boolean isPaste() {
		return isPaste;
	}

	public void setPaste(boolean isPaste) {
		this.isPaste = isPaste;
	}

}
