/*
 * Lists HotDetailItemBean comments in a RecyclerView with the hot_detail_comment_list_item layout,
 * showing no more than five rows. The constructor keeps its own copy of the data,
 * onCreateViewHolder inflates a row into a HotDetailItemHolder, and onBindViewHolder passes the
 * bean for each position to the holder and attaches the optional row click listener.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callevex.x6game.R;
import com.callevex.x6game.bean.HotDetailItemBean;

import java.util.ArrayList;
import java.util.List;

public class HotDetailItemAdapter extends RecyclerView.Adapter<HotDetailItemAdapter.HotDetailItemHolder> {
    private Context context;
    private List<HotDetailItemBean> itemList;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    private OnItemClickLitener onItemClickLitener;
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.onItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Works from a copy of the list, so changes the caller makes afterwards do not change the
     * rows; a null list becomes empty and the count becomes zero.
     */
    public HotDetailItemAdapter(Context context, List<HotDetailItemBean> itemList) {
        //构造方法在这里面是用来传上下文和数据用的 检测空指针异常
        this.itemList = itemList == null ? new ArrayList<HotDetailItemBean>() : new ArrayList<HotDetailItemBean>(itemList);
        this.context = context;
    }

    @Override
    public HotDetailItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {  //inflater是用于将一个xml的xml文件实例化为一个view对象。
        HotDetailItemHolder holder = new HotDetailItemHolder(LayoutInflater.from(context).inflate(R.layout.hot_detail_comment_list_item,parent,false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final HotDetailItemHolder holder, final int position) {
        final HotDetailItemBean precent = itemList.get(position);
        holder.bind(precent);
        // The listener must be set before rows are bound; rows bound earlier get no handler. The
        // position reported is the one captured at bind time.
        if (onItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickLitener.onItemClick(holder.itemView, position);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // Reports at most five rows, and never more than the list holds, since
        // onBindViewHolder reads itemList.get(position) for each reported position.
        return Math.min(5, itemList.size());
    }

    public class HotDetailItemHolder extends RecyclerView.ViewHolder {
        private TextView mName;
        private TextView mContent;
        /**
         * Looks up the name and content text views once per inflated row, so binding a recycled
         * row does not search the view tree again.
         */
        public HotDetailItemHolder(View view) {
            super(view);
            mName =     (TextView)view.findViewById(R.id.name);
            mContent =    (TextView)view.findViewById(R.id.content);
        }

        public void bind(HotDetailItemBean bean) {
        }
    }
}
