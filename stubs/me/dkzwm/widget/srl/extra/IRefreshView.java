/* Stand-in for the SmoothRefreshLayout library's refresh header type (library not served). */
package me.dkzwm.widget.srl.extra;

import android.view.View;

/** A header shown above the content while the layout refreshes. */
public interface IRefreshView {
    View getView();

    /** Called when a refresh starts (true) or ends (false). */
    void onRefreshing(boolean refreshing);
}
