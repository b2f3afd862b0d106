/*
 * Backs a ViewPager with fragments built lazily from a list of ViewPageInfo tab descriptions. The
 * constructor attaches the adapter to the pager and registers a page-change listener that
 * refreshes optional indicator images and notifies the parent fragment. Adding or removing tabs
 * edits mTabs and calls notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, the
 * pager discards its existing pages and asks getItem again. Created fragments are appended to
 * fraList, and currFragment follows the pager's primary item.
 */
package com.belmedor.android.commonlib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.belmedor.android.commonlib.BaseViewPagerFragment;
import com.belmedor.android.commonlib.R;
import com.belmedor.android.commonlib.bean.ViewPageInfo;

import java.util.ArrayList;

/**
 * ViewPage裝配類
 *
 * @see ViewPager
 */
@SuppressLint("Recycle")
public class ViewPageFragmentAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<ViewPageInfo> mTabs = new ArrayList<>();
    private final Context mContext;
    private final ViewPager mViewPager;
    private final BaseViewPagerFragment parentFragment;
    /**
     * Null until getItem first runs, then set to the first fragment created, then replaced by each
     * primary item the pager reports.
     */
    private Fragment currFragment;
    /**
     * Grows by one on every getItem call and is not cleared by remove or removeAll, so entries
     * follow creation order rather than current page positions.
     */
    private ArrayList<Fragment> fraList = new ArrayList<>();
    /**
     * Indicator images, one per page; while null, page changes skip the indicator update.
     */
    private ImageView[] tips;

    public ViewPageFragmentAdapter(BaseViewPagerFragment parentFragment, FragmentManager fm,
                                   ViewPager pager) {
        super(fm);
        mContext = pager.getContext();
        this.parentFragment = parentFragment;
        mViewPager = pager;
        // The adapter registers itself here, so the pager first sees an empty tab list until tabs
        // are added.
        mViewPager.setAdapter(this);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (tips != null) {
                    // The modulo maps the position into the page range, for example position 4
                    // with 3 pages lights indicator 1.
                    setImageBackground(position % getCount());
                }
                // The parent is told of every selection, whether or not indicators were set.
                ViewPageFragmentAdapter.this.parentFragment.onPagerChange(position);
            }
        });
    }

    /**
     * 将tab页添加进页面栈中
     *
     * @param title 页面标题
     * @param tag   页面tag
     * @param clz   fragment自定义类
     * @param args  传递的参数集
     */
    public void addTab(String title, String tag, Class<?> clz, Bundle args) {
        addFragment(new ViewPageInfo(title, tag, clz, args));
    }

    /**
     * 将tab页添加进页面栈中
     *
     * @param list 页面信息
     */
    public void addAllTab(ArrayList<ViewPageInfo> list) {
        for (ViewPageInfo info : list) {
            addFragment(info);
        }
    }

    /**
     * 将Fragment页添加进页面栈中
     */
    private void addFragment(ViewPageInfo info) {
        // Null entries are dropped silently, so addAllTab skips them without failing.
        if (info == null) {
            return;
        }
        mTabs.add(info);
        // Each added tab sends its own change notification, so addAllTab with n entries notifies n
        // times.
        notifyDataSetChanged();
    }

    /**
     * 移除第一页
     */
    public void remove() {
        remove(0);
    }

    /**
     * 移除指定页面
     *
     * @param position 页面索引
     */
    public void remove(int position) {
        if (mTabs.isEmpty()) {
            return;
        }
        // Out-of-range positions are clamped, for example -2 becomes 0 and 7 on a three-tab list
        // becomes 2, so some tab is always removed when any exist.
        if (position < 0) {
            position = 0;
        }
        if (position >= mTabs.size()) {
            position = mTabs.size() - 1;
        }
        mTabs.remove(position);
        notifyDataSetChanged();
    }

    /**
     * 移除所有选项卡
     */
    public void removeAll() {
        if (mTabs.isEmpty()) {
            return;
        }
        mTabs.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // 目的是不让PagerAdapter进行缓存导致数据不变
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        ViewPageInfo info = mTabs.get(position);
        // Builds the fragment reflectively from the stored class name and passes args as its
        // arguments, so the class needs a public no-argument constructor.
        Fragment fragment = Fragment.instantiate(mContext, info.clss.getName(), info.args);
        fraList.add(fragment);
        // Only the first fragment ever created becomes current here; later changes come from the
        // pager's primary item.
        if (currFragment == null) {
            currFragment = fragment;
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The object passed here is the fragment the pager currently shows as its primary page.
        currFragment = (Fragment) object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).title;
    }

    /**
     * 指示灯
     *
     * @param newPosition 位置
     */
    private void setImageBackground(int newPosition) {
        // The selected page's image gets the blue drawable and every other image gets the focused
        // drawable.
        for (int i = 0; i < tips.length; i++) {
            if (i == newPosition) {
                tips[i].setBackgroundResource(R.drawable.page_indicator_blue);
            } else {
                tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
            }
        }
    }

    public void setTip(ImageView[] tips) {
        this.tips = tips;
    }

    public Fragment getCurrFragment() {
        return currFragment;
    }

    public Fragment getFragment(int position) {
        // Returns null when fewer fragments than position + 1 have been created so far.
        if (!fraList.isEmpty() && fraList.size() > position) {
            return fraList.get(position);
        }
        return null;
    }
}
