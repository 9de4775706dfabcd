/*
 * Shows a horizontal strip of rounded images from PlayFragOneBean items, each loaded with a logo
 * placeholder. Tapping one opens ChoiceDetailActivity with the tapped item as a parcelable extra.
 * The context must be a BaseActivity, because the click handler casts it to call skipActivity.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.view.roundimageview.RoundedImageView;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.game.ChoiceDetailActivity;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.PlayFragOneBean;

import java.util.ArrayList;
import java.util.List;

public class PlayHorizonImgAdapter extends RecyclerView.Adapter<PlayHorizonImgAdapter.PlayHorizonHolder>  {

    private List<PlayFragOneBean> imgList;
    private Context context;

    public PlayHorizonImgAdapter(Context context, List<PlayFragOneBean> imgList) {
        // A null list becomes an empty one, so getItemCount and the modulo in onBindViewHolder
        // never see null.
        this.imgList = imgList == null ? new ArrayList<PlayFragOneBean>() : imgList;
        this.context = context;
    }

    @Override
    public PlayHorizonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.play_horizon_img_bar, parent, false);

        PlayHorizonHolder effectMainPageHolder = new PlayHorizonHolder(v);

        return effectMainPageHolder;
    }

    @Override
    public void onBindViewHolder(PlayHorizonHolder holder, int position) {
        // getItemCount equals the list size, so the modulo leaves a valid position unchanged; for
        // example, position 2 of 5 gives index 2.
        final PlayFragOneBean precent = imgList.get(position % imgList.size());

        holder.bind(precent);
        // The listener is created anew on every bind, so it captures the current item rather than
        // the one a recycled holder showed before.
        holder.mPlayImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putParcelable("playFragOneBean",precent);
                ((BaseActivity) context).skipActivity(ChoiceDetailActivity.class,bundle);
            }
        });
    }


    @Override
    public int getItemCount() {
        return imgList == null ? 0 : imgList.size();
    }

    class PlayHorizonHolder extends RecyclerView.ViewHolder {

        private RoundedImageView mPlayImg;

        public PlayHorizonHolder(View view) {
            super(view);
            mPlayImg = (RoundedImageView) view.findViewById(R.id.play_img);

            view.setTag(this);
        }

        /**
         * A null item still clears the image by loading the logo placeholder in place of a stale
         * picture.
         */
        public void bind(PlayFragOneBean product) {

            if (product != null) {


                GlideUtils.loadImageViewLoding(context, product.getMImage(), mPlayImg, 0, R.mipmap.logo_icon);
            } else {

                GlideUtils.loadImageViewLoding(context, null, mPlayImg, 0, R.mipmap.logo_icon);
            }

        }
    }

}
