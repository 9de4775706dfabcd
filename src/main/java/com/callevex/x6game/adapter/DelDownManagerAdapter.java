/*
 * A RecyclerView adapter that lists downloads so the user can pick some for batch deletion. For
 * each row, the icon and name come from a local database record keyed by the hash of the download
 * URI. Version and size text depend on the download status. Checking a row flips that item's
 * batch-delete flag and counts the flagged items across the whole list. It then posts the count on
 * the default EventBus for the DeleteDownManagerActivity page.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevex.playgame.download.domain.DownloadInfo;
import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.x6game.R;
import com.callevex.x6game.download.bean.PlayBusinessInfLocal;
import com.callevex.x6game.download.db.DBController;
import com.callevex.x6game.download.util.FileUtil;
import com.callevex.x6game.eventmsg.BaseEventMsg;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DelDownManagerAdapter extends RecyclerView.Adapter<DelDownManagerAdapter.ViewHolder> {
	private List<DownloadInfo> data;
	private DBController dbController;
	private Context context;

	/**
	 * The controller is taken from the application context. If getInstance throws SQLException,
	 * the trace is printed and dbController stays null.
	 */
	public DelDownManagerAdapter(Context context) {
		this.data = new ArrayList<DownloadInfo>();
		this.context = context;
		try {
			dbController = DBController.getInstance(context.getApplicationContext());
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	public List<DownloadInfo> getData() {
		return data;
	}

	/**
	 * Copies the given elements into the adapter's own list instead of keeping the caller's list,
	 * then redraws every row. The argument must be non-null, because addAll is called on it.
	 */
	public void setData(List<DownloadInfo> data) {
		if (this.data == null) {
			this.data = new ArrayList<DownloadInfo>();
		} else {
			this.data.clear();
		}
		this.data.addAll(data );
		notifyDataSetChanged();
	}

	/**
	 * Removes the item by equals but does not notify the RecyclerView. The caller has to trigger
	 * the redraw.
	 */
	public void remove(DownloadInfo info) {
		if (data != null && data.size() > 0) {
			data.remove(info);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.delete_download_manager_item, parent,
				false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		DownloadInfo downloadInfo = data.get(position);
		try {
			// Local metadata is looked up by the hash of the download URI. Icon and name are bound
			// only when a record exists; otherwise they are reset to the default icon and an empty name.
			PlayBusinessInfLocal myDownloadInfoById = dbController.findMyDownloadInfoById(downloadInfo.getUri().hashCode());
			if (null != myDownloadInfoById) {
				holder.bindBaseInfo(myDownloadInfoById);
			} else {
				holder.mIvIcon.setImageResource(R.mipmap.logo_icon);
				holder.mName.setText("");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		holder.bindData(downloadInfo, position, context);
	}

	@Override
	public int getItemCount() {
		return data != null ? data.size() : 0;
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView mIvIcon;
		private TextView mName;
		private TextView mPlayVersion;
		private TextView mPlaySize;
		private CheckBox mChbSelect;
		public ViewHolder(View view) {
			super(view);
			mIvIcon = (ImageView) view.findViewById(R.id.iv_game_icon);
			mName = (TextView) view.findViewById(R.id.play_game_name);
			mPlayVersion = (TextView) view.findViewById(R.id.play_version);
			mPlaySize = (TextView) view.findViewById(R.id.play_game_size);
			mChbSelect = (CheckBox) view.findViewById(R.id.chb_down_game);
		}

		public void bindData(final DownloadInfo info, int position, Context context) {
			// a recycled holder's previous listener must not react to the state set below
			mChbSelect.setOnCheckedChangeListener(null);
			if (info != null) {
				// For status 5 or 9, the size shows the total. The version is read from the APK at
				// the item's path and stays hidden if the path is empty, the file is missing or
				// the archive cannot be parsed. Any other status shows formatted progress, a
				// slash, then the formatted total.
				switch (info.getStatus()) {
				case 5:
				case 9:
					mPlayVersion.setVisibility(View.GONE);
					String apkPath = info.getPath();
					if (!TextUtils.isEmpty(apkPath)) {
						File file = new File(apkPath);
						if (file.exists()) {
							PackageManager manager = context.getPackageManager();
							PackageInfo packageInfo = manager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
							if (null != packageInfo) {
								mPlayVersion.setVisibility(View.VISIBLE);
								mPlayVersion.setVisibility(View.VISIBLE);
								mPlayVersion.setText("v" + packageInfo.versionName);
							}
						}
					}
					mPlaySize.setText(FileUtil.formatFileSize(info.getSize()));
					break;
				default:
					mPlayVersion.setText("");
					mPlaySize.setText(FileUtil.formatFileSize(info.getProgress()) + "/" + FileUtil.formatFileSize(info.getSize()));
					break;
				}
				// No listener is attached at this point, so restoring the stored flag posts no
				// event.
				mChbSelect.setChecked(info.isBatchDelete());
			}else{
				mPlayVersion.setText("");
				mPlaySize.setText("");
			}
			mChbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The flag is flipped rather than set from isChecked. It stays in step with
					// the box because the box was just set from the same flag. The count covers
					// every item in data, not only the visible rows: with three items flagged and
					// one more checked, the message carries 4.
					info.setBatchDelete(!info.isBatchDelete());
					int selectCount = 0;
					for (DownloadInfo downloadInfo : data) {
						if (downloadInfo.isBatchDelete()) {
							selectCount++;
						}
					}
					BaseEventMsg eventMsg = new BaseEventMsg();
					eventMsg.setData(selectCount);
					eventMsg.setSendPage("DelDownManagerAdapter");
					eventMsg.setReceivePage("DeleteDownManagerActivity");
					EventBus.getDefault().post(eventMsg);
				}
			});
		}

		public void bindBaseInfo(PlayBusinessInfLocal myBusinessInfLocal) {
			GlideUtils.loadImageViewLoding(context, myBusinessInfLocal.getIcon(), mIvIcon, 0, R.mipmap.logo_icon);
			mName.setText(myBusinessInfLocal.getName());
		}
	}
}
