/*
 * Drives paged loading for a list whose pages come from an asynchronous map query. onRefresh and
 * loadMore set mCurrentPage and call requestData, which marks loading, installs a new
 * PageQueryListener tagged with that page and asks the subclass to send the query. The answer is
 * posted to the main thread, checked against the current listener, parsed by the subclass and then
 * either replaces or extends the adapter's data. The shared flags mLoading, mHasMore and
 * mLoadMoreFailed gate the scroll trigger and the footer retry, and the footer text reports
 * loading, the end of data or a failure.
 */
package com.belmedor.transportsystems.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrerio.android.commons.EventStatus;
import com.torrerio.android.maps.query.QueryService;
import com.belmedor.android.commonlib.adapter.ListBaseAdapter;
import com.belmedor.android.commonlib.bean.PageSearchResult;
import com.belmedor.android.commonlib.views.empty.EmptyLayout;
import com.belmedor.transportsystems.R;
import com.belmedor.transportsystems.view.tab.FilterTabLayout;

import java.util.List;

/**
 * 地图服务分页查询列表: a list filled page by page from a map query service. Subclasses start
 * the query for page mCurrentPage in sendRequestData, passing listener to the service, and turn
 * the answer into one page in parseList. The next page is requested when the list is scrolled to
 * its end, while the rows shown are fewer than the total the service reports.
 */
public abstract class SuperMapListFragment<T> extends Fragment implements AbsListView.OnScrollListener {

	/** EmptyLayout 的状态 */
	private static final int STATE_NETWORK_ERROR = 1;
	private static final int STATE_LOADING = 2;
	private static final int STATE_NODATA = 3;
	private static final int STATE_HIDE = 4;

	/** 列表分类, 是缓存键的一部分 */
	protected int mCatalog;
	/** 正在请求的页, 从 1 开始 */
	protected int mCurrentPage = 1;
	/** 筛选条件栏, 默认隐藏 */
	protected FilterTabLayout filterTabLayout;
	/** 当前请求的回调; each request gets a new one, so a late answer to an older request is dropped */
	protected QueryService.QueryEventListener listener;
	protected ListBaseAdapter<T> mAdapter;

	private ListView mListView;
	private EmptyLayout mErrorLayout;
	private TextView mFooterText;
	/**
	 * True from requestData until the current answer is handled or the view is destroyed; it
	 * blocks scroll loads and footer retries meanwhile.
	 */
	private boolean mLoading;
	/**
	 * Set only after a successful page that was non-empty and left the adapter below the reported
	 * total.
	 */
	private boolean mHasMore;
	/** 下一页加载失败, 等用户点击底部重试 */
	private boolean mLoadMoreFailed;
	/**
	 * Bound to the main looper so results posted from the query thread touch views on the UI
	 * thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	protected abstract ListBaseAdapter<T> getListAdapter();

	/** 缓存键前缀 */
	protected abstract String getCacheKeyPrefix();

	/** 把服务返回的结果转成一页数据 */
	protected abstract PageSearchResult<T> parseList(Object t) throws Exception;

	/** 发起第 mCurrentPage 页的查询, 结果交给 listener */
	protected abstract void sendRequestData();

	protected int getPageSize() {
		return 20;
	}

	/** 视图创建后是否马上加载第一页; 否则由子类自己调用 onRefresh */
	protected boolean requestDataIfViewCreated() {
		return true;
	}

