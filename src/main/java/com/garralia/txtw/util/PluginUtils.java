/*
 * isFlashEnable always returns false, so callers see the feature as off.
 */
package com.garralia.txtw.util;

public class PluginUtils {

	public static boolean isFlashEnable(){
		return false;
	}
}
