/*
 * Shows the details of one transfer route as a vertical list of rows: the start station, then one
 * row for each walking or riding segment, then the end station. The rows are built from the
 * serialized segment list passed in the launching Intent. Each bus segment gets a BuswaitThread,
 * which polls vehicle positions every 15 seconds, and a StationQueryThread, which fills the
 * expandable list of intermediate stops; subway segments get only a station query. Both helpers
 * are plain classes driven by Handlers created on the main thread. onDestroy stops them by
 * clearing their pending messages. Intermediate stations fetched by the queries are gathered in
 * passStations, which the map button forwards along with the paths.
 */
package com.belmedor.transportsystems.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrerio.android.maps.Point2D;
import com.torrerio.android.maps.Util;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.ServerURLYDH;
import com.belmedor.transportsystems.bean.AllLineInfo;
import com.belmedor.transportsystems.bean.BusState;
import com.belmedor.transportsystems.bean.BusWaiting;
import com.belmedor.transportsystems.bean.LineInfo;
import com.belmedor.transportsystems.bean.LineStationInfo;
import com.belmedor.transportsystems.bean.LonLatInfo;
import com.belmedor.transportsystems.bean.SubwayLine;
import com.belmedor.transportsystems.interfaces.BusURL;
import com.belmedor.transportsystems.utils.BaiduMapUtils;
import com.belmedor.transportsystems.utils.DESUtil;
import com.belmedor.transportsystems.utils.HttpUtils;
import com.belmedor.transportsystems.utils.HttpUtilsYDH;
import com.belmedor.transportsystems.utils.TrafficTransferUtil.SinglePath;
import com.belmedor.transportsystems.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class TransferSolutionDetailActivity extends BaseActivity implements
		View.OnClickListener {
	protected TextView textView1, tvStart, tvEnd;
	protected LinearLayout lvChangeResult;
	protected String title;
	protected ArrayList<SinglePath> paths;
	protected ProgressDialog progressDialog;
	private String endstation;
	private String startstation;
	/**
	 * Filled by every station query in the order the responses arrive, not in segment order, and
	 * handed to MapDisplayActivity when the map button is pressed.
	 */
	ArrayList<LineStationInfo> passStations = new ArrayList<LineStationInfo>();
	/**
	 * Only bus-segment helpers are registered in these two lists, so that onDestroy can stop them.
	 */
	List<BuswaitThread> buswaitThreadList = new ArrayList<>();
	List<StationQueryThread> stationQueryThreads = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_solution_detail);
		getViews();
		initEvent();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping removes only pending handler messages; requests already in flight still run
		// their callbacks.
		for (BuswaitThread buswaitThread : buswaitThreadList) {
			buswaitThread.stop();
		}
		for (StationQueryThread stationQueryThread : stationQueryThreads) {
			stationQueryThread.stop();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Must run before initEvent, which writes into these views.
	 */
	private void getViews() {
		textView1 = (TextView) findViewById(R.id.textView1);
		tvStart = (TextView) findViewById(R.id.tv_start);
		tvEnd = (TextView) findViewById(R.id.tv_end);
		lvChangeResult = (LinearLayout) findViewById(R.id.lv_changeResult);
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.btn_map).setOnClickListener(this);
	}

	/**
	 * Reads the title, startstation, endstation and paths extras. Paths must be present, because
	 * addPaths iterates it directly.
	 */
	private void initEvent() {
		progressDialog = new ProgressDialog(this);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		startstation = intent.getStringExtra("startstation");
		endstation = intent.getStringExtra("endstation");
		tvStart.setText(startstation);
		tvEnd.setText(endstation);
		paths = (ArrayList<SinglePath>) intent.getSerializableExtra("paths");
		textView1.setText(title);
		addPaths(paths);
	}

	/**
	 * Appends the start row, one row per segment in list order, then the end row. The helper lists
	 * are cleared first, so each segment has exactly one set of helpers registered for this build.
	 */
	private void addPaths(ArrayList<SinglePath> paths) {
		LayoutInflater from = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = from.inflate(R.layout.adapter_transfer_solution_detail, null);
		((ImageView) v.findViewById(R.id.imageView_type))
				.setImageResource(R.drawable.fromto_bus_detail_start_icon);
		((TextView) v.findViewById(R.id.textView1)).setText(startstation);
		lvChangeResult.addView(v);
		buswaitThreadList.clear();
		stationQueryThreads.clear();

		for (final SinglePath singlePath : paths) {
			// A walking segment gets the foot icon, its description text and a visible navigation
			// icon.
			if (singlePath.isWalk) {
				v = from.inflate(R.layout.adapter_transfer_solution_detail, null);
				TextView textView2 = (TextView) v.findViewById(R.id.textView1);
				((ImageView) v.findViewById(R.id.imageView_type))
						.setImageResource(R.drawable.default_path_pathinfo_foot_normal);
				ImageView imageView = (ImageView) v
						.findViewById(R.id.img_icon_navi);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// endPoint holds Mercator coordinates. After conversion x is longitude and
						// y is latitude, so LatLng takes (y, x). The point then passes through
						// gcjTobaidu before navigation to the end stop starts.
						Point2D gms = Util.Mercator2lonLat(
								singlePath.endPoint.x, singlePath.endPoint.y);
						com.baidu.mapapi.model.LatLng lat = new com.baidu.mapapi.model.LatLng(
								gms.y, gms.x);
						BaiduMapUtils.toNavi(TransferSolutionDetailActivity.this,
								BaiduMapUtils.gcjTobaidu(lat),
								singlePath.endStopName);
					}
				});
				imageView.setVisibility(View.VISIBLE);
				String path = singlePath.path;
				textView2.setText(path);
				lvChangeResult.addView(v);
			}else {
				v = from.inflate(R.layout.adapter_transfer_solution_detail2,null);
				TextView tvLinename = (TextView) v.findViewById(R.id.tv_linename);
				TextView tvStart = (TextView) v.findViewById(R.id.tv_start);
				TextView tvLineinfo = (TextView) v.findViewById(R.id.tv_lineinfo);
				TextView tvEnd = (TextView) v.findViewById(R.id.tv_end);
				final TextView tvPass = (TextView) v.findViewById(R.id.tv_pass);
				TextView tvendstation = (TextView) v.findViewById(R.id.tv_endstation);
				CheckBox cbNum = (CheckBox) v.findViewById(R.id.cb_num);
				LinearLayout layout = (LinearLayout) v.findViewById(R.id.layout_bus);
				// For a bus segment, both helpers are created and start their first request right
				// away through their own handler messages.
				if (singlePath.lineType == 0){//公交
					buswaitThreadList.add(new BuswaitThread(singlePath, layout));
					stationQueryThreads.add(new StationQueryThread(singlePath, tvPass, tvLineinfo));

					// With any count other than 2, the toggle shows or hides the intermediate stop
					// list. With 2, its drawable is removed and no listener is set, so checking it
					// changes nothing.
					if (singlePath.passStopCount != 2) {
						cbNum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								tvPass.setVisibility(isChecked?View.VISIBLE:View.GONE);
							}
						});
					}else{
						cbNum.setCompoundDrawables(null,null,null,null);
					}
				}else if (singlePath.lineType>0){//地铁
					// For a subway segment, the station query starts from its constructor but is
					// not registered, so onDestroy does not stop it.
					new StationQueryThread(singlePath, tvPass, tvLineinfo);
					if (singlePath.passStopCount != 2) {
						cbNum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								tvPass.setVisibility(isChecked?View.VISIBLE:View.GONE);
							}
						});
					}else{
						cbNum.setCompoundDrawables(null,null,null,null);
					}
				}else{
					// A negative lineType starts no query and leaves the toggle without a
					// drawable.
					cbNum.setCompoundDrawables(null,null,null,null);
				}
				// The label is passStopCount minus one, followed by the unit character; for
				// example, 5 gives "4站".
				cbNum.setText(singlePath.passStopCount - 1 + "站");
				tvLinename.setText(singlePath.lineName);
				tvStart.setText(singlePath.startStopName);
				tvEnd.setText(singlePath.endStopName);
				// The prefix is added only when it is missing, so it never appears twice.
				if (singlePath.endStation.startsWith("开往")){
					tvendstation.setText(singlePath.endStation);
				}else {
					tvendstation.setText("开往"+singlePath.endStation);
				}

				lvChangeResult.addView(v);

			}
		}
		v = from.inflate(R.layout.adapter_transfer_solution_detail, null);
		((ImageView) v.findViewById(R.id.imageView_type))
				.setImageResource(R.drawable.fromto_bus_detail_end_icon);
		((TextView) v.findViewById(R.id.textView1)).setText(endstation);
		lvChangeResult.addView(v);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.btn_map:
			// passStations holds only the stations whose queries have already answered at the time
			// of the click.
			Bundle extras = new Bundle();
			extras.putSerializable("paths", paths);
			extras.putParcelableArrayList("passStations", passStations);
			extras.putInt("flag", 3);
			openActivity(MapDisplayActivity.class, extras);
			break;
		}
	}


	/**
	 * The constructor posts message 0. Handling that message dispatches on lineType to queryLine
	 * or querySubwayLine, which fill tv_pass with one clickable entry per intermediate station.
	 */
	class StationQueryThread   {
		SinglePath singlePath;
		TextView tv_pass;
		TextView tvLineinfo;
		Handler handler;
		/**
		 * Set by queryLine on success. It is also read by the second request in querySubwayLine.
		 */
		private LineInfo lineInfo;

		public StationQueryThread(SinglePath singlePath,TextView tvstation,TextView tvLineinfo) {
			this.singlePath = singlePath;
			this.tv_pass = tvstation;
			this.tvLineinfo = tvLineinfo;
			handler =  new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what){
						case 0:
							if (singlePath.lineType == 0){//公交
								queryLine(singlePath.lineName,singlePath.isUpDown);
							}else if (singlePath.lineType>0){//地铁
								querySubwayLine(singlePath.lineName,singlePath.isUpDown);
							}
							break;
						case 1:
							if (msg.what==0){
								LineStationInfo lineStationInfo = (LineStationInfo) msg.obj;
							}
							break;
					}
				}
			};
			// Posting the message instead of calling the query directly runs the request on a
			// later turn of the main looper, after the constructor returns.
			handler.sendEmptyMessage(0);
		}

		/**
		 * Only a pending message 0 is removed; a request that has already started is not
		 * cancelled.
		 */
		public void stop(){
			if (handler != null) {
				handler.removeMessages(0);
				handler = null;
			}
		}

		/**
		 * Looks up the line number by the line name with the subway prefix removed, then requests
		 * that line's stations and lineInfo.
		 */
		private void querySubwayLine(String lineName, final int isUpDown) {
			RequestParams params = new RequestParams(ServerURLYDH.url_getSwStationInfoAndLineInfo);
			params.addBodyParameter("lineNo", AllLineInfo.allSublineInfo.get(lineName.replace("地铁","")).getLineNo());
			HttpUtilsYDH.post(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					try {
						SubwayLine subwayLine = new Gson().fromJson(result,SubwayLine.class);
						// Each missing level of the response hides the stop list. An empty
						// direction list, by contrast, returns below without hiding it.
						if (subwayLine == null|| subwayLine.getResults() == null || subwayLine.getResults().size() == 0){
							tv_pass.setVisibility(View.GONE);
							return;
						}
						SubwayLine.ResultsBean resultsBean = subwayLine.getResults().get(0);
						if (resultsBean ==null||resultsBean.getStations() ==null){
							tv_pass.setVisibility(View.GONE);
							return;
						}
						SubwayLine.ResultsBean.StationsBean stations = resultsBean.getStations();
						List<SubwayLine.ResultsBean.StationsBean.StationBean> stationBeans;
						// An isUpDown of 0 picks the up list; any other value picks the down list.
						if (isUpDown == 0){
							stationBeans = stations.getUp();
						}else{
							stationBeans = stations.getDown();
						}
						if (stationBeans ==null || stationBeans.size() == 0){
							return;
						}

						SpannableStringBuilder ssb = new SpannableStringBuilder();
						// An endIndex equal to the list size is still accepted, because the loop
						// stops at endIndex - 1.
						if (stationBeans.size() < singlePath.endIndex){
							tv_pass.setVisibility(View.GONE);
							return;
						}
						int index = 0;
						// Covers the stations strictly between startIndex and endIndex. For
						// example, startIndex 2 and endIndex 6 give i = 3, 4 and 5. Each name is
						// followed by a newline, plus a blank line between names but not after the
						// last one.
						for (int i = singlePath.startIndex + 1; i < singlePath.endIndex; i++) {
							final LineStationInfo lineStationInfo = new LineStationInfo();
							final SubwayLine.ResultsBean.StationsBean.StationBean stationBean = stationBeans.get(i);
							// A value above 1 marks a transfer station, whose ">" suffix is later
							// drawn as the transfer icon.
							if (stationBean.getIsTranferStation()>1){
								lineStationInfo.setStationName(stationBean.getStationName()+">");
							}else{
								lineStationInfo.setStationName(stationBean.getStationName());
							}
							// The coordinates pass through baiduChangeGPS, and the station is
							// marked as a subway station before it is stored for the map.
							LonLatInfo gcj02_to_bd09 = BaiduMapUtils.baiduChangeGPS(new com.baidu.mapapi.model.LatLng(stationBean.getLat(), stationBean.getLng()));
							lineStationInfo.setLat(gcj02_to_bd09.getLat());
							lineStationInfo.setLng(gcj02_to_bd09.getLng());
							lineStationInfo.setSubwayStation(true);
							passStations.add(lineStationInfo);
							String stationName = lineStationInfo.getStationName();
							StringBuilder spannableStringBuilder = new StringBuilder(stationName);
							spannableStringBuilder.append("\n");
							if (i != singlePath.endIndex-1){
								spannableStringBuilder.append("\n");
							}
							ssb.append(spannableStringBuilder);
							// indexstart is where this station's text begins in ssb. For example,
							// if the first name "A" plus two newlines fills offsets 0 to 2, the
							// next station starts at 3.
							int indexstart = index;
							if (stationName.contains(">")){
								// The position of ">" inside the name plus indexstart gives its
								// absolute offset in ssb.
								int indexof = stationName.lastIndexOf(">");
								Drawable drawable = getResources().getDrawable(R.drawable.subway_tranfer);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); //设置边界
								ImageSpan imageSpan = new ImageSpan(drawable);
								// Only the transfer-station name carries ">"; the image span
								// covers just that ">", so the line breaks after it stay as
								// they are.
								ssb.setSpan(imageSpan, indexof+indexstart,indexof+indexstart+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								tv_pass.setText(ssb);
							}

							// The span covers the name and its trailing newlines. A tap sends
							// message 1 carrying the station, and the underline is suppressed.
							ssb.setSpan(new ClickableSpan() {
								@Override
								public void onClick(View v) {
									Message message = new Message();
									message.obj = lineStationInfo;
									message.what = 1;
									handler.sendMessage(message);
								}
								@Override
								public void updateDrawState(TextPaint ds) {
									ds.setUnderlineText(false);
								}
							}, indexstart, indexstart+spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							index = ssb.length();
							// LinkMovementMethod is what lets the ClickableSpans receive taps. The
							// text is reset on each pass, so the list grows as it is built.
							tv_pass.setMovementMethod(LinkMovementMethod.getInstance());
							tv_pass.setText(ssb);

						}

					} catch (Exception e){
						// Any parsing or layout exception hides the stop list, but stations
						// already added to passStations stay there.
						e.printStackTrace();
						tv_pass.setVisibility(View.GONE);
					}

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					tv_pass.setVisibility(View.GONE);
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					cex.printStackTrace();
				}

				@Override
				public void onFinished() {

				}
			});

			// A second request runs alongside the subway one. Its success only reads the field,
			// while its failure hides tv_pass even if the subway request succeeded.
			BusURL.queryLineAll(lineName.trim(), new HttpUtils.ResultCallBack() {
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(Object result) {
					try {
						LineInfo info = lineInfo;
					}catch (Exception e){
                       e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					tv_pass.setVisibility(View.GONE);
				}
			});
		}
		/**
		 * Parses a list of LineInfo and uses isUpDown as the index when it is in range, otherwise
		 * the first entry. With two entries, isUpDown 1 picks the second and 3 picks the first.
		 */
		private void queryLine(String lineName, final int isUpDown) {
			BusURL.queryLineAll(lineName.trim(), new HttpUtils.ResultCallBack() {
				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(Object result) {
					try {
						List<LineInfo> lineInfoList = new Gson().fromJson(result.toString(),new TypeToken<List<LineInfo>>(){}.getType());
						if (lineInfoList != null && lineInfoList.size()>0){
							if (lineInfoList.size()>isUpDown){
								lineInfo = lineInfoList.get(isUpDown);
							}else{
								lineInfo = lineInfoList.get(0);
							}
						}
					}catch (Exception e){
						e.printStackTrace();
						// A parse failure returns without hiding the stop list.
						return;
					}
					try {
						if (lineInfo != null){
							SpannableStringBuilder ssb = new SpannableStringBuilder();
							int index = 0;
							for (int i = singlePath.startIndex +1; i < singlePath.endIndex; i++) {
								// Stations are indexed directly. An out-of-range endIndex throws,
								// and the catch below hides the list after the earlier stations
								// were already stored.
								final LineStationInfo lineStationInfo = lineInfo.getStations().get(i);
								passStations.add(lineStationInfo);
								String stationName = lineStationInfo.getStationName();
								StringBuilder spannableStringBuilder = new StringBuilder(stationName);
								spannableStringBuilder.append("\n");
								if (i != singlePath.endIndex-1){
									spannableStringBuilder.append("\n");
								}
								ssb.append(spannableStringBuilder);
								int indexstart = index;
								ssb.setSpan(new ClickableSpan() {
									@Override
									public void onClick(View v) {
										Message message = new Message();
										message.obj = lineStationInfo;
										message.what = 1;
										handler.sendMessage(message);
									}
									@Override
									public void updateDrawState(TextPaint ds) {
										ds.setUnderlineText(false);
									}
								}, indexstart, indexstart+spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								index = ssb.length();
								tv_pass.setMovementMethod(LinkMovementMethod.getInstance());
								tv_pass.setText(ssb);

							}
							tvLineinfo.setText(getExtra(lineInfo.getLineInfo()));
						}else{
							tv_pass.setVisibility(View.GONE);
						}
					}catch (Exception e){
						e.printStackTrace();
						tv_pass.setVisibility(View.GONE);
					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					tv_pass.setVisibility(View.GONE);
				}
			});
		}

		/**
		 * Returns the second ";" field only when there are at least three fields; otherwise the
		 * whole string is returned. "a;b;c" gives "b". "a;b;" gives the whole string, because
		 * split drops trailing empty fields.
		 */
		private String getExtra(String lineinfo) {
			String[] split = lineinfo.split(";");
			if (split.length>2){
                return split[1];
			}else{
				return lineinfo;
			}
		}
	}


	/**
	 * Polls vehicle states for one bus segment and rebuilds its indicator row from each response.
	 * It reschedules itself every 15 seconds while its handler is non-null.
	 */
	class BuswaitThread   {
		SinglePath singlePath;
		LinearLayout layout;
		Handler handler;
	
		public BuswaitThread(SinglePath singlePath,LinearLayout layout) {
			this.singlePath = singlePath;
			this.layout = layout;
			 handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					getBusState();
				}
			};
			handler.sendEmptyMessage(0);
		}

		/**
		 * Nulling the handler ends the polling loop, because both callbacks check it before
		 * rescheduling.
		 */
		public void stop(){
			if (handler != null) {
				handler.removeMessages(0);
				handler = null;
			}
		}
		
		public void getBusState() {
			BusURL.getBusState(singlePath.lineName, singlePath.isUpDown, new HttpUtils.ResultCallBack() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(Object result) {
					try {
						// The response passes through DESUtil.decrypt before JSON parsing.
						String json = DESUtil.decrypt(result.toString());
						BusWaiting busWaiting = new Gson().fromJson(json, BusWaiting.class);
						List<BusState> BusSateList = busWaiting.getBus();
						List<BusState> mlist = new ArrayList<BusState>();
						// The row is cleared before each rebuild so old indicators do not pile up.
						// An exception after this point leaves the row empty and returns before
						// rescheduling, which ends polling.
						layout.removeAllViews();
						if (BusSateList != null && BusSateList.size() > 0) {
							// Sorts by higher labelNo first; equal labels put the lower onStation
							// first.
							Collections.sort(BusSateList, new Comparator<BusState>() {
								@Override
								public int compare(BusState o1, BusState o2) {
									int num = o2.getLabelNo() - o1.getLabelNo();
									if (num == 0) {
										return o1.getOnStation() - o2.getOnStation();
									}
									return num;
								}
							});
							// Keeps buses before the waiting station (0 < labelNo < waitingIndex)
							// or at it with onStation 1, at most three of them. Thanks to the
							// sort, these are the closest ones. With waitingIndex 8 and labels 9,
							// 7, 5, 3, 2, it keeps 7, 5 and 3.
							for (BusState busState : BusSateList) {
								if ((busState.getLabelNo() < singlePath.waitingIndex && busState
										.getLabelNo() > 0)
										|| (busState.getLabelNo() == singlePath.waitingIndex && busState
										.getOnStation() == 1)) {
									if (mlist.size() < 3) {
										mlist.add(busState);
									} else {
										break;
									}
								}
							}
							// When no bus qualifies, the server message or a fallback text is
							// shown instead.
							if (mlist.size() == 0) {
								setTxtWaitBus(busWaiting);
							} else {
								for (BusState b : mlist) {
									//waitingIndex等车站点index busState.getLabelNo()当前车辆信息中编号
									int diam = singlePath.waitingIndex - b.getLabelNo();
									if (diam >= 0) {
										View iv = null;
										// A positive distance shows the number of stops; for
										// example, waitingIndex 8 and label 5 give "3站". A
										// distance of zero shows the arriving icon.
										if (diam > 0) {
											iv = ViewUtil.getView2(
													singlePath.waitingIndex - b.getLabelNo() + "站",
													mContext, R.drawable.bus_nor);
										} else {
											iv = ViewUtil.getView2("进站",
													mContext,
													R.drawable.bus_jinzhan);
										}
										LayoutParams params = new LayoutParams(
												LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
										layout.addView(iv, params);
									}
								}
							}
						} else {
							setTxtWaitBus(busWaiting);
						}
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					// Any pending poll is replaced, so only one poll is ever scheduled at a time.
					if (handler != null){
						handler.removeMessages(0);
						handler.sendEmptyMessageDelayed(0, 15000);
					}
				}
				
				// Shows busWaiting's message, or a fixed fallback text when that message is empty,
				// in 13-size green text.
				private void setTxtWaitBus(BusWaiting busWaiting) {
					TextView t = new TextView(mContext);
					t.setTextColor(getAppColor(R.color.green_text_color));
					t.setTextSize(13);
					if (TextUtils.isEmpty(busWaiting.getMessage())) {
						t.setText("暂无车辆数据");
					} else {
						t.setText(busWaiting.getMessage());
					}
					LayoutParams params = new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					layout.addView(t, params);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// Failures are retried on the same 15-second interval.
					if (handler != null) {
						handler.removeMessages(0);
						handler.sendEmptyMessageDelayed(0, 15000);
					}
				}
			});
		}
		
	}
	 
	 
}
