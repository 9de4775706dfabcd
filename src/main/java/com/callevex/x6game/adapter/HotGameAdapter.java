/*
 * Binds HotGameBean entries to list rows showing an icon, title, size and description, plus a
 * button that tries to open the game. For each row it queries InstallAppManager with a key built
 * from a folder named d on the SD card and the game title, and the button launches the package of
 * the first matching record. New rows are inflated once and their views cached in a
 * MyGameViewHolder kept as the row tag.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.rxjavaretrofit.util.SDCardUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.x6game.R;
import com.callevex.x6game.bean.HotGameBean;
import com.callevex.x6game.bean.InstallAppBean;
import com.callevex.x6game.greendao.table.InstallAppManager;

import java.io.File;
import java.util.List;

public class HotGameAdapter extends PlayBaseAdapter<HotGameBean> {
    private List<HotGameBean> mInfo;
    private InstallAppManager installAppManager;

    public HotGameAdapter(Context context, List<HotGameBean> infos) {
        super(context, infos);
        this.mInfo = infos;
        // The manager is obtained once per adapter and then queried on every getView call.
        this.installAppManager = InstallAppManager.getInstance(context);

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HotGameBean item = getItem(position);
        MyGameViewHolder holder;
        if (convertView == null) {
            holder = new MyGameViewHolder();
            convertView = mInflater.inflate(R.layout.hot_game_item, parent, false);
            holder.mSmailImg = (ImageView) convertView.findViewById(R.id.hot_game_icon);
            holder.mTitle = (TextView) convertView.findViewById(R.id.title);
            holder.mSize = (TextView) convertView.findViewById(R.id.size);
            holder.mContent = (TextView) convertView.findViewById(R.id.content);
            holder.mPlayDownBtn = (TextView) convertView.findViewById(R.id.play_down_btn);
            convertView.setTag(holder);
        } else {
            holder = (MyGameViewHolder) convertView.getTag();
        }
        GlideUtils.loadImageViewLoding(mContext, item.getmImg(), holder.mSmailImg, 0, R.mipmap.default_avater);
        holder.mTitle.setText(item.getmTitle());
        holder.mSize.setText(item.getmSize());
        holder.mContent.setText(item.getmContent());
        // The folder is created when missing; its absolute path, a separator and the game title
        // form the lookup key, so a title X gives the d folder path followed by /X.
        File file = new File(SDCardUtils.getSDCardPath(), "d");
        if (!file.exists()) {
            file.mkdirs();
        }

        List<InstallAppBean> installAppList = installAppManager.getIntallWhereId(file.getAbsolutePath() + File.separator + item.getmTitle());
        // The listener is replaced on each bind and closes over this row's query result.
        holder.mPlayDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no record matched, get(0) throws and the catch shows the 没有安装 toast; any
                // other exception while launching ends in the same toast.
                try {
                    Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(installAppList.get(0).getPackageName());
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.showLong(mContext, "没有安装");
                }
            }
        });


        return convertView;
    }


    /**
     * Cached views for one inflated row, stored as its tag.
     */
    public class MyGameViewHolder {
        private ImageView mSmailImg;    //图标
        private TextView mTitle;   //标题
        private TextView mSize;   //大小
        private TextView mContent;    //内容
        private TextView mPlayDownBtn;

    }

}
