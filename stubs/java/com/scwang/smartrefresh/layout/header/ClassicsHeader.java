// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.header.ClassicsHeader (not served
// by any registry): the classic text header, here a plain text view.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class ClassicsHeader extends TextView implements RefreshHeader {

    public ClassicsHeader(Context context) {
        super(context);
    }
}
