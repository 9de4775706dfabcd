/*
 * Shows a list of PubOtherBean names in a RecyclerView, each row painted with a background that
 * depends on the bean's selected flag. The adapter works from its own copy of the list it is
 * given. When a listener has been set, clicks on a row's inner layout are reported with the bound
 * position and the RecyclerView passed to the constructor. Holders bind themselves through bind(),
 * so the adapter only looks up the bean and wires the click.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevex.x6game.R;
import com.callevex.x6game.bean.PubOtherBean;

import java.util.ArrayList;
import java.util.List;

public class PubOtherAdapter extends RecyclerView.Adapter<PubOtherAdapter.PubOtherHolder> {
    private List<PubOtherBean> mList;
    private RecyclerView recyclerView;
    /**
     * Null until setOnItemClickLitener is called; while it is null, rows get no click handler.
     */
    private OnItemClickLitener onItemClickLitener;
    private Context context;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position, RecyclerView parent);
    }

    public PubOtherAdapter(Context context, List<PubOtherBean> mList, RecyclerView recyclerView) {
        // The ArrayList copy means later changes to the caller's list do not reach this adapter. A
        // null list becomes empty, so getItemCount returns 0.
        this.mList = mList == null ? new ArrayList<PubOtherBean>() : new ArrayList<PubOtherBean>(mList);
        this.recyclerView = recyclerView;
        this.context = context;
    }

    /**
     * Only rows bound after this call get the handler; rows already on screen pick it up when they
     * are next bound.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.onItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public PubOtherHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final PubOtherHolder holder = new PubOtherHolder(LayoutInflater.from(context).inflate(R.layout.pub_other_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final PubOtherHolder holder, int position) {
        final PubOtherBean text = mList.get(position);
        holder.bind(text);

        if (onItemClickLitener != null) {
            // The handler is set on the inner LinearLayout and not on the whole item view, so only
            // taps inside that layout are reported.
            holder.mTextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time, so it can differ from the row's
                    // current adapter position if the data changes without a rebind.
                    onItemClickLitener.onItemClick(holder.mTextLayout, position, recyclerView);
                }
            });

        }
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class PubOtherHolder extends RecyclerView.ViewHolder {
        private LinearLayout mTextLayout;
        private TextView mText;

        public PubOtherHolder(View view) {
            super(view);
            mTextLayout = (LinearLayout) view.findViewById(R.id.linear);
            mText = (TextView) view.findViewById(R.id.name);
            // The holder is also stored as the item view's tag, so the holder can be reached from
            // the view.
            view.setTag(this);
        }

        public void bind(PubOtherBean bean) {
            mText.setText(bean.getName());
            // Both branches set a color, so a recycled holder never keeps the previous bean's
            // selection background. Selected rows get #ffacac and all other rows get #ffffff.
            if (bean.isSelected()) {
                mTextLayout.setBackgroundColor(Color.parseColor("#ffacac"));
            } else {
                mTextLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
    }
}
