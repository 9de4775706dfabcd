/*
 * Shows a list of HotDetailBean entries in a RecyclerView, one hot_detail_item row each. The
 * constructor takes a private copy of the data, onCreateViewHolder inflates a row and wraps it in
 * a HotDetailHolder that looks up its views once, and onBindViewHolder hands the bean at that
 * position to the holder's bind method. An optional click listener, set through
 * setOnItemClickLitener, receives the row view and the position the row was bound at.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.x6game.R;
import com.callevex.x6game.bean.HotDetailBean;

import java.util.ArrayList;
import java.util.List;

public class HotDetailFragAdapter extends RecyclerView.Adapter<HotDetailFragAdapter.HotDetailHolder> {
    private Context context;
    private List<HotDetailBean> detailList;

    /**
     * Callback for whole-row taps; it is given the row view and the adapter position captured when
     * that row was bound.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    private OnItemClickLitener onItemClickLitener;
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.onItemClickLitener = mOnItemClickLitener;
    }
    /**
     * Copies the list, so later changes to the caller's list are not seen by this adapter; a null
     * list becomes an empty copy and a count of zero.
     */
    public HotDetailFragAdapter(Context context, List<HotDetailBean> detailList) {
       //构造方法在这里面是用来传上下文和数据用的 检测空指针异常
        this.detailList = detailList == null ? new ArrayList<HotDetailBean>() : new ArrayList<HotDetailBean>(detailList);
        this.context = context;
    }

    @Override
    public HotDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {  //inflater是用于将一个xml的xml文件实例化为一个view对象。
        HotDetailHolder holder = new HotDetailHolder(LayoutInflater.from(context).inflate(R.layout.hot_detail_item,parent,false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final HotDetailHolder holder, final int position) {
        final HotDetailBean precent = detailList.get(position);
        holder.bind(precent);
        // The listener is checked at bind time, so rows bound before setOnItemClickLitener is
        // called get no click handler until they are bound again.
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
        // Counts the private copy, and no method in this class adds to it or removes from it after
        // construction.
        return detailList.size();
    }

    class HotDetailHolder extends RecyclerView.ViewHolder {
        private TextView mContent;
        private ImageView mDetailImg;
        private TextView mDetailTitle;
        private TextView mDetailContent;
        private TextView mDetailGrade;
        private TextView mDetailBtn;

     public HotDetailHolder(View view) {
            super(view);
         mContent = (TextView)view.findViewById(R.id.hot_detail_item_content);
         mDetailImg = (ImageView) view.findViewById(R.id.hot_detail_img);
         mDetailTitle = (TextView)view.findViewById(R.id.hot_detail_title);
         mDetailContent = (TextView)view.findViewById(R.id.hot_detail_content);
         mDetailGrade =(TextView)view.findViewById(R.id.hot_detail_grade);
         mDetailBtn = (TextView)view.findViewById(R.id.hot_detail_btn);
        // Stores the holder on the row view so code that only has the view can get back to its
        // cached fields.
        view.setTag(this);
    }

        public void bind(HotDetailBean bean) {
            // A null bean skips all the setters below.
            if (bean!= null){   //加载图片的
                mContent.setText(bean.getmContent());
                mDetailTitle.setText(bean.getmDetailTitle());
                mDetailContent.setText(bean.getmDetailContent());
                mDetailGrade.setText(bean.getmDetailGrade());
                // The holder is an inner class, so it can pass the outer adapter's context field
                // to GlideUtils; default_avater is the drawable given with the bean's image URL.
                GlideUtils.loadImageViewLoding(context, bean.getmDetailImg(), mDetailImg, 0, R.mipmap.default_avater);
                mDetailBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }

        }

    }
}
