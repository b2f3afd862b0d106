/*
 * Loads points of interest near the user, or inside chosen administrative regions, from a remote
 * map query service and shows them as a paged list. When the activity is created, initData reads
 * the filter definitions from two asset files and picks the starting layer from the TITLE
 * argument, initView gives those filters to the tab bar, and onRefresh starts the first load. Tab
 * clicks change the shared layer, distance and region fields and reload. sendRequestData turns
 * those fields into either a distance query or a region query, and parseList turns a query result
 * into PoiInfo rows.
 */
package com.belmedor.transportsystems.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrerio.android.maps.query.FilterParameter;
import com.torrerio.android.maps.query.QueryByDistanceParameters;
import com.torrerio.android.maps.query.QueryByDistanceService;
import com.torrerio.android.maps.query.QueryBySQLParameters;
import com.torrerio.android.maps.query.QueryBySQLService;
import com.torrerio.android.maps.query.QueryParameters;
import com.torrerio.android.maps.query.QueryResult;
import com.torrerio.android.maps.query.QueryService;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.belmedor.android.commonlib.adapter.ListBaseAdapter;
import com.belmedor.android.commonlib.bean.PageSearchResult;
import com.belmedor.android.commonlib.util.SystemMethod;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.adapter.SuperMapPoiAdapter;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.bean.LonLatInfo;
import com.belmedor.transportsystems.bean.PoiInfo;
import com.belmedor.transportsystems.utils.AssetUtil;
import com.belmedor.transportsystems.utils.BaiduMapUtils;
import com.belmedor.transportsystems.utils.WGSTOGCJ02;
import com.belmedor.transportsystems.view.horizontalListView.ViewBean;
import com.belmedor.transportsystems.view.tab.FilterTabClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 周边地图上点查询
 */
public class SuperMapPoiFragment extends SuperMapListFragment<PoiInfo> {

	private static final String CACHE_KEY_PREFIX = "tasklist_";
	private List<ViewBean> viewBeans;
	
	
	private Integer currGroup = -1;
	
	private int mVisibleHeight;
	private int urgency;

	private String taskStateIds = "1,2,3";
	private String taskZyState = "";
	
	/**
	 * Layer searched when neither the TITLE lookup nor a tab click chooses another one.
	 */
	private String superMap_layer="Food_China_pt@POI_Other";
	/**
	 * Picks the query mode: any nonzero value runs a distance query around the user with this
	 * radius, and 0 runs a region query on superMap_quyu instead.
	 */
	private int superMap_distance = 5000;
	/**
	 * Region code text placed inside the ADMINCODE in (...) filter. It is set to null whenever a
	 * distance is chosen.
	 */
	private String superMap_quyu = null;

	@Override
	protected ListBaseAdapter<PoiInfo> getListAdapter() {
		return new SuperMapPoiAdapter(getActivity());
	}

	@Override
	protected String getCacheKeyPrefix() {
		// Appending mCatalog gives each catalog its own cache entry.
		return CACHE_KEY_PREFIX + mCatalog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		filterTabLayout.setVisibility(View.VISIBLE);
		initData();
		initView();

		// initData must run before initView, because setData reads the viewBeans that initData
		// builds.
		onRefresh();
	}
	
	private void initView() {
		getActivity().getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getListView().setDividerHeight(
				SystemMethod.dip2px(getActivity(),10));
		filterTabLayout.setData(viewBeans);

		filterTabLayout
				.setFilterTabClickListener(new FilterTabClickListener() {
					@Override
					public void onClick(List<ViewBean> list) {
						if(list!=null){
						// Later entries overwrite earlier ones of the same kind. A parent id of
						// "-2" with id "3000" sets distance 3000 and clears the region. A parent
						// id of "-3" sets distance 0, so the next request takes the region path.
						// Any other entry names the layer. For a "-2" entry, an id that is not
						// numeric makes parseInt throw.
						for (ViewBean v:list) {
							if("-2".equals(v.getParentId())){
								superMap_quyu = null;
								superMap_distance = Integer.parseInt(v.getId());
							} else if("-3".equals(v.getParentId())){
								superMap_distance = 0;
								superMap_quyu = String.valueOf(v.getId());
							} else {
								superMap_layer = v.getId();
							}
						}
						}
						// Reloads even when the list is null, using the fields as they already
						// stand.
						onRefresh();
					}
				});
	}
	