	/** 加载第一页前准备数据 */
	protected void initData() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_supermap_list, container, false);
		filterTabLayout = (FilterTabLayout) view.findViewById(R.id.filter_tab_layout);
		mListView = (ListView) view.findViewById(R.id.listview);
		mErrorLayout = (EmptyLayout) view.findViewById(R.id.error_layout);
		mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});

		// 底部的加载更多提示, 包一层使隐藏时不占高度
		LinearLayout footer = new LinearLayout(getActivity());
		mFooterText = new TextView(getActivity());
		// 12dp turned into pixels, e.g. 36 px at a density of 3.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		mFooterText.setPadding(padding, padding, padding, padding);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setVisibility(View.GONE);
		mFooterText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 只有加载失败时可点击重试
				if (!mLoading && mLoadMoreFailed) {
					loadMore();
				}
			}
		});
		footer.addView(mFooterText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Added before setAdapter, which older platform versions require for footers; isSelectable
		// false keeps the row out of item clicks.
		mListView.addFooterView(footer, null, false);

		mAdapter = getListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (requestDataIfViewCreated()) {
			initData();
			onRefresh();
		}
	}

	@Override
	public void onDestroyView() {
		// 丢弃还未返回的请求结果
		listener = null;
		// Reset too, so a view created again for this fragment is not blocked by a request whose
		// answer will now be ignored.
		mLoading = false;
		super.onDestroyView();
	}

	public ListView getListView() {
		return mListView;
	}

	/**
	 * 重新加载第一页
	 */
	public void onRefresh() {
		mCurrentPage = 1;
		mHasMore = false;
		mLoadMoreFailed = false;
		mErrorLayout.setErrorType(STATE_LOADING);
		mFooterText.setVisibility(View.GONE);
		requestData();
	}

	private void loadMore() {
		mCurrentPage++;
		mLoadMoreFailed = false;
		mFooterText.setText(R.string.loading);
		mFooterText.setVisibility(View.VISIBLE);
		requestData();
	}

	private void requestData() {
		mLoading = true;
		// A new listener per request lets the identity check in the callback drop answers to older
		// requests, e.g. a page 3 answer arriving after a refresh has started page 1.
		listener = new PageQueryListener(mCurrentPage);
		// The subclass must hand this listener to the service; an answer to any listener kept from
		// earlier is ignored.
		sendRequestData();
	}

	/**
	 * 查询回调: called on the service's worker thread, handled on the UI thread.
	 */
	private class PageQueryListener extends QueryService.QueryEventListener {
		private final int page;

		PageQueryListener(int page) {
			this.page = page;
		}

		@Override
		public void onQueryStatusChanged(final Object sourceObject, final EventStatus status) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Skips stale answers and those arriving after onDestroyView, when getView is
					// null and listener is cleared.
					if (listener != PageQueryListener.this || getView() == null) {
						return;
					}
					mLoading = false;
					if (status != EventStatus.PROCESS_COMPLETE) {
						onLoadFailed(page);
						return;
					}
					PageSearchResult<T> result;
					try {
						// A throw fails the page; a null result counts as an empty page in
						// onLoadSuccess.
						result = parseList(sourceObject);
					} catch (Exception e) {
						e.printStackTrace();
						onLoadFailed(page);
						return;
					}
					onLoadSuccess(page, result);
				}
			});
		}
	}

	private void onLoadSuccess(int page, PageSearchResult<T> result) {
		List<T> list = result == null ? null : result.getList();
		if (page == 1) {
			mAdapter.setData(list);
		} else {
			mAdapter.addData(list);
		}
		int totalRow = result == null ? 0 : result.getTotalRow();
		// Example with a total of 45 and 20 per page: after page 2 the adapter holds 40 < 45, so
		// more remain; page 3 adds 5, reaching 45, so paging stops. An empty page also ends paging
		// even if the total is larger.
		mHasMore = list != null && !list.isEmpty() && mAdapter.getCount() < totalRow;
		if (mAdapter.getCount() == 0) {
			mErrorLayout.setErrorType(STATE_NODATA);
			mFooterText.setVisibility(View.GONE);
		} else {
			mErrorLayout.setErrorType(STATE_HIDE);
			mFooterText.setText(mHasMore ? getString(R.string.loading) : "已加载全部");
			mFooterText.setVisibility(View.VISIBLE);
		}
	}

	private void onLoadFailed(int page) {
		if (page == 1) {
			mAdapter.clear();
			mErrorLayout.setErrorType(STATE_NETWORK_ERROR);
			mFooterText.setVisibility(View.GONE);
		} else {
			// 回到已加载的页, 点击底部重试
			mCurrentPage = page - 1;
			mLoadMoreFailed = true;
			mFooterText.setText("加载失败，点击重试");
			mFooterText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// 滚到底部(含底部提示)时加载下一页
		if (!mLoading && mHasMore && !mLoadMoreFailed && mAdapter.getCount() > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
	}
}
