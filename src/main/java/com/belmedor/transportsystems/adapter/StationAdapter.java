/*
 * Shows StationInfo rows with the station name, the lines passing through it as sorted tags, and
 * three actions. "Go" opens the transfer page with the station as its destination after converting
 * the coordinates with WGSTOGCJ02. "Navi" hands the station's converted LatLng to the navigation
 * helper, and "detail" opens StationLineListActivity with the station name. Each click listener
 * captures the StationInfo of its own row.
 */
package com.belmedor.transportsystems.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrerio.android.maps.Point2D;
import com.belmedor.android.commonlib.util.StringUtils;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.StationLineListActivity;
import com.belmedor.transportsystems.bean.SimpleBackPage;
import com.belmedor.transportsystems.bean.StationInfo;
import com.belmedor.transportsystems.bean.TrafficInfo;
import com.belmedor.transportsystems.utils.BaiduMapUtils;
import com.belmedor.transportsystems.utils.UIHelper;
import com.belmedor.transportsystems.utils.WGSTOGCJ02;
import com.belmedor.transportsystems.view.flow.Tag;
import com.belmedor.transportsystems.view.flow.TagListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StationAdapter extends BaseAdapter {
    public List<StationInfo> channelList;
    private Context context;


    public StationAdapter(Context context, List<StationInfo> list)
    {
        this.context = context;
        channelList = list;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return channelList == null?0:channelList.size();
    }

    @Override
    public StationInfo getItem(int position) {
        // getView only runs for positions below getCount, which is 0 in this case, so this null
        // never reaches it.
        if (channelList == null || channelList.size() == 0)
            return null;
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The passed-in view is ignored and a new row is inflated on every call, so the listeners
        // set below are always bound to a fresh row.
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_station, null);
        LinearLayout rootLayout = (LinearLayout)rootView.getRootView();
        final StationInfo elePosition = getItem(position);
        TextView name = (TextView)rootView.findViewById(R.id.tv_name);
        LinearLayout ll_go = (LinearLayout)rootView.findViewById(R.id.ll_go);
        LinearLayout ll_navi = (LinearLayout)rootView.findViewById(R.id.ll_navi);
        LinearLayout ll_detail = (LinearLayout)rootView.findViewById(R.id.ll_detail);

        TagListView tagListView = (TagListView)rootView.findViewById(R.id.tgv_pass_station);
        List<Tag> tagList = new ArrayList<>();

        if (StringUtils.isNotBlank(elePosition.getPassLine())) {
            // passLine is split on commas and sorted by String.compareTo, which is lexicographic.
            // For example, "3,12路" becomes ["12路","3"], and the loop then appends 路 where it is
            // missing, giving the tags "12路" and "3路". Each tag takes its sorted index as its id.
            List<String> asList = Arrays.asList(elePosition.getPassLine().split(","));
            Collections.sort(asList, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });
            for (int i = 0; i < asList.size(); i++) {
                boolean isMsg = asList.get(i).endsWith("路") ? false : true;
                tagList.add(new Tag(i, asList.get(i) + (isMsg ? "路" : "")));
            }
        }


        // With a blank or missing passLine there are no tags, and the tag area is hidden instead
        // of showing empty.
        if (tagList.isEmpty()) {
            tagListView.setVisibility(View.GONE);
        } else {
            tagListView.setVisibility(View.VISIBLE);

            tagListView.setTags(tagList);
        }
        name.setText(elePosition.getStationName());

        ll_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrafficInfo trafficInfo = new TrafficInfo();
                trafficInfo.setName(elePosition.getStationName());
                // Longitude and latitude are stored as strings and parsed here at click time, so a
                // non-numeric value throws NumberFormatException. The returned point's x is stored
                // as longitude and y as latitude.
                Point2D point2d = WGSTOGCJ02.transformaspoint2(Double.parseDouble(elePosition.getLng()), Double.parseDouble(elePosition.getLat()));
                trafficInfo.setLng(point2d.x + "");
                trafficInfo.setLat(point2d.y + "");
                Bundle bundle = new Bundle();
                bundle.putSerializable("endInfo", trafficInfo);
                UIHelper.showSimpleBack(context,SimpleBackPage.TRANSFER, bundle);
            }
        });

        ll_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The station's LatLng is converted before navigation, whereas SuperMapPoiAdapter
                // passes its PoiInfo LatLng unconverted.
                BaiduMapUtils.toNavi(context, BaiduMapUtils.GPSToBaidu(elePosition.getLatLng()), elePosition.getStationName());
            }
        });


        ll_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, StationLineListActivity.class);
                intent.putExtra("name", elePosition.getStationName());
                context.startActivity(intent);
            }
        });


        return rootView;
    }
}
