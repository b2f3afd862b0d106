/*
 * Points history screen: initView attaches an adapter over the datas list, then initData requests
 * the log from ServerURL.getJiFenList. On a response whose ok flag is true, Gson parses the data
 * array into TbIntegralExperienceLog items, the datas field is replaced, and the adapter is told
 * to redraw. Otherwise the server's msg, or a fixed no-data text, is shown as a toast. Each row
 * shows the task name, update time and integral value.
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

public class MyJifenActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myjifen);

        // initView must run first, because the async callback calls adapter.notifyDataSetChanged,
        // and the adapter is built there.
        initView();
        initData();
    }

    /**
     * Starts empty so getCount returns 0 before the response arrives; onSuccess replaces the
     * reference rather than filling this list.
     */
    ArrayList<TbIntegralExperienceLog> datas = new ArrayList<>();

    private void initData() {
        ServerURL.getJiFenList(new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onCancelled(Callback.CancelledException e) {
                e.printStackTrace();
            }

            // Request errors are ignored: the list stays as it was and nothing is shown.
            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getBoolean("ok")) {
                        Gson gson = new Gson();
                        // Works because the adapter reads the datas field on each call instead of
                        // holding its own reference to the list.
                        datas = gson.fromJson(
                                result.getJSONArray("data").toString(),
                                new TypeToken<ArrayList<TbIntegralExperienceLog>>() {
                                }.getType());
                        adapter.notifyDataSetChanged();
                    } else {
                        if (result.has("msg")) {
                            ToastUtils.showLong(MyJifenActivity.this, result.getString("msg"));
                        } else {
                            ToastUtils.showLong(MyJifenActivity.this, "没有数据");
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
        toolBar.setTitle("我的积分");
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
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder reuse: a row is inflated only when no recycled view is offered, and its three
            // TextViews are cached in the tag so later binds skip findViewById.
            Viewholder holder = null;
            if (convertView == null) {
                holder = new Viewholder();
                convertView = View.inflate(MyJifenActivity.this, R.layout.activity_myjifen_item, null);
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
            // The empty-string prefix makes the argument a String whatever getIntegral returns, so
            // setText never takes the numeric overload that expects a resource id.
            holder.txt_jifenValue.setText("" + (item.getIntegral()));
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
