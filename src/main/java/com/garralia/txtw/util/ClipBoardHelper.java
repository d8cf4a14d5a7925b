/*
 * Copies plain text to the system clipboard and reads text back from it.
 */
package com.garralia.txtw.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipBoardHelper {
	public static void setCopyData(Context context, String copyData){
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData copyClip = ClipData.newPlainText("form_input", copyData);
		clipboard.setPrimaryClip(copyClip);
	}
	
	public static String getCopyData(Context context){
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData copyData = clipboard.getPrimaryClip();
		// The primary clip is null when the clipboard holds nothing.
		if (copyData == null) {
			return null;
		}
		// Only the first item is read; coerceToText turns non-text items, such as a URI, into
		// text.
		return copyData.getItemAt(0).coerceToText(context).toString();
	}
}
