/*
 * Lists the current user's own posts: each row shows the title with emoji restored, the update
 * time, and the like, reply and view counts. The avatar comes from the "headImgUrl" preference, so
 * it is the same for every row. Rows are recycled through a holder kept as the view's tag.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.rxjavaretrofit.util.PlayUtil;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.x6game.R;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.bean.HotFragBean;
import com.callevex.x6game.util.EmojiUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

//我的 关注=====》已发表的帖子
public class PostedPostAdapter extends PlayBaseAdapter<HotFragBean> {

	/**
	 * Same list that is passed to the base adapter; the count and the items are read through this
	 * reference.
	 */
	private List<HotFragBean> mInfo;
	private PlayUtil mPlayUtil;

	public PostedPostAdapter(Context context, List<HotFragBean> postBeen) {
		super(context, postBeen);
		this.mInfo = postBeen;
		mPlayUtil= PlayUtil.getInstance(context);
	}

	@Override
	public int getCount() {
		return mInfo.size();
	}

	@Override
	public HotFragBean getItem(int position) {
		return mInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotFragBean info = getItem(position);
		PostedPostHolder mPostedPostHolder;
		// A row is inflated only when no view is offered for reuse; otherwise its holder is taken
		// back from the tag.
		if (convertView == null) {
			mPostedPostHolder = new PostedPostHolder();
			convertView = mInflater.inflate(R.layout.posted_post_item, parent,false);
			mPostedPostHolder.mSmailImg = (ImageView) convertView.findViewById(R.id.post_icon);
			mPostedPostHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
			mPostedPostHolder.mTime = (TextView) convertView.findViewById(R.id.time);
			mPostedPostHolder.mZan =(TextView) convertView.findViewById(R.id.hot_thumbs);
			mPostedPostHolder.mReplies =(TextView) convertView.findViewById(R.id.hot_comment);
			mPostedPostHolder.mVistes =(TextView) convertView.findViewById(R.id.hot_read);
			convertView.setTag(mPostedPostHolder);
		} else {
			mPostedPostHolder=(PostedPostHolder) convertView.getTag();
		}
		// If restoring the emoji throws UnsupportedEncodingException, the stored title is shown
		// unchanged.
		try {
			mPostedPostHolder.mTitle.setText(EmojiUtils.emojiRecovery(info.getTitle()));
		} catch (UnsupportedEncodingException e) {
			mPostedPostHolder.mTitle.setText(info.getTitle());
			e.printStackTrace();
		}
		mPostedPostHolder.mTime.setText(info.getUpdateTime());
		mPostedPostHolder.mZan.setText(info.getZan());
		mPostedPostHolder.mReplies.setText(info.getReplies());
		mPostedPostHolder.mVistes.setText(info.getVistes());
		String headImgUrl = (String) SPUtils.get(PlayGameApplication.getContext(), "headImgUrl", "");
		GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(),headImgUrl,mPostedPostHolder.mSmailImg,0,R.mipmap.default_avater);
		return convertView;
	}

	/**
	 * Caches one row's views, so recycled rows skip the findViewById lookups.
	 */
	public class PostedPostHolder {

        private  TextView mTitle;
        private  TextView mTime;
        private TextView mZan;
        private TextView mReplies;
        private TextView mVistes;
        private ImageView mSmailImg;

	}
}
