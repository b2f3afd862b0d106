/*
 * Lets the user pick a transfer start or end point by typing a place name, using the current
 * location or opening the map, and reports the choice to the rest of the app by broadcast. Each
 * text edit runs a background QueryRunnable whose result is posted back to the UI thread, copied
 * into likeStations and shown through TrafficAdapter. An empty box brings back the saved-history
 * adapter instead. Choosing a search result stores it in the FinalDb history table and passes it
 * to exit, which broadcasts it with the incoming startorend and fragmenttag and then closes the
 * activity.
 */
package com.belmedor.transportsystems.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrerio.android.data.GetFeaturesResult;
import com.torrerio.android.maps.Point2D;
import com.belmedor.android.commonlib.util.NetUtil;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.android.commonlib.views.progress.ProgressWheel;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.adapter.HisLocationInfoAdapter;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.bean.LonLatInfo;
import com.belmedor.transportsystems.bean.TrafficInfo;
import com.belmedor.transportsystems.utils.BaiduMapUtils;
import com.belmedor.transportsystems.utils.DataUtil;
import com.belmedor.transportsystems.utils.WGSTOGCJ02;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 选择换乘的起点和终点，目的地
 * 
 */
public class TransferChooseActivity extends BaseActivity implements View.OnClickListener {
	private EditText					editText_place;
	private ImageView					iv_back;
	private ListView					listView;
	/**
	 * Search results for the current text, read by TrafficAdapter and by item clicks and changed
	 * only on the UI thread.
	 */
	List<TrafficInfo>					likeStations	= new ArrayList<TrafficInfo>();
	private ProgressWheel				progressBar;
	/**
	 * The latest query thread; when a result arrives from any other thread it is dropped.
	 */
	private QueryRunnable				searchThread;
	private BaseActivity				context;
	private HisLocationInfoAdapter		hisLocationInfoAdapter;
	/**
	 * Read from the intent with a default of 0 and passed on unchanged to the history adapter, the
	 * map screen and the result broadcast.
	 */
	int									startorend;
	String								fragmenttag;
	private FinalDb						finalDb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_choose);
		context = this;
		finalDb = FinalDb.create(context);
		getViews();
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (hisLocationInfoAdapter != null) {
			// Refreshes the history adapter created in init each time the activity returns to the
			// foreground.
			hisLocationInfoAdapter.update();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void getViews() {
		editText_place = (EditText) findViewById(R.id.editText_place);
		listView = (ListView) findViewById(R.id.listView);
		progressBar = (ProgressWheel) findViewById(R.id.progressBar);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
	}

	private void init() {
		findViewById(R.id.btn_locaiton).setOnClickListener(this);
		findViewById(R.id.btn_map).setOnClickListener(this);
		editText_place.addTextChangedListener(new TextChange());
		Intent intent = getIntent();
		startorend = intent.getIntExtra("startorend", 0);

		fragmenttag = intent.getStringExtra("fragmenttag");
		hisLocationInfoAdapter = new HisLocationInfoAdapter(context, startorend, fragmenttag);
		listView.setAdapter(hisLocationInfoAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks act only while search results are listed; while likeStations is empty
				// this listener does nothing.
				if (likeStations != null && likeStations.size() > 0) {
					if (!historyIssaved(likeStations.get(position).getName())) {
						finalDb.save(likeStations.get(position));
					} else {
						finalDb.deleteByWhere(TrafficInfo.class, "name = '" + escapeSql(likeStations.get(position).getName()) + "'");
						finalDb.save(likeStations.get(position));
					}
					exit(likeStations.get(position));
				}
			}
		});
	}

	private boolean historyIssaved(String name) {// 验证历史记录中是否存在该条
		// The name is placed inside a quoted SQL literal, so escapeSql doubles its quotes: St.
		// Mary's becomes St. Mary''s.
		List<TrafficInfo> findAllByWhere = finalDb.findAllByWhere(TrafficInfo.class, "name = '" + escapeSql(name) + "'");
		return findAllByWhere.size() > 0;
	}

	// Doubles single quotes so a name can be embedded in a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 显示查询结果
	 * 
	 * @param queryResult
	 */
	public void showQueryResult(GetFeaturesResult queryResult) {
		// With no connection the earlier results stay on screen, because the list is not cleared.
		if (!NetUtil.isNetConnected(context)) {
			ToastUtils.showShort(getString(R.string.net_error));
			return;
		}
		likeStations.clear();
		// When the feature array is null, a toast is shown and the list gets an empty
		// TrafficAdapter. Otherwise each feature becomes one TrafficInfo built from its field
		// values.
		if (queryResult != null && queryResult.features != null) {
			for (int i = 0; i < queryResult.features.length; i++) {
				String[] fieldValues = queryResult.features[i].fieldValues;
				TrafficInfo info = new TrafficInfo();
				info.setData(fieldValues);
				likeStations.add(info);
			}
			listView.setAdapter(new TrafficAdapter(context));
		} else {
			Toast.makeText(this, "\u672a\u5339\u914d\u51fa\u76f8\u5173\u6570\u636e", Toast.LENGTH_LONG).show();
			listView.setAdapter(new TrafficAdapter(context));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets the interrupt flag, which the query thread checks once its search returns, so it
		// then skips delivering to the UI.
		if (searchThread != null) {
			searchThread.interrupt();
		}
	}

	/**
	 * 返回查询到的点
	 * 
	 * @param trafficInfo
	 *            所选点的信息
	 * 
	 */
	private void exit(TrafficInfo trafficInfo) {
		Intent intent = new Intent(Constant.updateBroadcast);
		intent.putExtra("fragmenttag", fragmenttag);
		intent.putExtra("startorend", startorend);
		intent.putExtra("name", trafficInfo);
		context.sendBroadcast(intent);
		// The Handler is created on the UI thread, so finish runs there 100 ms after the broadcast
		// is sent rather than straight away.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 100);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_locaiton:
			// The current-location point is built in place and never saved to history: it gets the
			// fixed id 123 and the name string. The app's stored position goes through two
			// coordinate conversions before its x and y are stored as longitude and latitude
			// strings.
			TrafficInfo trafficInfo = new TrafficInfo();
			trafficInfo.setId(123);
			trafficInfo.setName("\u6211\u7684\u4f4d\u7f6e");
			LonLatInfo lonLatInfo = BaiduMapUtils.baiduChangeGPS(AppContext.getLatLng());
			Point2D point2d = WGSTOGCJ02.transformaspoint2(lonLatInfo.getLng(), lonLatInfo.getLat());
			trafficInfo.setLng(point2d.x + "");
			trafficInfo.setLat(point2d.y + "");
			exit(trafficInfo);
			break;
		case R.id.btn_map:
			// Passes flag 4 with fragmenttag and startorend to the map screen; this activity stays
			// open.
			intent = new Intent(context, MapDisplayActivity.class);
			intent.putExtra("flag", 4);
			intent.putExtra("fragmenttag", fragmenttag);
			intent.putExtra("startorend", startorend);
			startActivity(intent);
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}

	class QueryRunnable extends Thread {
		String	keyword;

		public QueryRunnable(String keyword) {
			this.keyword = keyword;
		}

		@Override
		public void run() {
			final GetFeaturesResult queryResult = DataUtil.excute_geoSQL(keyword);
			// interrupted() also clears the flag; it is true only if onDestroy interrupted this
			// thread while the search was running.
			if (interrupted()) {
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A newer edit or a cleared box has replaced searchThread, so this result is
					// stale and is dropped.
					if (searchThread != QueryRunnable.this) {
						return;
					}
					progressBar.setVisibility(View.INVISIBLE);
					if (queryResult != null) {
						showQueryResult(queryResult);
					} else {
						ToastUtils.showShort("\u67e5\u8be2\u5931\u8d25");
					}

				}
			});
		}
	}

	class TextChange implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int befor, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s.toString())) {
				// Clearing searchThread makes any query still running discard its result when it
				// finishes.
				searchThread = null;
				likeStations.clear();
				progressBar.setVisibility(View.INVISIBLE);
				listView.setAdapter(new HisLocationInfoAdapter(context, startorend, fragmenttag));
			} else {
				progressBar.setVisibility(View.VISIBLE);
				// Every edit starts its own query thread, and only the result of the latest one is
				// shown. It is kept in searchThread so onDestroy can interrupt it.
				searchThread = new QueryRunnable(s.toString());
				searchThread.start();
			}
		}
	}

	class TrafficAdapter extends BaseAdapter {
		LayoutInflater	inflater;

		public TrafficAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Reads likeStations on every call, so the count follows later changes to that list.
			if (likeStations.size() > 0) {
				return likeStations.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return likeStations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is not reused; the second text
			// line is always hidden.
			convertView = inflater.inflate(R.layout.adapter_traffic, null);
			ViewHolder holder = new ViewHolder();

			holder.tvTitle = (TextView) convertView.findViewById(R.id.textView1);
			holder.tvMessage = (TextView) convertView.findViewById(R.id.textView2);
			holder.icon = (ImageView) convertView.findViewById(R.id.image_icon);

			convertView.setTag(holder);
			holder.icon.setImageResource(R.drawable.icon_search);
			holder.tvTitle.setText(likeStations.get(position).getName());
			holder.tvMessage.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHolder {
			TextView	tvTitle, tvMessage;
			public ImageView	icon, imagDelete;
		}
	}

}
