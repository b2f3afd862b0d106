/*
 * Builds walking and public-transit route data by calling remote path-finding and
 * transfer-analysis services one request at a time. Each request is given a listener, the caller
 * then waits on waitUntilProcessed, and whatever result the listener captured is converted into
 * the serializable SolutionsResult, PathsResult and SinglePath beans. For a transfer query, the
 * start and end points are resolved first, substituting the current location for "我的位置". Then one
 * path request is made for each returned solution, and its guide items become display segments
 * grouped under a line-name label. openWalkingMapActivity runs the walking query on a worker
 * thread and hands the result to MapDisplayActivity through the static pointStart field.
 */
package com.belmedor.transportsystems.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.torrerio.android.commons.EventStatus;
import com.torrerio.android.maps.Point2D;
import com.torrerio.android.networkAnalyst.FindPathParameters;
import com.torrerio.android.networkAnalyst.FindPathResult;
import com.torrerio.android.networkAnalyst.FindPathService;
import com.torrerio.android.networkAnalyst.TransportationAnalystParameter;
import com.torrerio.android.networkAnalyst.TransportationAnalystResultSetting;
import com.torrerio.android.trafficTransferAnalyst.StopQueryParameters;
import com.torrerio.android.trafficTransferAnalyst.StopQueryResult;
import com.torrerio.android.trafficTransferAnalyst.StopQueryService;
import com.torrerio.android.trafficTransferAnalyst.TransferGuideItem;
import com.torrerio.android.trafficTransferAnalyst.TransferLine;
import com.torrerio.android.trafficTransferAnalyst.TransferLines;
import com.torrerio.android.trafficTransferAnalyst.TransferPathParameters;
import com.torrerio.android.trafficTransferAnalyst.TransferPathResult;
import com.torrerio.android.trafficTransferAnalyst.TransferPathService;
import com.torrerio.android.trafficTransferAnalyst.TransferSolution;
import com.torrerio.android.trafficTransferAnalyst.TransferSolutionParameters;
import com.torrerio.android.trafficTransferAnalyst.TransferSolutionResult;
import com.torrerio.android.trafficTransferAnalyst.TransferSolutionService;
import com.torrerio.android.trafficTransferAnalyst.TransferStopInfo;
import com.torrerio.android.trafficTransferAnalyst.TransferTactic;
import com.torrerio.services.components.commontypes.Path;
import com.torrerio.services.components.commontypes.Route;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.activity.MapDisplayActivity;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.bean.LonLatInfo;
import com.belmedor.transportsystems.bean.TrafficInfo;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficTransferUtil {
	
	/**
	 * Keeps the last FindPathResult delivered to the callback and ignores any other payload type,
	 * so getReult returns null if no such result ever arrived.
	 */
	static class MyFindPathEventListener extends FindPathService.FindPathEventListener {
		private FindPathResult pathResult;
		
		public FindPathResult getReult(){
			return pathResult;
		}
		
		@Override
		public void onFindPathStatusChanged(Object result, EventStatus status) {
			if(result instanceof FindPathResult){
				pathResult = (FindPathResult)result;
			}
		}
	}
	
	/**
	 * 终点,起点在可步行范围内;开启地图展示步行路线
	 * @param mContext
	 * @param startInfo
	 * @param endInfo
	 */
	public static void openWalkingMapActivity(final Context mContext, final TrafficInfo startInfo, final TrafficInfo endInfo) {
		// The toast and the progress dialog are created on the calling thread, so this method must
		// be called from the UI thread.
		Toast.makeText(mContext, "起点,终点距离较近,建议步行", Toast.LENGTH_SHORT).show();
		final ProgressDialog progressDialog = ProgressDialog.show(mContext,
				"", "正在查询，请稍后...");
		// The no-argument Handler binds to the calling thread's Looper, so the Runnable posted
		// from the worker thread below runs back on the UI thread, where dismissing the dialog and
		// starting an activity belong.
		Handler handle = new Handler();
		new Thread() {

			public void run() {
				// The current location is converted on every call, even when neither endpoint is
				// "我的位置".
				LonLatInfo lonlatInfo = BaiduMapUtils.baiduChangeGPS(AppContext.getLatLng());
				Point2D lonLat = WGSTOGCJ02.transformaspoint2(lonlatInfo.getLng(), lonlatInfo.getLat());
				List<Point2D> pointList = new ArrayList<Point2D>();
				
				// The endpoints are written to the static fields rather than to locals, because
				// the posted Runnable reads pointStart after this run method has moved on.
				if(startInfo.getName().equals("我的位置")){//我的位置取当前定位
					pointStart = lonLat;
				}else{
					// Point2D takes longitude as x and latitude as y, the same order used by
					// excuteTransferAnalyst.
					pointStart = new Point2D(Double.parseDouble(startInfo.getLng()), Double.parseDouble(startInfo.getLat()));
				}
				if(endInfo.getName().equals("我的位置")){//我的位置取当前定位
					pointEnd = lonLat;
				}else{
					pointEnd = new Point2D(Double.parseDouble(endInfo.getLng()), Double.parseDouble(endInfo.getLat()));
				}
				
				pointList.add(pointStart);
				pointList.add(pointEnd);
				// This is either null, when the service gives no result, or one point list per
				// returned path; it goes into the bundle as is.
				final ArrayList<ArrayList<Point2D>> pathResult = excutePathService(ServerURL.url_excutePath, pointList);
				
				handle.post(new Runnable() {
					
					@Override
					public void run() {
						// The dialog is dismissed before the activity starts. The bundle keys and
						// flag value 5 must match what MapDisplayActivity reads.
						progressDialog.dismiss();
						Intent intent = new Intent(mContext,MapDisplayActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("walkingStartPoint", pointStart);
						bundle.putSerializable("walkingLinePoints", pathResult);
						bundle.putInt("flag", 5);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});
				
			}
		}.start();
		
	}
	
	/**
	 * These are written by the worker thread in openWalkingMapActivity. excuteTransferAnalyst
	 * declares locals of the same names, so it does not touch them.
	 */
	static Point2D pointStart;
	static Point2D pointEnd;
	
	
	/**
	 * Returns null for a null or empty URL, a null point list, or a missing result or pathList.
	 * Otherwise it returns one inner list per Path, in service order. A path whose route or points
	 * are null still adds an empty inner list, so two paths, the second with no route, give
	 * [[p1,p2,p3],[]].
	 */
	public static ArrayList<ArrayList<Point2D>> excutePathService(String serviceUrl,List<Point2D> pointList){
		ArrayList<ArrayList<Point2D>> pathArr = null;
		if(serviceUrl==null || "".equals(serviceUrl)|| pointList==null){
			return pathArr ;
		}
		
		//封装参数
		FindPathParameters params = new FindPathParameters();
		// The list is copied into an array because the nodes parameter takes Point2D[]. The list
		// order becomes the order of the nodes the path must visit.
		Point2D[] points = new Point2D[pointList.size()];
		for(int i = 0;i<pointList.size();i++){
			points[i] = pointList.get(i);
		}
		params.nodes = points;
		TransportationAnalystParameter parameter = GetGeneralParam();
		params.parameter = parameter;
		
		//初始化服务
		FindPathService findPathService = new FindPathService(serviceUrl);
		MyFindPathEventListener listener = new MyFindPathEventListener();
		findPathService.process(params, listener);
		
		// A failed wait is only printed. Execution goes on and reads whatever the listener holds,
		// which may be null.
		try {
			listener.waitUntilProcessed();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		//处理结果
		FindPathResult pathResult = listener.getReult();
		
		if(pathResult == null || pathResult.pathList == null){
			return pathArr;
		}
		
		
		//转换成画点的对象
		Path[] paths = pathResult.pathList;
		 // Points are copied into new Point2D objects, so the returned lists do not share objects
		 // with the service result.
		 pathArr = new ArrayList<ArrayList<Point2D>>();
		for(int i=0;i<paths.length;i++){
			ArrayList<Point2D> pathArriList = new ArrayList<Point2D>();
			Route routes = paths[i].route;
			if( routes != null && routes.points != null ){
				for (int j = 0 ;j<routes.points.length;j++){
					pathArriList.add(new Point2D(routes.points[j].x,routes.points[j].y));
				}
			}
			pathArr.add(pathArriList);
		}
		return pathArr;
	}
	
	/**
	 * Builds new settings on each call. Paths are weighted by the "Length" field, and only route
	 * geometry is requested, which is the only part excutePathService reads, through route.points.
	 */
	public static TransportationAnalystParameter GetGeneralParam() {
		// 构建服务分析结果设置条件
		TransportationAnalystResultSetting resultSetting = new TransportationAnalystResultSetting();

		// 不返回弧段要素
		resultSetting.returnEdgeFeatures = false;
		// 不返回弧段几何信息
		resultSetting.returnEdgeGeometry = false;
		// 指定返回结果包含路由几何信息
		resultSetting.returnRoutes = true;

		// 构建服务分析参数，设置结果设置和分析结果的权重字段。
		TransportationAnalystParameter parameter = new TransportationAnalystParameter();
		// 设置分析时所使用的权重字段的名称
		parameter.weightFieldName = "Length";
		parameter.resultSetting = resultSetting;

		return parameter;
	}
	
	/**
	 * This is Serializable so it can be passed in a Bundle. groupNames keeps the order of the
	 * solutions, and pathsResults is keyed by those same labels. If two solutions produce the same
	 * label, the map keeps only the later PathsResult while the name appears twice in the list.
	 */
	public static class SolutionsResult implements Serializable{
		private static final long serialVersionUID = 5429602863043905912L;
		public List<String> groupNames;
		public Map<String,PathsResult> pathsResults;
		public TrafficInfo startInfo;
		public TrafficInfo endInfo;
		//终点,起点在可步行范围内，建议步行
	    public boolean suggestWalking;
				
		public SolutionsResult(){
			groupNames = new ArrayList<String>();
			pathsResults = new HashMap<String, PathsResult>();
		}
	}
	
	/**
	 * distance is a preformatted kilometre string built by displayPathResult. transferCount is
	 * filled in afterwards by solutionAnalyst.
	 */
	public static class PathsResult implements Serializable{
		private static final long serialVersionUID = -3784610110045741350L;
		public String distance;
		public int transferCount;
		public List<SinglePath> paths;
		public PathsResult(){
			paths = new ArrayList<SinglePath>();
		}
	}
	
	/**
	 * lineName, endStation, isUpDown, passStopCount and the stop names are filled only for riding
	 * segments. For walking segments they keep their defaults.
	 */
	public static class SinglePath implements Serializable{

		private static final long serialVersionUID = 1L;
		public Point2D startPoint;
		public Point2D endPoint;
		public String lineName;
		public String endStation;
		public Boolean isWalk;
		public String path;
		public List<Point2D> points;		
		public int startIndex;
		public String startStopName;
		public String endStopName;
		public int passStopCount;
		public int endIndex;
		public int waitingIndex; // 根据startIndex获得(startIndex + 1)
		public int isUpDown;
		public int lineType;
		
		public SinglePath(){
			startPoint = new Point2D();
			endPoint = new Point2D();
			points = new ArrayList<Point2D>();
		}		
	}
	
	/** 分析结果*/
	public static SolutionsResult excuteTransferAnalyst(String serviceUrl,TransferTactic transferTactic,TrafficInfo startInfo,TrafficInfo endInfo){		
		// Returns null when the solution service gives no result. Otherwise the object created
		// here is replaced by the one solutionAnalyst returns, and the walking hint and the
		// original TrafficInfo inputs are then copied onto it.
		SolutionsResult solutionsResult = new SolutionsResult();
		
		TransferSolutionResult transferSolutionResult = new TransferSolutionResult();
		TransferSolutionService transferSolutionService = new TransferSolutionService(serviceUrl);
		TransferSolutionParameters transferSolutionParameters = new TransferSolutionParameters();
		
		// These locals shadow the static pointStart and pointEnd fields.
		LonLatInfo lonlatInfo = BaiduMapUtils.baiduChangeGPS(AppContext.getLatLng());
		Point2D lonLat = WGSTOGCJ02.transformaspoint2(lonlatInfo.getLng(), lonlatInfo.getLat());
		Point2D pointStart;
		Point2D pointEnd;
		if(startInfo.getName().equals("我的位置")){//我的位置取当前定位
			pointStart = lonLat;
		}else{
			pointStart = new Point2D(Double.parseDouble(startInfo.getLng()), Double.parseDouble(startInfo.getLat()));
		}
		if(endInfo.getName().equals("我的位置")){//我的位置取当前定位
			pointEnd = lonLat;
		}else{
			pointEnd = new Point2D(Double.parseDouble(endInfo.getLng()), Double.parseDouble(endInfo.getLat()));
		}
		Point2D[] points = new Point2D[]{pointStart,pointEnd};
		transferSolutionParameters.points = points;
		transferSolutionParameters.transferTactic = transferTactic;
		
		MyTransferSolutionEventListener transferSolutionListener = new MyTransferSolutionEventListener();
		transferSolutionService.process(transferSolutionParameters, transferSolutionListener);		
		try {
			transferSolutionListener.waitUntilProcessed();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// This is null if the wait failed or if the callback never delivered a
		// TransferSolutionResult.
		transferSolutionResult = transferSolutionListener.getLastResult();
		
		if(transferSolutionResult == null){
			return null;
		}		
		

		// The same start and end points are passed down so that each transfer-path request for a
		// solution uses the endpoints from the original query.
		solutionsResult = solutionAnalyst(serviceUrl,transferSolutionResult, pointStart, pointEnd);
		
		solutionsResult.suggestWalking = transferSolutionResult.suggestWalking;
		solutionsResult.startInfo = startInfo;
		solutionsResult.endInfo = endInfo;
		return solutionsResult;
			
	}
	
	/**
	 * Like the other listeners, it keeps only a payload of the expected result type, and the
	 * result stays null otherwise.
	 */
	public static class MyStopQueryEventListener extends StopQueryService.StopQueryEventListener{
		private StopQueryResult result;
		
		public StopQueryResult getLastResult(){
			return result;
		}
		
		@Override
		public void onStopQueryStatusChanged(Object queryResult, EventStatus status) {
			if(queryResult instanceof StopQueryResult){
				result = (StopQueryResult)queryResult;
			}
		}
	}
	
	/** 按关键字查询站点 */
	private static TransferStopInfo[] queryStop(String serviceUrl,String keyWord){
		// Returns null when no StopQueryResult arrives. With returnPosition set, the returned stop
		// infos include their coordinates.
		StopQueryService stopQueryService = new StopQueryService(serviceUrl);
		StopQueryParameters stopQueryParameters = new StopQueryParameters();
		stopQueryParameters.keyWord = keyWord;
		stopQueryParameters.returnPosition = true;
		
		MyStopQueryEventListener stopQueryEventListener = new MyStopQueryEventListener();
		stopQueryService.process(stopQueryParameters, stopQueryEventListener);
		try {
			stopQueryEventListener.waitUntilProcessed();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		StopQueryResult stopQueryResult = stopQueryEventListener.getLastResult();
		if(stopQueryResult == null){
			return null;
		}		
		return stopQueryResult.transferStopInfos;
	}
	
	/**
	 * Stores the solution result for excuteTransferAnalyst to read after the wait.
	 */
	public static class MyTransferSolutionEventListener extends TransferSolutionService.TransferSolutionEventListener{
		
		private TransferSolutionResult lastResult;
		
		public TransferSolutionResult getLastResult(){
			return lastResult;
		}
		
		@Override
		public void onTransferSolutionStatusChanged(Object result,EventStatus status) {
			if(result instanceof TransferSolutionResult){
				lastResult = (TransferSolutionResult)result;
			}
		}
	}
	
	/**
	 * Returns an empty SolutionsResult when there are no solution items. If any solution has null
	 * linesItems, it returns a fresh empty result right away, which drops the groups already built
	 * for earlier solutions.
	 */
	private static SolutionsResult solutionAnalyst(String serviceUrl,TransferSolutionResult transferSolutionResult,Point2D startPoint,Point2D endPoint){
		SolutionsResult solutionsResult = new SolutionsResult();
		
		
		if(transferSolutionResult == null || (transferSolutionResult != null && transferSolutionResult.solutionItems == null)){
			return solutionsResult;
		}
		
		List<String> groupNames = new ArrayList<String>();
		Map<String,PathsResult> pathsResults = new HashMap<String,PathsResult>();
		
		TransferSolution[] transferSolution = transferSolutionResult.solutionItems;
		
		for(int k=0;k<transferSolution.length;k++){
			TransferSolution oneSolution = transferSolution[k];
			TransferLines[] lines = oneSolution.linesItems;
			if(lines == null){
				return solutionsResult;
			}
			int transferCount = oneSolution.transferCount; //换乘次数
			// The array has one slot per TransferLines entry, and index always equals num. Only
			// the first candidate line of each entry is used. If an entry has no candidates, its
			// slot stays null and adds nothing to the label, but a separator is still appended for
			// it.
			TransferLine[] transferLines = new TransferLine[lines.length];
			int index = 0;
			
			String groupName = "";

			for(int num=0;num<lines.length;num++){
				TransferLines oneLines = lines[num];
				if(oneLines.lineItems.length > 0){
					transferLines[index] = oneLines.lineItems[0];
				}
				
				// The separator depends on transferCount. For two lines named "K1#..." and
				// "K2#...", a count of 0 gives "K1/K2", meaning alternative direct lines, while a
				// count of 1 gives "K1  ＞  K2", meaning ride K1 and then transfer to K2.
				if(index > 0){
					if(transferCount == 0){
						groupName += "/";
					}else if(transferCount > 0){
						groupName += "  ＞  ";
					}
				}

				if(transferLines[index] != null){
					groupName += transferLines[index].lineName.split("#")[0];
				}
				index++;
			}		
			
			Log.d("iserver", "groupName:"+groupName);
			
			// The label is passed along only so the path result can be grouped by it.
			// transferCount is set on the returned object after the call.
			PathsResult pathsResult = excuteTransferPath(serviceUrl, transferLines, groupName, transferCount,startPoint, endPoint);
			
			groupNames.add(groupName);
			pathsResult.transferCount = transferCount;
			pathsResults.put(groupName, pathsResult);
		}
		solutionsResult.groupNames = groupNames;
		solutionsResult.pathsResults = pathsResults;
		
		return solutionsResult;
	}
	
	/**
	 * Returns null for a null or empty line array. When transferCount is 0, the lines are
	 * alternatives for the same trip, so only the first one is sent. Otherwise all of them are
	 * sent as the transfer sequence.
	 */
	private static PathsResult excuteTransferPath(String serviceUrl, TransferLine[] transferLines,String groupName,int transferCount,Point2D startPoint,Point2D endPoint){
		PathsResult pathsResult = null;
		
		if(transferLines == null || (transferLines != null && transferLines.length == 0)){
			return pathsResult;
		}
		
		TransferPathService transferPathService = new TransferPathService(serviceUrl);
		TransferPathParameters transferPathParameters = new TransferPathParameters();
		
		Point2D[] points = new Point2D[]{startPoint,endPoint};
		transferPathParameters.points = points;
		
		//当换乘次数为0时，取第一条线为显示结果
		if(transferCount == 0){
			TransferLine[] notTransferLine = new TransferLine[1];
			notTransferLine[0] = transferLines[0];
			transferPathParameters.transferLines = notTransferLine;
		}else{
			transferPathParameters.transferLines = transferLines;
		}

		MyTransferPathEventListener transferPathEventListener = new MyTransferPathEventListener();
		transferPathService.process(transferPathParameters, transferPathEventListener);
		
		try {
			transferPathEventListener.waitUntilProcessed();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A null result is handled by displayPathResult, which then returns an empty PathsResult.
		TransferPathResult transferPathResult = transferPathEventListener.getResult();
		
		pathsResult = displayPathResult(transferPathResult, groupName, transferCount);
		return pathsResult;
	}
	
	public static class MyTransferPathEventListener extends TransferPathService.TransferPathEventListener{
		private TransferPathResult pathResult;		
		
		public TransferPathResult getResult(){
			return pathResult;
		}
		
		@Override
		public void onTransferPathStatusChanged(Object result,EventStatus status) {
			if(result instanceof TransferPathResult){
				pathResult = (TransferPathResult)result;
			}
		}
	}
	
	/**
	 * Expects lineName in the form name#direction#terminus. For "K1#1#Station", it sets lineName
	 * to K1, isUpDown to 1 and endStation to Station, and builds the text "乘坐K1(Station)经3站，在X下车".
	 * The total distance is the sum of the item distances in metres, shown in kilometres.
	 */
	private static PathsResult displayPathResult(TransferPathResult pathResult,String groupName,int transferCount){
		PathsResult pathsResult = new PathsResult();

		
		if(pathResult == null || (pathResult != null && pathResult.transferGuide == null)){
			return pathsResult;
		}else if(pathResult.transferGuide.items == null){
			return pathsResult;
		}
		
		List<SinglePath> singlePaths = new ArrayList<SinglePath>();
		TransferGuideItem[] transferGuideItems = pathResult.transferGuide.items;
		
		double totalDistance = 0;
		
		Log.d("iserver", "transferGuideItems.length:"+transferGuideItems.length);
		for(int j=0;j<transferGuideItems.length;j++){
			TransferGuideItem transferGuideItem = transferGuideItems[j];
			SinglePath singlePath = new SinglePath();
			List<Point2D> points = new ArrayList<Point2D>();
			
			singlePath.isWalk = transferGuideItem.isWalking;
			singlePath.lineType = transferGuideItem.lineType;
			
			if(transferGuideItem.isWalking){
				// The int cast truncates, so a distance of 350.7 displays as "步行350米".
				String path = "步行" + (int)transferGuideItem.distance + "米";
				singlePath.path = path;
			}else{
				String[] str = transferGuideItem.lineName.split("#");
				String path = "乘坐"+ str[0] + "(" + str[2] +")" +"经"+ transferGuideItem.passStopCount +"站，"+"在"+transferGuideItem.endStopName+"下车";
				singlePath.path = path;	
				
				singlePath.lineName = str[0];
				singlePath.isUpDown = Integer.parseInt(str[1]);
				singlePath.endStation = str[2];		
				singlePath.passStopCount = transferGuideItem.passStopCount;
				singlePath.startStopName = transferGuideItem.startStopName;
				singlePath.endStopName = transferGuideItem.endStopName;
			}
			
			// When a route is present, its points array is read without a null check.
			if(transferGuideItem.route != null){
				for(int z=0;z<transferGuideItem.route.points.length;z++){
					points.add(new Point2D(transferGuideItem.route.points[z].x, transferGuideItem.route.points[z].y));
				}
			}
			singlePath.points = points;						
			singlePath.startIndex = transferGuideItem.startIndex;
			singlePath.endIndex = transferGuideItem.endIndex;
			
			// waitingIndex is always one past startIndex, as the field's comment says.
			singlePath.waitingIndex = transferGuideItem.startIndex + 1;
			
			// These assignments replace the empty Point2D objects created in the SinglePath
			// constructor with the service's positions.
			singlePath.startPoint = transferGuideItem.startPosition;
			singlePath.endPoint = transferGuideItem.endPosition;
			//添加每段的距离
			totalDistance += transferGuideItem.distance;
			singlePaths.add(singlePath);
		}
		
		// Items of 350.7 and 2400 metres sum to 2750.7, which formats as "2.75公里". The "#.00"
		// pattern prints no leading zero, so 500 metres becomes ".50公里".
		String totalDistanceStr = new DecimalFormat("#.00").format(totalDistance / 1000) + "公里";
		pathsResult.distance = totalDistanceStr;
		pathsResult.paths = singlePaths;
		return pathsResult;
	}
}
