/*
 * Runs the public-transport transfer search screen: the user sets a start and an end, a background
 * thread asks the transfer analysis service for routes, and the UI thread acts on the answer. It
 * can open a walking map, save the pair to history and open the solutions list, or show a no-route
 * toast. The start and end are held in the fields startInfo and endInfo. Chooser screens, history
 * rows, the home/company shortcuts and the swap button all overwrite these fields. Picks from
 * other screens arrive by broadcast to a receiver that is registered in onCreateView and
 * unregistered in onDestroy.
 */
package com.belmedor.transportsystems.frg;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrerio.android.trafficTransferAnalyst.TransferTactic;
import com.belmedor.android.commonlib.util.NetUtil;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.SetCommenAddressActivity;
import com.belmedor.transportsystems.activity.TransferChooseActivity;
import com.belmedor.transportsystems.activity.TransferSolutionsListActivity;
import com.belmedor.transportsystems.activity.YDHMainActivity;
import com.belmedor.transportsystems.adapter.HistoryTransferAdapter;
import com.belmedor.transportsystems.adapter.SimpleListDialogAdapter;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.bean.Historytransfer;
import com.belmedor.transportsystems.bean.TrafficInfo;
import com.belmedor.transportsystems.utils.CollectRms;
import com.belmedor.transportsystems.utils.TrafficTransferUtil;
import com.belmedor.transportsystems.view.SimpleListDialog;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * Header-row clicks (home/company shortcuts and their edit icons) go to this class's onClick; the
 * swap and query buttons go to the inner ClickListener instead.
 */
public class YDH3TransferFragment extends Fragment implements View.OnClickListener {

	private TextView etInputStart; // 输入起始站
	private TextView etInputEnd; // 输入终点站
	private Button btnChangeQuery; // 换乘查询按钮
	private ImageButton btnChange;
	private ListView listView_result; // 历史搜索结果
	/**
	 * Set by a cast in onCreate, so the fragment must be hosted by YDHMainActivity or that cast
	 * throws ClassCastException.
	 */
	private YDHMainActivity context;
	private View rootView;
	/** 数据库连接 */
	private DbManager finalDb;
	private Gson gson;
	private HistoryTransferAdapter adapater;
	private CollectRms collectRms; // 常用地址存储

	private ProgressDialog progressDialog; // 查询加载框
	TextView txtTitlename;

	private ImageButton imgHome;
	private ImageButton imgCompany;

	private TextView tvHome;
	private TextView tvCompany;

	public static final String END_INFO = "endInfo";
	/**
	 * Current route endpoints; endInfo stays null until an end is picked, and the swap logic copes
	 * with either being null.
	 */
	private TrafficInfo startInfo;
	private TrafficInfo endInfo;
	/**
	 * Handles two actions: chooser results tagged "ydh3tag" (startorend 0 sets the start, 1 sets
	 * the end and triggers a query), and common-address changes, which only refresh the header
	 * labels.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constant.updateBroadcast)) {
				String name = intent.getStringExtra("fragmenttag");
				if ("ydh3tag".equals(name)) {
					// A missing "startorend" extra falls back to 0 and is treated as a start pick.
					switch (intent.getIntExtra("startorend", 0)) {
						case 0:
							setStart((TrafficInfo) intent.getSerializableExtra("name"));

							break;
						case 1:
							setEnd((TrafficInfo) intent.getSerializableExtra("name"));

							break;

						default:
							break;
					}
				}
			} else if (action.equals(Constant.setCommonAddressBroadcast)) {
				switch (intent.getIntExtra("startorend", 0)) {
					case 0:
						setHome();

						break;
					case 1:
						setCompany();

						break;

					default:
						break;
				}
			}
		}
	};
	private ClickListener listener;
	/**
	 * Orientation of the swap icon: 0 means it rests at 0 degrees, 1 at 180; flipped only when a
	 * rotation ends.
	 */
	int btntag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = (YDHMainActivity) getActivity();
		finalDb = AppContext.db;
		gson = new Gson();
		collectRms = new CollectRms(context);
		// One dialog is created here and reused for every query.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在查询，请稍后...");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_ydh3, container, false);
		initView();
		initEvent();
		initData();

		// The filter must list both actions, or the receiver's else-branch for common addresses
		// would never run.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.updateBroadcast);
		filter.addAction(Constant.setCommonAddressBroadcast);
		getActivity().registerReceiver(receiver, filter);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * initEvent has already set a default start; when the fragment was opened with an END_INFO
	 * argument, this replaces it with a new "我的位置" start and queries at once.
	 */
	private void initData() {
		if (getArguments() != null) {
			endInfo = (TrafficInfo) getArguments().getSerializable(END_INFO);
			startInfo = new TrafficInfo();
			startInfo.setName("我的位置");
			etInputStart.setText(startInfo.getName());
			etInputEnd.setText(endInfo.getName());
			startQuery(startInfo, endInfo);
		}

	}

