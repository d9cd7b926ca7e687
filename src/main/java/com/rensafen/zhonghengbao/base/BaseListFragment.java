/*
 * Base fragment that shows a paged list of M items inside a pull-to-refresh frame and switches
 * between a loading panel, a retry panel, an empty footer and the list. onCreateView inflates the
 * layout, wires the views and listeners, and then calls the subclass's init. The subclass fetches
 * data, fills mDataList and reports back through onRequestSuccess or onRequestFailure. Pulling
 * down calls onRefresh, reaching the list bottom calls loadMore, and the two retry buttons call
 * reLoad or loadMore. While any footer is attached to the list, scrolling cannot start another
 * load-more.
 */
package com.rensafen.zhonghengbao.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.MyToast;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * ListFragment基类，使用时请继承
 *
 * @param <M> 集合中的数据模型
 */
public abstract class BaseListFragment<M> extends Fragment implements View.OnClickListener {

	/**
	 * Root view from onCreateView. setHeader looks up ll_header inside it, so setHeader works only
	 * after onCreateView has run.
	 */
	public View mView;

	protected LinearLayout ll_loading;
	protected LinearLayout ll_no_data;
	protected LinearLayout ll_reloading;
	protected LinearLayout mLoadMoreFooter;// 加载更多
	protected PtrClassicFrameLayout mPtrFrame;

	protected ListView mListView;

	// 数据的集合
	protected List<M> mDataList = new ArrayList<>();
	// 适配器
 	protected BaseAdapter mAdapter = null;

