/*
 * Shows a grid of venues passed in by the launching intent and opens a map screen for the tapped
 * one. onCreate reads the list from the "dataList" extra, binds the views and attaches
 * VenueAdapter. The adapter draws each name on a background chosen by its position. A tap goes
 * through onItemClick to gotoMap, which turns the venue into a PoiInfo with projected coordinates
 * and picks the target screen by a suffix on the venue name.
 */
package com.belmedor.transportsystems.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torrerio.android.maps.Util;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.bean.PoiInfo;
import com.belmedor.transportsystems.bean.YDHVenueInfo;

import java.util.ArrayList;

public class YDHVenueActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @BindView(R.id.txt_titlename)
    TextView txtTitlename;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.gridview_venue)
    GridView gridviewVenue;

    /**
     * The empty list assigned here is replaced in onCreate before the adapter is attached; the
     * adapter and the click handler read this field each time they run.
     */
    ArrayList<YDHVenueInfo> ydhVenueInfoList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ydh_venue_grid);
        ButterKnife.bind(this);
        // The extra must hold an ArrayList of YDHVenueInfo. The generic cast is unchecked, so a
        // list of another element type fails only when an item is read.
        ydhVenueInfoList = (ArrayList<YDHVenueInfo>) getIntent().getSerializableExtra("dataList");
        imgBack.setVisibility(View.VISIBLE);
        txtTitlename.setText("场馆");
        gridviewVenue.setOnItemClickListener(this);
        gridviewVenue.setAdapter(new VenueAdapter());
    }

    @OnClick(R.id.img_back)
    public void onViewClicked() {
        onBackPressed();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes this list directly, matching the adapter's getItem.
        this.gotoMap(ydhVenueInfoList.get(position));
    }

    private void gotoMap(YDHVenueInfo ydhVenueInfo) {
        PoiInfo info = new PoiInfo();
        info.name = ydhVenueInfo.getGymnasiumName();
        info.address = ydhVenueInfo.getAddress();
        // The map library's Util projects the venue into Mercator coordinates; it takes longitude
        // first, then latitude.
        info.point2d = Util.lonLat2Mercator(ydhVenueInfo.getLng(), ydhVenueInfo.getLat());
        Intent intent = new Intent();
        // Names ending in the (公交站点) suffix go to AroundStationMapActivity with the suffix
        // stripped and tag 1; for example "A(公交站点)" is sent as "A". Every other venue goes to
        // PoiMapSearchActivity with the PoiInfo and the venue icon.
        if(info.name.endsWith("(公交站点)")){
            intent.putExtra("name",info.name.replace("(公交站点)",""));
            intent.putExtra("tag",1);
            intent.setClass(this, AroundStationMapActivity.class);
        }else{
            Bundle bundle = new Bundle();
            bundle.putSerializable("poiinfo", info);
            bundle.putInt("icon",R.drawable.ydh_icon_changguan);
            intent.putExtras(bundle);
            intent.setClass(this, PoiMapSearchActivity.class);
        }
        openActivity(intent);
    }

    class VenueAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ydhVenueInfoList.size();
        }

        @Override
        public YDHVenueInfo getItem(int position) {
            return ydhVenueInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a cell and stores a new ViewHolder in its tag only when no recycled view is
            // offered; otherwise the holder is read back from the tag.
            if(null == convertView){
                convertView = getLayoutInflater().inflate(R.layout.activity_ydh_venue_grid_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            String name = getItem(position).getGymnasiumName();
            // Example: positions 1, 4 and 7 get gradient2 and all others get gradient1. Both
            // branches set a background because a recycled cell keeps its last one.
            if(position % 3 == 1){
                holder.layoutParent.setBackgroundResource(R.drawable.ydh_home_gradient2);
            }else{
                holder.layoutParent.setBackgroundResource(R.drawable.ydh_home_gradient1);
            }
            holder.txtVenue1.setText(name);
            return convertView;
        }
        class ViewHolder{
            @BindView(R.id.txtVenue1)
            TextView txtVenue1;
            @BindView(R.id.layout_parent)
            LinearLayout layoutParent;
            ViewHolder(View view){
                ButterKnife.bind(this, view);
            }
        }
    }
}
