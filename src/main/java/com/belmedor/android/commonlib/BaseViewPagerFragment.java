/*
 * Base fragment for a page built around a ViewPager. onViewCreated finds the pager and wraps it in
 * a ViewPageFragmentAdapter. It then lets the subclass add its pages and, only when getMode
 * returns MODE_POINT, builds one dot per page and hands the dots to the adapter. The pager and
 * adapter fields stay null until onViewCreated has run, which is why getCount checks for null.
 */
package com.belmedor.android.commonlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belmedor.android.commonlib.adapter.ViewPageFragmentAdapter;

/**
 * 带ViewPager的Fragment基类. The subclass inflates its own layout, which must hold a ViewPager
 * with the id "pager"; in MODE_POINT the dot indicator is built in the LinearLayout with the id
 * "viewGroup". The pages are added by the subclass in onSetupTabAdapter.
 */
public abstract class BaseViewPagerFragment extends Fragment implements View.OnClickListener {

    /** 圆点指示器模式 */
    public static final int MODE_POINT = 1;

    protected ViewPager mViewPager;
    /**
     * Set in onViewCreated; it holds the pages the subclass adds and, in point mode, the dot
     * views.
     */
    protected ViewPageFragmentAdapter mTabsAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        // The adapter gets this fragment's child fragment manager, not the activity's.
        mTabsAdapter = new ViewPageFragmentAdapter(this, getChildFragmentManager(), mViewPager);
        // Pages must be added before the dots are built, because setupPoints makes one dot per
        // page from the adapter's count.
        onSetupTabAdapter(mTabsAdapter);
        if (getMode() == MODE_POINT) {
            setupPoints((ViewGroup) view.findViewById(R.id.viewGroup));
        }
        // The first page is shown without a page change, so the subclass is told here.
        onPagerChange(mViewPager.getCurrentItem());
    }

    /**
     * 每页一个圆点, the current page's in blue; the adapter recolours them on page change.
     */
    private void setupPoints(ViewGroup group) {
        // A layout without a "viewGroup" container just gets no indicator.
        if (group == null) {
            return;
        }
        group.removeAllViews();
        int count = mTabsAdapter.getCount();
        // This is 8dp in pixels, e.g. 16 px at density 2. Each dot is size×size with half a dot of
        // margin on each side, so neighbouring dots are one dot width apart.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        ImageView[] tips = new ImageView[count];
        for (int i = 0; i < count; i++) {
            ImageView tip = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            tip.setLayoutParams(params);
            tip.setBackgroundResource(i == mViewPager.getCurrentItem()
                    ? R.drawable.page_indicator_blue : R.drawable.page_indicator_focused);
            tips[i] = tip;
            group.addView(tip);
        }
        mTabsAdapter.setTip(tips);
    }

    /**
     * 页数
     */
    public int getCount() {
        // Returns 0 before onViewCreated has created the adapter.
        return mTabsAdapter == null ? 0 : mTabsAdapter.getCount();
    }

    /**
     * 准备数据; called by the subclass before the pager is set up. Does nothing by default.
     */
    protected void initData() {
    }

    /**
     * 添加页面: add the pages with adapter.addTab
     */
    protected abstract void onSetupTabAdapter(ViewPageFragmentAdapter adapter);

    /**
     * 指示器模式: MODE_POINT for a dot indicator, anything else for none
     */
    public abstract int getMode();

    /**
     * 页面切换
     */
    public void onPagerChange(int position) {
    }

    @Override
    public void onClick(View v) {
    }
}
