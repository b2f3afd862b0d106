/*
 * Experience history screen that shares the points screen's layouts: initView hooks a DataAdapter
 * to the list view, then initData asks ServerURL.getJingyanZhiList for entries. A reply with ok
 * true is parsed by Gson from its data array into TbIntegralExperienceLog objects, which replace
 * datas before the adapter refreshes. A reply with ok false shows msg, or a no-data toast when msg
 * is absent. Rows show the experience gained with a leading plus sign.
 */
package com.belmedor.transportsystems.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.android.commonlib.util.ToastUtils;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.bean.jifen.TbIntegralExperienceLog;
import com.belmedor.transportsystems.utils.ToolBarUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 我的经验值
 */
public class MyJingyanZhiActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the points screen's layout, so the toolbar, list and row ids are the same ones.
        setContentView(R.layout.activity_myjifen);

        // Order matters: the adapter created in initView must exist before the response callback
        // calls notifyDataSetChanged.
        initView();
        initData();
    }

    ArrayList<TbIntegralExperienceLog> datas = new ArrayList<>();

    private void initData() {
        ServerURL.getJingyanZhiList(new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onCancelled(Callback.CancelledException e) {
                // A cancelled request is only logged; the list is left empty or as last loaded.
                e.printStackTrace();
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // getBoolean throws JSONException when ok is missing, and the catch below only
                    // logs it, so the screen stays unchanged.
                    if (result.getBoolean("ok")) {
                        Gson gson = new Gson();
                        // Assigning a new list is enough, since getCount and getItem read the
                        // datas field each time.
                        datas = gson.fromJson(
                                result.getJSONArray("data").toString(),
                                new TypeToken<ArrayList<TbIntegralExperienceLog>>() {
                                }.getType());
                        adapter.notifyDataSetChanged();
                    } else {
                        if (result.has("msg")) {
                            ToastUtils.showLong(MyJingyanZhiActivity.this, result.getString("msg"));
                        } else {
                            ToastUtils.showLong(MyJingyanZhiActivity.this, "没有数据");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    ListView listview_data;

    private void initView() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        toolBar.setTitle("我的经验");
        ToolBarUtil.setBackBar(toolBar, this);
        listview_data = getViewById(R.id.listview_data);
        adapter = new DataAdapter();
        listview_data.setAdapter(adapter);

    }

    DataAdapter adapter;

    class DataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public TbIntegralExperienceLog getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the holder stored as the view tag; inflation and lookups
            // happen only for a null convertView.
            Viewholder holder = null;
            if (convertView == null) {
                holder = new Viewholder();
                convertView = View.inflate(MyJingyanZhiActivity.this, R.layout.activity_myjifen_item, null);
                holder.txt_Stringname = (TextView) convertView.findViewById(R.id.txt_Stringname);
                holder.txt_datetime = (TextView) convertView
                        .findViewById(R.id.txt_datetime);
                holder.txt_jifenValue = (TextView) convertView
                        .findViewById(R.id.txt_jifenValue);
                convertView.setTag(holder);
            } else {
                holder = (Viewholder) convertView.getTag();
            }

            TbIntegralExperienceLog item = getItem(position);
            // The plus sign is always prepended, so an experience of 5 is shown as +5, and the
            // concatenation also keeps setText away from its resource-id overload.
            holder.txt_jifenValue.setText("+" + item.getExperience());
            holder.txt_Stringname.setText("" + item.getTaskName());
            holder.txt_datetime.setText("" + item.getUpdateTime());

            return convertView;
        }

        class Viewholder {
            TextView txt_Stringname;
            TextView txt_jifenValue;
            TextView txt_datetime;
        }
    }

}
