/*
 * Each list row is a horizontal LinearLayout of four inflated cells. The cells are built once and
 * then reused when the row is recycled. getView fills the cells from that row's sublist, hides the
 * spare ones, and wires each visible cell to a statistics call followed by a dispatch on the app's
 * name. The adapter never groups apps itself; rows arrive already split into sublists.
 */
package com.belmedor.transportsystems.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.FrameActivity;
import com.belmedor.transportsystems.activity.YDHSubwayActivity;
import com.belmedor.transportsystems.activity.YDHTaxiActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.base.ServerHost;
import com.belmedor.transportsystems.base.ServerURL;
import com.belmedor.transportsystems.bean.AppInfo;
import com.belmedor.transportsystems.bean.SimpleBackPage;
import com.belmedor.transportsystems.utils.LoginUtils;
import com.belmedor.transportsystems.utils.SystemUtils;
import com.belmedor.transportsystems.utils.UIHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The published apps on the main page, four to a row: each cell shows the app's logo and name,
 * and a tap reports the use (ServerURL.appStatictis) and opens the app: bus, metro and ride apps (no url)
 * as the travel services grid does, any other its url in the web page.
 */
public class AppListAdapter extends BaseAdapter {

    /** Cells in one row; FrameActivity groups the list by this count. */
    private static final int COLUMNS = 4;

    private FrameActivity context;
    private List<List<AppInfo>> rows;

    public AppListAdapter(FrameActivity context, List<List<AppInfo>> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        // A null row list shows an empty grid instead of failing.
        return rows == null ? 0 : rows.size();
    }

    @Override
    public List<AppInfo> getItem(int position) {
        // There is no null check here; the list calls it only for positions below getCount.
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // Cells are created only for a new row, so every row, new or recycled, always has exactly
        // four children. This is why getChildAt(i) below never returns null for i under four.
        if (convertView == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Every row holds four equal cells, so a short last row keeps the columns aligned.
            for (int i = 0; i < COLUMNS; i++) {
                View cell = View.inflate(context, R.layout.adapter_ydh_out_layout, null);
                // Width 0 with weight 1 splits the row's width equally between the four cells.
                row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        } else {
            row = (LinearLayout) convertView;
        }
        List<AppInfo> apps = getItem(position);
        // The loop always covers four cells. A row holding two apps fills cells 0 and 1 and hides
        // cells 2 and 3.
        for (int i = 0; i < COLUMNS; i++) {
            View cell = row.getChildAt(i);
            if (i >= apps.size()) {
                // INVISIBLE keeps the empty cell's space. Clearing the listener stops a recycled,
                // now-hidden cell from still opening the app it showed before.
                cell.setVisibility(View.INVISIBLE);
                cell.setOnClickListener(null);
                continue;
            }
            final AppInfo app = apps.get(i);
            cell.setVisibility(View.VISIBLE);
            ImageView icon = (ImageView) cell.findViewById(R.id.img_icon);
            TextView name = (TextView) cell.findViewById(R.id.txt_name);
            name.setText(app.getName());
            // The logo is a path on the same image host as the travel services' logos.
            if (!TextUtils.isEmpty(app.getLogo())) {
                // The logo is loaded into the icon resized to 40 dp square, converted to pixels
                // for this screen.
                Picasso.get()
                        .load(ServerHost.of("http://app.transitguide.example") + app.getLogo())
                        .resize(SystemUtils.dip2px(context, 40), SystemUtils.dip2px(context, 40))
                        .into(icon);
            } else {
                // Clearing the image stops a recycled cell without a logo from keeping the
                // previous app's picture.
                icon.setImageDrawable(null);
            }
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Usage is reported before the dispatch, so every tap is counted, including a
                    // ride tap that ends in a login request.
                    ServerURL.appStatictis(app.getId(), app.getVersion());
                    // Dispatch compares the display name exactly. An app with any other name takes
                    // the url branch, or does nothing further when it has no url.
                    if ("公交出行".equals(app.getName())) {
                        UIHelper.showSimpleBack(context, SimpleBackPage.SEARCH);
                    } else if ("地铁出行".equals(app.getName())) {
                        context.openActivity(YDHSubwayActivity.class, null);
                    } else if ("约车出行".equals(app.getName())) {
                        // The ride page needs a signed-in user. With an empty user id the tap asks
                        // for login with Constant.requestLogin and opens nothing.
                        if (TextUtils.isEmpty(AppContext.mUserModel.getUserId())) {
                            LoginUtils.requestLogin(context, Constant.requestLogin, null);
                            return;
                        }
                        Bundle params = new Bundle();
                        params.putString("titleName", app.getName());
                        context.openActivity(YDHTaxiActivity.class, params);
                    } else if (!TextUtils.isEmpty(app.getUrl())) {
                        UIHelper.toWebActivity(context, app.getName(), app.getUrl(), false);
                    }
                }
            });
        }
        return row;
    }
}