	/**
	 * Must run before initEvent and initData, which read these views; the header is added here,
	 * before initEvent calls setAdapter.
	 */
	private void initView() {
		etInputStart = (TextView) rootView.findViewById(R.id.et_inputStart);
		etInputEnd = (TextView) rootView.findViewById(R.id.et_inputEnd);
		btnChangeQuery = (Button) rootView.findViewById(R.id.btn_query);
		btnChange = (ImageButton) rootView.findViewById(R.id.button_change);
		listView_result = (ListView) rootView.findViewById(R.id.listView_result);
		txtTitlename = (TextView) rootView.findViewById(R.id.txt_titlename);
		txtTitlename.setText("换乘");
		initTopview();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Labels are reloaded on every resume, because SetCommenAddressActivity may have changed
		// the stored home or company address meanwhile.
		setHome();
		setCompany();
	}

	private void initTopview() {

		View headerView = View.inflate(context, R.layout.transfer_topview, null);
		imgHome = (ImageButton) headerView.findViewById(R.id.image_homeset);
		imgCompany = (ImageButton) headerView.findViewById(R.id.image_companyset);
		tvHome = (TextView) headerView.findViewById(R.id.tv_home);
		tvCompany = (TextView) headerView.findViewById(R.id.tv_company);
		headerView.findViewById(R.id.layout_home).setOnClickListener(this);
		headerView.findViewById(R.id.layout_company).setOnClickListener(this);
		imgHome.setOnClickListener(this);
		imgCompany.setOnClickListener(this);
		// The header is added as not selectable, so it shifts every data row down by one position.
		listView_result.addHeaderView(headerView, null, false);

	}

