/*
 * Adapter for theme post rows showing the author's avatar, the title, a collect-count label and
 * the content. Views are cached in a holder stored in the row's tag. The avatar is loaded only
 * when the post carries a user.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.x6game.R;
import com.callevex.x6game.bean.ThemeFragBean;

import java.util.List;

public class HomeThemeFragAdapter extends PlayBaseAdapter<ThemeFragBean> {

    private List<ThemeFragBean> mInfo;

    public HomeThemeFragAdapter(Context context, List<ThemeFragBean> infos) {
        super(context, infos);
        mInfo = infos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ThemeFragBean item = getItem(position);
        final PrecentViewHolder holder;
        // Inflation and view lookups happen only when there is no recycled view to reuse.
        if (convertView == null) {
            holder = new PrecentViewHolder();
            convertView = mInflater.inflate(R.layout.hot_frag_item, parent, false);
            holder.mSmailImg = (ImageView) convertView.findViewById(R.id.hot_icon);
            holder.mName = (TextView) convertView.findViewById(R.id.name);
            holder.mCollect = (TextView) convertView.findViewById(R.id.collect);
            holder.mTitle = (TextView) convertView.findViewById(R.id.title);
            holder.mContent = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (PrecentViewHolder) convertView.getTag();
        }

        // With no user the avatar is not loaded and the image is cleared.
        if(item.getUser() != null){
            GlideUtils.loadImageView(mContext, item.getUser().getmHeadImg(), holder.mSmailImg);
        } else {
            holder.mSmailImg.setImageDrawable(null);
        }

        // Both the name view and the title view receive the post title.
        holder.mName.setText(item.getTitle());
        holder.mTitle.setText(item.getTitle());
        // Puts the count inside the label's parentheses, so a count of 12 gives "收藏(12)".
        holder.mCollect.setText("收藏(" + item.getCollectCount() + ")");
        holder.mContent.setText(item.getContent());

        return convertView;
    }

    /**
     * Holds the row's views for reuse across binds.
     */
    public class PrecentViewHolder {
        private ImageView mSmailImg;
        private TextView mName;
        private TextView mCollect;
        private TextView mTitle;
        private TextView mContent;

    }
}
