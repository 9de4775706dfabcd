/*
 * Shows a list of PromptInfoBean entries as rows built from prompt_info_item. getView inflates a
 * row only when the list view offers no recycled view, and keeps the row's child views in a
 * PromptViewHolder stored as the view's tag. On every call it refills those views from the item at
 * that position. The avatar image is loaded through GlideUtils with R.mipmap.default_avater passed
 * as its default resource.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.x6game.R;
import com.callevex.x6game.bean.PromptInfoBean;

import java.util.List;

/**
 * 礼物提示信息的adapter
 */

public class PromptInfoAdapter extends PlayBaseAdapter<PromptInfoBean> {
    private List<PromptInfoBean> mInfo;


    public PromptInfoAdapter(Context context, List<PromptInfoBean> infos) {
        super(context, infos);
        this.mInfo = infos;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PromptViewHolder mHolder = null;
        // getItem comes from PlayBaseAdapter, which receives the same list in the constructor.
        PromptInfoBean item = getItem(position);
        // A recycled convertView already carries its holder in its tag, so findViewById runs once
        // per inflated row and not on every bind.
        if (convertView == null) {
            mHolder = new PromptViewHolder();
            // attachToRoot is false so the list view adds the row itself, while the parent still
            // supplies the layout params.
            convertView = mInflater.inflate(R.layout.prompt_info_item, parent, false);

            mHolder.mPresentTime = (TextView) convertView.findViewById(R.id.prompt_info_time);
            mHolder.mSmailImg = (ImageView) convertView.findViewById(R.id.small_icon);
            mHolder.mPresentName = (TextView) convertView.findViewById(R.id.present_name);
            mHolder.mContent = (TextView) convertView.findViewById(R.id.content);
            mHolder.mName = (TextView) convertView.findViewById(R.id.name);
            mHolder.mTime = (TextView) convertView.findViewById(R.id.time);

            convertView.setTag(mHolder);
        } else {
            mHolder = (PromptViewHolder) convertView.getTag();
        }

        mHolder.mPresentTime.setText(item.getmPresentName());
        GlideUtils.loadImageViewLoding(mContext, item.getmSmallIcon(), mHolder.mSmailImg, 0, R.mipmap.default_avater);
        mHolder.mPresentName.setText(item.getmPresentName());
        mHolder.mName.setText(item.getmName());
        mHolder.mContent.setText(item.getmContent());
        mHolder.mPresentTime.setText(item.getmPresentTime());
        mHolder.mTime.setText(item.getmTime());
        return convertView;
    }


    /**
     * The holder only caches view references; it is non-static, so each instance also keeps a
     * reference to its adapter.
     */
    public class PromptViewHolder {
        private TextView mPresentTime;
        private ImageView mSmailImg;
        private TextView mPresentName;
        private TextView mContent;
        private TextView mName;
        private TextView mTime;
    }
}
