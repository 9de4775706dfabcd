/*
 * Feeds horizontally scrolled game cards to a RecyclerView from a list of PlayFragBean items.
 * onCreateViewHolder inflates a card, and onBindViewHolder fills it through
 * PlayHorizonHolder.bind. If an item-click listener was set before binding, onBindViewHolder also
 * wires the card's root layout to report the bound position. Each card's button opens WebActivity
 * with a game URL built from the item's id, or shows a toast when there is no network.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.WebActivity;
import com.callevex.x6game.bean.PlayFragBean;

import java.util.ArrayList;
import java.util.List;

public class PlayHorizonClickAdapter extends RecyclerView.Adapter<PlayHorizonClickAdapter.PlayHorizonHolder> {
    private PlayHorizonClickAdapter mAdapter;
    private List<PlayFragBean> clickList;
    private Context context;

    /**
     * The caller's list is held, so its later changes show once the adapter is notified. A null
     * list becomes empty, so clickList is never null.
     */
    public PlayHorizonClickAdapter(Context context, List<PlayFragBean> mlist) {
        if (mlist == null) {
            clickList = new ArrayList<>();
        } else {
            this.clickList = mlist;
        }
        this.context = context;
    }

    // Item 点击监听
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    /**
     * Read only during binding, so a listener set after cards are bound reaches only the cards
     * bound later.
     */
    private OnItemClickLitener onItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.onItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public PlayHorizonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final PlayHorizonHolder itemHolder = new PlayHorizonHolder(
                LayoutInflater.from(context)
                        .inflate(R.layout.play_horizon_click_bar, parent,
                                false));
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(final PlayHorizonHolder holder, final int position) {
        // The position is reduced modulo the list size. Because getItemCount returns that size,
        // positions 0..size-1 map to themselves, and binding never happens for an empty list.
        PlayFragBean precent = clickList.get(position % clickList.size());
        holder.bind(precent);
        if (onItemClickLitener != null) {
            holder.mClickLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position reported is the one captured when this card was bound.
                    onItemClickLitener.onItemClick(holder.mClickLinear, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The constructor turns null into an empty list, so this returns 0 for an empty list.
        return clickList == null ? 0 : clickList.size();
    }

    class PlayHorizonHolder extends RecyclerView.ViewHolder {
        private LinearLayout mClickLinear, mClickTitleBg;
        private ImageView mClickClickImg;
        private TextView mClickClickTitle;
        private TextView mClickClickBtn;
        private TextView mName;

        public PlayHorizonHolder(View view) {
            super(view);
            mClickLinear = view.findViewById(R.id.play_click_linear);
            mClickClickImg = view.findViewById(R.id.play_click_img);
            mClickClickTitle = view.findViewById(R.id.play_click_title);
            mClickTitleBg = view.findViewById(R.id.title_bg);
            mClickClickBtn = view.findViewById(R.id.play_click_btn);
            mName = view.findViewById(R.id.name);

            // The holder is also stored in the view's tag.
            view.setTag(this);
        }

        public void bind(final PlayFragBean product) {
            if (product != null) {
                mName.setText(product.getMGameName());
                mClickClickTitle.setText(product.getMContent());
                // setAlpha takes 0–255, so 100 makes the title bar's background partly
                // transparent.
                mClickTitleBg.getBackground().setAlpha(100);
                GlideUtils.loadImageViewLoding(context, product.getMSmallImgUrl(),
                        mClickClickImg, 0, R.mipmap.logo_icon);
                // A new listener is set on every bind and captures this product, so a recycled
                // card opens the game it currently shows.
                mClickClickBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(NetworkUtil.isNetworkAvailable(context)){
                            Intent intent = new Intent(context, WebActivity.class);
                            // The item's id goes into the URL path and is also passed separately
                            // as the "appid" extra.
                            String url = "http://h5i.portal.example/Game/index/appid/"+ product.getMId() +"/agent/0";
                            intent.putExtra("url", url.trim());
                            intent.putExtra("appid",product.getMId());
                            context.startActivity(intent);
                        }else {
                            ToastUtil.show(context,"请检查您的网络连接！");
                        }
                    }
                });
            } else {
                // A null product clears the texts, reloads the image with a null URL and removes
                // the button's listener, so a recycled card shows nothing from its previous item.
                mName.setText(null);
                mClickClickTitle.setText(null);
                GlideUtils.loadImageViewLoding(context, null, mClickClickImg, 0, R.mipmap.logo_icon);
                mClickClickBtn.setOnClickListener(null);
            }
        }
    }
}
