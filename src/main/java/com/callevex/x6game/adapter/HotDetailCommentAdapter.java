/*
 * RecyclerView adapter for the comments under a detail post. Each holder shows the commenter's
 * name, time, floor, avatar and content, with emoji in the content restored through EmojiUtils.
 * The comment icon toggles a nested, non-scrolling list of that comment's replies, and a new
 * HotDetailItemAdapter is built each time it opens. An optional listener receives row clicks by
 * position. The constructor copies the comment list, so the adapter's count follows only its own
 * copy.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.view.circleimageview.CircleImageView;
import com.callevex.x6game.R;
import com.callevex.x6game.bean.HotDetailCommentBean;
import com.callevex.x6game.bean.HotDetailItemBean;
import com.callevex.x6game.util.EmojiUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class HotDetailCommentAdapter extends RecyclerView.Adapter<HotDetailCommentAdapter.HotDetailCommentHolder> {

    private OnItemClickListener onItemClickListener;
    private List<HotDetailCommentBean> commentList;
    private Context context;

    private List<HotDetailItemBean> itemList = new ArrayList<>();


    /**
     * Shared by every holder, it holds the reply adapter from whichever comment was most recently
     * expanded.
     */
    private HotDetailItemAdapter mItemAdapter;

    public HotDetailCommentAdapter(Context context, List<HotDetailCommentBean> commentList) {
        // A null list is treated as empty.
        if (commentList == null) {
            commentList = new ArrayList<>();
        }
        // Copied so the caller's later changes do not alter the adapter's items.
        this.commentList = new ArrayList<>(commentList);
        this.context = context;
    }


    /**
     * Only rows bound after this call get the click handler.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.onItemClickListener = mOnItemClickListener;
    }

    @Override
    public HotDetailCommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HotDetailCommentHolder holder = new HotDetailCommentHolder(LayoutInflater.from
                (context).inflate(R.layout.hot_detail_comment_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final HotDetailCommentHolder holder, final int position) {
        final HotDetailCommentBean comment = commentList.get(position);
        holder.bind(comment);
        // The position is captured at bind time and passed to the listener as is.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return commentList.size();
    }


    public class HotDetailCommentHolder extends RecyclerView.ViewHolder {
        private CircleImageView mHotDetailIcon;
        private TextView mName;
        private TextView mTime;
        private TextView mContent;
        private TextView mFloor;
        private ImageView mThumbIcon;
        private ImageView mCommentIcon;
        private RecyclerView mRecycleView;

        /**
         * bind hides mRecycleView and clears its adapter, so a recycled holder starts with the
         * reply list closed.
         */
        public HotDetailCommentHolder(View view) {
            super(view);
            mHotDetailIcon = (CircleImageView) view.findViewById(R.id.hot_detail_icon);
            mName = (TextView) view.findViewById(R.id.name);
            mTime = (TextView) view.findViewById(R.id.time);
            mContent = (TextView) view.findViewById(R.id.content);
            mFloor = (TextView) view.findViewById(R.id.floor);
            mThumbIcon = (ImageView) view.findViewById(R.id.hot_detail_thumbs_icon);
            mCommentIcon = (ImageView) view.findViewById(R.id.hot_detail_comment_icon);
            mRecycleView = (RecyclerView) view.findViewById(R.id.hot_detail_comment_list);
        }

        public void bind(final HotDetailCommentBean bean) {
            mRecycleView.setVisibility(View.GONE);
            mRecycleView.setAdapter(null);
            // For a null bean only the reply-list reset above happens.
            if (bean != null) {
                mName.setText(bean.getmCommentName());
                mTime.setText(bean.getmCommentTime());
                try {
                    // If emoji restoration throws, the error is printed and the content text is
                    // not set in this bind.
                    mContent.setText(EmojiUtils.emojiRecovery(bean.getmCommentContent()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                mFloor.setText(bean.getmCommentFloor());
                GlideUtils.loadImageViewLoding(context, bean.getmCommentImg(), mHotDetailIcon, 0, R.mipmap.default_avater);
                mThumbIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                mCommentIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the reply list at click time from the bean captured when the row
                        // was bound.
                        List<HotDetailItemBean> item = bean.getmItemList();
                        if (EmptyUtils.isNotEmpty(item) && item.size() > 0) {
                            // A hidden list is opened with a fresh layout manager and adapter. A
                            // visible one is only hidden, and its adapter stays attached until the
                            // next bind.
                            if(mRecycleView.getVisibility() == View.GONE){
                                mRecycleView.setVisibility(View.VISIBLE);
                                // Turning off vertical scrolling keeps the nested list from
                                // scrolling on its own inside the outer list.
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
                                    @Override
                                    public boolean canScrollVertically() {
                                        return false;
                                    }
                                };
                                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                mRecycleView.setLayoutManager(linearLayoutManager);
                                mItemAdapter = new HotDetailItemAdapter(context,item);
                                mRecycleView.setAdapter(mItemAdapter);
                            }else {
                                mRecycleView.setVisibility(View.GONE);
                            }
                        }else {
                            // A comment with no replies keeps the nested list hidden.
                            mRecycleView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        private void showPop(){
        }
    }

    /**
     * Receives the clicked row view and its bound position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

    }
}
