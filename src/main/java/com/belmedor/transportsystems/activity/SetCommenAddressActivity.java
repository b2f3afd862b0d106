/*
 * Lets the user pick a place to store as the home or company address. Each edit of the search
 * field runs a place query on its own thread, and only the newest query's result is shown,
 * replacing the history list. Choosing a result saves it to history if it is new, and stores it as
 * JSON under home or company according to the startorend extra. It then broadcasts the choice and
 * closes the screen shortly after.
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

import com.google.gson.Gson;
import com.torrerio.android.data.GetFeaturesResult;
import com.belmedor.android.commonlib.util.NetUtil;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.android.commonlib.views.progress.ProgressWheel;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.adapter.HisLocationInfoAdapter;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.bean.TrafficInfo;
import com.belmedor.transportsystems.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.xutils.ex.DbException;

public class SetCommenAddressActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText editText_place;
	private BaseActivity context;
	private ListView lvChangeResult;
	private FinalDb finalDb;
	private ProgressWheel progressBar;
	HisLocationInfoAdapter hisLocationInfoAdapter;
	/**
	 * Current query results; showQueryResult fills the list, and the click handler and
	 * TrafficAdapter read it.
	 */
	List<TrafficInfo> likeStations = new ArrayList<TrafficInfo>();
	/**
	 * Which address is being set: 0 for home and 1 for company, with 0 as the default.
	 */
	int startorend;
	private ImageView iv_back;
	/**
	 * The newest query started; results from any other query are dropped when they arrive.
	 */
	private QueryRunnable lastQuery;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setcommenaddress);
		context = this;
		getViews();
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Asks the history adapter to update each time the screen returns.
		if (null != hisLocationInfoAdapter) {
			hisLocationInfoAdapter.update();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	private void getViews() {
		editText_place = (EditText) findViewById(R.id.editText_place);
		lvChangeResult = (ListView) findViewById(R.id.listView);
		progressBar = (ProgressWheel) findViewById(R.id.progressBar);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	private void init() {
		editText_place.addTextChangedListener(new TextChange());
		startorend = getIntent().getIntExtra("startorend", 0);
		iv_back.setOnClickListener(this);
		hisLocationInfoAdapter = new HisLocationInfoAdapter(context,
				startorend, null);
		lvChangeResult.setAdapter(hisLocationInfoAdapter);
		lvChangeResult
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// While no results are held, as when the history list is showing, clicks
						// are ignored.
						if (likeStations != null && likeStations.size() > 0) {
							// A chosen place is saved to history only when no entry has its name.
							// A save error is only logged, and the choice still goes through.
							if (!historyIssaved(likeStations.get(position)
									.getName())) {
								try {
									AppContext.db.save(likeStations.get(position));
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
							exit(likeStations.get(position));
						} else
							return;
					}
				});
	}

	/**
	 * A database error leaves the list null, so the place counts as not saved.
	 */
	private boolean historyIssaved(String name) {
		List<TrafficInfo> list = null;
		try {
			list = AppContext.db.selector(TrafficInfo.class)
					.where("name", "=", name).findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return (list != null && list.size() > 0);
	}

	public void showQueryResult(GetFeaturesResult queryResults) {
		// The network is checked when the result arrives, so a result that arrives while offline
		// is discarded.
		if (!NetUtil.isNetConnected(context)) {
			ToastUtils.showShort(getString(R.string.net_error));
			return;
		}
		// New results replace the old list and get a fresh TrafficAdapter. A null result or
		// features array keeps the old list and shows a toast instead.
		if (queryResults != null && queryResults.features != null) {
			likeStations.clear();
			for (int i = 0; i < queryResults.features.length; i++) {
				String[] data = queryResults.features[i].fieldValues;
				TrafficInfo info = new TrafficInfo();
				info.setData(data);
				likeStations.add(info);
			}
			lvChangeResult.setAdapter(new TrafficAdapter(context));
		} else
			Toast.makeText(this, "查询结果为空!", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}
	
	private void exit(TrafficInfo info) {
		// Case 0 stores under home and case 1 under company. Any other value saves nothing but
		// still sends the broadcast.
		switch (startorend) {
		case 0:
			crm.saveData("home", new Gson().toJson(info));
			break;
		case 1:
			crm.saveData("company", new Gson().toJson(info));
			break;
		}
		Intent intent = new Intent(Constant.setCommonAddressBroadcast);
		intent.putExtra("startorend", startorend);
		context.sendBroadcast(intent);
		// The screen closes 100 ms after the broadcast rather than at once.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SetCommenAddressActivity.this.finish();
			}
		}, 100);
	}

	/**
	 * 自定义查询线程
	 */
	class QueryRunnable implements Runnable {
		String keyword;
		public QueryRunnable(String keyword) {
			this.keyword = keyword;
		}
		@Override
		public void run() {
			final GetFeaturesResult queryResults = DataUtil.excute_geoSQL(keyword);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Compares with the newest query by identity, so an older thread that finishes
					// late cannot overwrite newer results or hide the wheel.
					if (lastQuery != QueryRunnable.this)
						return;
					progressBar.setVisibility(View.INVISIBLE);
					if (queryResults != null)
						showQueryResult(queryResults);
					else
						ToastUtils.showShort("查询失败");
				}
			});
		}
	}

	class TrafficAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public TrafficAdapter(Context context) {
			this.inflater = ((LayoutInflater) context
					.getSystemService("layout_inflater"));
		}

		public int getCount() {
			if (likeStations.size() > 0) {
				return likeStations.size();
			}
			return 0;
		}

		public Object getItem(int position) {
			return likeStations.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			convertView = this.inflater.inflate(R.layout.adapter_traffic, null);
			ViewHolder holder = new ViewHolder();
			holder.tvTitle = ((TextView) convertView.findViewById(R.id.textView1));
			holder.tvMessage = ((TextView) convertView.findViewById(R.id.textView2));
			holder.icon = ((ImageView) convertView.findViewById(R.id.image_icon));
			convertView.setTag(holder);
			holder.icon.setImageResource(R.drawable.icon_search);
			holder.tvTitle.setText(likeStations.get(position).getName());
			holder.tvMessage.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHolder {
			public ImageView icon;
			public ImageView imagDelete;
			TextView tvMessage;
			TextView tvTitle;
		}
	}

	class TextChange implements TextWatcher {
		@Override
		public void afterTextChanged(Editable editable) {
			// Each non-empty edit starts its own thread; only the result of the latest one is shown.
			if (TextUtils.isEmpty(editable.toString())) return;
			progressBar.setVisibility(View.VISIBLE);
			lastQuery = new QueryRunnable(editable.toString());
			new Thread(lastQuery).start();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			super.onBackPressed();
			break;
		}
	}

}
