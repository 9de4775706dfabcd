/*
 * Shows search results (HotFragBean) as rows of theme_search_item, each with the poster's avatar,
 * nickname and the entry title. Tapping a row puts the bound bean into a Bundle and opens
 * HotDetailActivity through the hosting BaseActivity. Views are cached in a ThemeSearchHolder kept
 * in each row's tag, and every field plus the click listener is set again on each bind.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.theme.HotDetailActivity;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.HotFragBean;

import java.util.List;

/**
 * 搜索页面的Adapter
 */

public class ThemeSearchAdapter extends PlayBaseAdapter<HotFragBean> {
    /**
     * Holds the same list reference as the superclass; getView reads items through the inherited
     * getItem.
     */
    private List<HotFragBean> mInfo;

    public ThemeSearchAdapter(Context context, List<HotFragBean> infos) {
        super(context, infos);
        this.mInfo = infos;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeSearchHolder mHolder = null;
        // Declared final so the anonymous click listener below can capture the item bound in this
        // call.
        final HotFragBean item = getItem(position);
        // A new row is inflated and its views are looked up only when no recycled view is offered.
        if (convertView == null) {
            mHolder = new ThemeSearchHolder();
            convertView = mInflater.inflate(R.layout.theme_search_item, parent, false);

            mHolder.mIcon = (ImageView) convertView.findViewById(R.id.hot_theme_icon);
            mHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
            mHolder.mName = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ThemeSearchHolder) convertView.getTag();
        }
        // Name and avatar come from the user, and are reset when no user is present. The avatar
        // loads with the application context rather than mContext.
        if (item.getUser() != null) {
            mHolder.mName.setText(item.getUser().getmNickName());
            GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(),item.getUser().getmHeadImg(), mHolder.mIcon, 0, R.mipmap.default_avater);
        } else {
            mHolder.mName.setText("");
            // A null image URL is passed in place of the user's, together with the same default
            // resource.
            GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), null, mHolder.mIcon, 0, R.mipmap.default_avater);
        }
        mHolder.mTitle.setText(item.getTitle());


        //条目的点击事件
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // putParcelable requires HotFragBean to be Parcelable; the receiving screen reads
                // it back under the key "detailBean".
                bundle.putParcelable("detailBean", item);
                ((BaseActivity) mContext).skipActivity(HotDetailActivity.class, bundle);
            }
        });

        return convertView;

    }

    /**
     * View cache for one search row, stored in the row's tag.
     */
    public class ThemeSearchHolder {
        private TextView mTitle;
        private ImageView mIcon;
        private TextView mName;
    }
}
