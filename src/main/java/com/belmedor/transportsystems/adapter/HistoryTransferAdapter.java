/*
 * Shows stored transfer-search history from the xUtils database, plus one trailing "clear" row.
 * update() reloads the records from AppContext.db, drops one record once more than ten are stored,
 * reverses the order findAll returned and refreshes; the constructor calls it, and so does the
 * clear row after deleting every record. getView reads each record's start and end fields as JSON
 * TrafficInfo through Gson to get the station names. Each row's delete icon removes its record
 * from both the database and the in-memory list.
 */
package com.belmedor.transportsystems.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.bean.Historytransfer;
import com.belmedor.transportsystems.bean.TrafficInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 查询历史适配器.
 */
public class HistoryTransferAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * Held in display order, reversed from the database order; getView indexes it directly, so the
     * clear row sits at position list.size().
     */
    private List<Historytransfer> list;
    private Context context;
    private DbManager finalDb;       // 数据库管理对象.
    private Gson gson;               // Gson对象.

    public HistoryTransferAdapter(Context context) {
        this.gson = new Gson();
        this.context = context;
        this.finalDb = AppContext.db;
        // update() runs here and reads AppContext.db at once, so the database has to be ready
        // before the adapter is built; it does not use the inflater set below.
        update();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * {@inheritDoc}
     * <p/>
     * 添加清空按钮
     */
    @Override
    public int getCount() {
        // One extra slot for the clear row, only when there is history; e.g. 3 records give a
        // count of 4 with the clear row at position 3, while no records give 0 and no clear row.
        if (list.size() > 0) {
            return list.size() + 1;
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Historytransfer getItem(int position) {
        return list.get(position);
    }

    /**
     * 更新listview
     */
    public void update() {
        try {
            list = finalDb.findAll(Historytransfer.class);
            // A null result is replaced by an empty list so getCount and getView can call size().
            if (list == null) {
                list = new ArrayList<Historytransfer>();
            }
            // Only the first record is deleted per call, so 12 stored records leave 11; each later
            // update trims one more while more than ten remain.
            if (list.size() > 10) {
                finalDb.delete(list.get(0));
                list.remove(0);
            }
            // Reversed after trimming, so the record removed above is the first one findAll
            // returned, while the display starts from the last one.
            Collections.reverse(list);
            notifyDataSetChanged();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 内部类
     */
    class ViewHolder {
        TextView txtStartStation; //起点站名
        TextView txtStart2End;    //箭头
        TextView txtEndStation;   //终点站名
        public ImageView imagDelete; // 删除按钮.
        public ImageView icon;    // 图标.
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so a hidden arrow never
        // carries over to another row.
        View view = null;
        if (position == list.size()) {
            view = inflater.inflate(R.layout.clear_view, null);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Each record is deleted one by one; a failed delete is printed and skipped,
                    // and update() then reloads whatever is left in the database.
                    for (Historytransfer historytransfer : list) {
                        try {
                            finalDb.delete(historytransfer);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    update();
                }
            });
        } else {
            view = inflater.inflate(R.layout.adapter_historyinfo, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.txtStartStation = (TextView) view.findViewById(R.id.textView1);
            viewHolder.txtStart2End = (TextView) view.findViewById(R.id.txt_start2end);
            viewHolder.txtEndStation = (TextView) view.findViewById(R.id.textView2);
            viewHolder.imagDelete = (ImageView) view.findViewById(R.id.imageView_delete);
            viewHolder.icon = (ImageView) view.findViewById(R.id.image_icon);
            view.setTag(viewHolder);

            Historytransfer item = getItem(position);
            String startStationName = gson.fromJson(item.getStartStation(),
                    TrafficInfo.class).getName();
            String endStationName = gson.fromJson(item.getEndStation(),
                    TrafficInfo.class).getName();
            viewHolder.icon.setImageResource(R.drawable.ydh_tranfer_list_icon);
            viewHolder.imagDelete.setImageResource(R.drawable.ydh_tranfer_del);
            viewHolder.txtStartStation.setText(startStationName);
            // Arrow and end name are shown only when the end name has a non-space character; e.g.
            // "  " hides the arrow and leaves the end text as the layout has it.
            if (!TextUtils.isEmpty(endStationName) && endStationName.replace(" ", "").length() != 0) {
                viewHolder.txtStart2End.setVisibility(View.VISIBLE);
                viewHolder.txtEndStation.setText(endStationName);
            } else {
                viewHolder.txtStart2End.setVisibility(View.GONE);
            }
            viewHolder.imagDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Uses the position captured when the row was built: the record goes from
                        // the database first, then from the list, and the view refreshes without a
                        // reload through update().
                        finalDb.delete(list.get(position));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    list.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
        return view;
    }
}
