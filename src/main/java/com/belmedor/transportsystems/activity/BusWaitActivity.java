/*
 * Shows live waiting information for one bus line and direction, taken from the launching intent's
 * "name" and "isUpDown" extras. onCreate loads both directions of the line with queryLine. Once
 * they arrive, getNearStation marks the station nearest the user, and updateList builds the
 * station list and starts three fetches: bus positions, road conditions and detour stations. Bus
 * positions and road conditions then refresh themselves through MyHander messages 0 and 2. Those
 * callbacks read the shared fields lineInfo and busWaitAdapter, so they assume updateList has
 * already run. The swap button toggles direction, and the floating buttons open alarm setup once
 * the user is logged in.
 */
package com.belmedor.transportsystems.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrerio.android.maps.Point2D;
import com.belmedor.android.commonlib.util.SystemMethod;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.adapter.BusWaitAdapter;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.bean.BusState;
import com.belmedor.transportsystems.bean.BusWaiting;
import com.belmedor.transportsystems.bean.LineInfo;
import com.belmedor.transportsystems.bean.LineStationInfo;
import com.belmedor.transportsystems.bean.LonLatInfo;
import com.belmedor.transportsystems.bean.RaoXing;
import com.belmedor.transportsystems.bean.SpecialLineInfo;
import com.belmedor.transportsystems.interfaces.BusURL;
import com.belmedor.transportsystems.utils.BaiduMapUtils;
import com.belmedor.transportsystems.utils.DESUtil;
import com.belmedor.transportsystems.utils.DataUtil;
import com.belmedor.transportsystems.utils.HttpUtils;
import com.belmedor.transportsystems.utils.LogUtil;
import com.belmedor.transportsystems.utils.LoginUtils;
import com.belmedor.transportsystems.utils.ToolBarUtil;
import com.belmedor.transportsystems.view.MultiStateView;
import com.belmedor.transportsystems.view.floatingactionbutton.FloatingActionButton;
import com.belmedor.transportsystems.view.floatingactionbutton.FloatingActionsMenu;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

