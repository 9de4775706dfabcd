/*
 * Shows PlayFragBean items in a list, keeping a PlayViewHolder in each row's tag. A row whose type
 * is "2" hides the type, the online count and the play button, and shows a single "app type +
 * size" line. Any other row shows the type, an HTML-coloured online count and the play button. The
 * button opens WebActivity with a game URL built from the item's id when the network is available,
 * and shows a toast otherwise.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.WebActivity;
import com.callevex.x6game.bean.PlayFragBean;

import java.util.List;

public class PlayFragAdapter extends BaseAdapter {
    /**
     * The caller's list is read directly, so getCount and getItem follow its current contents.
     */
    private List<PlayFragBean> mInfo;
    private Context mContext;

    public PlayFragAdapter(Context context, List<PlayFragBean> info) {
        mInfo = info;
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
        // The position doubles as the id, so an id belongs to a slot, not to an item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayViewHolder vh = null;
        final PlayFragBean item = (PlayFragBean) getItem(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (convertView == null) {
            vh = new PlayViewHolder();
            convertView = inflater.inflate(R.layout.play_frag_item, parent, false);
            vh.mSmailImg = convertView.findViewById(R.id.small_icon);
            vh.mTitle = convertView.findViewById(R.id.title);
            vh.mType = convertView.findViewById(R.id.type);
            vh.mNum = convertView.findViewById(R.id.num);
            vh.mPlayDownBtn = convertView.findViewById(R.id.play_down_btn);
            vh.mContent = convertView.findViewById(R.id.content);
            vh.tvGameTypeSize = convertView.findViewById(R.id.tv_game_type_size);
            convertView.setTag(vh);
        } else {
            vh = (PlayViewHolder) convertView.getTag();
        }
        vh.mTitle.setText(item.getMGameName());
        // The %s is filled with the click count and wrapped in text meaning "| online … people".
        // For example, a count of 120 renders as " | 在线 120 人", with the number in a different
        // colour from the text around it.
        String htmlNum = "<font color='#ffffff'> | " + "在线" + " </font><font color='#b40c1f'>%s</font><font color='#ffffff'> 人</font>";
        vh.mContent.setText(item.getMContent());
        GlideUtils.loadImageView(mContext, item.getMSmallImgUrl(), vh.mSmailImg);
        // Both branches set the visibility of every toggled view, because a recycled row may have
        // shown the other layout last time.
        if (item.getMType().equals("2")) {
            vh.mType.setVisibility(View.GONE);
            vh.mNum.setVisibility(View.GONE);
            vh.mPlayDownBtn.setVisibility(View.GONE);
            // For example, type "Puzzle" with size "12M" gives "Puzzle 12M", size alone gives
            // "12M", and neither gives an empty line.
            String typeAndSize = "";
            if (!TextUtils.isEmpty(item.getMAppType())) {
                typeAndSize += item.getMAppType() + " ";
            }
            if (!TextUtils.isEmpty(item.getSize())) {
                typeAndSize += item.getSize();
            }
            vh.tvGameTypeSize.setText(typeAndSize);
            vh.tvGameTypeSize.setVisibility(View.VISIBLE);
        } else {
            vh.mType.setVisibility(View.VISIBLE);
            vh.mNum.setVisibility(View.VISIBLE);
            // Html.fromHtml turns the font tags into coloured spans, so the count is displayed
            // styled rather than as raw markup.
            vh.mNum.setText(Html.fromHtml(String.format(htmlNum, item.getMClickNum())));
            if (!TextUtils.isEmpty(item.getMAppType())) {
                vh.mType.setText(item.getMAppType());
            } else {
                // Cleared so that a recycled row does not keep the previous item's type.
                vh.mType.setText("");
            }
            vh.mPlayDownBtn.setVisibility(View.VISIBLE);
            vh.tvGameTypeSize.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, capturing this row's item.
        vh.mPlayDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkAvailable(mContext)) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    // The item's id goes into the URL path and is also passed separately as the
                    // "appid" extra; trim removes any whitespace at the ends.
                    String url = "http://h5i.portal.example/Game/index/appid/" + item.getMId() + "/agent/0";
                    intent.putExtra("url", url.trim());
                    intent.putExtra("appid", item.getMId());
                    mContext.startActivity(intent);
                } else {
                    // The toast text asks the user to check their network connection.
                    ToastUtil.show(mContext, "请检查您的网络链接！");

                }

            }
        });

        return convertView;
    }

    public class PlayViewHolder {
        private ImageView mSmailImg;
        private TextView mTitle, mType, mNum, mPlayDownBtn, mContent, tvGameTypeSize;
    }
}
