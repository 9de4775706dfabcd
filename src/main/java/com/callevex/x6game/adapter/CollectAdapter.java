/*
 * Shows a list of HotFragBean items as collect_item rows. Each row is inflated once, and its views
 * are kept in a holder stored in the row's tag. Every bind fills in the avatar, the reply count,
 * the decoded title and content, and one of two collect labels. Which label shows depends on the
 * item's collect count.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.x6game.R;
import com.callevex.x6game.bean.HotFragBean;
import com.callevex.x6game.util.EmojiUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class CollectAdapter extends PlayBaseAdapter<HotFragBean>{
	private List<HotFragBean> mInfo;
	private Context context;
	public CollectAdapter(Context context,List<HotFragBean> info) {
		super(context,info);
		mInfo=info;
		this.context=context;
	}
	/**
	 * Keeps a row's child views so findViewById runs only when the row is first inflated. The
	 * holder travels with its row through setTag and getTag.
	 */
	public class PrecentViewHolder {
		private ImageView mSmailImg,mImgOne,mImgTwo,mImgThree;
		private TextView mName,mTitle,mContent,mReplies,mIsCollect,mIsNoCollect;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PrecentViewHolder mPrecentViewHolder;
		HotFragBean info=getItem(position);
		// A null convertView means no recycled row is available. A new row is then inflated with
		// attachToRoot false, since the list attaches it, and its views are looked up. Otherwise
		// the holder saved in the tag is reused.
		if (convertView == null) {
			mPrecentViewHolder= new PrecentViewHolder();
			convertView=mInflater.inflate(R.layout.collect_item, parent,false);
			mPrecentViewHolder.mSmailImg=(ImageView)convertView.findViewById(R.id.collect_icon);
			mPrecentViewHolder.mName=(TextView)convertView.findViewById(R.id.name);
			mPrecentViewHolder.mTitle=(TextView)convertView.findViewById(R.id.title);
			mPrecentViewHolder.mContent=(TextView)convertView.findViewById(R.id.content);
			mPrecentViewHolder.mImgOne=(ImageView)convertView.findViewById(R.id.collect_img_one);
			mPrecentViewHolder.mImgTwo=(ImageView)convertView.findViewById(R.id.collect_img_two);
			mPrecentViewHolder.mImgThree=(ImageView)convertView.findViewById(R.id.collect_img_three);
			mPrecentViewHolder.mReplies=(TextView)convertView.findViewById(R.id.collect_comment);
			mPrecentViewHolder.mIsCollect=(TextView)convertView.findViewById(R.id.collect_already);
			mPrecentViewHolder.mIsNoCollect=(TextView)convertView.findViewById(R.id.collect_no_already);
			convertView.setTag(mPrecentViewHolder);
		} else {
			mPrecentViewHolder = (PrecentViewHolder) convertView.getTag();
		}
		// With no user the avatar shows the default logo.
		if(info.getUser()!=null){
			GlideUtils.loadImageViewLoding(mContext, info.getUser().getmHeadImg(), mPrecentViewHolder.mSmailImg, 0, R.mipmap.logo);
		}else{
			mPrecentViewHolder.mSmailImg.setImageResource(R.mipmap.logo);
		}
		mPrecentViewHolder.mReplies.setText(info.getReplies());
		// If emojiRecovery throws UnsupportedEncodingException, the trace is printed. Any text
		// fields after the failing call are skipped and keep what the recycled row last showed.
		try {
			mPrecentViewHolder.mName.setText(EmojiUtils.emojiRecovery(info.getTitle()));
			mPrecentViewHolder.mTitle.setText(EmojiUtils.emojiRecovery(info.getTitle()));
			mPrecentViewHolder.mContent.setText(EmojiUtils.emojiRecovery(info.getContent()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The collect count is compared as a string. Exactly "0" shows the not-collected label;
		// any other value, such as "3", shows the collected one. Both visibilities are set on
		// every bind because a recycled row may carry either state.
		if(info.getCollectCount().equals("0")){
			mPrecentViewHolder.mIsCollect.setVisibility(View.GONE);
			mPrecentViewHolder.mIsNoCollect.setVisibility(View.VISIBLE);
		}else{
			mPrecentViewHolder.mIsCollect.setVisibility(View.VISIBLE);
			mPrecentViewHolder.mIsNoCollect.setVisibility(View.GONE);
		}
		return convertView;
	}
}
