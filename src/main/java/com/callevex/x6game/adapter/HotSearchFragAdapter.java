/*
 * Binds search-result rows with an icon, a name, a description, up to three category tags and an
 * action button whose label depends on the item's type. For type "1" the button opens a web page
 * built from the game id. For type "2" it saves a local record through an ORMLite DAO, makes sure
 * the download directory exists, checks that the target path stays inside it, then starts a new
 * download task or resumes an existing one and opens the download manager screen. The record and
 * the task share one id, the hashCode of the play URL. Tapping the row itself opens the game
 * detail screen.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.callevex.playgame.download.DownloadService;
import com.callevex.playgame.download.callback.DownloadManager;
import com.callevex.playgame.download.domain.DownloadInfo;
import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.rxjavaretrofit.util.SDCardUtils;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.WebActivity;
import com.callevex.x6game.activity.game.PlayGameDetailActivity;
import com.callevex.x6game.activity.mine.DownManagerActivity;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.HotSearchBean;
import com.callevex.x6game.bean.PlayFragBean;
import com.callevex.x6game.download.bean.PlayBusinessInfLocal;
import com.callevex.x6game.download.db.DBHelper;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class HotSearchFragAdapter extends PlayBaseAdapter<HotSearchBean> {
    public class ChatsViewHolder {
        private LinearLayout mChartsLinear;
        private ImageView mSmailImg;
        private TextView mName;
        private TextView mContent;
        private LinearLayout mType;
        private TextView mBtn;
    }
    private List<HotSearchBean> mInfo;
    /**
     * One instance is reused for every download click; each click overwrites its id, name, icon
     * and url before saving it.
     */
    private PlayBusinessInfLocal mBusinessInfo;
    private DBHelper dbHelper;
    /**
     * Stays null if getDao throws in the constructor; the download click retries getDao before
     * using it.
     */
    private Dao<PlayBusinessInfLocal,Integer> mBusinessInfoDao;

    //下载任务管理
    private DownloadManager downloadManager;
    /**
     * Holds the task most recently started or resumed by any row; it is shared across rows and
     * replaced on each click.
     */
    private DownloadInfo downloadInfo;
    public HotSearchFragAdapter(Context context, List<HotSearchBean> infos) {
        super(context, infos);
        mInfo = infos;
        mBusinessInfo = new PlayBusinessInfLocal();
        // The download manager is fetched with the application context, not the adapter's context.
        downloadManager = DownloadService.getDownloadManager(PlayGameApplication.getContext());
        dbHelper = new DBHelper(context);
        try {
            mBusinessInfoDao = dbHelper.getDao(PlayBusinessInfLocal.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HotSearchBean item = getItem(position);
        ChatsViewHolder holder;
        if (convertView == null) {
            holder = new ChatsViewHolder();
            convertView = mInflater.inflate(R.layout.home_h5_frag_item, parent, false);
            holder.mChartsLinear = (LinearLayout) convertView.findViewById(R.id.charts_linear);
            holder.mSmailImg = (ImageView) convertView.findViewById(R.id.small_icon);
            holder.mName = (TextView) convertView.findViewById(R.id.name);
            holder.mContent = (TextView) convertView.findViewById(R.id.content);
            holder.mType = (LinearLayout) convertView.findViewById(R.id.types);
            holder.mBtn = (TextView) convertView.findViewById(R.id.home_h5_btn);
            convertView.setTag(holder);
        } else {
            holder = (ChatsViewHolder) convertView.getTag();
        }
        GlideUtils.loadImageView(mContext,item.getIcon(),holder.mSmailImg);
        holder.mName.setText(item.getName());
        holder.mContent.setText(item.getDesc());
        // Only "1" and "2" set a label; for any other type the button keeps whatever text the
        // layout or a previously bound item left on the recycled view.
        if (item.getmType().equals("1")){
            holder.mBtn.setText("去玩");
        } else if (item.getmType().equals("2")){
            holder.mBtn.setText("下载");
        }
        //去玩游戏或下载
        holder.mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getmType().equals("1")){
                    Intent intent = new Intent(mContext, WebActivity.class);
                    // The play URL is built from the game id, and the same id is also passed on
                    // its own as "appid".
                    intent.putExtra("url",("http://games.example/Game/index/appid/"+item.getId()+"/agent/0").trim());
                    intent.putExtra("appid",item.getId());
                    mContext.startActivity(intent );
                } else if (item.getmType().equals("2")){
                    //保存离线下载记录
                    try {
                        // The play URL's hashCode becomes the record id and, below, the download
                        // task id, so the same URL always maps to the same record and task, and
                        // createIfNotExists leaves an existing record unchanged.
                        mBusinessInfo.setId(item.getPlayurl().hashCode());
                        mBusinessInfo.setName(item.getName());
                        mBusinessInfo.setIcon(item.getIcon());
                        mBusinessInfo.setUrl(item.getPlayurl());
                        // Retries the DAO lookup when it failed in the constructor.
                        if (mBusinessInfoDao == null) {
                            mBusinessInfoDao = dbHelper.getDao(PlayBusinessInfLocal.class);
                        }
                        mBusinessInfoDao.createIfNotExists(mBusinessInfo);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    //先拿到文件父路径，不存在就创建
                    File file = new File(SDCardUtils.getSDCardPath(), "d");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Stops if the item's name resolves outside "d", for example "../x"; by this
                    // point the database record has already been written, but no download task or
                    // screen change happens.
                    if (!isInsideDir(file, new File(file, item.getName()))) {
                        return;
                    }
                    //根据任务ID查询任务是否在下载器中已存在
                    DownloadInfo mDownloadInfo = downloadManager.getDownloadById(item.getPlayurl().hashCode());
                    //如果任务没有添加到下载器:
                    if (mDownloadInfo == null) {
                        //根据构造者模式构建一个任务对象
                        downloadInfo = new DownloadInfo.Builder(mContext)
                                .setUrl(item.getPlayurl())
                                //文件的存放路径
                                .setPath(file.getAbsolutePath()+File.separator+item.getName())
                                .build();
                        //根据离线下载任务对象，添加任务到下载器
                        downloadManager.download(downloadInfo);
                    } else {
                        //任务已存在下载器中，拿到对象后，开启下载
                        downloadInfo = mDownloadInfo;
                        //开启任务的下载
                        downloadManager.resume(downloadInfo);
                    }
                    // The download manager screen opens whether the task is new or resumed.
                    Intent intent = new Intent(mContext, DownManagerActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
        // Clears the tags left from the item this recycled view showed before.
        holder.mType.removeAllViews();
        if (item.getCates() != null) {
            // The categories are turned into a string and split on commas; for example "a,b,c,d"
            // gives four parts, of which only the first three are shown.
            String[] types = item.getCates().toString().split(",");
            int size = types.length;
            // size becomes min(length, 3): 2 parts stay 2, 5 parts become 3, so the loop never
            // reaches a fourth background.
            if (size <= 3) {
                size = types.length;
            } else {
                size = 3;
            }
            for (int i = 0; i < size; i++) {
                TextView textView = new TextView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels, not dp.
                params.setMargins(10, 6, 10, 6);
                if (i == 0) {
                    textView.setBackgroundResource(R.drawable.chats_mobile_game_bg);
                } else if (i == 1) {
                    textView.setBackgroundResource(R.drawable.chats_mobile_game_bg1);
                } else if (i == 2) {
                    textView.setBackgroundResource(R.drawable.chats_mobile_game_bg2);
                }
                textView.setText(types[i]);
                textView.setTextSize(12f);
                textView.setLayoutParams(params);
                holder.mType.addView(textView);
            }
        }
        holder.mChartsLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id, type and name are sent to the detail screen, wrapped in a new
                // PlayFragBean under "playBean".
                PlayFragBean bean = new PlayFragBean();
                bean.setMId(item.getId());
                bean.setMType(item.getmType());
                bean.setMGameName(item.getName());
                Bundle bundle = new Bundle();
                bundle.putParcelable("playBean",bean);
                ((BaseActivity)mContext).skipActivity(PlayGameDetailActivity.class,bundle);
            }
        });
        return convertView;
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. A separator is
     * appended to the base so that "/sd/d2" does not match "/sd/d", and a target equal to dir
     * itself, "/sd/d" against "/sd/d/", returns false, so an empty name blocks the download. An
     * IOException also gives false.
     */
    private static boolean isInsideDir(File dir, File target) {
        try {
            String base = dir.getCanonicalPath();
            String path = target.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
