/*
 * Reads a JavaScript file from assets and appends a call to pasteContent with the pasted text,
 * escaped and placed in a single-quoted string.
 */
package com.garralia.txtw.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JavaScriptInjectionHelper {
	
	private static final String PASTE_METHOD = "pasteContent";
	
	public static String getJSCode(Context context,String jsFileName ){
		StringBuilder sb = new StringBuilder();  
        InputStream in = null;  
        try {  
            in = context.getAssets().open(jsFileName);  
            BufferedReader br = new BufferedReader(new InputStreamReader(in , "utf-8")); 
            String readline = "";  
            // readLine drops line breaks, so the script's lines are joined with no separator. On
            // an IOException whatever was read so far is returned.
            while ((readline = br.readLine()) != null) {  
                sb.append(readline );
            }  
        } catch (IOException e) {  
            e.printStackTrace();  
        }finally{
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) { 
                    e.printStackTrace();
                }
            }
        }
		return sb.toString();
	}

	/**
	 * Backslashes are escaped first so the ones added later are not doubled. For example, it's
	 * becomes pasteContent('it\'s');. A null pastStr produces pasteContent('null');.
	 */
	public static String getPasteCode( Context context,String jsFileName ,String pastStr){
		
		// 转义后放入单引号字符串，避免内容破坏或注入脚本
		String escaped = pastStr == null ? null : pastStr.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
		StringBuilder sb = new StringBuilder();
		sb.append(getJSCode(context, jsFileName));
		sb.append(PASTE_METHOD + "('" + escaped + "');");
		
		return sb.toString();
	}
}
