/*
 * Shows a fixed list of three ride services, each with an icon, a name and a customer-service
 * number, and opens the chosen service's booking flow. onCreate combines three parallel arrays
 * into TaxiInfo rows. initView then installs an adapter that draws the rows and a click handler
 * that picks a flow by comparing the row's name with taxiNames. The first name opens a fixed page
 * in the app's web activity, the second passes the current position to an external SDK page, and
 * any other row builds a signed query URL from the current position and user data. Back-image
 * clicks reach this activity's onClick.
 */
package com.belmedor.transportsystems.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvidor.didi.openapi.DIOpenSDK;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YDHTaxiActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.txt_titlename)
    TextView txtTitlename;
    @BindView(R.id.taxi_listview)
    ListView taxiListview;
    /**
     * Label placed before each row's phone number in getView.
     */
    String string = "客服电话：";
    /**
     * Parallel arrays: index i of each describes row i, so all three must keep the same order.
     * taxiReses and taxiPhonenums must be at least as long as taxiNames, which sets the row count.
     */
    int[] taxiReses = {R.drawable.taxi_shouqi_icon, R.drawable.taxi_didi_icon, R.drawable.taxi_caocao_icon};
    String[] taxiNames = "首汽约车,滴滴出行,曹操出行".split(",");
    String[] taxiPhonenums = "10105678,4000000999,4006081111".split(",");
    List<TaxiInfo> taxiInfoList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ydh_taxi_layout);
        ButterKnife.bind(this);

        // Example: with three names the loop runs for i = 0, 1 and 2, and the list holds three
        // rows in array order.
        for (int i = 0; i < taxiNames.length; i++) {
            taxiInfoList.add(new TaxiInfo(taxiReses[i], taxiNames[i], taxiPhonenums[i]));
        }
        initView();
    }
    private void initView() {
        imgBack.setVisibility(View.VISIBLE);
        imgBack.setOnClickListener(this);
        // The title comes from the launching intent's "titleName" extra; if the extra is absent,
        // TextView shows an empty title.
        txtTitlename.setText(getIntent().getStringExtra("titleName"));

        final TaxiAdapter adapter = new TaxiAdapter();
        taxiListview.setAdapter(adapter);
        taxiListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are matched by name, not by position, so reordering the arrays keeps each
                // flow tied to its row. A name that matches neither of the first two entries falls
                // through to the last branch.
                if(taxiNames[0].equals(adapter.getItem(position).name)){
                    UIHelper.toWebActivity(YDHTaxiActivity.this,taxiNames[0],"https://booking.01zhuanche.com/car.html#/channel_zzjt",false);
                }else if(taxiNames[1].equals(adapter.getItem(position).name)){
                    // The SDK page receives the current latitude and longitude as strings, plus a
                    // map-type key.
                    HashMap map = new HashMap();
                    map.put("maptype", "baidu");
                    map.put("fromlat", AppContext.getLatLng().latitude + "");
                    map.put("fromlng", AppContext.getLatLng().longitude + "");
                    DIOpenSDK.showDDPage(YDHTaxiActivity.this, map);
                }else {
                    // the signed timestamp must match the one sent in the URL
                    long timestamp = System.currentTimeMillis();
                    // Constant.signCaocaoKey signs these pairs with the signing-key string
                    // resource. The URL below repeats the same values, so any parameter added to
                    // or removed from one must change in the other as well.
                    HashMap<String,String> map = new HashMap();
                    map.put("client_id",getString(R.string.caocao_client_id));
                    map.put("startLg",AppContext.getLatLng().longitude+"");
                    map.put("startLt",AppContext.getLatLng().latitude+"");
                    map.put("timestamp",timestamp+"");
                    map.put("ext_user_id",AppContext.mUserModel.getUserPhoneNum());
                    map.put("ext_user_name",AppContext.mUserModel.getUserName());
                    map.put("phone",AppContext.mUserModel.getUserPhoneNum());
                    map.put("ext_user_phone",AppContext.mUserModel.getUserPhoneNum());
                    // The signature leads the query string. The remaining parameters repeat the
                    // map's values, with the user phone number appearing in three of them.
                    String url ="https://mobile.caocaokeji.cn/pay-travel/home?sign="+Constant.signCaocaoKey(map,getString(R.string.caocao_sign_key))+
                            "&client_id="+getString(R.string.caocao_client_id)+"&startLg="+AppContext.getLatLng().longitude+
                            "&startLt="+AppContext.getLatLng().latitude+"&timestamp="+timestamp+
                            "&ext_user_id="+AppContext.mUserModel.getUserPhoneNum()+"&ext_user_name="+AppContext.mUserModel.getUserName()+
                            "&phone="+AppContext.mUserModel.getUserPhoneNum()+"&ext_user_phone="+AppContext.mUserModel.getUserPhoneNum();
                    UIHelper.toWebActivity(YDHTaxiActivity.this,taxiNames[2],url,false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                onBackPressed();
                break;
        }
    }
    /**
     * Data for one row: a drawable resource id, a display name and a phone number.
     */
    class TaxiInfo{
        int imgRes;
        String name;
        String phonenum;
        public TaxiInfo(int imgRes,String name,String phonenum){
            this.imgRes = imgRes;
            this.name = name;
            this.phonenum = phonenum;
        }
    }

    /**
     * Adapter over taxiInfoList; each item id is simply its position.
     */
    class TaxiAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return taxiInfoList.size();
        }

        @Override
        public TaxiInfo getItem(int position) {
            return taxiInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row view is inflated, with a ViewHolder stored in its tag,
            // only when no convertView is offered. Otherwise the holder is read back from the tag,
            // so every row view this adapter returns carries one.
            if (null==convertView){
                convertView = View.inflate(YDHTaxiActivity.this,
                        R.layout.adpter_taxi_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TaxiInfo info = getItem(position);
            // All three views are set on every call, because a recycled row still shows the
            // previous row's data.
            holder.imgIcon.setImageResource(info.imgRes);
            holder.txtName.setText(info.name);
            holder.txtPhone.setText(string + info.phonenum);
            return convertView;
        }

        class ViewHolder{
            @BindView(R.id.img_icon)ImageView imgIcon;
            @BindView(R.id.txt_name)TextView txtName;
            @BindView(R.id.txt_phone)TextView txtPhone;
            ViewHolder(View view){
                // Fills the holder's fields from the row view; the row layout must contain all
                // three ids.
                ButterKnife.bind(this,view);
            }
        }
    }
}
