/*
 * Shows game rows from its own list, laid out in two ways depending on the item's type. Type "2"
 * hides the online count, the type label and the play button, and shows one combined "type size"
 * line instead. Every other type shows an online count formatted as HTML, the type label and the
 * play button, which opens a web page built from the game id. Tapping anywhere on a row passes the
 * item itself to the game detail screen.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.WebActivity;
import com.callevex.x6game.activity.game.PlayGameDetailActivity;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.PlayFragBean;

import java.util.List;

public class MoreGameAdapter extends BaseAdapter {
    /**
     * Held by reference, so changes to the caller's list show up once the adapter is notified of
     * them.
     */
    private List<PlayFragBean> mInfo;
    private Context mContext;

    public class PlayViewHolder {
        private ImageView mSmailImg;
        private TextView mTitle;
        private TextView mType;
        private TextView tvGameTypeSize;
        private TextView mNum;
        private TextView mMoreGameBtn;
        private TextView mContent;
    }

    public MoreGameAdapter(Context context, List<PlayFragBean> infos) {
        mInfo = infos;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PlayFragBean item = (PlayFragBean) getItem(position);
        // The inflater is looked up again on every bind; it is only used when no recycled view is
        // given.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        PlayViewHolder holder;
        if (convertView == null) {
            holder = new PlayViewHolder();
            convertView = inflater.inflate(R.layout.more_game_item, parent, false);
            holder.mSmailImg = (ImageView) convertView.findViewById(R.id.small_icon);
            holder.mTitle = (TextView) convertView.findViewById(R.id.title);
            holder.mType = (TextView) convertView.findViewById(R.id.type);
            holder.mNum = (TextView) convertView.findViewById(R.id.num);
            holder.mMoreGameBtn = (TextView) convertView.findViewById(R.id.more_game_btn);
            holder.mContent = (TextView) convertView.findViewById(R.id.content);
            holder.tvGameTypeSize = (TextView) convertView.findViewById(R.id.tv_game_type_size);
            convertView.setTag(holder);
        } else {
            holder = (PlayViewHolder) convertView.getTag();
        }
        // The %s is replaced by the click count; for example "120" renders as " | 在线 120 人", with
        // the count in its own colour.
        String mNumStr = "<font color='#999999'> | 在线 </font><font color='#b40c1f'>%s</font><font color='#999999'> 人</font>";

        holder.mTitle.setText(item.getMGameName());
        // Plain text set here is replaced by the HTML version for types other than "2"; for type
        // "2" this view is hidden.
        holder.mNum.setText(item.getMClickNum());
        holder.mContent.setText(item.getMContent());
        GlideUtils.loadImageView(mContext, item.getMSmallImgUrl(), holder.mSmailImg);
        // Both branches set the visibility of every view involved, so a recycled row never keeps
        // the layout of its previous item.
        if (item.getMType().equals("2")){
            holder.mNum.setVisibility(View.GONE);
            holder.mType.setVisibility(View.GONE);
            holder.mMoreGameBtn.setVisibility(View.GONE);
            // Each part is added only when non-empty: type "RPG" with size "50M" gives "RPG 50M",
            // size alone gives "50M", and type alone leaves a trailing space, "RPG ".
            String typeAndSize = "";
            if(!TextUtils.isEmpty(item.getMAppType())){
                 typeAndSize = typeAndSize + item.getMAppType() + " ";
            }

            if(!TextUtils.isEmpty(item.getSize())){
                typeAndSize = typeAndSize + item.getSize();
            }

            holder.tvGameTypeSize.setText(typeAndSize);
            holder.tvGameTypeSize.setVisibility(View.VISIBLE);
        }else{
            holder.mNum.setVisibility(View.VISIBLE);
            holder.mType.setVisibility(View.VISIBLE);
            holder.mNum.setText(Html.fromHtml(String.format(mNumStr,item.getMClickNum())));
            if(!TextUtils.isEmpty(item.getMAppType())){
                holder.mType.setText(item.getMAppType());
            } else {
                // Empty text is set on purpose so a recycled row does not show an earlier item's
                // type.
                holder.mType.setText("");
            }
            holder.mMoreGameBtn.setVisibility(View.VISIBLE);
            holder.tvGameTypeSize.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The item itself is passed, since PlayFragBean is Parcelable, so the detail
                // screen gets all its fields and not a copy of just a few.
                bundle.putParcelable("playBean", item);
                ((BaseActivity) mContext).skipActivity(PlayGameDetailActivity.class, bundle);
            }
        });
        holder.mMoreGameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                // The same URL pattern as in the search results, built from the item's id, with
                // the id also passed on its own as "appid".
                intent.putExtra("url", ("http://games.example/Game/index/appid/" + item.getMId() + "/agent/0").trim());
                intent.putExtra("appid", item.getMId());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
