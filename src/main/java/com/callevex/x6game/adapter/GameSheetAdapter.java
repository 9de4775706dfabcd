/*
 * Builds one row per installed-app entry, filling it with an icon from a local ORMLite table, a
 * title and the app time, plus three controls. The icon lookup and the title both use the last
 * path segment of the entry's id, and the DAO opened once in the constructor serves every row
 * bind. The arrow button expands or collapses a panel and its divider line. The open and uninstall
 * buttons hand the entry's package name to the system through the PackageManager launch intent or
 * an ACTION_DELETE intent, and show a toast when that throws.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.x6game.R;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.bean.InstallAppBean;
import com.callevex.x6game.download.bean.PlayBusinessInfLocal;
import com.callevex.x6game.download.db.DBHelper;

import java.sql.SQLException;
import java.util.List;

public class GameSheetAdapter extends PlayBaseAdapter<InstallAppBean> {

    private DBHelper dbHelper;
    /**
     * Query handle over PlayBusinessInfLocal rows, keyed by Integer and used only to look up row
     * icons.
     */
    private Dao<PlayBusinessInfLocal, Integer> mBusinessInfoDao;
    private PlayBusinessInfLocal mBusinessInfo;

    public GameSheetAdapter(Context context, List<InstallAppBean> infos) {
        super(context, infos);
        // A SQLException while creating the helper or DAO is printed and swallowed, so
        // construction always completes.
        try {
            dbHelper = new DBHelper(context);
            mBusinessInfoDao = dbHelper.getDao(PlayBusinessInfLocal.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final InstallAppBean item = getItem(position);
        final GameViewHolder holder;
        // Row views are inflated and looked up only when no recycled view is offered; the holder
        // is kept in the view's tag so later binds reuse it.
        if (convertView == null) {
            holder = new GameViewHolder();
            convertView = mInflater.inflate(R.layout.game_manage_item, parent, false);
            holder.mSmailImg = (ImageView) convertView.findViewById(R.id.small_icon);
            holder.mGameTitle = (TextView) convertView.findViewById(R.id.game_title);
            holder.mGameTime = (TextView) convertView.findViewById(R.id.game_time);
            holder.mGameOpenBtn = (TextView) convertView.findViewById(R.id.game_open_btn);
            holder.mGameDownBtn = (ImageView) convertView.findViewById(R.id.game_down);
            holder.mGameUninstallBtn = (TextView) convertView.findViewById(R.id.game_uninstall_btn);
            holder.mGameViewLinear = (LinearLayout) convertView.findViewById(R.id.game_view_linear);
            holder.mLine = (View) convertView.findViewById(R.id.game_line);
            convertView.setTag(holder);
        }else {
            holder = (GameViewHolder) convertView.getTag();
        }
        // Stays null when no row matches or the query throws, and is then passed as is to
        // GlideUtils along with the default avatar resource.
        String img = null;
        try {
            // Matches the "name" column against the id's last path segment: for "a/b/Game"
            // lastIndexOf gives 3 and substring(4) gives "Game", while an id without a slash gives
            // -1 and so the whole id. Only the first match's icon is used.
            List<PlayBusinessInfLocal> info = mBusinessInfoDao.queryBuilder().where().eq("name",item.getMId().substring(item.getMId().lastIndexOf("/") + 1)).query();
            if(info.size() > 0) {
                img = info.get(0).getIcon();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(),img,holder.mSmailImg,0,R.mipmap.default_avater);
        holder.mGameTitle.setText(item.getMId().substring(item.getMId().lastIndexOf("/") + 1));
        holder.mGameTime.setText(item.getAppTime());
        // The listener is replaced on every bind so it acts on this row's holder. Any visibility
        // other than GONE counts as expanded, so a click hides the panel and line and shows the
        // down arrow; otherwise it shows them with the up arrow.
        holder.mGameDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.mGameViewLinear.getVisibility() != View.GONE) {
                    holder.mGameViewLinear.setVisibility(View.GONE);
                    holder.mLine.setVisibility(View.GONE);
                    holder.mGameDownBtn.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.chats_expand_group_down));
                }else {
                    holder.mGameViewLinear.setVisibility(View.VISIBLE);
                    holder.mLine.setVisibility(View.VISIBLE);
                    holder.mGameDownBtn.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.chats_expand_group_up));
                }


            }
        });
        holder.mGameOpenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception from building or starting the launch intent, such as a package
                    // without a launch intent, ends in the toast below.
                    Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(item.getPackageName());
                    mContext.startActivity(intent);
                }catch (Exception e) {
                    ToastUtil.showLong(mContext,"没有安装");
                }
            }
        });
        holder.mGameUninstallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Builds a "package:<name>" URI, which ACTION_DELETE uses to ask the system to
                    // uninstall that package.
                    Uri uri = Uri.fromParts("package", item.getPackageName(), null);
                    Intent intent = new Intent(Intent.ACTION_DELETE,uri);
                    mContext.startActivity(intent);
                }catch (Exception e) {
                    ToastUtil.showLong(mContext,"没有安装");
                }
            }
        });
        return convertView;
    }


    /**
     * Holds one row's child views so getView fills them without repeated findViewById calls.
     */
    public class GameViewHolder {

        private ImageView mSmailImg;
        private TextView mGameTitle;
        private TextView mGameManagerBtn;

        private TextView mGameTime;
        private TextView mGameOpenBtn;
        private ImageView mGameDownBtn;
        private TextView mGameUninstallBtn;
        private LinearLayout mGameViewLinear;
        private View mLine;

    }
}