	private void initEvent() {
		// The same default start (name "我的位置", id 123) is rebuilt in upDateContent and in both
		// shortcut branches of onClick.
		startInfo = new TrafficInfo();
		startInfo.setId(123);
		startInfo.setName("我的位置");
		etInputStart.setText(startInfo.getName());

		listener = new ClickListener();
		btnChangeQuery.setOnClickListener(listener);
		btnChange.setOnClickListener(listener);

		// Touching a field opens TransferChooseActivity with startorend and the tag the receiver
		// checks; returning false leaves the touch unconsumed.
		etInputStart.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Intent intent = new Intent();
				intent.putExtra("startorend", 0);
				intent.putExtra("fragmenttag", "ydh3tag");
				intent.setClass(context, TransferChooseActivity.class);
				startActivity(intent);
				return false;
			}
		});

		etInputEnd.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Intent intent = new Intent();
				intent.putExtra("startorend", 1);
				intent.putExtra("fragmenttag", "ydh3tag");
				intent.setClass(context, TransferChooseActivity.class);
				startActivity(intent);
				return false;
			}
		});

		adapater = new HistoryTransferAdapter(context);
		listView_result.setAdapter(adapater);
		listView_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带有头部视图，位置需减一
				Historytransfer historytransfer = adapater.getItem(position - 1);
				// History rows keep each endpoint as a full TrafficInfo in JSON; startQuery writes
				// them this way.
				startInfo = gson.fromJson(historytransfer.getStartStation(), TrafficInfo.class);
				endInfo = gson.fromJson(historytransfer.getEndStation(), TrafficInfo.class);

				etInputStart.setText(startInfo.getName());
				etInputEnd.setText(endInfo.getName());

				startQuery(startInfo, endInfo);

			}
		});

	}

	/**
	 * Only stores and shows the start; no query runs until an end is set or the query button is
	 * pressed.
	 */
	public void setStart(TrafficInfo info) {
		startInfo = info;
		etInputStart.setText(info.getName());
	}

	public void setEnd(TrafficInfo info) {
		endInfo = info;
		etInputEnd.setText(info.getName());
		verification();

	}

	/**
	 * Spaces are stripped before comparing, so "A 站" and "A站" count as the same stop and are
	 * rejected. Empty fields stop with a toast. Equal names are rejected unless both read "地图选点".
	 */
	private void verification() {
		String Start = etInputStart.getText().toString().replaceAll(" ", "");
		String End = etInputEnd.getText().toString().replaceAll(" ", "");
		if ("".equals(Start) || "".equals(End)) {
			Toast.makeText(context, "输入的站点不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if ((Start.equals(End)) && !Start.equals("地图选点")) {
			Toast.makeText(context, "起始站点不能相同", Toast.LENGTH_SHORT).show();
		} else {
			startQuery(startInfo, endInfo);
		}
	}

	/**
	 * 开始换乘分析
	 */
	private void startQuery(final TrafficInfo startInfo, final TrafficInfo endInfo) {
		// Any nonzero location code aborts with a hint, before the button or dialog state is
		// touched.
		if (AppContext.locationInfo.getCode() != 0) {
			ToastUtils.showShort("获取定位中,请检查是否开启定位");
			return;
		}
		// The button is disabled and the dialog shown before the thread starts; only the UI
		// runnable below undoes both.
		btnChangeQuery.setClickable(false);
		progressDialog.show();
		ToastUtils.printLog("起始点" + startInfo.getLng() + "," + startInfo.getLat());
		ToastUtils.printLog("结束点" + endInfo.getLng() + "," + endInfo.getLat());
		new Thread() {
			// Kept as a field of the thread so the UI runnable can read the result after the
			// blocking call.
			TrafficTransferUtil.SolutionsResult solutionsResult = null;

			public void run() {
				// 换乘策略：耗时最短
				TransferTactic tactic = TransferTactic.LESS_TIME;
				// A blocking network call; it runs off the UI thread and always uses the
				// shortest-time tactic.
				solutionsResult = TrafficTransferUtil.excuteTransferAnalyst(ServerURL.url_mapTraffic, tactic, startInfo, endInfo);
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// If the fragment is no longer attached, nothing more runs, since
						// getString and startActivity need an attached fragment.
						if (!isAdded()) {
							return;
						}
						progressDialog.dismiss();
						btnChangeQuery.setClickable(true);
						// Connectivity is checked after the call, so a failed request is reported
						// as a network error rather than as "no route".
						if (!NetUtil.isNetConnected(context)) {
							Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
							return;
						}
						// The outcomes are checked in order. suggestWalking wins first. A route
						// list is accepted only with at least one group and equal counts, so 3
						// group names with 2 path results falls through to the no-transfer toast.
						if (solutionsResult != null && solutionsResult.suggestWalking) {
							// 建议步行时打开步行地图
							TrafficTransferUtil.openWalkingMapActivity(context, startInfo, endInfo);
						} else if (solutionsResult != null && solutionsResult.groupNames.size() >= 1
								&& solutionsResult.groupNames.size() == solutionsResult.pathsResults.size()) {
							// History is de-duplicated by station names only; a new row is saved,
							// then the adapter reloads.
							if (!hisrotyIssaved(startInfo, endInfo)) {
								Historytransfer historytransfer = new Historytransfer();
								historytransfer.setStartStationName(startInfo.name);
								historytransfer.setEndStationName(endInfo.name);
								historytransfer.setStartStation(new Gson().toJson(startInfo));
								historytransfer.setEndStation(new Gson().toJson(endInfo));
								try {
									finalDb.saveBindingId(historytransfer);
								} catch (DbException e) {
									e.printStackTrace();
								}
								adapater.update();
							}

							Intent inent = new Intent(context, TransferSolutionsListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("result", solutionsResult);
							inent.putExtras(bundle);
							startActivity(inent);
						} else {

							Toast.makeText(context, context.getString(R.string.no_transfer), Toast.LENGTH_SHORT).show();

						}
					}
				});

			}

		}.start();

	}

	/**
	 * 是否已经保存过此历史记录
	 */
	public boolean hisrotyIssaved(TrafficInfo startInfo, TrafficInfo endInfo) {
		// Matches on both names. A DbException is printed and leaves the list null, so the method
		// reports false and the caller saves the row again. It returns true for one or more
		// matches.
		List<Historytransfer> historytransfers = null;
		try {
			historytransfers = finalDb.selector(Historytransfer.class).where("startStationName", "=", startInfo.getName())
					.and("endStationName", "=", endInfo.getName()).findAll();

		} catch (DbException e) {
			e.printStackTrace();
		}
		return historytransfers != null && historytransfers.size() > 0;
	}

	/**
	 * 更新数据
	 */
	public void upDateContent() {
		adapater.update();
		startInfo = new TrafficInfo();
		startInfo.setId(123);
		startInfo.setName("我的位置");
		etInputStart.setText(startInfo.getName());
		etInputEnd.setText(null);
		setHome();
		setCompany();

	}

	@Override
	public void onClick(View v) {
		// Each shortcut opens the address setup screen when nothing is stored (startorend 0 for
		// home, 1 for company); otherwise it queries from "我的位置" to the stored address.
		switch (v.getId()) {
			case R.id.layout_home:
				String home = collectRms.loadData("home");
				if (TextUtils.isEmpty(home)) {
					Intent intent = new Intent(context, SetCommenAddressActivity.class);
					intent.putExtra("startorend", 0);
					startActivity(intent);
				} else {
					endInfo = new Gson().fromJson(home, TrafficInfo.class);
					startInfo = new TrafficInfo();
					startInfo.setId(123);
					startInfo.setName("我的位置");
					etInputStart.setText(startInfo.getName());
					etInputEnd.setText(endInfo.getName());

					startQuery(startInfo, endInfo);
				}
				break;
			case R.id.image_homeset:
				showDialog(0);

				break;

			case R.id.layout_company:
				String company = collectRms.loadData("company");
				if (TextUtils.isEmpty(company)) {
					Intent intentt = new Intent(context, SetCommenAddressActivity.class);
					intentt.putExtra("startorend", 1);
					startActivity(intentt);
				} else {
					endInfo = new Gson().fromJson(company, TrafficInfo.class);
					startInfo = new TrafficInfo();
					startInfo.setId(123);
					startInfo.setName("我的位置");
					etInputStart.setText(startInfo.getName());
					etInputEnd.setText(endInfo.getName());

					startQuery(startInfo, endInfo);
				}
				break;
			case R.id.image_companyset:
				showDialog(1);
				break;
			default:
				break;
		}
	}

	/**
	 * address is 0 for home and 1 for company. Option 0 deletes the stored address and refreshes
	 * its label. Option 1 reopens SetCommenAddressActivity with the same startorend.
	 */
	void showDialog(final int address) {
		SimpleListDialog dialog = new SimpleListDialog(context);
		dialog.setTitle("您要选择的操作是");
		dialog.setTitleLineVisibility(View.GONE);
		dialog.setAdapter(new SimpleListDialogAdapter(context, "删除", "编辑"));
		dialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {

			@Override
			public void onItemClick(int which) {
				switch (which) {
					case 0:
						collectRms.removeData(address == 0 ? "home" : "company");
						if (address == 0) {
							setHome();
						} else {
							setCompany();
						}
						break;
					case 1:
						Intent intent = new Intent(context, SetCommenAddressActivity.class);
						intent.putExtra("startorend", address);
						startActivity(intent);
						break;
				}
			}
		});

		dialog.show();
	}

	/**
	 * The edit icon is shown only when an address is stored; INVISIBLE keeps its space in the
	 * header layout.
	 */
	public void setHome() {
		String home = collectRms.loadData("home");
		if (!TextUtils.isEmpty(home)) {
			TrafficInfo info = new Gson().fromJson(home, TrafficInfo.class);
			tvHome.setText(info.getName());
			imgHome.setVisibility(View.VISIBLE);
		} else {
			tvHome.setText(null);
			imgHome.setVisibility(View.INVISIBLE);

		}
	}

	public void setCompany() {
		String company = collectRms.loadData("company");
		if (!TextUtils.isEmpty(company)) {
			TrafficInfo info = new Gson().fromJson(company, TrafficInfo.class);
			tvCompany.setText(info.getName());
			imgCompany.setVisibility(View.VISIBLE);
		} else {
			tvCompany.setText(null);
			imgCompany.setVisibility(View.INVISIBLE);

		}
	}

	/**
	 * Swap exchanges the two endpoint references and the field texts, clearing a field whose
	 * endpoint is null; no query runs after a swap.
	 */
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.button_change) {
				startLoadingAnimation();
				TrafficInfo temp = startInfo;
				startInfo = endInfo;
				endInfo = temp;

				if (startInfo != null) {
					etInputStart.setText(startInfo.getName());
				} else {
					etInputStart.setText(null);
				}
				if (endInfo != null) {
					etInputEnd.setText(endInfo.getName());
				} else {
					etInputEnd.setText(null);
				}

		} else if (id == R.id.btn_query) {
				verification();
			}
		}

	}

	private void startLoadingAnimation() {
		// The angles come from btntag: 0 rotates 0→180 and 1 rotates 180→0, about the icon's
		// centre. A tap before the previous rotation ends reuses the old btntag value.
		RotateAnimation ra = new RotateAnimation(btntag == 0 ? 0 : 180, btntag == 0 ? 180 : 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(500);// 设置动画的时间。
		ra.setRepeatCount(0);// 设置动画重复次数
		ra.setFillAfter(true);// 动画结束后保持最终位置

		ra.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Flipped here rather than at start, so the stored orientation matches where
				// fillAfter left the icon.
				btntag = (btntag == 0) ? 1 : 0;
			}
		});

		btnChange.startAnimation(ra);
	}

}
