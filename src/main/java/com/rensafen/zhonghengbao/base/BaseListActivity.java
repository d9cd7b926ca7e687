/*
 * Generic paged list screen built on BaseActivity. init inflates a pull-to-refresh frame around a
 * ListView with first-load and reload panels plus no-data and load-more footers. Subclasses fetch
 * data in loadMore, onRefresh and reLoad, fill mDataList, keep pageIndex and pageTotal current,
 * and then call onRequestSuccess or onRequestFailure, which switch panels and footers and call
 * notifyDataSetChanged on mAdapter, so mAdapter must be set by then. The load-more footer doubles
 * as a busy flag: while it is attached, scrolling does not start another load.
 */
package com.rensafen.zhonghengbao.base;

import android.view.LayoutInflater;
import android.view.View;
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
 * ListActivity的基类
 * 
 */
public abstract class BaseListActivity<M> extends BaseActivity implements View.OnClickListener {

	// 列表主体
	protected ListView mListView;

	// 数据集合
	protected List<M> mDataList = new ArrayList<M>();

	// Adapter
	protected BaseAdapter mAdapter = null;

	// 底部加载更多页面
	protected LinearLayout mLoadMoreFooter;

	// 加载View
	protected LinearLayout ll_loading;

	// 重新加载View
	protected LinearLayout ll_reloading;

	// 无数据时的VIEW
	protected LinearLayout ll_no_data;

	// 当前分页需要加载的页位置
	protected int pageIndex = 1;

	// 共有多少分页
	protected int pageTotal = 1;

	protected int dataTotal = 0;

	// 每页加载的数据的大小
	protected int pageSize = 10;

	/**
	 * Called by the scroll listener and the retry button in the footer. It should end in
	 * onRequestSuccess or onRequestFailure so that the footer state is settled.
	 */
	public abstract void loadMore();

	/**
	 * Called on a pull gesture; the header is closed 2000 ms later whether or not the request has
	 * finished.
	 */
	public abstract void onRefresh();

	/**
	 * Called from the btn_re_load button on the full-screen reload panel.
	 */
	public abstract void reLoad();
	
	protected PtrClassicFrameLayout mPtrFrame;
	

