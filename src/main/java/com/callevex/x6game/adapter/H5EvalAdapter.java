/*
 * Adapter for review rows showing an avatar, name, star rating and review text. After the text is
 * laid out it counts the lines and shows a toggle button only when there are more than three. The
 * toggle switches the text between at most six lines with no ellipsis and exactly three lines
 * ending in an ellipsis.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.view.ratingstar.RatingStarView;
import com.callevex.x6game.R;
import com.callevex.x6game.bean.H5EvalBean;

import java.util.List;

public class H5EvalAdapter extends PlayBaseAdapter<H5EvalBean> {

    private List<H5EvalBean> mInfo;

    public H5EvalAdapter(Context context, List<H5EvalBean> infos) {
        super(context, infos);
        mInfo = infos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final H5EvalBean item = getItem(position);
        final MyGameViewHolder holder;
        // Inflates and looks up views only for a new row; recycled rows take their holder from the
        // tag.
        if (convertView == null) {
            holder = new MyGameViewHolder();
            convertView = mInflater.inflate(R.layout.h5_eval_item, parent, false);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.h5_eval_icon);
            holder.mName = (TextView) convertView.findViewById(R.id.name);
            holder.mRb = (RatingStarView) convertView.findViewById(R.id.rb);
            holder.mText = (TextView) convertView.findViewById(R.id.text);
            holder.mTextBtn = (TextView) convertView.findViewById(R.id.text_btn);
            convertView.setTag(holder);
        } else {
            holder = (MyGameViewHolder) convertView.getTag();
        }

        GlideUtils.loadImageViewLoding(mContext, item.getmIcon(), holder.mIcon,0,R.mipmap.default_avater);
        holder.mName.setText(item.getmName());
        // The rating string is parsed as a float, so "4.5" gives 4.5f, while a null or non-numeric
        // string throws here.
        holder.mRb.setRating(Float.valueOf(item.getmRate()));
        String content = item.getmContent();
        holder.mText.setText(content);
        // getLineCount reflects this TextView's last layout, so it is read once the new text has
        // been laid out.
        holder.mText.post(new Runnable() {
            @Override
            public void run() {
                // Five lines shows the toggle button. Three or fewer hides it and sets marquee
                // ellipsizing.
                if(holder.mText.getLineCount() > 3) {
                    holder.mTextBtn.setVisibility(View.VISIBLE);
                }else {
                    holder.mTextBtn.setVisibility(View.GONE);
                    holder.mText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                }
            }
        });
        // An empty review gets no click handler on the toggle button.
        if(EmptyUtils.isNotEmpty(content)){
            holder.mTextBtn.setOnClickListener(new View.OnClickListener() {
                // True means the next click expands. Each bind creates a new listener, so a
                // rebound row starts in the collapsed-click state.
                Boolean flag = true;

                @Override
                public void onClick(View view) {
                    if (flag) {
                        flag = false;
                        holder.mText.setEllipsize(null); //全文（展开）
                        // Expanded text is still capped at six lines.
                        holder.mText.setMaxLines(6);
                    } else {
                        flag = true;
                        // setLines fixes the height at exactly three lines, rather than capping
                        // it, before the end ellipsis is applied.
                        holder.mText.setLines(3);
                        holder.mText.setEllipsize(TextUtils.TruncateAt.END); //点点点
                    }
                }
            });
        }

        return convertView;
    }

    public class MyGameViewHolder {
        private ImageView mIcon;
        private TextView mName;
        private RatingStarView mRb;
        private TextView mText;
        private TextView mTextBtn;
    }

}