@SuppressLint("HandlerLeak")
public class BusWaitActivity extends BaseActivity implements View.OnClickListener{
	private FloatingActionsMenu multiple_actions;
	private FloatingActionButton action_a;
	private FloatingActionButton action_b;
	private FloatingActionButton action_c;
	private ListView listView_result;;
	private ImageButton btnChange;
	private TextView tv_start;
	private TextView tv_end;
	private Toolbar toolbar;
	private TextView tv_lineInfo;
	/**
	 * Direction index into lineInfos, so it is 0 or 1; it is read from the intent and flipped by
	 * the swap button.
	 */
	private int isUpDown;
	private List<LineInfo> lineInfos;
	/**
	 * The direction currently shown, taken as lineInfos.get(isUpDown); its stationNum is the
	 * 1-based selected station that distances and messages are measured against.
	 */
	private LineInfo lineInfo;
	private BusWaitAdapter busWaitAdapter;
	private BusWaiting busWaiting;
	private String lineName;
	private ProgressBar progressBar;
	private MultiStateView mMultiStateView;
	/**
	 * The last road-condition array parsed; it is only handed to the adapter when it has one entry
	 * per station row.
	 */
	JSONArray roadConditionArr;
	/**
	 * firstTag makes queryLine scroll to the selected station only on the first successful load,
	 * so a retry from the error or empty view keeps the user's scroll position.
	 */
	boolean busStateLoading = false, roadStateLoading = false, firstTag = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is created before initEvent, which may pass it to
		// SpecialLineInfo.getSpecialLine to get message 1 back later.
		handler = new MyHander();
		setContentView(R.layout.activity_buswait);
		getViews();
		initEvent();			
		queryLine(lineName);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending polls are removed and the handler is set to null. Every network callback checks
        // for null before rescheduling, so no poll is queued after the screen is gone.
        if(handler != null){
    		handler.removeMessages(0);
    		handler.removeMessages(2);
    		handler = null;	
    	}
        firstTag = true;
    }

	private void getViews() {
		multiple_actions = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
		action_a = (FloatingActionButton) findViewById(R.id.action_a);
		action_b = (FloatingActionButton) findViewById(R.id.action_b);
		action_c = (FloatingActionButton) findViewById(R.id.action_c);
		listView_result = (ListView) findViewById(R.id.listView_result);
		btnChange = (ImageButton) findViewById(R.id.btn_change);
		tv_lineInfo = (TextView) findViewById(R.id.textView2);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}
	
	private void initEvent() {
		mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
		mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
		
		Intent intent = getIntent();
		lineName = intent.getStringExtra("name");
		isUpDown = intent.getIntExtra("isUpDown", 0);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(lineName);
		ToolBarUtil.setBackBar(toolbar, this);
		// The "路" suffix is stripped before the lookup, so a line named "12路" matches an entry
		// "12". This runs once here and again on message 1, after the special-line list has
		// loaded.
		if (SpecialLineInfo.specialLine.contains(lineName.replace("路", "")))
			findViewById(R.id.line_point).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.line_point).setVisibility(View.GONE);
		
		btnChange.setOnClickListener(this);	
		// The special-line list is fetched only when it is still empty; MyHander case 1 then
		// redoes the visibility check above.
		if(SpecialLineInfo.specialLine.size() == 0)
			SpecialLineInfo.getSpecialLine(mContext, handler);
		
		action_a.setOnClickListener(this);
		action_b.setOnClickListener(this);
		action_c.setOnClickListener(this);
		
		// Touching the list collapses the floating menu and slides it 150 px down; it slides back
		// on release. Returning false leaves the event to the ListView, so scrolling still works.
		listView_result.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startFloatingButtonAnimation(0, 150);//向下偏移
						break;
					case MotionEvent.ACTION_UP:
						startFloatingButtonAnimation(150, 0);//恢复到原位置
						break;
					default:
						break;
					}
				return false;
			}
		});
		
	}
	
	/**
	 * Runs three message types on the main thread. 0 polls bus positions and 2 polls road
	 * conditions; while the app is in the background each is only requeued (15 s and 60 s) without
	 * a network call. 1 refreshes the special-line marker.
	 */
	class MyHander extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 获取最新的运行状态
				if (!SystemMethod.isApplicationBroughtToBackground(mContext))
					getBusState();
				else
					sendEmptyMessageDelayed(0, 15 * 1000);
				break;
			case 2:// 获取路况
				if (!SystemMethod.isApplicationBroughtToBackground(mContext))
					getRoadCondition();
				else
					sendEmptyMessageDelayed(2, 60 * 1000);
				break;
			case 1:
				if (SpecialLineInfo.specialLine.contains(lineName.replace("路", "")))
					findViewById(R.id.line_point).setVisibility(View.VISIBLE);
				else
					findViewById(R.id.line_point).setVisibility(View.GONE);	
				break;
			}
		}
	};

	private MyHander handler = null;
	
	/**
	 * Fetches the encrypted bus-position payload, decrypts it and parses it into busWaiting. The
	 * arrival text is rebuilt, the adapter is updated and the list is broadcast. On success, on a
	 * decrypt or parse error and on failure alike, message 0 is requeued for 15 s later, which
	 * keeps the poll going.
	 */
	public void getBusState(){
		if (busStateLoading)
			return;
		BusURL.getBusState(lineName, isUpDown, new HttpUtils.ResultCallBack() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onSuccess(Object t) {
				progressBar.setVisibility(View.INVISIBLE);
				LogUtil.showLog("----候车信息----" + t.toString());
				busStateLoading = false;
				try {
					String bus = DESUtil.decrypt(t.toString());
					LogUtil.showLog("---bus---" + bus);
					busWaiting = new Gson().fromJson(bus,BusWaiting.class);
					updateBusStateMessage(busWaiting);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showLog("---错误的候车信息---"  + e.toString());
					if (handler != null) {
						handler.removeMessages(0);
						handler.sendEmptyMessageDelayed(0, 15 * 1000);
					}
					// On a bad payload the adapter keeps its previous state; only the next poll is
					// scheduled.
					return;
				}
				// busWaiting.getBus() is sorted in place by updateBusStateMessage, so both the
				// adapter and the broadcast receive the sorted list. The broadcast lets other
				// screens listening on Constant.busstateupdateBroadcast pick up the same JSON.
				if (busWaitAdapter.getCount() > 0) {
					busWaitAdapter.setBusStateList(busWaiting.getBus(),busWaiting.getMessage(), lineName);
					Intent intent = new Intent(Constant.busstateupdateBroadcast);
					intent.putExtra("busstatelist", new Gson().toJson(busWaiting.getBus()));
					sendBroadcast(intent);
				}
				if (handler == null)
					return;
				// Removing before sending keeps at most one pending message 0, even if a manual
				// refresh and a scheduled poll both finish.
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 15 * 1000);
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo,String strMsg) {
				progressBar.setVisibility(View.INVISIBLE);
				busStateLoading = false;
				// A null list with an error text lets the adapter show the network failure in
				// place of bus positions.
				busWaitAdapter.setBusStateList(null,"网络访问异常", lineName);
				if (handler == null)
					return;
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 15 * 1000);
			}
		});
	}
	
	/**
	 * Builds the arrival text for the selected station from at most three approaching buses and
	 * stores it back into busWaiting.
	 */
	private void updateBusStateMessage(BusWaiting busWaiting) {
		if (busWaitAdapter.getCount() <= 0 || busWaiting.getBus() == null)
			return;
		
		// Sorts by labelNo descending, so buses further along the line come first; ties put
		// onStation 0 before 1. Example: labelNos 2, 6, 5 become 6, 5, 2.
		Collections.sort(busWaiting.getBus(), new Comparator<BusState>() {

			@Override
			public int compare(BusState lhs, BusState rhs) {// 降序排列
				int result = rhs.getLabelNo() - lhs.getLabelNo();
				return result == 0 ? lhs.getOnStation() - rhs.getOnStation() : result;
			}
		});

		busStates.clear();
		message = "";
		for (BusState busState : busWaiting.getBus()) {
			// Keeps buses still before the selected station (0 < labelNo < stationNum), plus a bus
			// already at it with onStation == 1. With stationNum 6, labels 6 (at the stop), 5 and
			// 2 pass and 7 is dropped. Because of the sort, the first three kept are the nearest.
			if ((busState.getLabelNo() < lineInfo.getStationNum()
					&& busState.getLabelNo() > 0)
					|| (busState.getLabelNo() == lineInfo.getStationNum()
							&& busState.getOnStation() == 1)) {
				if (busStates.size() < 3)
					busStates.add(busState);
			}
		}
		// With no approaching bus, the text is the next departure time, or empty when the server
		// sent none.
		if (busStates.size() < 1) {
			if (!TextUtils.isEmpty(busWaiting.getNextTime()))
				message = "下班车发车时间" + busWaiting.getNextTime() + "；";
		} else {
			// Each bus gets its 1-based rank. A bus at the stop gets the "arrived" text; any other
			// bus gets the stop count stationNum − labelNo and its road distance. Example:
			// stationNum 6, labelNo 5 gives 1 stop.
			for (int i = 0; i < busStates.size(); i++) {
				if (busStates.get(i).getLabelNo() == lineInfo.getStationNum()
						&& busStates.get(i).getOnStation() == 1)
					message += "第" + (i + 1) + "班车已进站，请做好乘车准备；";
				else
					message += "第" + (i + 1) + "班车距离当前站点还有"
							+ (lineInfo.getStationNum() - busStates.get(i)
									.getLabelNo()) + "站，共"
							+ getBusDistance(busStates.get(i), lineInfo.getStations()) + "；";
			}
			LogUtil.showLog("---message---" + message);
		}
		busWaiting.setMessage(message);
	}
	
	/**
	 * Road distance in km from a bus to the selected station. It takes the straight distance from
	 * the bus to stations[labelNo], then adds each segment between consecutive stations up to
	 * index stationNum − 1. Example: labelNo 3, stationNum 6 gives bus→[3], then [3]→[4] and
	 * [4]→[5]. The bus lat/lng come as strings and are parsed here.
	 */
	private String getBusDistance(BusState busState,ArrayList<LineStationInfo> stations) {
		double busDistance = BaiduMapUtils.getDistance(Double.parseDouble(busState.getLng()), Double.parseDouble(busState.getLat()), 
				stations.get(busState.getLabelNo()).getLng(), stations.get(busState.getLabelNo()).getLat());
		if (lineInfo.getStationNum() > busState.getLabelNo() + 1) {
			for (int i = busState.getLabelNo(); i < lineInfo.getStationNum() - 1; i++) {
				busDistance += BaiduMapUtils.getDistance(stations.get(i).getLng(), stations.get(i).getLat(),
							stations.get(i + 1).getLng(), stations.get(i + 1).getLat());
			}
		}
		// Metres become km with two decimals, e.g. 2500 m becomes "2.50km".
		DecimalFormat decimalFormat = new DecimalFormat("######0.00");
		return decimalFormat.format(busDistance / 1000) + "km";
	}

	public void getRoadCondition() {
		if (roadStateLoading)
			return;
		// roadStateLoading stops overlapping road-condition requests. It is cleared in both callbacks.
		roadStateLoading = true;
		// Road conditions are retried after 10 s on failure but polled every 60 s after success.
		BusURL.getRoadCondition(lineName, isUpDown, new HttpUtils.ResultCallBack() {

			@Override
			public void onStart() {}
			
			@Override
			public void onSuccess(Object t) {
				LogUtil.showLog("---t---" + t.toString());
				roadStateLoading = false;
				if (t != null && busWaitAdapter.getCount() > 0) {
					try {
						roadConditionArr = new JSONArray(t.toString());
						// The array is only applied when its length equals the number of station
						// rows, so each entry lines up with one station.
						if (busWaitAdapter.getCount() == roadConditionArr.length())
							busWaitAdapter.setRoadCondition(roadConditionArr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (handler == null)
					return;
				handler.removeMessages(2);
				handler.sendEmptyMessageDelayed(2, 60 * 1000);
			}

			@Override
			public void onFailure(Throwable t, int errorNo,	String strMsg) {
				roadStateLoading = false;
				if (handler == null)
					return;
				handler.removeMessages(2);
				handler.sendEmptyMessageDelayed(2, 10 * 1000);
			}
		});
	}
	
	/**
	 * Loads detour stations for the given direction. When there are any, the adapter is told to
	 * mark them, with a toast hinting they can be tapped. Parse errors and failures are ignored,
	 * and there is no repeat.
	 */
	public void getAwayStations(int upDown) {
		BusURL.getAwayStations(lineName, upDown, new HttpUtils.ResultCallBack() {

			@Override
			public void onStart() {}
			
			@Override
			public void onSuccess(Object t) {
				try {
					List<RaoXing> raoxingList = new Gson().fromJson(t.toString(),
							new TypeToken<List<RaoXing>>() {}.getType());
					if (raoxingList.size() > 0 && busWaitAdapter.getCount() > 0) {
						ToastUtils.showShort("点击绕行站点查看绕行原因");
						busWaitAdapter.setRaoxingList(raoxingList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {}
		});
	}

	protected void startFloatingButtonAnimation(int star, int end) {
		multiple_actions.collapse();
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, star, end);
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(500);
		translateAnimation.setRepeatCount(0);
		multiple_actions.startAnimation(translateAnimation);
	}
	
	/**
	 * The error and empty views reload the whole line when tapped.
	 */
	View.OnClickListener layoutClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			queryLine(lineName);
		}
	};
	
	/**
	 * Reused buffer of up to three approaching buses, refilled on each bus-state update.
	 */
	private ArrayList<BusState> busStates = new ArrayList<BusState>();
	String message = "";
	/**
	 * Loads all directions of the named line, shows the loading, content, empty or error state,
	 * and starts the list on success.
	 */
	private void queryLine(String name) {
		BusURL.queryLineAll(name.trim(), new HttpUtils.ResultCallBack() {

			@Override
			public void onStart() {
				mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
			}
			
			@Override
			public void onSuccess(Object result) {
				String info = result.toString();
				// The server sometimes sends an empty list as the string "[]" and an empty
				// lineInfo as an array. These text rewrites turn them into a bare array and an
				// empty string, matching what Gson expects for List<LineInfo>.
				if (info != null && !"".equals(info)) {
					if (info.contains("\"[]\"")) {
						info = info.replace("\"[]\"", "[]");
					}
					
					if (info.contains("\"lineInfo\":[]")) {
						info = info.replace("\"lineInfo\":[]", "\"lineInfo\":\"\"");
					}
					LogUtil.showLog("---线路信息---" + info);
				}
				try {
					lineInfos = new Gson().fromJson(info,new TypeToken<List<LineInfo>>() { }.getType());
					
					if (lineInfos.size() > 0) {
						mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
						// The swap button and divider are shown only when exactly two directions
						// came back.
						btnChange.setVisibility(lineInfos.size() == 2 ? View.VISIBLE : View.INVISIBLE);
						findViewById(R.id.tv_divider).setVisibility(lineInfos.size() == 2 ? View.VISIBLE : View.INVISIBLE);
						// The nearest station must be set before updateList, because the adapter
						// and the distance maths read stationNum.
						getNearStation(lineInfos);
						updateList(isUpDown);
						if (firstTag) {
							initselection();
							firstTag = false;
						}
					} else {
						mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
				}finally{
					ServerURL.addIntegralLog("searchBusTask", new CommonCallback<JSONObject>() {

						@Override
						public void onCancelled(CancelledException cex) {
							cex.printStackTrace();
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							ex.printStackTrace();
						}

						@Override
						public void onFinished() {

						}

						@Override
						public void onSuccess(JSONObject jsonObj) {

						}
					});
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
			}
		});
	}
	
	/**
	 * Switches the screen to direction upDown: header text, first and last stop, a new adapter,
	 * then the three fetches. Their callbacks depend on the adapter created here. When the
	 * direction has no stations, the fetches are not started.
	 */
	protected void updateList(int upDown) {
		if (lineInfos == null || lineInfos.size() < 1)
			return;
		lineInfo = lineInfos.get(upDown);
		tv_lineInfo.setText(lineInfo.getLineInfo());
		if (lineInfo.getStations() == null || lineInfo.getStations().size() == 0)
			return;
		tv_start.setText(lineInfo.getStations().get(0).getStationName());
		tv_end.setText(lineInfo.getStations().get(lineInfo.getStations().size() - 1).getStationName());
		busWaitAdapter = new BusWaitAdapter(lineInfo.getStations(), lineInfo.getStationNum(), this);
		listView_result.setAdapter(busWaitAdapter);
		getBusState();
		getRoadCondition();
		getAwayStations(upDown);
	}
	
	/**
	 * For each direction, stationNum becomes the 1-based index of the station nearest the device
	 * location, converted with baiduChangeGPS. A "stationNum" intent extra other than -1 then
	 * overrides the current direction's value.
	 */
	void getNearStation(List<LineInfo> lineInfos) {
		for (LineInfo li : lineInfos) {
			LonLatInfo lonLatInfo = BaiduMapUtils.baiduChangeGPS(AppContext.getLatLng());
			Point2D currentPoint = new Point2D(lonLatInfo.getLng(), lonLatInfo.getLat());
			if (li.getStations() == null || li.getStations().size() == 0)
				continue;
			Double lastextDistance = 0D;
			int stationNum = 0;
			for (LineStationInfo lsi : li.getStations()) {
				double distance = DataUtil.getDistance(lsi.getLng(), lsi.getLat(), currentPoint.x, currentPoint.y);
				// The first station always wins because lastextDistance starts at 0; after that
				// only a strictly closer one replaces it. indexOf returns the first equal entry in
				// the list.
				if (lastextDistance == 0 || distance < lastextDistance) {
					lastextDistance = distance;
					stationNum = li.getStations().indexOf(lsi);
				}
			}
			li.setStationNum(stationNum + 1);
		}
		int stationNum = getIntent().getIntExtra("stationNum", 0);
		if (stationNum != -1) {
			lineInfos.get(isUpDown).setStationNum(stationNum);
		}
	}
	
	protected void initselection() {
		if (lineInfo == null)
			return;
		// Scrolls so the selected station sits about two rows below the top. Example: stationNum 7
		// selects position 4 (row index 6 is third); stationNum 3 selects position 2, the station
		// itself.
		listView_result.setSelection(lineInfo.getStationNum() - 1 > 2 ? lineInfo.getStationNum() - 3 : lineInfo.getStationNum() - 1);
	}
	
	/**
	 * Turns the swap arrow half a turn, forward or back depending on btntag. fillAfter holds the
	 * final angle, and btntag flips only when the animation ends.
	 */
	private void startLoadingAnimation() {
		RotateAnimation rotateAnimation = new RotateAnimation(btntag == 0 ? 0 : 180, btntag == 0 ? 180 : 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(500);
		rotateAnimation.setRepeatCount(0);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				btntag = btntag == 0 ? 1 : 0;
			}
		});
		btnChange.startAnimation(rotateAnimation);
	}

	int btntag = 0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_change:
			startLoadingAnimation();
			// The direction flips before updateList, which rebuilds the adapter for the other
			// direction; initselection then re-centres on its stationNum.
			isUpDown = isUpDown == 0 ? 1: 0;
			updateList(isUpDown);
			initselection();
			break;
		// The three floating buttons open the alarm setup with isonOroff 0, 1 or 2. A user without
		// an id is sent to login first. The shared bundle is cleared so extras from an earlier
		// click do not carry over.
		case R.id.action_a:
			if (TextUtils.isEmpty(AppContext.mUserModel.getUserId()))
				LoginUtils.requestLogin(mContext, Constant.requestLogin, intent);// 未登陆
			else {
				bundle.clear();
				bundle.putInt("isonOroff", 0);
				bundle.putBoolean("fromBusWait", true);
		    	bundle.putString("linename", lineName);
		    	passNext(mContext, BusWaitAddAlarmActivity.class, bundle);
			}
			break;
		case R.id.action_b:
			if (TextUtils.isEmpty(AppContext.mUserModel.getUserId()))
				LoginUtils.requestLogin(mContext, Constant.requestLogin, intent);// 未登陆
			else {
				bundle.clear();
				bundle.putInt("isonOroff", 1);
				bundle.putBoolean("fromBusWait", true);
		    	bundle.putString("linename", lineName);
		    	passNext(mContext, BusWaitAddAlarmActivity.class, bundle);
			}
			break;
		case R.id.action_c:
			if (TextUtils.isEmpty(AppContext.mUserModel.getUserId()))
				LoginUtils.requestLogin(mContext, Constant.requestLogin, intent);// 未登陆
			else {
				bundle.clear();
				bundle.putInt("isonOroff", 2);
				bundle.putBoolean("fromBusWait", true);
		    	bundle.putString("linename", lineName);
		    	passNext(mContext, BusWaitAddAlarmActivity.class, bundle);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Changes the selected station of the shown direction; lineInfo must be set, which happens
	 * once updateList has run.
	 */
	public void setStationNum(int num) {
		lineInfo.setStationNum(num);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.bus_wait, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Refresh re-centres the list and fetches bus positions now; the removeMessages in the
		// callback keeps the poll to a single queued message.
		if (id == R.id.btn_refresh) {
			if (lineInfo != null) {
				initselection();
				getBusState();
			}
			return true;
		}
		// The map screen receives the route polyline, the station names and coordinates, the
		// selected station number and the latest bus list as JSON. That JSON is "null" when no bus
		// state has loaded yet. Without route points a toast is shown and no screen opens.
		if (id == R.id.btn_map) {
			if (lineInfo != null) {
				List<String> stationInfo = new ArrayList<String>();
				List<LonLatInfo> points = lineInfo.getPoints();
				List<LonLatInfo> stationPoint = new ArrayList<LonLatInfo>();
				for (int i = 0; i < lineInfo.getStations().size(); i++) {
					stationInfo.add(lineInfo.getStations().get(i).getStationName());
					stationPoint.add(new LonLatInfo(lineInfo.getStations().get(i).getLng(),
							lineInfo.getStations().get(i).getLat()));
				}
				if (points == null || points.size() < 1) {
					ToastUtils.showShort("线路数据为空");
					return true;
				}
				Intent intent = new Intent(mContext, MapDisplayActivity.class);
				intent.putExtra("line", lineName);
				intent.putExtra("currentstationnum", lineInfo.getStationNum());
				intent.putParcelableArrayListExtra("latlon", (ArrayList<? extends Parcelable>) points);
				intent.putStringArrayListExtra("station", (ArrayList<String>) stationInfo);
				intent.putParcelableArrayListExtra("latlon_station", (ArrayList<? extends Parcelable>) stationPoint);
				intent.putExtra("busstatelist", new Gson().toJson(busWaiting == null ? null : busWaiting.getBus()));
				intent.putExtra("flag", 0);
				startActivity(intent);
				return true;
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
