/*
 * Binds PoiInfo results from ListBaseAdapter's mDatas to rows with name and address, plus
 * navigate, route and detail actions. The detail action first records the POI in search history as
 * a type 1 SearchInfo whose name is the POI as JSON, unless an entry with the same JSON already
 * exists. It then opens AroundStationMapActivity for bus-stop names, or PoiMapSearchActivity with
 * the whole PoiInfo otherwise. History lookups and saves both go through the shared AppContext.db.
 */
package com.belmedor.transportsystems.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.android.commonlib.adapter.ListBaseAdapter;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.AroundStationMapActivity;
import com.belmedor.transportsystems.activity.PoiMapSearchActivity;
import com.belmedor.transportsystems.bean.PoiInfo;
import com.belmedor.transportsystems.bean.SearchInfo;
import com.belmedor.transportsystems.bean.SimpleBackPage;
import com.belmedor.transportsystems.bean.TrafficInfo;
import com.belmedor.transportsystems.utils.BaiduMapUtils;
import com.belmedor.transportsystems.utils.UIHelper;

import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 
 * @Description: POI搜索结果适配器
 * 
 */

public class SuperMapPoiAdapter extends ListBaseAdapter<PoiInfo> {

	private Context ctx;

	public SuperMapPoiAdapter(Context context) {
		this.ctx = context;
	}

	@Override
	protected View getRealView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view without a tag is treated like no view at all, so only tagged views are reused.
		if (convertView == null || convertView.getTag() == null) {
			convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.item_supermap_poi, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PoiInfo mall = mDatas.get(position);
		holder.name.setText(mall.name);
		holder.address.setText(mall.address);

		// Listeners are set again on every bind, so a recycled row acts on its current PoiInfo and
		// not on the one it showed before.
		holder.ll_navi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BaiduMapUtils.toNavi(ctx, mall.getLatLng(), mall.name);
			}
		});

		holder.ll_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TrafficInfo trafficInfo = new TrafficInfo();
				trafficInfo.setName(mall.name);
				// point2d is used as it is, with x as longitude and y as latitude; unlike in
				// StationAdapter, no coordinate conversion happens here.
				trafficInfo.setLng(mall.point2d.x + "");
				trafficInfo.setLat(mall.point2d.y + "");
				Bundle bundle = new Bundle();
				bundle.putSerializable("endInfo", trafficInfo);
				UIHelper.showSimpleBack(ctx, SimpleBackPage.TRANSFER, bundle);
			}
		});

		holder.ll_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// 保存历史纪录
				SearchInfo info = new SearchInfo();
				info.setType(1);
				info.setName(new Gson().toJson(mall));
				// The check compares the full JSON, so the same place with any differing field is
				// saved again as a separate entry.
				if (!hisrotyIssaved((info.getName()))) {
					try {
						// A failed save only logs the error and shows a toast; the activity below
						// is still opened.
						AppContext.db.save(info);
					} catch (DbException e) {
						e.printStackTrace();
						ToastUtils.showShort("保存历史纪录失败");
					}
				}
				Intent intent = new Intent();
				// Names ending in "(公交站点)" are bus stops. The suffix is removed and sent with tag
				// 1, so "X(公交站点)" opens the around-station map for "X".
				if(mall.name.endsWith("(公交站点)")){
					intent.putExtra("name",mall.name.replace("(公交站点)",""));
					intent.putExtra("tag",1);
					intent.setClass(ctx, AroundStationMapActivity.class);
				}else{
					Bundle bundle = new Bundle();
					bundle.putSerializable("poiinfo", mall);
					intent.putExtras(bundle);
					intent.setClass(ctx, PoiMapSearchActivity.class);
				}

				ctx.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Returns true only when the query finds at least one SearchInfo whose name equals the given
	 * string. A DbException or a null result counts as not saved, so a failing query leads to a
	 * save attempt.
	 */
	public boolean hisrotyIssaved(String name) {
		List<SearchInfo> list = null;
		try {
			list = AppContext.db.selector(SearchInfo.class).where("name", "=", name).findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (list == null) {
			return false;
		} else if (list.size() > 0) {
			return true;
		} else {

			return false;
		}
	}

	static class ViewHolder {
		@ViewInject(R.id.name)
		public TextView name;
		@ViewInject(R.id.address)
		public TextView address;
		@ViewInject(R.id.dinstince)
		public TextView dinstince;

		@ViewInject(R.id.ll_go)
		public LinearLayout ll_go;
		@ViewInject(R.id.ll_navi)
		public LinearLayout ll_navi;
		@ViewInject(R.id.ll_detail)
		public LinearLayout ll_detail;

		public ViewHolder(View view) {
			// xUtils fills each @ViewInject field by looking up its id in the row view.
			x.view().inject(this, view);
		}
	}
}
