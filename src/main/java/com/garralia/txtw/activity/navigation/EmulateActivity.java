/*
 * Screen-like views that can be shown, hidden, chained and closed by a key.
 */
package com.garralia.txtw.activity.navigation;

public interface EmulateActivity {
    public boolean onKeyDown();

    public void hide();

    public void show();

    public void setFrom(EmulateActivity activity);

	public void startActivity(EmulateActivity activity);
}
