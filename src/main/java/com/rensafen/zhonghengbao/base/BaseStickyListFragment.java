/*
 * Fragment base that shows paged M items in a list with sticky section headers inside a
 * pull-to-refresh frame, switching between a loading panel, a retry panel, an empty footer and the
 * list. onCreateView inflates the layout, calls initView to wire the footers, listeners and
 * refresh handler and to enter the first-page loading state, and then calls the subclass's init.
 * The subclass fills mDataList and reports back through onRequestSuccess or onRequestFailure.
 * Pulling down calls onRefresh, reaching the bottom calls loadMore, and both retry buttons call
 * reLoad.
 */
package com.rensafen.zhonghengbao.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.MyToast;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 一款可以顶部悬停的ListView
 * 可通过setHeader向ll_header添加自定义头布局
 */
public abstract class BaseStickyListFragment<M> extends Fragment implements View.OnClickListener {

	/**
	 * Set in onCreateView. setHeader searches it for ll_header, so setHeader works only after
	 * onCreateView has run.
	 */
	public View mView;

	// ListView底部额外布局：无数据视图、加载更多视图
	protected LinearLayout ll_loading;
	protected LinearLayout ll_no_data;
	protected LinearLayout ll_reloading;
	protected LinearLayout mLoadMoreFooter;// 加载更多

	//布局最大的父布局
	protected PtrClassicFrameLayout mPtrFrame;

	protected StickyListHeadersListView mStickyList;

	// 数据的集合
	protected List<M> mDataList = new ArrayList<>();
	protected StickyListHeadersAdapter mAdapter = null;

	//当页码
	protected int pageIndex = 1;
	//页总数
	protected int pageTotal = 1;
	//数据总数
	protected int dataTotal = 0;
	//每页显示数量,初始为10条数据
	protected int pageSize = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.zhb_refresh_listview_sticky, container, false);
		initView(mView);
		// init runs after initView, so the views, listeners and loading state are ready when the
		// subclass's init starts.
		init();
		return mView;
	}

	public abstract void init();

	//onCreateView中先执行initView再调用init，子类无需再调用initView
	public void initView(View view) {
		mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.store_house_ptr_frame);
		mStickyList = (StickyListHeadersListView) view.findViewById(R.id.list);
		mStickyList.setDrawingListUnderStickyHeader(true);
		mStickyList.setAreHeadersSticky(true);
		ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
		ll_reloading = (LinearLayout) view.findViewById(R.id.ll_reloading);
		ll_no_data = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.zhb_listview_nodata, null);
		mLoadMoreFooter = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.zhb_listview_loadmore, null);
		// Both footers start attached, so the footer count is 2 and no scroll-triggered load-more
		// can start until onRequestSuccess detaches them.
		mStickyList.addFooterView(ll_no_data, null, false);
		mStickyList.addFooterView(mLoadMoreFooter, null, false);
		ll_no_data.setVisibility(View.GONE);
		ll_reloading.setVisibility(View.GONE);
		ll_reloading.findViewById(R.id.btn_re_load).setOnClickListener(this);
		mLoadMoreFooter.findViewById(R.id.btn_reload_more).setOnClickListener(this);
		// Hides the list and blocks pulling until the first result. mPtrFrame and the panels above
		// must already be assigned.
		setFirstLoading();
		mStickyList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Requires the last row to be visible, pageIndex below pageTotal and no footer
				// attached. Attaching the footer before loadMore blocks repeats. For example,
				// pageIndex 1 and pageTotal 2 start one request, while pageIndex 2 and pageTotal 2
				// start none. This class never changes either value.
				if (firstVisibleItem + visibleItemCount == totalItemCount && pageIndex < pageTotal && mStickyList.getFooterViewsCount() == 0) {// 到达底部
					mLoadMoreFooter.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
					mLoadMoreFooter.findViewById(R.id.ll_load_fail).setVisibility(View.GONE);
					mStickyList.addFooterView(mLoadMoreFooter, null, false);
					loadMore();
				}
			}
		});

		mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.store_house_ptr_frame);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setDurationToCloseHeader(500);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				onRefresh();
				// Closes the header 2000 ms after the pull even if no result has arrived.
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

	//添加头布局ID
	public void setHeader(int id) {
		LinearLayout ll_header=(LinearLayout) mView.findViewById(R.id.ll_header);
		ll_header.addView(getActivity().getLayoutInflater().inflate(id, null));
	}

	//添加头布局
	public void setHeader(View view) {
		LinearLayout ll_header=(LinearLayout) mView.findViewById(R.id.ll_header);
		ll_header.addView(view);
	}

	// 开始加载第一页
	public void setFirstLoading() {
		// Drops loaded items, so an empty next result shows the no-data footer.
		mDataList.clear();
		mPtrFrame.setEnabled(false);
		ll_loading.setVisibility(View.VISIBLE);
		mStickyList.setVisibility(View.GONE);
		ll_reloading.setVisibility(View.GONE);
	}

	// 请求数据成功时调用此方法
	public void onRequestSuccess() {
		// Must be read before refreshComplete below, which ends the refreshing state.
		if (mPtrFrame.isRefreshing()) {
			MyToast.showShort(getActivity(),getResources().getString(R.string.toast_refresh_success));
		}
		mPtrFrame.setEnabled(true);
		ll_loading.setVisibility(View.GONE);
		ll_reloading.setVisibility(View.GONE);
		mStickyList.setVisibility(View.VISIBLE);
		// Detaching both footers allows the next scroll-triggered load-more. The no-data footer
		// returns only when mDataList is empty.
		mStickyList.removeFooterView(ll_no_data);
		mStickyList.removeFooterView(mLoadMoreFooter);
		if (mDataList.size() == 0) {
			//此处设置显示无数据的距离为listview高度
			ll_no_data.setMinimumHeight(mPtrFrame.getHeight());
			ll_no_data.setVisibility(View.VISIBLE);
			mStickyList.addFooterView(ll_no_data, null, false);
			L.e("++++++++++++++++++++++"+mPtrFrame.getHeight());
		}
		// Only the header is closed; nothing here notifies mAdapter of changed data.
		mPtrFrame.refreshComplete();
	}

	// 请求网络数据失败时调用此方法
	public void onRequestFailure() {
		// A failure during a pull skips the first two branches and only shows a toast and closes
		// the header. A load-more failure leaves the footer attached in its failure view, which
		// blocks the scroll listener.
		if (pageIndex == 1 && mDataList.size() == 0&& !mPtrFrame.isRefreshing()) {// 加载第一页失败
			ll_loading.setVisibility(View.GONE);
			ll_no_data.setVisibility(View.GONE);
			mStickyList.setVisibility(View.GONE);
			ll_reloading.setVisibility(View.VISIBLE);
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
				// Only an empty first page returns to the loading panel before reLoad.
				if (pageIndex == 1 && mDataList.size() == 0) {
					setFirstLoading();// 重新加载第一页
				}
				reLoad();
				break;
			case R.id.btn_reload_more:
				// The footer's retry button also calls reLoad, not loadMore; the footer stays
				// attached while the request runs.
				mLoadMoreFooter.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
				mLoadMoreFooter.findViewById(R.id.ll_load_fail).setVisibility(View.GONE);
				reLoad();
				break;
			default:
				break;
		}
	}
}
