/*
 * Shows reply entries (HotFragBean) as rows of return_posted_item. Each row shows a creation time,
 * a title, the poster's avatar and name, and an optional reply line. Count and item lookups are
 * served from the adapter's own mInfo list, which holds the same reference that is handed to the
 * superclass. getView follows the holder-in-tag pattern: it inflates and caches the views once per
 * row, then rewrites every displayed field on each bind.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.x6game.R;
import com.callevex.x6game.bean.HotFragBean;

import java.util.List;

/**
 * 回帖页面的Adapter
 */


public class ReturnPostedAdapter extends PlayBaseAdapter<HotFragBean> {
    /**
     * The same list reference that is passed to super; getCount and getItem read it directly, so
     * it must not be null.
     */
    private List<HotFragBean> mInfo;

    public ReturnPostedAdapter(Context context, List<HotFragBean> infos) {
        super(context, infos);
        this.mInfo = infos;
    }


    /**
     * Returns the size of mInfo, so the row count follows that list as it is at the time the list
     * view asks.
     */
    @Override
    public int getCount() {
        return mInfo.size();
    }

    @Override
    public HotFragBean getItem(int i) {
        return mInfo.get(i);
    }

    /**
     * The id is simply the position, so ids are not stable when items are inserted or removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReturnPostedHolder mHolder = null;
        HotFragBean item = getItem(position);
        // Views are looked up only for a freshly inflated row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            mHolder = new ReturnPostedHolder();
            convertView = mInflater.inflate(R.layout.return_posted_item, parent, false);

            mHolder.mSmailImg = (ImageView) convertView.findViewById(R.id.small_icon);
            mHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
            mHolder.mTime = (TextView) convertView.findViewById(R.id.time);
            mHolder.mContent = (TextView) convertView.findViewById(R.id.content);
            mHolder.mReturnPostedText = (TextView) convertView.findViewById(R.id.return_posted_text);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ReturnPostedHolder) convertView.getTag();
        }

        // The creation time is shown exactly as stored, with no formatting. The bean's title goes
        // into mContent, while mTitle is used for the user's name.
        mHolder.mTime.setText(item.getCreateTime());
        mHolder.mContent.setText(item.getTitle());
        // Title and avatar are written from the user when present. Otherwise they are reset to
        // empty text and the default avatar.
        if (EmptyUtils.isNotEmpty(item.getUser())){
            GlideUtils.loadImageViewLoding(mContext, item.getUser().getmHeadImg(), mHolder.mSmailImg, 0, R.mipmap.default_avater);
            mHolder.mTitle.setText(item.getUser().getmUsername());
        } else {
            mHolder.mSmailImg.setImageResource(R.mipmap.default_avater);
            mHolder.mTitle.setText("");
        }

        // With no reply content, the reply text is cleared.
        if (item.getReturnContent() != null) {
            // The reply text is prefixed with "回复:", so a reply of "ok" displays as "回复:ok".
            mHolder.mReturnPostedText.setText("回复:" + item.getReturnContent());
        } else {
            mHolder.mReturnPostedText.setText("");
        }
        return convertView;

    }

    /**
     * A view cache attached to each row through setTag and read back from getTag on reuse.
     */
    public class ReturnPostedHolder {
        private TextView mVistes;
        private TextView mTitle;
        private ImageView mSmailImg;
        private TextView mTime;
        private TextView mContent;
        private TextView mReturnPostedText;

    }

}