	@Override
	public void initData() {
		try {
			// If either read fails, everything after it is skipped, so viewBeans stays null and
			// the layer keeps its default.
			String supermap_condition = AssetUtil.readFileFromAssets(getActivity(),"supermap.txt");
			String xingzhengquhua = AssetUtil.readFileFromAssets(getActivity(),"xingzhengquhua.txt");
			String title = null;
			if (getArguments() != null) {
				title = getArguments().getString("TITLE");
			}
			if(title!=null){
				// Known tab titles are mapped to the sub-item names used in the condition file
				// before the lookup.
				if(title.equals("美食")){
					title = "中餐";
				} else if(title.equals("旅游")){
					title = "风景名胜";
				} else if(title.equals("酒店")){
					title = "五星宾馆";
				}
				Gson gson = new Gson();
				//转成list中有map的  
				List<Map<String,List<Map>>> gsonList = gson.fromJson(supermap_condition,new TypeToken<List<Map<String,List<Map>>>>(){}.getType());
				// Searches the subList of every group for an entry whose name equals the title.
				// The last match sets the layer, and with no match the layer is left unchanged.
				for(int i=0;i<gsonList.size();i++){
					Map<String, List<Map>> gsonMap = gsonList.get(i);
					List<Map> gsonList2 = gsonMap.get("subList");
					for(int j=0;j<gsonList2.size();j++){
						Map map2 = gsonList2.get(j);
						if(title.equals(String.valueOf(map2.get("name")))){
							superMap_layer = String.valueOf(map2.get("layer"));
						}
					}
				}
			}
			// Built even when the title is null.
			viewBeans = ViewBean.getSuperMapPoi(supermap_condition, xingzhengquhua,title);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected PageSearchResult<PoiInfo> parseList(Object t) throws Exception {
		PageSearchResult<PoiInfo> container = new PageSearchResult<PoiInfo>();
		QueryResult result = (QueryResult) t;
		ArrayList<PoiInfo> mPois = new ArrayList<PoiInfo>();
		 // A null result gives an empty list, and the total row count is not set.
		 if(result!=null){
				for (int i = 0; i < result.quertyResultInfo.recordsets.length; i++) {  
			            Feature[] feature=result.quertyResultInfo.recordsets[i].features;
			            if(feature!=null){
				            	for (int j = 0; j < feature.length; j++) {
									Feature feature2 = feature[j];
									if(feature2 != null){
										// Only the first point of each feature's geometry is used
										// as its position.
										Point2D point2d = feature2.geometry.points[0];
										if(feature2.fieldValues.length>1){//feature2.fieldValues有可能为空,所以长度大于1
											PoiInfo poiInfo = new PoiInfo();
											 // The order of the fields follows the fields array in
											 // sendRequestData: index 0 is NAME and index 1 is
											 // ADDRESS.
											 poiInfo.name = feature2.fieldValues[0];
									         poiInfo.address = feature2.fieldValues[1];
									         if(TextUtils.isEmpty(poiInfo.address)){
									        	 poiInfo.address = "未获取详细信息";
									         }
									         poiInfo.point2d = new com.torrerio.android.maps.Point2D(point2d.x,point2d.y);
									         mPois.add(poiInfo);
										}
									}
								}
				            }
			        }  
		 }
		 container.setList(mPois);
		 if(result!=null){
			 container.setTotalRow(result.quertyResultInfo.totalCount);
		 }
		 container.setPageSize(getPageSize());
		return container;
	}

	@Override
	protected void sendRequestData() {
		// Defaults to region query parameters, and the distance branch replaces them.
		QueryParameters queryParameters = new QueryBySQLParameters();
		FilterParameter parameters = new FilterParameter();
		QueryService queryService;
		if(superMap_distance != 0){
			 queryParameters = new QueryByDistanceParameters();
			 Geometry geometry = new Geometry();
		     geometry.type =GeometryType.POINT;//图元类型
		     // Converts the stored position to GPS first, so it can then be converted to GCJ-02.
		     LonLatInfo info = BaiduMapUtils.baiduChangeGPS(AppContext.getLatLng());
		     // The SuperMap service is queried with GCJ-02 coordinates converted from the app's
		     // stored Baidu position, first turned to GPS. AppContext.getLatLng() must not be null
		     // here, or this line throws.
		     com.torrerio.android.maps.Point2D mLatlngShow = WGSTOGCJ02.transformaspoint2(info.getLng(), info.getLat());
		     geometry.points= new Point2D[] { new Point2D(mLatlngShow.x,mLatlngShow.y) };
		     // Marks the geometry as one part made up of one point.
		     geometry.parts= new int[]{1};
			((QueryByDistanceParameters) queryParameters).geometry=geometry;
			((QueryByDistanceParameters) queryParameters).distance=superMap_distance;
			queryService =new QueryByDistanceService(ServerURL.url_poisearch);
		}else{
			// For example, a region value of 110101 gives the filter ADMINCODE in (110101).
			parameters.attributeFilter = "ADMINCODE in ("+superMap_quyu+")";
			queryService =new QueryBySQLService(ServerURL.url_poisearch);
		}
		// The layer and the returned fields apply in both modes.
		parameters.name = superMap_layer;
		//设置需要查询的字段
		parameters.fields=new String[]{"NAME","ADDRESS"};
		queryParameters.filterParameters=new FilterParameter[]{parameters};
		//设置期望返回的要素数目
		queryParameters.expectCount=getPageSize();
		//设置查询的起始位置   
		queryParameters.startRecord=(mCurrentPage-1)*getPageSize();
		// The response is delivered to listener asynchronously.
		queryService.process(queryParameters,listener);
	}

	@Override
	protected int getPageSize() {
		return 20;
	}

	@Override
	protected boolean requestDataIfViewCreated() {
		// The first load is not started when the view is created. onActivityCreated calls
		// onRefresh itself, once the filters have been set.
		return false;
	}

}
