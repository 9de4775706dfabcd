/*
 * Adapter for gift rows showing an image, name, count and description. The row's button opens
 * PresentDetailActivity and passes the whole item in a Bundle under the key "playPresentBean".
 * That click casts the adapter's context to BaseActivity and relies on its skipActivity to start
 * the screen.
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
import com.callevex.x6game.activity.game.PresentDetailActivity;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.H5PresentBean;

import java.util.List;

public class H5PresentAdapter extends PlayBaseAdapter<H5PresentBean> {

    private List<H5PresentBean> mInfo;

    public H5PresentAdapter(Context context, List<H5PresentBean> infos) {
        super(context, infos);
        mInfo = infos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final H5PresentBean item = getItem(position);
        final MyGameViewHolder holder;
        // View lookups run only for a new row; recycled rows reuse the holder stored in the tag.
        if (convertView == null) {
            holder = new MyGameViewHolder();
            convertView = mInflater.inflate(R.layout.h5_present_item, parent, false);
            holder.mSmailImg = (ImageView) convertView.findViewById(R.id.h5_present_icon);
            holder.mTitle = (TextView) convertView.findViewById(R.id.title);
            holder.mPrecent = (TextView) convertView.findViewById(R.id.precent);
            holder.mContent = (TextView) convertView.findViewById(R.id.content);
            holder.mPlayDownBtn = (TextView) convertView.findViewById(R.id.play_down_btn);
            holder.mH5PresentItem = (LinearLayout) convertView.findViewById(R.id.h5_present_item);
            convertView.setTag(holder);
        } else {
            holder = (MyGameViewHolder) convertView.getTag();
        }

        // The default avatar resource is handed to GlideUtils together with the gift image URL.
        GlideUtils.loadImageViewLoding(mContext, item.getmPresentImg(), holder.mSmailImg,0,R.mipmap.default_avater);
        holder.mTitle.setText(item.getmPresentName());
        // The count view shows the item's present-number string as is.
        holder.mPrecent.setText(item.getmPresentNum());
        holder.mContent.setText(item.getmPresentContent());
        holder.mPlayDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // putParcelable needs H5PresentBean to be Parcelable. The cast that follows throws
                // ClassCastException unless the adapter was built with a BaseActivity context.
                Bundle bundle = new Bundle();
                bundle.putParcelable("playPresentBean",item);
                ((BaseActivity)mContext).skipActivity(PresentDetailActivity.class,bundle);

            }
        });
        return convertView;
    }

    /**
     * Caches one row's child views between binds.
     */
    public class MyGameViewHolder {
        private ImageView mSmailImg;
        private TextView mTitle;
        private TextView mPrecent;
        private TextView mContent;
        private TextView mPlayDownBtn;
        private LinearLayout mH5PresentItem;

    }
}
