/*
 * Fills one list row for each HotFragBean post: author avatar and name, title and content with
 * emoji restored, up to three image thumbnails, read and reply counts, and a collect count. It
 * extends PlayBaseAdapter, whose getItem, mInflater and mContext it uses, and follows the
 * view-holder pattern: a new row is inflated once and its views are cached in a PrecentViewHolder
 * stored as the row's tag, while a recycled row reuses that holder. Each call to getView then
 * rebinds the fields from the item at that position.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.rxjavaretrofit.util.PlayUtil;
import com.callevex.x6game.R;
import com.callevex.x6game.bean.HotFragBean;
import com.callevex.x6game.bean.HotImgBean;
import com.callevex.x6game.util.EmojiUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class HotFragAdapter extends PlayBaseAdapter<HotFragBean> {
    private Context context;
    private List<HotFragBean> mInfo;

    public HotFragAdapter(Context context, List<HotFragBean> infos) {
        super(context, infos);
        this.mInfo = infos;
        this.context = context;

    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HotFragBean item = getItem(position);
        final PrecentViewHolder holder;
        // convertView is null only when there is no row to recycle; otherwise its tag already
        // holds the holder built for it here.
        if (convertView == null) {
            holder = new PrecentViewHolder();
            convertView = mInflater.inflate(R.layout.hot_frag_item, parent, false);

            holder.mSmailImg = (ImageView) convertView.findViewById(R.id.hot_icon);

            holder.mName = (TextView) convertView.findViewById(R.id.name);
            holder.mCollect = (TextView) convertView.findViewById(R.id.collect);

            holder.mTitle = (TextView) convertView.findViewById(R.id.title);

            holder.mContent = (TextView) convertView.findViewById(R.id.content);

            holder.mImgOne = (ImageView) convertView.findViewById(R.id.hot_img_one);
            holder.mImgTwo = (ImageView) convertView.findViewById(R.id.hot_img_two);
            holder.mImgThree = (ImageView) convertView.findViewById(R.id.hot_img_three);

            holder.mVistes = (TextView)  convertView.findViewById(R.id.hot_read);
            holder.mReplies = (TextView) convertView.findViewById(R.id.hot_comment);
            convertView.setTag(holder);
        } else {
            holder = (PrecentViewHolder) convertView.getTag();
        }
        // The avatar loads only when the post carries a user object.
        if (item.getUser() != null){   //加载图片的
             GlideUtils.loadImageViewLoding(mContext, item.getUser().getmHeadImg(), holder.mSmailImg, 0, R.mipmap.logo);
          }
           // All three thumbnails are made visible first because a recycled row may have had some
           // set to GONE by an earlier item. The branches below then hide the unused ones, and
           // counts 0 to 2 and three or more each have a branch.
           int len =  item.getImgList().size();
           // 复用的条目可能已被隐藏，先恢复显示
           holder.mImgOne.setVisibility(View.VISIBLE);
           holder.mImgTwo.setVisibility(View.VISIBLE);
           holder.mImgThree.setVisibility(View.VISIBLE);
           if (len == 0){
               holder.mImgOne.setVisibility(View.GONE);
               holder.mImgTwo.setVisibility(View.GONE);
               holder.mImgThree.setVisibility(View.GONE);
           }
          if (len == 1){
             GlideUtils.loadImageViewLoding(mContext, item.getImgList().get(0).getmUrl(), holder.mImgOne, 0, R.mipmap.logo);
             holder.mImgTwo.setVisibility(View.GONE);
             holder.mImgThree.setVisibility(View.GONE);
          }

         if (len == 2){
             GlideUtils.loadImageViewLoding(mContext, item.getImgList().get(0).getmUrl(), holder.mImgOne, 0, R.mipmap.logo);
             GlideUtils.loadImageViewLoding(mContext, item.getImgList().get(1).getmUrl(), holder.mImgTwo, 0, R.mipmap.logo);
             holder.mImgThree.setVisibility(View.GONE);
         }

         // Four or more images still show only the first three URLs; a count of two, for example,
         // fills the first two thumbnails and hides just the third.
         if (len >= 3) {
             GlideUtils.loadImageViewLoding(mContext, item.getImgList().get(0).getmUrl(), holder.mImgOne, 0, R.mipmap.logo);
             GlideUtils.loadImageViewLoding(mContext, item.getImgList().get(1).getmUrl(), holder.mImgTwo, 0, R.mipmap.logo);
             GlideUtils.loadImageViewLoding(mContext, item.getImgList().get(2).getmUrl(), holder.mImgThree, 0, R.mipmap.logo);
         }

         // Thumbnail listeners are set again on every bind so each closes over this call's item,
         // not the item a recycled row showed before.
         holder.mImgOne.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 List<String> photos = new ArrayList<>();
                 photos.add(item.getImgList().get(0).getmUrl());
             }
         });
         holder.mImgTwo.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 List<String> photos = new ArrayList<>();
                 photos.add(item.getImgList().get(0).getmUrl());
                 photos.add(item.getImgList().get(1).getmUrl());
             }
         });
            holder.mImgThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<String> photos = new ArrayList<>();
                    photos.add(item.getImgList().get(0).getmUrl());
                    photos.add(item.getImgList().get(1).getmUrl());
                    photos.add(item.getImgList().get(2).getmUrl());
                }
            });
            // The read and reply counts are written only when they are non-empty strings.
            if (!TextUtils.isEmpty(item.getReadCount())){
                holder.mVistes.setText(item.getReadCount());
            }
            if (!TextUtils.isEmpty(item.getReplies())){
                holder.mReplies.setText(item.getReplies());
            }
         // The name prefers the nickname, then falls back to the username, masking the username
         // when PlayUtil's isMobile check accepts it.
         if (item.getUser() != null && !TextUtils.isEmpty(item.getUser().getmNickName())){
             holder.mName.setText(item.getUser().getmNickName());
         }else if (item.getUser() != null && !TextUtils.isEmpty(item.getUser().getmUsername())){
             String tel =  item.getUser().getmUsername();
             boolean b = PlayUtil.getInstance(context).isMobile(tel);
             if (b){
                 // Keeps characters 0 to 2 and everything from index 7 on, so an 11-character
                 // value shows its first 3, four asterisks, then its last 4.
                 holder.mName.setText(tel.substring(0, 3) + "****" + tel.substring(7));
             }else {
                 holder.mName.setText(item.getUser().getmUsername());
             }

         }

        // Title and content share one try block, so if emojiRecovery throws on the title the
        // content is not set either; the exception is only printed.
        try {
            holder.mTitle.setText(EmojiUtils.emojiRecovery(item.getTitle()));  // 替换成Emoji表情
            holder.mContent.setText(EmojiUtils.emojiRecovery(item.getContent()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Puts the count inside 收藏( ), so a count of 12 shows as 收藏(12).
        holder.mCollect.setText("收藏("+item.getCollectCount()+")");

        return convertView;
    }



    /**
     * Holds the views found once per inflated row so a recycled row skips findViewById; getView
     * stores it as the row's tag.
     */
    public class PrecentViewHolder {
        private ImageView mSmailImg;    //头像

        private TextView mName;        //名称
        private TextView mCollect;     // 收藏数量

        private TextView mTitle;      //标题
        private TextView mContent;    //内容

        private ImageView mImgOne;   //图片一个缩略图坐标
        private ImageView mImgTwo;   //图片二个缩略图坐标
        private ImageView mImgThree;   // 图片三个缩略图坐标

        private TextView mVistes;    //阅读数量
        private TextView mReplies;   //回复数量


    }
}
