/*
 * Builds each row of a ranking list from MobileChatsFragBean items, reusing rows through a
 * ChatsViewHolder kept in the row's tag. getView sets a highlighted background on the first row of
 * page "1", adds up to three tag labels parsed from the item's comma-separated type, and shows a
 * medal image for the first three rows of page "1" or a numeric rank for any other row. It also
 * sets a click handler that opens PlayGameDetailActivity. The handler casts the context to
 * BaseActivity, so the adapter must be built with that kind of context.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.view.roundimageview.RoundedImageView;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.game.PlayGameDetailActivity;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.MobileChatsFragBean;
import com.callevex.x6game.bean.PlayFragBean;

import java.util.List;

/**
 * 排行榜适配器
 */
public class PlayChatsFragAdapter extends PlayBaseAdapter<MobileChatsFragBean> {
    private List<MobileChatsFragBean> mInfo;
    /**
     * Page number as a string. Only "1" turns on the highlighted first row and the medal images,
     * so on any other page every row shows a numeric rank.
     */
    private String mPage;
    /**
     * Copied into each PlayFragBean sent to the detail screen; getView does not read it otherwise.
     */
    private String mType;

    public PlayChatsFragAdapter(Context context, List<MobileChatsFragBean> info, String page, String type) {
        super(context, info);
        mInfo = info;
        mPage = page;
        mType = type;
    }

    /**
     * setBackground, used on the row and on the medal image, needs API 16, which is why the method
     * carries this annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MobileChatsFragBean item = getItem(position);
        ChatsViewHolder vh = null;
        // Child views are looked up only when a row is first inflated; a recycled row gets its
        // holder back from the tag instead.
        if (convertView == null) {
            vh = new ChatsViewHolder();
            convertView = mInflater.inflate(R.layout.charts_frag_item, parent, false);
            vh.mCardView = convertView.findViewById(R.id.card);
            vh.mSmailImg = convertView.findViewById(R.id.small_icon);
            vh.mName = convertView.findViewById(R.id.name);
            vh.mType = convertView.findViewById(R.id.types);
            vh.mContent = convertView.findViewById(R.id.content);
            vh.mStarImg = convertView.findViewById(R.id.star_img);
            vh.mStarText = convertView.findViewById(R.id.charts_text);
            vh.mChartsLinear = convertView.findViewById(R.id.charts_linear);
            convertView.setTag(vh);
        } else {
            vh = (ChatsViewHolder) convertView.getTag();
        }

        // Both branches set the background, so a recycled row that was once the highlighted first
        // row is reset. Padding is set again after each call because a background drawable can
        // bring its own padding.
        if (EmptyUtils.isNotEmpty(mPage) && mPage.equals("1") && position == 0) {
            vh.mChartsLinear.setBackground(mContext.getResources().getDrawable(R.drawable.charts_frag_red_item_bg));
            vh.mChartsLinear.setPadding(0, 0, 0, 0);
        } else {
            vh.mChartsLinear.setBackground(mContext.getResources().getDrawable(R.drawable.charts_frag_normal_item_bg));
            vh.mChartsLinear.setPadding(0, 0, 0, 0);
        }
        GlideUtils.loadImageView(mContext, item.getIcon(), vh.mSmailImg);
        // Labels are rebuilt on every bind, so labels left on a recycled row must be removed
        // first.
        vh.mType.removeAllViews();
        // For example, "RPG,Action,Card,Puzzle" splits into four parts, and only the first three
        // become labels. An empty type splits into one empty string, which gives one empty label.
        String type[] = item.getType().toString().split(",");
        int typeInt = type.length;
        int mTypeInt = 0;
        // 最多显示 3 个标签
        if (typeInt <= 3) {
            mTypeInt = typeInt;
        } else {
            mTypeInt = 3;
        }
        for (int i = 0; i < mTypeInt; i++) {
            TextView textView = new TextView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixel values, not dp.
            layoutParams.setMargins(10, 10, 10, 10);
            // On position 0, every label gets the bg1 background with the same text colour. On
            // other rows, label 0 uses chats_mobile_game_bg, label 1 uses bg1 and label 2 uses
            // bg2, each with its own text colour.
            if (i == 0) {
                if (position == 0) {
                    textView.setTextColor(Color.parseColor("#FFFF00"));
                    textView.setBackgroundColor(Color.parseColor("#b40c1f"));
                    textView.setBackgroundResource(R.drawable.chats_mobile_game_bg1);
                } else {
                    textView.setBackgroundResource(R.drawable.chats_mobile_game_bg);
                    textView.setTextColor(Color.parseColor("#b40c1f"));
                }


            } else if (i == 1) {
                textView.setTextColor(Color.parseColor("#FFFF00"));
                textView.setBackgroundResource(R.drawable.chats_mobile_game_bg1);
                if (position == 0) {
                    textView.setTextColor(Color.parseColor("#FFFF00"));
                    textView.setBackgroundColor(Color.parseColor("#b40c1f"));
                    textView.setBackgroundResource(R.drawable.chats_mobile_game_bg1);
                }
            } else if (i == 2) {
                textView.setTextColor(Color.parseColor("#BFEFFF"));
                textView.setBackgroundResource(R.drawable.chats_mobile_game_bg2);
                if (position == 0) {
                    textView.setTextColor(Color.parseColor("#FFFF00"));
                    textView.setBackgroundColor(Color.parseColor("#b40c1f"));
                    textView.setBackgroundResource(R.drawable.chats_mobile_game_bg1);
                }
            }
            textView.setText(type[i]);
            textView.setTextSize(14);
            textView.setLayoutParams(layoutParams);
            vh.mType.addView(textView);
        }
        vh.mName.setText(item.getGamename());
        vh.mContent.setText(item.getDesc());
        // The first three rows of page "1" show a medal image, and the rank text is cleared so
        // only the image shows. Every other row hides the image and shows position + 1; for
        // example, position 7 shows "8".
        if ((position == 0 || position == 1 || position == 2) && EmptyUtils.isNotEmpty(mPage) && mPage.equals("1")) {
            vh.mStarImg.setVisibility(View.VISIBLE);
            vh.mStarText.setText("");
            if (position == 0) {
                vh.mStarImg.setBackground(mContext.getResources().getDrawable(R.mipmap.chats_star_one));
            } else if (position == 1) {
                vh.mStarImg.setBackground(mContext.getResources().getDrawable(R.mipmap.chats_star_two));
            } else if (position == 2) {
                vh.mStarImg.setBackground(mContext.getResources().getDrawable(R.mipmap.chats_star_three));
            }
        } else {
            vh.mStarImg.setVisibility(View.GONE);
            vh.mStarText.setText(String.valueOf(position + 1));
        }

        // The listener is replaced on each bind and captures this row's item, so a recycled row
        // opens the game it currently shows. The bean is passed under the key "playBean".
        vh.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayFragBean playBean = new PlayFragBean();
                playBean.setMId(item.getId());
                playBean.setMType(mType);
                playBean.setMGameName(item.getGamename());
                Bundle bundle = new Bundle();
                bundle.putParcelable("playBean", playBean);
                ((BaseActivity) mContext).skipActivity(PlayGameDetailActivity.class, bundle);
            }
        });
        return convertView;
    }

    /**
     * Stored in the row's tag so that recycled rows skip the findViewById lookups.
     */
    public class ChatsViewHolder {
        private LinearLayout mCardView, mChartsLinear, mType;
        private ImageView mStarImg;
        private TextView mStarText;
        private RoundedImageView mSmailImg;
        private TextView mName;
        private TextView mContent;
    }
}
