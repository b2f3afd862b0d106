/*
 * Shows OutBean entries as icon-and-name cells, built from adapter_ydh_out_layout and bound with
 * ButterKnife. updateDataList swaps the list and refreshes the view. Names are cut to five
 * characters, and logos are fetched with Picasso from a server-relative path and resized to 40 dp
 * square.
 */
package com.belmedor.transportsystems.adapter;

import com.belmedor.transportsystems.base.ServerHost;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.bean.OutBean;
import com.belmedor.transportsystems.utils.SystemUtils;

import java.util.List;

public class YDHOutAdapter extends BaseAdapter {
    Context context;
    List<OutBean> outBeans;

    public YDHOutAdapter(Context context, List<OutBean> outBeans) {
        this.context = context;
        this.outBeans = outBeans;
    }

    public void updateDataList(List<OutBean> outBeans) {
        this.outBeans = outBeans;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return outBeans.size();
    }

    @Override
    public OutBean getItem(int i) {
        return outBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.adapter_ydh_out_layout, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        OutBean outBean = getItem(i);
        // Names longer than five characters are cut: "ABCDEFG" shows as "ABCDE".
        if (outBean.getName().length() > 5) {
            holder.txtName.setText(outBean.getName().substring(0, 5));
        } else {
            holder.txtName.setText(outBean.getName());
        }

        // An empty or null logo skips the load, and the ImageView is not cleared, so a recycled
        // cell keeps whatever image it showed before.
        if (!TextUtils.isEmpty(outBean.getLogo())) {
            // The logo path is appended to the host returned by ServerHost.of. 40 dp is converted
            // to pixels with SystemUtils.dip2px for both the width and the height.
            Picasso.get()
                    .load(ServerHost.of("http://app.transitguide.example") + outBean.getLogo())
                    .resize(SystemUtils.dip2px(context, 40), SystemUtils.dip2px(context, 40))
                    .into(holder.imgIcon);
        }
        return view;
    }

    class ViewHolder {
        @BindView(R.id.img_icon)
        ImageView imgIcon;
        @BindView(R.id.txt_name)
        AppCompatTextView txtName;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