	//当页码
	protected int pageIndex = 1;
	//页总数
	protected int pageTotal = 1;
	//数据总数
	protected int dataTotal = 0;
	//每页显示数量,初始为十条数据
	protected int pageSize = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.zhb_refresh_listview, container, false);
		// initView runs before init, so the views and listeners are already in place when the
		// subclass's init starts.
		initView(mView);
		init();
		return mView;
	}

	private void initView(View v) {
		mPtrFrame = (PtrClassicFrameLayout) v.findViewById(R.id.store_house_ptr_frame);
		mListView = (ListView) v.findViewById(R.id.mListView);
		// Pulling stays off until the first successful request turns it on in onRequestSuccess.
		mPtrFrame.setEnabled(false);
		ll_loading = (LinearLayout) v.findViewById(R.id.ll_loading);
		ll_reloading = (LinearLayout) v.findViewById(R.id.ll_reloading);
		ll_no_data = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.zhb_listview_nodata, null);
		mLoadMoreFooter = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.zhb_listview_loadmore, null);
		// Both footers start attached and non-selectable. onRequestSuccess detaches them, and the
		// scroll listener attaches the load-more footer again on demand.
		mListView.addFooterView(ll_no_data, null, false);
		mListView.addFooterView(mLoadMoreFooter, null, false);
		mListView.setVisibility(View.GONE);
		ll_reloading.setVisibility(View.GONE);
		ll_reloading.findViewById(R.id.btn_re_load).setOnClickListener(this);
		mLoadMoreFooter.findViewById(R.id.btn_reload_more).setOnClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Runs only when the last row is visible, more pages remain and no footer is
				// attached. Attaching the footer before calling loadMore raises the footer count
				// to 1, so later scroll events skip this branch. For example, with pageIndex 1,
				// pageTotal 3 and the footers removed, one load starts. An empty list keeps the
				// no-data footer attached, which also blocks this branch. This class only reads
				// pageIndex and pageTotal, and both start at 1.
				if (firstVisibleItem + visibleItemCount == totalItemCount && pageIndex < pageTotal && mListView.getFooterViewsCount() == 0) {// 到达底部
					mLoadMoreFooter.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
					mLoadMoreFooter.findViewById(R.id.ll_load_fail).setVisibility(View.GONE);
					mListView.addFooterView(mLoadMoreFooter, null, false);
					loadMore();
				}
			}
		});

		mPtrFrame = (PtrClassicFrameLayout) v.findViewById(R.id.store_house_ptr_frame);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setDurationToCloseHeader(500);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				onRefresh();
				// Closes the header 2000 ms after the pull starts, even if no result has reached
				// onRequestSuccess or onRequestFailure.
				mPtrFrame.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPtrFrame.refreshComplete();
					}
				}, 2000);
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
	}

	public abstract void init();

	//添加头布局ID
	public void setHeader(int id) {
		LinearLayout ll_header=(LinearLayout) mView.findViewById(R.id.ll_header);
		ll_header.addView(getActivity().getLayoutInflater().inflate(id, null));
	}

	//添加头
	public void setHeader(View view) {
		LinearLayout ll_header=(LinearLayout) mView.findViewById(R.id.ll_header);
		ll_header.addView(view);
	}

	// 开始加载第一页
	public void setFirstLoading() {
		// Drops all loaded items, so the next success with an empty list shows the no-data footer.
		mDataList.clear();
		mPtrFrame.setEnabled(false);
		ll_loading.setVisibility(View.VISIBLE);
		mListView.removeFooterView(ll_no_data);
		ll_reloading.setVisibility(View.GONE);
	}

	// 请求数据成功时调用此方法
	public void onRequestSuccess() {
		L.e(mPtrFrame.isRefreshing()+ "--------------------");
		// isRefreshing is read before refreshComplete below ends the refresh; in the other order
		// the toast would never show.
		if (mPtrFrame.isRefreshing()) {
			MyToast.showShort(getActivity(),getResources().getString(R.string.toast_refresh_success));
		}
		mPtrFrame.setEnabled(true);
		ll_loading.setVisibility(View.GONE);
		mListView.removeFooterView(ll_no_data);
		mListView.removeFooterView(mLoadMoreFooter);
		ll_reloading.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		mListView.removeFooterView(mLoadMoreFooter);
		if (mDataList.size() == 0) {
			//此处设置显示无数据的距离为listview高度
			ll_no_data.setMinimumHeight(mPtrFrame.getHeight());
			ll_no_data.setVisibility(View.VISIBLE);
			mListView.addFooterView(ll_no_data, null, false);
		}
		mPtrFrame.refreshComplete();
		// mAdapter starts null and is used here without a check, so the subclass must assign it
		// before the first success callback.
		mAdapter.notifyDataSetChanged();
	}

	// 请求网络数据失败时调用此方法
	public void onRequestFailure() {
		// An empty first page that fails outside a pull shows the retry panel and blocks pulling.
		// A failure with items already loaded keeps the load-more footer attached in its failure
		// view, which stops the scroll listener from retrying. A failure during a pull only shows
		// a toast and closes the header.
		if (pageIndex == 1 && mDataList.size() == 0&& !mPtrFrame.isRefreshing()) {// 加载第一页失败
			ll_loading.setVisibility(View.GONE);
			mListView.removeFooterView(ll_no_data);
			ll_reloading.setVisibility(View.VISIBLE);
			mPtrFrame.setEnabled(false);
		}
		if (mDataList.size() != 0&& !mPtrFrame.isRefreshing()) {// 上拉加载失败
			mLoadMoreFooter.findViewById(R.id.ll_loading).setVisibility(View.GONE);
			mLoadMoreFooter.findViewById(R.id.ll_load_fail).setVisibility(View.VISIBLE);
		}
		if (mPtrFrame.isRefreshing()) {
			MyToast.showShort(getActivity(),getResources().getString(R.string.toast_refresh_fail));
			mPtrFrame.refreshComplete();
		}
	}

	// 刷新时处理业务
	public abstract void onRefresh();

	// 加载更多时处理业务
	public abstract void loadMore();

	//重新载入时处理业务
	public abstract void reLoad();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_re_load:
				// Only an empty first page goes back to the loading panel; otherwise reLoad runs
				// with the current views left as they are.
				if (pageIndex == 1 && mDataList.size() == 0) {
					setFirstLoading();// 重新加载第一页
				}
				reLoad();
				break;
			case R.id.btn_reload_more:
				// The footer is still attached, so this is the only way to retry; the scroll
				// listener stays blocked.
				mLoadMoreFooter.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
				mLoadMoreFooter.findViewById(R.id.ll_load_fail).setVisibility(View.GONE);
				loadMore();
				break;
			default:
				break;
		}
	}
}
