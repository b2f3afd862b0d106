/*
 * Lists the stations of one subway line (StationBean) with a label number, a name and the start
 * and end pass times, marking transfer stations and striping rows. Drawables and colours come from
 * the BaseActivity helpers getAppDrawable and getAppColor, so the adapter needs a BaseActivity
 * rather than a plain Context. updateList swaps the list and refreshes the view.
 */
package com.belmedor.transportsystems.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.bean.SubwayLine;

import java.util.List;

public class YDHSubwayQueryLineAdapter extends BaseAdapter {
    BaseActivity context;
    List<SubwayLine.ResultsBean.StationsBean.StationBean> dataList;

    public YDHSubwayQueryLineAdapter(BaseActivity context, List<SubwayLine.ResultsBean.StationsBean.StationBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public void updateList(List<SubwayLine.ResultsBean.StationsBean.StationBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public SubwayLine.ResultsBean.StationsBean.StationBean getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.adapter_ydh_subway_queryline, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        SubwayLine.ResultsBean.StationsBean.StationBean stationBean = getItem(i);
        holder.txtStationName.setText(stationBean.getStationName());
        // Start and end pass times are joined with a hyphen; for example, "06:00" and "23:00" show
        // as "06:00-23:00".
        holder.txtStationTime.setText(stationBean.getStartPassTime() + "-" + stationBean.getEndPassTime());

        // Prefixing "" turns the label number into a string, so setText takes it as text; an int
        // passed directly would be treated as a resource id.
        holder.txtStatonLabel.setText("" + stationBean.getLabelNo());


        // Only values above 1 count as a transfer station, and 0 or 1 gets no marker. Bounds are
        // set because setCompoundDrawables draws nothing without them. The else branch clears the
        // marker so that a recycled row does not keep it.
        if (stationBean.getIsTranferStation() > 1) {
            Drawable insDrawable = context.getAppDrawable(R.drawable.subway_point);
            insDrawable.setBounds(0, 0, insDrawable.getMinimumWidth(), insDrawable.getMinimumHeight());
            holder.txtStationName.setCompoundDrawables(null, null, insDrawable, null);
        } else {
            holder.txtStationName.setCompoundDrawables(null, null, null, null);
        }

        // Rows are striped by position: even rows are white and odd rows light grey, set on every
        // bind because views are recycled.
        if (i%2==0){
            view.setBackgroundColor(context.getAppColor(R.color.white));
        }else{
            view.setBackgroundColor(context.getAppColor(R.color.light_gray));
        }
        return view;
    }

    class ViewHolder {
        @BindView(R.id.txt_statonLabel)
        TextView txtStatonLabel;
        @BindView(R.id.txt_stationName)
        TextView txtStationName;
        @BindView(R.id.txt_stationTime)
        TextView txtStationTime;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
