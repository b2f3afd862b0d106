/*
 * Callback that receives the list of selected conditions after a filter choice.
 */
package com.belmedor.transportsystems.view.tab;

import com.belmedor.transportsystems.view.horizontalListView.ViewBean;

import java.util.List;

/**
 *条件选中时对外的接口回调
 */
public interface FilterTabClickListener {
	public void onClick(List<ViewBean> viewBeanList);
}
