/*
 * Hosts three subway panels (a line view, a line query and a price query) in one content frame and
 * switches between them from a radio group. onCreate binds the views, sets the title, back icon
 * and radio listener, then shows the first panel. Each switch runs a single fragment transaction:
 * hideAllFrgment() queues hides for panels already added, then changeFragment() adds or shows the
 * chosen one. Panels are therefore created once and kept alive rather than replaced. The
 * transaction field is shared by these two methods, so hideAllFrgment() only works while
 * changeFragment() has a transaction open.
 */
package com.belmedor.transportsystems.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belmedor.transportsystems.AppContext;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.frg.YDHSubwayLineFragment;
import com.belmedor.transportsystems.frg.YDHSubwayQueryLineFragment;
import com.belmedor.transportsystems.frg.YDHSubwayQueryPriceFragment;

@SuppressLint("NewApi")
public class YDHSubwayActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.txt_titlename)
    TextView txtTitlename;
    @BindView(R.id.radiogroup)
    RadioGroup radiogroup;
    /**
     * Holds the transaction being built by the current changeFragment call; each call replaces it.
     */
    FragmentTransaction transaction;
    YDHSubwayLineFragment subwayLineFragment;
    YDHSubwayQueryLineFragment queryLineFragment;
    YDHSubwayQueryPriceFragment subwayPriceFragment;

    /**
     * Fragment-manager tags used to find an existing panel again, for example one restored after
     * recreation, instead of adding a duplicate.
     */
    String tag_1 = "subwayLine";
    String tag_2 = "queryLine";
    String tag_3 = "queryPrice";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ydhsubway);
        ButterKnife.bind(this);
        // initView uses the bound views, so it must run after ButterKnife.bind.
        this.initView();
        changeFragment(0);
    }

    private void initView() {
        txtTitlename.setText(R.string.title_subway);
        imgBack.setVisibility(View.VISIBLE);
        radiogroup.setOnCheckedChangeListener(this);
    }

    /**
     * 切换fragment
     */
    public void changeFragment(int position) {
        // The hides must be queued on this new transaction before the add or show below, so one
        // commit swaps panels in a single step.
        transaction = getSupportFragmentManager().beginTransaction();// 初始化事务
        hideAllFrgment();
        // A position outside 0 to 2 matches no case: all panels are hidden and the commit leaves
        // the frame blank.
        switch (position) {
            case 0:
                // Example: on the first switch to position 0 no fragment carries tag_1, so a new
                // one is added under that tag. On later switches the manager returns it, isAdded()
                // is true, and it is only shown again.
                subwayLineFragment = (YDHSubwayLineFragment) getSupportFragmentManager().findFragmentByTag(tag_1);
                if (subwayLineFragment == null)
                    subwayLineFragment = new YDHSubwayLineFragment();
                if (!subwayLineFragment.isAdded()) {
                    transaction.add(R.id.fl_content, subwayLineFragment, tag_1);
                } else {
                    transaction.show(subwayLineFragment);
                }
                break;

            case 1:
                queryLineFragment = (YDHSubwayQueryLineFragment) getSupportFragmentManager().findFragmentByTag(tag_2);
                if (queryLineFragment == null)
                    queryLineFragment = new YDHSubwayQueryLineFragment();
                if (!queryLineFragment.isAdded()) {
                    transaction.add(R.id.fl_content, queryLineFragment, tag_2);
                } else {
                    transaction.show(queryLineFragment);
                }
                break;
            case 2:
                subwayPriceFragment = (YDHSubwayQueryPriceFragment) getSupportFragmentManager().findFragmentByTag(tag_3);
                if (subwayPriceFragment == null)
                    subwayPriceFragment = new YDHSubwayQueryPriceFragment();
                if (!subwayPriceFragment.isAdded()) {
                    transaction.add(R.id.fl_content, subwayPriceFragment, tag_3);
                } else {
                    transaction.show(subwayPriceFragment);
                }
                break;
        }
        // 提交事务
        transaction.commit();
    }

    /**
     * 隐藏所有Fragment
     */
    private void hideAllFrgment() {
        // The null and isAdded checks skip panels that were never created or never attached,
        // because hide works only on a fragment in this manager.
        if (subwayLineFragment != null && subwayLineFragment.isAdded()) {
            transaction.hide(subwayLineFragment);
        }
        if (queryLineFragment != null && queryLineFragment.isAdded()) {
            transaction.hide(queryLineFragment);
        }
        if (subwayPriceFragment != null && subwayPriceFragment.isAdded()) {
            transaction.hide(subwayPriceFragment);
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the three radio ids to positions 0, 1 and 2; any other id is ignored.
        switch (checkedId) {
            case R.id.radio1:
                changeFragment(0);
                break;
            case R.id.radio2:
                changeFragment(1);
                break;
            case R.id.radio3:
                changeFragment(2);
                break;
        }
    }

    @OnClick(R.id.img_back)
    public void onViewClicked() {
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        AppContext.getContextInstance().finishActivity(YDHSubwayActivity.this);
        super.onDestroy();
    }
}
