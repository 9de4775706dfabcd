// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.api.RefreshLayout (not served by
// any registry): the refresh container as its listeners and creators see it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** Ends the running refresh after the given milliseconds. */
    RefreshLayout finishRefresh(int delayed);

    /** Ends the running load-more after the given milliseconds. */
    RefreshLayout finishLoadmore(int delayed);
}
