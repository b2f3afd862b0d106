/*
 * The activity passes in the station list and the waiting label. It then pushes live data through
 * three setters: bus states, detours and road conditions. Each setter replaces its field and
 * redraws the list. getView derives every row from this shared state. The label (position + 1) is
 * compared with stationNum for the highlight, matched against BusState.labelNo for the bus text,
 * and checked against detour ranges. The road colour, unlike these, is read by position. Tapping a
 * row moves stationNum here and in the activity, then asks the activity to fetch bus state again.
 */
package com.belmedor.transportsystems.adapter;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.BusWaitActivity;
import com.belmedor.transportsystems.bean.BusState;
import com.belmedor.transportsystems.bean.LineStationInfo;
import com.belmedor.transportsystems.bean.RaoXing;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 候车站点列表: the stations of one line direction in order. Each row shows the station's number
 * and name, the buses at it or just past it, the road condition of the segment to the next
 * station and a 绕行 mark for detoured stations. The waiting station is highlighted and carries
 * the arrival message; tapping another row makes it the waiting station.
 *
 * Station numbers (labels) are 1-based, as are BusState.labelNo and the RaoXing labels: row i
 * shows label i + 1.
 */
public class BusWaitAdapter extends BaseAdapter {

    /** Road condition levels, one per station: the segment from it to the next station. */
    private static final int ROAD_FREE = 0;
    private static final int ROAD_SLOW = 1;
    private static final int ROAD_JAMMED = 2;

    private ArrayList<LineStationInfo> stations;
    /** Label of the waiting station. */
    private int stationNum;
    private BusWaitActivity activity;
    private LayoutInflater inflater;

    /**
     * The collections start empty and the message starts as "", so rows can be drawn before the
     * first update arrives.
     */
    private List<BusState> busStateList = new ArrayList<>();
    private String message = "";
    private String lineName = "";
    private List<RaoXing> raoxingList = new ArrayList<>();
    /** Null until the first road condition arrives. */
    private int[] roadCondition;

