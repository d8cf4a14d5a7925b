/*
 * Operations on one browser engine: loading, reloading and stopping, back and forward history,
 * clearing the cache, and the pause, resume and destroy lifecycle calls.
 */
package com.garralia.txtw.interfaces;

public interface IBrowserCore {
  
  public void stopLoading();
  
  public void reload();
  
  public String getTitle();
  
  public String getUrl();
  
  public void loadUrl(String url);
  
  public void onDestory();
  
  public void setProxy(IWebViewTag webView);
  
  public void onPause();
  
  public void onResume();
  
  public void clearCache(boolean includeDiskFiles);
  
  /**
   * Typed as Object, so the concrete settings type is left to the implementation.
   */
  public Object getWebSetting();
  
  public void goBackOrForward(int steps);
  
  public boolean canGoBack();
  
  public boolean canGoForward();
  
  public void goBack();
  
  public void goForward();
  
  public Object copyBackForwardList();

}
