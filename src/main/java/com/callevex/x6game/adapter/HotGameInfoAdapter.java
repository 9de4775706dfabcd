/*
 * Feeds a RecyclerView with MobilePChildBean entries that repeat without end: the item count is
 * Integer.MAX_VALUE whenever there is data, and each adapter position is folded back onto the
 * copied list by taking it modulo the list size. Rows use the hot_game_info_item layout and show a
 * title, description and small image; an optional listener receives row taps.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.x6game.R;
import com.callevex.x6game.bean.MobilePChildBean;

import java.util.ArrayList;
import java.util.List;

public class HotGameInfoAdapter extends RecyclerView.Adapter<HotGameInfoAdapter.HotGameInfoHolder> {
    private Context context;
    private List<MobilePChildBean> infoList;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    private OnItemClickLitener onItemClickLitener;
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.onItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Copies the list; null or empty input gives a count of zero, so nothing is ever bound.
     */
    public HotGameInfoAdapter(Context context, List<MobilePChildBean> infoList) {
        //构造方法在这里面是用来传上下文和数据用的 检测空指针异常
        this.infoList = infoList == null ? new ArrayList<MobilePChildBean>() : new ArrayList<MobilePChildBean>(infoList);
        this.context = context;
    }

    @Override
    public HotGameInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {  //inflater是用于将一个xml的xml文件实例化为一个view对象。
        HotGameInfoHolder holder = new HotGameInfoHolder(LayoutInflater.from(context).inflate(R.layout.hot_game_info_item,parent,false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final HotGameInfoHolder holder, final int position) {
        // Maps the position into the list: with 3 items, position 7 reads index 7 % 3 = 1.
        // getItemCount returns 0 for an empty list, so the modulo never runs with a zero divisor.
        final MobilePChildBean precent = infoList.get(position % infoList.size());
        holder.bind(precent);
        if (onItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback gets the raw adapter position, such as 7 in the example above,
                    // not the list index.
                    onItemClickLitener.onItemClick(holder.itemView, position);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // 无限循环展示，空数据时不显示
        return infoList.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    class HotGameInfoHolder extends RecyclerView.ViewHolder {
        private LinearLayout mHotGameLinear;
        private ImageView mSmallImg;
        private TextView mName;
        private TextView mContent;

        public HotGameInfoHolder(View view) {
            super(view);
            mHotGameLinear = (LinearLayout)view.findViewById(R.id.hot_game_info_linear);
            mSmallImg =     (ImageView) view.findViewById(R.id.hot_game_info_img);
            mName = (TextView)view.findViewById(R.id.name);
            mContent = (TextView)view.findViewById(R.id.content);
            // Keeps the holder on the row view so the view alone leads back to its cached fields.
            view.setTag(this);
        }

        /**
         * For a null product the name is cleared and Glide is given a null source with logo_icon
         * as the drawable argument.
         */
        public void bind(MobilePChildBean product) {
            if (product != null){   //加载图片的
                mName.setText(product.getmTitle());
                mContent.setText(product.getmContent());
                GlideUtils.loadImageViewLoding(context, product.getmSmallImg(), mSmallImg, 0, R.mipmap.logo_icon);
            }else{
                mName.setText(null);
                GlideUtils.loadImageViewLoding(context, null, mSmallImg, 0, R.mipmap.logo_icon);
            }

        }
    }
}
