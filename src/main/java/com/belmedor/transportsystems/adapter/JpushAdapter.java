/*
 * Binds push-notification entries to rows showing the alert text and a time. The time comes from a
 * "pushTime" key in the entry's JSON extra string when present and non-empty, and from the entry's
 * own date otherwise. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.belmedor.transportsystems.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.bean.JpushInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送消息列表的适配器
 */
public class JpushAdapter extends BaseAdapter {
    private List<JpushInfo> list;
    private Context mContext;
    /**
     * extra and pushTime are scratch fields overwritten on every getView call; they carry nothing
     * from one row to the next.
     */
    private String extra;
    private String pushTime;

    public JpushAdapter(List<JpushInfo> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size() == 0 ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // With an empty list this returns the boxed Integer 0 instead of an item.
        return list.size() == 0 ? 0 : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View itemView = null;
        if (convertView == null){
            holder = new ViewHolder();
            itemView = LayoutInflater.from(mContext).inflate(R.layout.activity_jpush_item, null);
            holder.jpTitle = (TextView) itemView.findViewById(R.id.jp_title);
            holder.jpDate = (TextView) itemView.findViewById(R.id.jp_date);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            itemView = convertView;
        }
        // With an empty list the view is returned with its layout text untouched.
        if (list.size() > 0){
            holder.jpTitle.setText(list.get(position).getAlert());

            extra = list.get(position).getExtra();
            if (!TextUtils.isEmpty(extra)){
                try {
                    JSONObject js = new JSONObject(extra);
                    // getString throws JSONException when the key is missing, so an extra of "{}"
                    // lands in the catch and shows getDate().
                    pushTime = js.getString("pushTime");

                    // An empty pushTime also falls back to the entry date.
                    holder.jpDate.setText(TextUtils.isEmpty(pushTime) ? list.get(position).getDate() : pushTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                    holder.jpDate.setText(list.get(position).getDate());
                }
            }else {
                holder.jpDate.setText(list.get(position).getDate());
            }
        }


        return itemView;
    }

    public class ViewHolder {
        TextView jpTitle;
        TextView jpDate;
    }
}