    /**
     * stationNum is a label, so it starts at 1, not 0.
     */
    public BusWaitAdapter(ArrayList<LineStationInfo> stations, int stationNum, BusWaitActivity activity) {
        this.stations = stations;
        this.stationNum = stationNum;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * @param busStates the running buses of this direction, or null when the request failed
     * @param message   the text shown under the waiting station, e.g. how far the next buses are
     * @param lineName  the line, named when there is no message to show
     */
    public void setBusStateList(List<BusState> busStates, String message, String lineName) {
        // A failed request (null) becomes an empty list. This means busText never iterates null,
        // and the buses shown before are cleared.
        this.busStateList = busStates == null ? new ArrayList<BusState>() : busStates;
        // The message is kept as given. getView treats a null message like an empty one and shows
        // the fallback text.
        this.message = message;
        this.lineName = lineName;
        notifyDataSetChanged();
    }

    public void setRaoxingList(List<RaoXing> raoxingList) {
        this.raoxingList = raoxingList == null ? new ArrayList<RaoXing>() : raoxingList;
        notifyDataSetChanged();
    }

    /**
     * Takes one entry per station: a level (0 free, 1 slow, 2 jammed) or an object holding it as
     * "state". An entry that is neither counts as unknown.
     */
    public void setRoadCondition(JSONArray roadConditionArr) {
        // Example: the array [0, {"state":2}, "x"] gives the levels [0, 2, -1]. The -1 falls to
        // the default case and is drawn transparent.
        int[] levels = new int[roadConditionArr.length()];
        for (int i = 0; i < levels.length; i++) {
            JSONObject object = roadConditionArr.optJSONObject(i);
            // optJSONObject returns null for an entry that is not an object, so numbers go through
            // optInt. A numeric string such as "1" also converts to its number.
            levels[i] = object != null ? object.optInt("state", -1) : roadConditionArr.optInt(i, -1);
        }
        roadCondition = levels;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stations == null ? 0 : stations.size();
    }

    @Override
    public LineStationInfo getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_buswait_item, null);
            holder = new ViewHolder();
            holder.viewRoad = convertView.findViewById(R.id.view_road);
            holder.tvStationNum = (TextView) convertView.findViewById(R.id.tv_station_num);
            holder.tvStationName = (TextView) convertView.findViewById(R.id.tv_station_name);
            holder.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
            holder.tvRaoxing = (TextView) convertView.findViewById(R.id.tv_raoxing);
            holder.tvBus = (TextView) convertView.findViewById(R.id.tv_bus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final int label = position + 1;
        LineStationInfo station = getItem(position);
        // The highlight, the message and the tap guard all test the label against stationNum.
        boolean isWaiting = label == stationNum;

        holder.tvStationNum.setText(String.valueOf(label));
        holder.tvStationName.setText(station.getStationName());
        holder.tvStationName.setTypeface(null, isWaiting ? Typeface.BOLD : Typeface.NORMAL);
        holder.tvStationName.setTextColor(isWaiting ? activity.getAppColor(R.color.action_bar_bg)
                : activity.getAppColor(R.color.black));

        // The arrival message belongs to the waiting station only.
        if (isWaiting) {
            holder.tvMessage.setVisibility(View.VISIBLE);
            // Example: line "5路" with no message shows "5路暂无车辆信息".
            holder.tvMessage.setText(TextUtils.isEmpty(message) ? lineName + "暂无车辆信息" : message);
        } else {
            holder.tvMessage.setVisibility(View.GONE);
        }

        // Road conditions are indexed by position (0-based). Entry i colours the segment from row
        // i to row i + 1.
        holder.viewRoad.setBackgroundColor(roadColor(position));
        holder.tvBus.setText(busText(label));

        // When detour ranges overlap, the first matching one in the list wins.
        final RaoXing raoXing = findRaoxing(label);
        if (raoXing == null) {
            holder.tvRaoxing.setVisibility(View.GONE);
            // The listener is cleared so that a recycled row with no detour does not open the
            // dialog of the detour it showed before.
            holder.tvRaoxing.setOnClickListener(null);
        } else {
            holder.tvRaoxing.setVisibility(View.VISIBLE);
            holder.tvRaoxing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(activity)
                            .setTitle(lineName + "绕行")
                            .setMessage(raoXing.getOff_line_string())
                            .setPositiveButton("确定", null)
                            .show();
                }
            });
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already the waiting station does nothing and sends no
                // request.
                if (label == stationNum) {
                    return;
                }
                // The chosen row becomes the waiting station; the message is worked out again
                // from a fresh bus state.
                stationNum = label;
                // Clearing the message makes the new waiting row show the "暂无车辆信息" fallback until
                // new bus state arrives.
                message = "";
                activity.setStationNum(label);
                // The list redraws before the request, so the highlight moves at once rather than
                // after the reply.
                notifyDataSetChanged();
                activity.getBusState();
            }
        });
        return convertView;
    }

    /**
     * Buses whose last station is this label: standing at it, or gone on towards the next one.
     */
    private String busText(int label) {
        int atStation = 0;
        int leaving = 0;
        // An away value of -1 means no departing bus has been seen yet. After that, it holds the
        // smallest away over the departing buses. Example: at label 3 there are one bus at the
        // station and two buses away 400 and 250. This gives "车辆到站" and then "距下站250米" on the next
        // line.
        int away = -1;
        for (BusState busState : busStateList) {
            if (busState.getLabelNo() != label) {
                continue;
            }
            // Only an onStation value of exactly 1 counts as standing at the station; any other
            // value counts as gone on.
            if (busState.getOnStation() == 1) {
                atStation++;
            } else {
                leaving++;
                away = away < 0 ? busState.getAway() : Math.min(away, busState.getAway());
            }
        }
        StringBuilder text = new StringBuilder();
        if (atStation > 0) {
            // A count is shown only when more than one bus is at the station.
            text.append(atStation > 1 ? atStation + "辆车到站" : "车辆到站");
        }
        if (leaving > 0) {
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append("距下站").append(away).append("米");
        }
        return text.toString();
    }

    private int roadColor(int position) {
        // Before the first update, or for rows beyond a shorter array, the segment stays
        // transparent.
        if (roadCondition == null || position >= roadCondition.length) {
            return Color.TRANSPARENT;
        }
        switch (roadCondition[position]) {
            case ROAD_FREE:
                return activity.getAppColor(R.color.green_text_color);
            case ROAD_SLOW:
                return Color.rgb(0xFB, 0x8C, 0x00);
            case ROAD_JAMMED:
                return activity.getAppColor(R.color.red);
            default:
                return Color.TRANSPARENT;
        }
    }

    /**
     * The detour covering this label, from its start to its end label inclusive.
     */
    private RaoXing findRaoxing(int label) {
        for (RaoXing raoXing : raoxingList) {
            // A detour missing either its start or end label is ignored.
            if (raoXing.getStart_label_no() == null || raoXing.getEnd_label_no() == null) {
                continue;
            }
            // Both ends are included. A detour from 4 to 6 marks labels 4, 5 and 6.
            if (label >= raoXing.getStart_label_no() && label <= raoXing.getEnd_label_no()) {
                return raoXing;
            }
        }
        return null;
    }

    /**
     * Each inflated row keeps its views in its tag, so findViewById runs once per row, not on
     * every bind.
     */
    static final class ViewHolder {
        View viewRoad;
        TextView tvStationNum;
        TextView tvStationName;
        TextView tvMessage;
        TextView tvRaoxing;
        TextView tvBus;
    }
}
