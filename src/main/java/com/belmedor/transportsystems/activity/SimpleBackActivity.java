/*
 * A generic container: it reads a SimpleBackPage value from the intent, sets the toolbar title
 * from that page and instantiates the page's fragment class with the optional argument bundle.
 * While the activity exists it listens for Constant.updateBroadcast. The receiver is registered in
 * onCreate and unregistered in onDestroy, so the two calls must stay paired.
 */
package com.belmedor.transportsystems.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.base.BaseActivity;
import com.belmedor.transportsystems.base.Constant;
import com.belmedor.transportsystems.bean.SimpleBackPage;
import com.belmedor.transportsystems.fragment.SearchFragment;
import com.belmedor.transportsystems.utils.ToolBarUtil;

/**
 * 带返回栏的 Fragment 容器, 显示 UIHelper.showSimpleBack 传来的页面
 */
public class SimpleBackActivity extends BaseActivity {

    public static final String BUNDLE_KEY_PAGE = "BUNDLE_KEY_PAGE";
    public static final String BUNDLE_KEY_ARGS = "BUNDLE_KEY_ARGS";

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_fragment);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A missing page extra is read as 0.
        SimpleBackPage page = SimpleBackPage.getPageByValue(getIntent().getIntExtra(BUNDLE_KEY_PAGE, 0));
        toolbar.setTitle(page.getTitle());
        ToolBarUtil.setBackBar(toolbar, this);
        // The fragment is added only on first creation. After a recreation the FragmentManager
        // restores the existing fragment, and adding another would stack a second copy in the
        // container.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, page.getClz().getName(),
                    getIntent().getBundleExtra(BUNDLE_KEY_ARGS));
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
        registerReceiver(receiver, new IntentFilter(Constant.updateBroadcast));
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the single registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /** A search saved to history (fragmenttag "searchFragment") refreshes the hosted search page's history. */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            // Both conditions must hold: the broadcast must carry the "searchFragment" tag, and
            // the hosted page must be a SearchFragment. All other pages ignore the broadcast.
            if ("searchFragment".equals(intent.getStringExtra("fragmenttag")) && fragment instanceof SearchFragment) {
                ((SearchFragment) fragment).upDate();
            }
        }
    };

    /**
     * This hides the whole toolbar, including its title and back arrow; nothing in this class
     * shows it again.
     */
    public void hideToolBar() {
        toolbar.setVisibility(View.GONE);
    }
}
