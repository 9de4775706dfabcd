/*
 * RecyclerView adapter over image URL strings, where each item loads one image into a rounded view
 * with the logo as placeholder. An optional listener receives clicks with the adapter position.
 * The constructor copies the given list, so later changes to the caller's list are not shown.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.view.roundimageview.RoundedImageView;
import com.callevex.x6game.R;

import java.util.ArrayList;
import java.util.List;

public class H5DetailHorizonAdapter extends RecyclerView.Adapter<H5DetailHorizonAdapter.PlayHorizonHolder> {

    private List<String> mList;
    private Context context;

    /**
     * Only rows bound after this call get a click handler; rows already on screen pick it up when
     * they are bound again.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.onItemClickLitener = mOnItemClickLitener;
    }

    private OnItemClickLitener onItemClickLitener;
    private H5DetailHorizonAdapter mAdapter;


    public H5DetailHorizonAdapter(Context context, List<String> mList) {
        // A null list is treated as empty.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        // Copied so the adapter owns its own list.
        this.mList = new ArrayList<>(mList);
        this.context = context;
    }

    @Override
    public PlayHorizonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PlayHorizonHolder holder = new PlayHorizonHolder(LayoutInflater.from(context)
                .inflate(R.layout.h5_detail_horizon_item,parent,false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final PlayHorizonHolder holder, final int position) {
        // Since getItemCount returns the list size, position is always below it and the modulo
        // leaves it unchanged: size 3 and position 2 gives 2.
        String imgStr = mList.get(position % mList.size());
        holder.bind(imgStr);
        if (onItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time.
                    onItemClickLitener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Gives 0 for an empty list and the size otherwise.
        return mList != null && mList.size() != 0 ? mList.size() : 0;
    }

    class PlayHorizonHolder extends RecyclerView.ViewHolder {
        private RoundedImageView mDatailImg;

        public PlayHorizonHolder(View view) {
            super(view);
            mDatailImg = (RoundedImageView) view.findViewById(R.id.play_click_img);
            view.setTag(this);
        }
        public void bind(String imgStr) {
            // A null URL skips the image load.
            if(imgStr != null){
                GlideUtils.loadImageViewLoding(context,imgStr,mDatailImg,0,R.mipmap.logo_icon);
            }
        }
    }
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

    }
}
