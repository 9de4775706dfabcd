/*
 * Lists ChoiceBean games in a plain ListView. Each row shows the game's icon, name, description
 * and number. The action button is labelled "去玩" for type "1" and "下载" for type "2". Tapping the
 * icon and name area opens PlayGameDetailActivity with a PlayFragBean. The button opens
 * WebActivity on the game's H5 URL for type "1", or DownManagerActivity for type "2". The
 * constructor also sets up a download manager and an ORMLite DAO for PlayBusinessInfLocal.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.callevex.playgame.download.DownloadService;
import com.callevex.playgame.download.callback.DownloadManager;
import com.callevex.playgame.download.domain.DownloadInfo;
import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.view.roundimageview.RoundedImageView;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.WebActivity;
import com.callevex.x6game.activity.game.PlayGameDetailActivity;
import com.callevex.x6game.activity.mine.DownManagerActivity;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.ChoiceBean;
import com.callevex.x6game.bean.PlayFragBean;
import com.callevex.x6game.download.bean.PlayBusinessInfLocal;
import com.callevex.x6game.download.db.DBHelper;

import java.sql.SQLException;
import java.util.List;

public class ChoiceListAdapter extends BaseAdapter {
    private List<ChoiceBean> mInfo;
    private Context mContext;
    private DBHelper dbHelper;
    private Dao<PlayBusinessInfLocal, Integer> mBusinessInfoDao;
    private DownloadInfo downloadInfo;
    private DownloadManager downloadManager;
    private PlayBusinessInfLocal mBusinessInfo;

    /**
     * Uses the application context for the download manager and the passed context for the
     * database helper; a failed DAO lookup is only printed, which leaves mBusinessInfoDao null.
     */
    public ChoiceListAdapter(Context context, List<ChoiceBean> infos) {
        this.mInfo = infos;
        this.mContext = context;
        mBusinessInfo = new PlayBusinessInfLocal();
        downloadManager = DownloadService.getDownloadManager(PlayGameApplication.getContext());
        dbHelper = new DBHelper(context);
        try {
            mBusinessInfoDao = dbHelper.getDao(PlayBusinessInfLocal.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return mInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, not game ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChoiceBean item = (ChoiceBean) getItem(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        PlayViewHolder holder;
        if (convertView == null) {
            holder = new PlayViewHolder();
            // Passes the parent only to get layout params; attachToRoot is false because the
            // ListView adds the returned row itself.
            convertView = inflater.inflate(R.layout.choice_list_frag_item, parent, false);
            holder.mSmailImg = (RoundedImageView) convertView.findViewById(R.id.small_icon);
            holder.mName = (TextView) convertView.findViewById(R.id.title);
            holder.mContent = (TextView) convertView.findViewById(R.id.content);
            holder.mNum = (TextView) convertView.findViewById(R.id.num);
            holder.mPlayBtn = (TextView) convertView.findViewById(R.id.play_btn);
            holder.mChoiceListLinear = (LinearLayout) convertView.findViewById(R.id.choice_list_linear);
            convertView.setTag(holder);
        } else {
            holder = (PlayViewHolder) convertView.getTag();
        }
        holder.mName.setText(item.getmName());
        holder.mContent.setText(item.getmContent());
        holder.mNum.setText(item.getmNum());
        GlideUtils.loadImageViewLoding(mContext, item.getmSmallImgUrl(), holder.mSmailImg, 0, R.mipmap.default_avater);
        // Final so the click listeners below can capture it; a type other than "1" or "2" leaves
        // the label unchanged, so a recycled row keeps its previous text.
        final String type = item.getType();
        if (type.equals("1")) {
            holder.mPlayBtn.setText("去玩");
        } else if (type.equals("2")) {
            holder.mPlayBtn.setText("下载");
        }
        //点击图标和名字
        holder.mChoiceListLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayFragBean bean = new PlayFragBean();
                bean.setMId(item.getmId());
                bean.setMType(item.getType());
                bean.setMGameName(item.getmName());
                Bundle bundle = new Bundle();
                // The bean is sent under the key "playBean", the key the game screens read the
                // selected game from.
                bundle.putParcelable("playBean", bean);
                ((BaseActivity) mContext).skipActivity(PlayGameDetailActivity.class, bundle);
            }
        });
        //点击去玩或下载
        holder.mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("1")) {
                    Intent intent = null;
                    intent = new Intent(mContext, WebActivity.class);
                    // The game id is placed inside a fixed H5 URL, so id 25 gives
                    // ".../appid/25/agent/0"; trim only strips whitespace at the ends of the whole
                    // string.
                    intent.putExtra("url", ("http://h5.host.example/Game/index/appid/" + item.getmId() + "/agent/0").trim());
                    intent.putExtra("appid", item.getmId());
                    mContext.startActivity(intent);
                } else if (type.equals("2")) {
                    // For download-type games, no game data is passed; the button only opens the
                    // download manager screen.
                    Intent intent = new Intent(mContext,DownManagerActivity.class);
                    mContext.startActivity(intent);
                }

            }
        });
        return convertView;
    }

    /**
     * Cached in each row's tag so recycled rows skip findViewById.
     */
    public class PlayViewHolder {
        //图标
        private RoundedImageView mSmailImg;
        //标题
        private TextView mName;
        //内容
        private TextView mContent;
        //序号
        private TextView mNum;
        //点击玩按钮
        private TextView mPlayBtn;
        private LinearLayout mChoiceListLinear;
    }

}
