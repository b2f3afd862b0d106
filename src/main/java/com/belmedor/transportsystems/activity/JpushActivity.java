/*
 * Lists the stored push messages, highest id first, from AppContext.db and lets the user open or
 * swipe away each one. onCreate records the activity in the static instance field. initView then
 * wires the SlideCutListView with this class as its remove listener, and initData loads the
 * JpushInfo rows, builds the adapter and installs the item click handler. A click reads the
 * message's extra JSON to choose a target screen. A swipe calls removeItem, which deletes the row
 * from the database and from the JpushInfos list that the adapter displays.
 */
package com.belmedor.transportsystems.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.adapter.JpushAdapter;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.bean.JpushInfo;
import com.belmedor.transportsystems.utils.ToolBarUtil;
import com.belmedor.transportsystems.view.SlideCutListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

public class JpushActivity extends BaseActivity implements
        SlideCutListView.RemoveListener {
    private SlideCutListView mJpushListView;
    private JpushAdapter mAdapter;
    private List<JpushInfo> JpushInfos;
    private Context context;
    private Toolbar toolbar;
    /**
     * Set in onCreate to the most recently created instance, which gives other code a static
     * handle on this screen.
     */
    public static JpushActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_jpush);
        instance = this;
        initView();
        initData();
    }

    private void initView() {
        mJpushListView = (SlideCutListView) findViewById(R.id.jpush);
        mJpushListView.setRemoveListener(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    private void initData() {
        toolbar.setTitle("消息列表");
        ToolBarUtil.setBackBar(toolbar, this);
        try {
            // In xUtils, orderBy with true sorts descending, so the message with the highest id
            // comes first.
            JpushInfos = AppContext.db.selector(JpushInfo.class)
                    .orderBy("id", true).findAll();

        } catch (DbException e1) {
            e1.printStackTrace();
        }
        // If the query failed or returned null, no adapter or click listener is set and the list
        // stays blank.
        if (JpushInfos != null) {
            mAdapter = new JpushAdapter(JpushInfos, context);

            mJpushListView.setAdapter(mAdapter);

            mJpushListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    if (JpushInfos != null) {
                        JpushInfos.get(position).getTitle();
                        String alert = JpushInfos.get(position).getAlert();
                        String extra = JpushInfos.get(position).getExtra();

                        // A message without extra JSON does nothing on click. With type "1", the
                        // url field opens WebActivity; any other type sends the content field to
                        // JpushContentActivity. A missing key throws JSONException, which is
                        // printed, and the click is ignored.
                        if (!TextUtils.isEmpty(extra)) {
                            try {
                                JSONObject jsonOBject = new JSONObject(extra);
                                String type = jsonOBject.getString("type");

                                if (type.equals("1")) {
                                    String url = jsonOBject.getString("url");
                                    Intent i = new Intent(context,
                                            WebActivity.class);
                                    i.putExtra("title", alert);
                                    i.putExtra("url", url);
                                    i.putExtra("refresh", true);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(i);
                                } else {
                                    // url 为 详细通知的内容
                                    String url = jsonOBject.getString("content");
                                    Intent i = new Intent(context,
                                            JpushContentActivity.class);
                                    i.putExtra("title", alert);
                                    i.putExtra("content", url);
                                    context.startActivity(i);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
        try {
            // Rejects a position past the end of the list: with 3 items, position 3 is refused
            // because 3 + 1 > 3.
            if (JpushInfos == null || position + 1 > JpushInfos.size()) {
                return;
            }
            JpushInfo mJpushInfo = JpushInfos.get(position);
            // The database row is deleted before the list entry is removed. If the delete throws,
            // the item stays in both places and the list is only redrawn.
            AppContext.db.delete(mJpushInfo);
            JpushInfos.remove(position);
        } catch (DbException e) {
            e.printStackTrace();
        }
        mAdapter.notifyDataSetChanged();
        switch (direction) {
        }
    }
}
