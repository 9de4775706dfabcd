/*
 * Fills each row of a category list from a PlayFragOneBean: its name, its game info text and its
 * image, which GlideUtils loads with the logo icon as the fallback. PlayBaseAdapter supplies the
 * context, the inflater and the item list, and each row keeps a view holder in its tag so recycled
 * rows skip the view lookups. Tapping a row puts the whole bean into a Bundle and opens
 * ChoiceDetailActivity through the hosting screen, so the adapter's context must be a
 * BaseActivity.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.view.roundimageview.RoundedImageView;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.game.ChoiceDetailActivity;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.PlayFragOneBean;

import java.util.List;

/**
 * 精选分类列表：分类图片、名称和简介，点击进入分类详情
 */
public class H5MoreAdapter extends PlayBaseAdapter<PlayFragOneBean> {
    /**
     * Caches the four child views of one row so that a recycled row does not search its layout
     * again.
     */
    public class MoreViewHolder {
        private LinearLayout mMoreLinear;
        private RoundedImageView mMoreImg;
        private TextView mName;
        private TextView mContent;
    }

    public H5MoreAdapter(Context context, List<PlayFragOneBean> infos) {
        super(context, infos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final because the click listener below captures it.
        final PlayFragOneBean item = getItem(position);
        MoreViewHolder holder;
        // A null convertView means there is no row to reuse, so a new one is inflated without
        // being attached to the parent, and its holder is stored as the view's tag.
        if (convertView == null) {
            holder = new MoreViewHolder();
            convertView = mInflater.inflate(R.layout.h5_more_item, parent, false);
            holder.mMoreLinear = (LinearLayout) convertView.findViewById(R.id.h5_more_item);
            holder.mMoreImg = (RoundedImageView) convertView.findViewById(R.id.more_img);
            holder.mName = (TextView) convertView.findViewById(R.id.name);
            holder.mContent = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            // A reused row already carries its holder; the text, image and listener below are all
            // set again, so nothing from the previous item remains.
            holder = (MoreViewHolder) convertView.getTag();
        }
        holder.mName.setText(item.getMName());
        holder.mContent.setText(item.getMGameInfo());
        GlideUtils.loadImageViewLoding(mContext, item.getMImage(), holder.mMoreImg, 0, R.mipmap.logo_icon);
        //点击进入分类详情
        holder.mMoreLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The detail screen must read the bean back as a Parcelable under this same key.
                bundle.putParcelable("playFragOneBean", item);
                ((BaseActivity) mContext).skipActivity(ChoiceDetailActivity.class, bundle);
            }
        });
        return convertView;
    }
}
