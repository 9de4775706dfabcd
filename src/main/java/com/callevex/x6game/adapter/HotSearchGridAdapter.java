/*
 * Fills grid cells of hot searches with a text and an image, and a tap on a cell opens the game
 * detail screen with a PlayFragBean built from the cell's id, type and text.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.game.PlayGameDetailActivity;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.PlayFragBean;
import com.callevex.x6game.bean.SearchBean;

import java.util.List;

public class HotSearchGridAdapter extends PlayBaseAdapter<SearchBean> {
    /**
     * Holds the cell's clickable container, image and text; it is kept as the view's tag so
     * recycled cells skip findViewById.
     */
    public class GridViewHolder {
        private LinearLayout mHotSearchGridLinear;
        private ImageView mSmailImg;
        private TextView mText;
    }

    public HotSearchGridAdapter(Context context, List<SearchBean> infos) {
        super(context, infos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final because the click listener captures it; each bind installs a new listener for the
        // current item.
        final SearchBean item = getItem(position);
        GridViewHolder holder;
        if (convertView == null) {
            holder = new GridViewHolder();
            convertView = mInflater.inflate(R.layout.hot_search_grid_item, parent, false);
            holder.mHotSearchGridLinear = (LinearLayout) convertView.findViewById(R.id.hot_search_grid_item);
            holder.mSmailImg = (ImageView) convertView.findViewById(R.id.grid_img);
            holder.mText = (TextView) convertView.findViewById(R.id.grid_text);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        holder.mText.setText(item.getContent());
        GlideUtils.loadImageViewLoding(mContext,item.getSmallImg(),holder.mSmailImg,0,R.mipmap.logo_icon);
        holder.mHotSearchGridLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayFragBean bean = new PlayFragBean();
                // The detail screen gets the item's id and type, and its content text serves as
                // the game name.
                bean.setMId(item.getId());
                bean.setMType(item.getType());
                bean.setMGameName(item.getContent());
                Bundle bundle = new Bundle();
                bundle.putParcelable("playBean",bean);
                ((BaseActivity)mContext).skipActivity(PlayGameDetailActivity.class,bundle);
            }
        });
        return convertView;
    }
}
