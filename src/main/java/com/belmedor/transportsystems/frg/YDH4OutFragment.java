/*
 * Shows a travel page with two grids of entries loaded from a server: one grid of travel modes and
 * one of living services. getItemDatas requests the list when the view is created and again on
 * every onStart. It splits the items by their explanation field into outWays and outLives, then
 * hands each list to one adapter per grid. onItemClick routes a tapped entry: three fixed
 * travel-mode names open in-app screens, and the ride one needs a logged-in user. Any other entry
 * opens a web page built from its name and URL.
 */
package com.belmedor.transportsystems.frg;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.activity.YDHSubwayActivity;
import com.belmedor.transportsystems.activity.YDHTaxiActivity;
import com.belmedor.transportsystems.adapter.YDHOutAdapter;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.base.ServerURLYDH;
import com.belmedor.transportsystems.bean.OutBean;
import com.belmedor.transportsystems.bean.SimpleBackPage;
import com.belmedor.transportsystems.utils.HttpUtilsYDH;
import com.belmedor.transportsystems.utils.LoginUtils;
import com.belmedor.transportsystems.utils.UIHelper;
import com.belmedor.transportsystems.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class YDH4OutFragment extends Fragment implements AdapterView.OnItemClickListener {


    @BindView(R.id.txt_titlename)
    TextView txtTitlename;
    /**
     * Holds the ButterKnife binding made in onCreateView; onDestroyView releases it, which nulls
     * the bound view fields.
     */
    Unbinder unbinder;
    @BindView(R.id.gridview_outway)
    NoScrollGridView gridviewOutway;
    @BindView(R.id.gridview_live_server)
    NoScrollGridView gridviewLiveServer;

    Context context;
    /**
     * Filled only by getItemDatas. onItemClick indexes these lists by the clicked grid position,
     * so they must stay the same lists the adapters were given.
     */
    List<OutBean> outWays=new ArrayList<>();
    List<OutBean>  outLives=new ArrayList<>();
    /**
     * Null until the first successful response after a view is created; onDestroyView sets them
     * back to null so the next view gets new adapters.
     */
    YDHOutAdapter outWayAdapter,outLiveAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity; onItemClick casts it to BaseActivity, so a host of any other type
        // throws ClassCastException there.
        context=getActivity();
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ydh4, container, false);

        unbinder = ButterKnife.bind(this, view);
        initView();
        // onStart also calls getItemDatas, so a first show sends two requests and whichever
        // response arrives last decides the grids' contents.
        getItemDatas();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getItemDatas();
    }

    private void initView() {
        txtTitlename.setText("出行");
        gridviewOutway.setOnItemClickListener(this);
        gridviewLiveServer.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
            case R.id.gridview_outway:
                OutBean outWay = outWays.get(position);
                if("公交出行".equals(outWay.getName())){
                    UIHelper.showSimpleBack(context, SimpleBackPage.SEARCH);
                }else if("地铁出行".equals(outWay.getName())){
                    ((BaseActivity)context).openActivity(YDHSubwayActivity.class,null);
                }else if("约车出行".equals(outWay.getName())){
                    // Without a user id the login screen is requested and the ride screen is not
                    // opened.
                    if(TextUtils.isEmpty(AppContext.mUserModel.getUserId())){
                        LoginUtils.requestLogin(context, Constant.requestLogin,null);
                        return;
                    }
                    Bundle params = new Bundle();
                    params.putString("titleName",outWay.getName());
                    ((BaseActivity)context).openActivity(YDHTaxiActivity.class,params);
                }
                else{
                    // Every travel entry whose name matches none of the three fixed names opens as
                    // a web page.
                    UIHelper.toWebActivity(context,outWay.getName(),outWay.getUrl(),false);
                }
                break;
            case R.id.gridview_live_server:
                OutBean outlive = outLives.get(position);
                UIHelper.toWebActivity(context,outlive.getName(),outlive.getUrl(),false);
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // The grids these adapters were attached to are gone; clearing them makes the next
        // response create adapters for the new grids instead of updating the old ones.
        outLiveAdapter=null;
        outWayAdapter=null;
    }


    private void getItemDatas(){
        RequestParams entity=new RequestParams(ServerURLYDH.url_getPublishApp);

        HttpUtilsYDH.get(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject jsonObject=new JSONObject(result);
                    List<OutBean> items=new Gson().fromJson(jsonObject.getJSONArray("data").toString(),new TypeToken<List<OutBean>>(){}.getType());
                    // A missing "data" array throws JSONException, and an empty one returns here;
                    // in both cases the previous lists and grids stay as they were.
                    if(items==null||items.size()<=0){
                        return;
                    }
                    outLives.clear();
                    outWays.clear();
                    for (OutBean item:items) {
                        // Items whose explanation matches neither label are dropped from both
                        // grids.
                        if("出行方式".equals(item.getExplanation())){
                            outWays.add(item);
                        }else if("生活服务".equals(item.getExplanation())){
                            outLives.add(item);
                        }
                    }
                    // The response can arrive after onDestroyView has nulled the grid fields; the
                    // lists are still refreshed, but no adapter is touched.
                    if(gridviewLiveServer==null||gridviewOutway==null){
                        return;
                    }
                    // The adapter is created once per view and then only given new data, so the grid keeps
                    // one adapter across refreshes.
                    if(outLiveAdapter==null){
                        outLiveAdapter=new YDHOutAdapter(context, outLives);
                        gridviewLiveServer.setAdapter(outLiveAdapter);
                    }else{
                        outLiveAdapter.updateDataList(outLives);
                    }
                    if(outWayAdapter==null){
                        outWayAdapter=new YDHOutAdapter(context, outWays);
                        gridviewOutway.setAdapter(outWayAdapter);
                    }else{
                        outWayAdapter.updateDataList(outWays);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors and cancellations leave the grids unchanged and show nothing to the
            // user.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
