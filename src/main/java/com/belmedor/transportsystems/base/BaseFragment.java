/*
 * Fixes an order subclasses can rely on: the view already exists when initView runs, and initData
 * runs only after initView. Both run on every view creation, so they run again when the fragment's
 * view is recreated.
 */
package com.belmedor.transportsystems.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment 基类: 子类在 onCreateView 里创建视图, 视图创建后依次调用 initView 和 initData
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    /**
     * 初始化控件
     */
    protected abstract void initView(View view);

    /**
     * 加载数据
     */
    protected abstract void initData();
}
