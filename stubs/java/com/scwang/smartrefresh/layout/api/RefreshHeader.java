// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.api.RefreshHeader (not served by
// any registry): a view shown above the content while refreshing.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {

    View getView();
}
