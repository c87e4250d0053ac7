/*
 * Lists downloadable offline city maps and manages downloaded ones through the map SDK's offline
 * manager. initData creates mOffline with this activity as listener and reads the city list, which
 * initViews needs for the city adapter. mLocalMaps is one list reused by the local adapter;
 * refreshLocalMaps refills it from the manager after each start, pause, remove or
 * download-progress callback. Two layouts are toggled to switch between the city list and the
 * download manager.
 */
package com.prilalio.life365.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.prilalio.life365.R;
import com.prilalio.life365.ui.widget.CommonAdapter;
import com.prilalio.life365.ui.widget.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线地图：城市列表中下载城市地图，下载管理中查看进度、暂停、继续和删除
 */
public class OfflineMapActivity extends BaseActivity implements MKOfflineMapListener {

	private MKOfflineMap mOffline;
	private List<MKOLSearchRecord> mCities;
	/**
	 * Final and shared with mLocalAdapter, so it is refilled in place, never replaced.
	 */
	private final List<MKOLUpdateElement> mLocalMaps = new ArrayList<MKOLUpdateElement>();
	private CommonAdapter<MKOLUpdateElement> mLocalAdapter;
	private View citylist_layout, localmap_layout;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_offline);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		mOffline = new MKOfflineMap();
		mOffline.init(this);
		mCities = mOffline.getOfflineCityList();
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.settings_offline_map).toString(), 1, R.mipmap.ic_actionbar_back, -1);
		citylist_layout = findViewById(R.id.citylist_layout);
		localmap_layout = findViewById(R.id.localmap_layout);
		((ListView) findViewById(R.id.allcitylist)).setAdapter(new CommonAdapter<MKOLSearchRecord>(mContext, mCities,
				R.layout.layout_offline_simple_list_items) {
			@Override
			public void convert(ViewHolder holder, final MKOLSearchRecord city) {
				holder.setText(R.id.tv_name, city.cityName);
				// Converts bytes to megabytes with one decimal: 15728640 bytes shows as 15.0MB.
				holder.setText(R.id.tv_size, String.format("%.1fMB", city.size / 1048576f));
				holder.setOnClickListner(R.id.iv_download, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mOffline.start(city.cityID);
						// Starting a download switches to the manager view so its progress is
						// visible.
						showLocalMaps();
					}
				});
			}
		});
		((ListView) findViewById(R.id.localmaplist)).setAdapter(mLocalAdapter = new CommonAdapter<MKOLUpdateElement>(
				mContext, mLocalMaps, R.layout.layout_offline_list_item) {
			@Override
			public void convert(ViewHolder holder, final MKOLUpdateElement element) {
				boolean isDownloading = element.status == MKOLUpdateElement.DOWNLOADING;
				holder.setText(R.id.tv_name, element.cityName);
				holder.setText(R.id.ratio, element.ratio + "%");
				// A status other than finished or downloading shows as unfinished.
				holder.setText(R.id.state, element.status == MKOLUpdateElement.FINISHED ? R.string.already_download
						: isDownloading ? R.string.downloading : R.string.unfinished);
				// The start button is hidden once a map is finished.
				holder.setVisibility(R.id.start, element.status == MKOLUpdateElement.FINISHED ? View.GONE : View.VISIBLE);
				holder.setText(R.id.start, isDownloading ? R.string.unfinished : R.string.download);
				holder.setOnClickListner(R.id.start, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The status is read at click time: a download in progress is paused, any
						// other state starts again, and the list is then rebuilt so rows show the
						// new state.
						if (element.status == MKOLUpdateElement.DOWNLOADING) {
							mOffline.pause(element.cityID);
						} else {
							mOffline.start(element.cityID);
						}
						refreshLocalMaps();
					}
				});
				holder.setOnClickListner(R.id.remove, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mOffline.remove(element.cityID);
						refreshLocalMaps();
					}
				});
			}
		});
	}

	@Override
	public void handleData() {
		// Uses mLocalAdapter, so it runs after initViews.
		refreshLocalMaps();
	}

	private void refreshLocalMaps() {
		mLocalMaps.clear();
		mLocalMaps.addAll(mOffline.getAllUpdateInfo());
		mLocalAdapter.notifyDataSetChanged();
	}

	private void showLocalMaps() {
		citylist_layout.setVisibility(View.GONE);
		localmap_layout.setVisibility(View.VISIBLE);
		refreshLocalMaps();
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		// Only download-progress notifications refresh the list; other types are ignored.
		if (type == MKOfflineMap.TYPE_DOWNLOAD_UPDATE) {
			refreshLocalMaps();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_ab_left_btn:
				finish();
				break;
			case R.id.clButton:
				citylist_layout.setVisibility(View.VISIBLE);
				localmap_layout.setVisibility(View.GONE);
				break;
			case R.id.localButton:
				showLocalMaps();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the offline manager created in initData.
		mOffline.destroy();
	}
}
