/*
 * Shows PlayFragBean games as rows using PlayBaseAdapter, which supplies getItem, mInflater and
 * mContext. Each row shows the game's icon, name and description. Its button opens WebActivity on
 * the game's H5 URL, with the game id also passed as "appid". View lookups are cached in a holder
 * kept as the row's tag.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.WebActivity;
import com.callevex.x6game.bean.PlayFragBean;

import java.util.List;

public class ClickPlayAdapter extends PlayBaseAdapter<PlayFragBean>{
    private List<PlayFragBean> mInfo;

    public ClickPlayAdapter(Context context, List<PlayFragBean> infos) {
        super(context,infos);
        mInfo = infos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem comes from PlayBaseAdapter and already returns the typed bean, so no cast is
        // needed.
        final PlayFragBean item = getItem(position);
        MyGameViewHolder holder;
        if (convertView == null) {
            holder = new MyGameViewHolder();
            convertView = mInflater.inflate(R.layout.click_play_item, parent, false);
            holder.mSmailImg = (ImageView) convertView.findViewById(R.id.click_play_icon);
            holder.mTitle = (TextView) convertView.findViewById(R.id.title);
            holder.mSize = (TextView) convertView.findViewById(R.id.size);
            holder.mContent = (TextView) convertView.findViewById(R.id.content);
            holder.mClickPlayBtn = (TextView) convertView.findViewById(R.id.click_play_btn);
            convertView.setTag(holder);
        } else {
            holder = (MyGameViewHolder) convertView.getTag();
        }
        // Loads the small icon with default_avater as the placeholder or fallback image.
        GlideUtils.loadImageViewLoding(mContext,item.getMSmallImgUrl(),holder.mSmailImg,0,R.mipmap.default_avater);
        holder.mTitle.setText(item.getMGameName());
        holder.mContent.setText(item.getMContent());
        // A new listener is set on every bind so a recycled row opens the game it now shows, not
        // the one it showed before.
        holder.mClickPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                intent = new Intent(mContext, WebActivity.class);
                // The game id is placed inside a fixed H5 URL, so id 7 gives
                // ".../appid/7/agent/0".
                intent.putExtra("url", ("http://h5.host.example/Game/index/appid/" + item.getMId() + "/agent/0").trim());
                intent.putExtra("appid", item.getMId());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's views; mSize is looked up but never given text in getView.
     */
    public class MyGameViewHolder {
        private ImageView mSmailImg;
        private TextView mTitle, mSize, mContent, mClickPlayBtn;
    }


}
