/*
 * Activity base that shows paged M items in a list with sticky section headers inside a
 * pull-to-refresh frame, switching between a loading panel, a retry panel, an empty footer and the
 * list. init sets the content view, wires the footers, listeners and refresh handler, and puts the
 * screen into the first-page loading state. The subclass then fetches data into mDataList and
 * calls onRequestSuccess or onRequestFailure. Pulling down calls onRefresh, reaching the bottom
 * calls loadMore, and both retry buttons call reLoad. While a footer is attached, scrolling cannot
 * start a load-more.
 */
package com.rensafen.zhonghengbao.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.rensafen.zhonghengbao.R;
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
public abstract class BaseStickyListActivity<M> extends BaseActivity implements View.OnClickListener {
// ListView底部额外布局：无数据视图、加载更多视图
	protected LinearLayout ll_loading;
	/**
	 * Inflated without a parent and attached as a footer. onRequestSuccess shows it, sized to the
	 * frame, only when the list is empty.
	 */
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
	//每页显示数量,初始为20条数据
	protected int pageSize = 20;

	@Override
	public void init() {
		setContentView(R.layout.zhb_refresh_listview_sticky);
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.store_house_ptr_frame);
		mStickyList = (StickyListHeadersListView) findViewById(R.id.list);
		mStickyList.setDrawingListUnderStickyHeader(true);
		mStickyList.setDividerHeight(2);
		mStickyList.setBackgroundResource(R.color.app_background_color);
		//顶部悬停
		mStickyList.setAreHeadersSticky(true);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_reloading = (LinearLayout) findViewById(R.id.ll_reloading);
		ll_no_data = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.zhb_listview_nodata, null);
		mLoadMoreFooter = (LinearLayout) getLayoutInflater().inflate(R.layout.zhb_listview_loadmore, null);
		//底部有数据(数据底图和加载更多锁死在底部)
		mStickyList.addFooterView(ll_no_data, null, false);
		mStickyList.addFooterView(mLoadMoreFooter, null, false);
		ll_no_data.setVisibility(View.GONE);
		ll_reloading.setVisibility(View.GONE);
		ll_reloading.findViewById(R.id.btn_re_load).setOnClickListener(this);
		mLoadMoreFooter.findViewById(R.id.btn_reload_more).setOnClickListener(this);
		//初始加载中
		setFirstLoading();
		mStickyList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			// A load-more starts when the last row is visible, pageIndex is below pageTotal and no
			// footer is attached. Attaching the footer first makes later scroll events skip this.
			// With pageIndex 2 and pageTotal 2, no request starts.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				//到达底部
				if (firstVisibleItem + visibleItemCount == totalItemCount && pageIndex < pageTotal && mStickyList.getFooterViewsCount() == 0) {
					mLoadMoreFooter.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
					mLoadMoreFooter.findViewById(R.id.ll_load_fail).setVisibility(View.GONE);
					mStickyList.addFooterView(mLoadMoreFooter, null, false);
					loadMore();
				}
			}
		});

		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.store_house_ptr_frame);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setDurationToCloseHeader(500);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			// onRefresh starts the subclass's request. The posted task closes the header after
			// 2000 ms whether or not a result has arrived.
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				//触发刷新时调用
				onRefresh();
				//刷新超时自动关闭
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

	/**
	 * ll_header is looked up in the content view, so this works only after init has set it.
	 */
	public void setHeader(int id) {
		LinearLayout ll_header=(LinearLayout) findViewById(R.id.ll_header);
		ll_header.addView(getLayoutInflater().inflate(id, null));
	}

	public void setHeader(View v) {
		LinearLayout ll_header=(LinearLayout) findViewById(R.id.ll_header);
		ll_header.addView(v);
	}

	// 开始加载第一页
	public void setFirstLoading() {
		// Drops loaded items and hides the list behind the loading panel; the footers are left as
		// they are.
		mDataList.clear();
		//禁用刷新
		mPtrFrame.setEnabled(false);
		ll_loading.setVisibility(View.VISIBLE);
		mStickyList.setVisibility(View.GONE);
		ll_reloading.setVisibility(View.GONE);
	}

	// 请求数据成功时调用此方法
	public void onRequestSuccess() {
		// Read before refreshComplete below, which ends the refreshing state.
		if (mPtrFrame.isRefreshing()) {
			MyToast.showShort(this,getResources().getString(R.string.toast_refresh_success));
		}
		mPtrFrame.setEnabled(true);
		ll_loading.setVisibility(View.GONE);
		ll_reloading.setVisibility(View.GONE);
		mStickyList.setVisibility(View.VISIBLE);
		// Detaching both footers opens the scroll-triggered load-more again. The no-data footer
		// returns only for an empty list.
		mStickyList.removeFooterView(ll_no_data);
		mStickyList.removeFooterView(mLoadMoreFooter);
		//如果数据为空，显示无数据图
		if (mDataList.size() == 0) {
			//此处设置显示无数据的距离为listview高度
			ll_no_data.setMinimumHeight(mPtrFrame.getHeight());
			ll_no_data.setVisibility(View.VISIBLE);
			mStickyList.addFooterView(ll_no_data, null, false);
		}
		// Only the header is closed here; nothing in this method tells mAdapter that the data
		// changed.
		mPtrFrame.refreshComplete();
	}

	// 请求网络数据失败时调用此方法
	public void onRequestFailure() {
		// Pulling is not changed here, so it stays as setFirstLoading left it.
		if (pageIndex == 1 && mDataList.size() == 0&& !mPtrFrame.isRefreshing()) {// 加载第一页失败
			ll_loading.setVisibility(View.GONE);
			ll_no_data.setVisibility(View.GONE);
			mStickyList.setVisibility(View.GONE);
			ll_reloading.setVisibility(View.VISIBLE);
		}
		// The footer stays attached in its failure view, which keeps the scroll listener from
		// retrying until the button is tapped.
		if (mDataList.size() != 0&& !mPtrFrame.isRefreshing()) {// 上拉加载失败
			mLoadMoreFooter.findViewById(R.id.ll_loading).setVisibility(View.GONE);
			mLoadMoreFooter.findViewById(R.id.ll_load_fail).setVisibility(View.VISIBLE);
		}
		if (mPtrFrame.isRefreshing()) {
			MyToast.showShort(this,getResources().getString(R.string.toast_refresh_fail));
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
				// Only an empty first page goes back to the loading panel before reLoad.
				if (pageIndex == 1 && mDataList.size() == 0) {
					setFirstLoading();// 重新加载第一页
				}
				reLoad();
				break;
			case R.id.btn_reload_more:
				// The footer's retry shows its loading view again and then calls reLoad, not
				// loadMore.
				mLoadMoreFooter.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
				mLoadMoreFooter.findViewById(R.id.ll_load_fail).setVisibility(View.GONE);
				reLoad();
				break;
			default:
				break;
		}
	}
}
