/*
 * Notified when browser settings change: the open type, network image blocking, font size and
 * cache clearing.
 */
package com.garralia.txtw.interfaces;

public interface IBrowserConfigChangedListener {
	public void onOpenTypeChanged(int type);
	public void onBlockNetworkImage(boolean block);
	public void onFontSizeChanged(Object font);
	public void clearCache();
}
