// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.header.ClassicsHeader (not served
// by any registry): the classic text header, here a plain text view.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class ClassicsHeader extends TextView implements RefreshHeader {

    public ClassicsHeader(Context context) {
        super(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#EEEEEE"));
        setTextColor(Color.parseColor("#666666"));
        setText("正在刷新...");
    }

    @Override
    public View getView() {
        return this;
    }
}
