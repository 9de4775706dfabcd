// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater
// (not served by any registry): builds the footer a SmartRefreshLayout gets by default.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshFooterCreater {

    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