	@SuppressWarnings("deprecation")
	@Override
	public void init() {
		setContentView(R.layout.zhb_refresh_listview);
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.store_house_ptr_frame);
		// 列表ListView
		mListView = (ListView) findViewById(R.id.mListView);
		// 首次加载进度条
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		// 重新加载按钮
		ll_reloading = (LinearLayout) findViewById(R.id.ll_reloading);
		// 无数据时的VIEW
		ll_no_data = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.zhb_listview_nodata,null);		
		// 加载更多
		mLoadMoreFooter = (LinearLayout) getLayoutInflater().inflate(R.layout.zhb_listview_loadmore, null);

		// The list stays hidden and ll_loading shows until the first onRequestSuccess.
		mListView.setVisibility(View.GONE);
		mListView.addFooterView(ll_no_data, null, false);
		// Both footers are attached at first; onRequestSuccess removes them, which lets the scroll
		// listener add the load-more footer again.
		mListView.addFooterView(mLoadMoreFooter, null, false);

		ll_no_data.setVisibility(View.VISIBLE);

		ll_reloading.setVisibility(View.GONE);
		ll_reloading.findViewById(R.id.btn_re_load).setOnClickListener(this);

		mLoadMoreFooter.setVisibility(View.VISIBLE);

		mLoadMoreFooter.findViewById(R.id.btn_reload_more).setOnClickListener(this);

		setFirstLoading();

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// 当前位置的下一页的页码
				int nextPageIndex = pageIndex + 1;// 这里只在往下拉的时候加载
				// Example: pageIndex 1, pageTotal 3, firstVisibleItem 4, visibleItemCount 6 and
				// totalItemCount 10 pass the check, so page 2 loads. Adding the footer makes
				// getFooterViewsCount 1, so later scroll callbacks do nothing until
				// onRequestSuccess removes it.
				if (firstVisibleItem + visibleItemCount == totalItemCount && nextPageIndex <= pageTotal && mListView.getFooterViewsCount() == 0) {
					// 当显示最后一条数据，而且总页数大于等于需要加载的信息页时，加载数据
					mLoadMoreFooter.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
					mLoadMoreFooter.findViewById(R.id.ll_load_fail).setVisibility(View.GONE);

					mListView.addFooterView(mLoadMoreFooter, null, false);

					loadMore();
				}
			}
		});
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.store_house_ptr_frame);
		// Stores the last-refresh time keyed to this activity so that the header can show it.
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setDurationToCloseHeader(500);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {

				onRefresh();

				// Closes the header after a fixed 2000 ms, even if the request is still pending;
				// the success and failure handlers also close it.
				mPtrFrame.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPtrFrame.refreshComplete();
					}
				}, 2000);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Allows pulling only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
	}

	/**
	 * 设置页面头部的布局
	 * 
	 * @param resId
	 */
	public void setHeader(int resId) {

		((LinearLayout) findViewById(R.id.ll_header)).addView(getLayoutInflater().inflate(resId, null));
	}

	/**
	 * Adds the view into the ll_header container above the list.
	 */
	public void setHeader(View v) {
		((LinearLayout) findViewById(R.id.ll_header)).addView(v);
	}

	/**
	 * 设置首次加载时的界面效果
	 */
	public void setFirstLoading() {

		mDataList.clear();
		// Pull-to-refresh stays disabled until the first page succeeds.
		mPtrFrame.setEnabled(false);
		ll_loading.setVisibility(View.VISIBLE);
		ll_reloading.setVisibility(View.GONE);
	}

	/**
	 * 加载成功时调用此方法
	 */
	public void onRequestSuccess() {

		if (mPtrFrame.isRefreshing()) {
			// The toast appears only for a pull refresh, not for a first load or a page load.
			MyToast.showShort(this, getResources().getString(R.string.toast_refresh_success));
		}
		mPtrFrame.setEnabled(true);

		ll_loading.setVisibility(View.GONE);
		ll_reloading.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);

		// Both footers are removed each time. The no-data footer returns only for an empty list,
		// sized to the frame height: with a 1200 px frame it takes at least 1200 px and fills the
		// screen.
		mListView.removeFooterView(ll_no_data);
		mListView.removeFooterView(mLoadMoreFooter);
		L.e(mAdapter+".0.0.0.0.");
		if (mDataList.size() == 0) {
			ll_no_data.setMinimumHeight(mPtrFrame.getHeight());		
			mListView.addFooterView(ll_no_data, null, false);
			
			L.e("++++++++++++++++++++++"+mPtrFrame.getHeight());
		}
		mPtrFrame.refreshComplete();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 加载失败时调用此方法
	 */
	public void onRequestFailure() {

		// An empty first page with no pull active shows the full-screen reload panel.
		if (pageIndex == 1 && mDataList.size() == 0 && !mPtrFrame.isRefreshing()) {
			ll_loading.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);

			mListView.removeFooterView(ll_no_data);

			ll_reloading.setVisibility(View.VISIBLE);
		}
		// With rows already shown, the footer swaps to its failure view, which holds
		// btn_reload_more; the existing rows stay.
		if (mDataList.size() != 0 && !mPtrFrame.isRefreshing()) {// 假如不是刷新的话
			mLoadMoreFooter.findViewById(R.id.ll_loading).setVisibility(View.GONE);
			mLoadMoreFooter.findViewById(R.id.ll_load_fail).setVisibility(View.VISIBLE);
		}
		if(mPtrFrame.isRefreshing()){
			MyToast.showShort(this, getResources().getString(R.string.toast_refresh_fail));
			mPtrFrame.refreshComplete();
		} 
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_re_load:
			// Resets to the first-loading state only when nothing has loaded yet; reLoad is called
			// in both cases.
			if (pageIndex == 1 && mDataList.size() == 0) {// 重新加载
				setFirstLoading();
			}
			reLoad();
			break;
		case R.id.btn_reload_more:// 重新加载更多数据
			// The footer is still attached from the scroll listener, so it only switches back to
			// the spinner before retrying.
			mLoadMoreFooter.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
			mLoadMoreFooter.findViewById(R.id.ll_load_fail).setVisibility(View.GONE);
			loadMore();
			break;
		default:
			break;
		}
	}
	

}
