/*
 * Home screen that fetches one index payload from the server, caches it in shared preferences, and
 * uses it to fill an endlessly paging image carousel and four product tiles, three of which can
 * show a live countdown. Both requestData and the cached copy read in onViewCreated feed the same
 * path: the loop array goes to imageList and initViewPager, and the four borrow objects go to the
 * mBidInfo maps and updateView. A Timer posts to mHandler every second to redraw countdowns, while
 * a scheduled executor started in onStart advances the carousel every five seconds through
 * handler. Touching the carousel pauses that executor until release, and a short tap opens the
 * banner's link.
 */
package com.rensafen.zhonghengbao.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.activity.ExperienceInvestActivity;
import com.rensafen.zhonghengbao.activity.ProjectDetailsActivity;
import com.rensafen.zhonghengbao.activity.ProjectDetailsRewardActivity;
import com.rensafen.zhonghengbao.activity.ProjectListActivity;
import com.rensafen.zhonghengbao.activity.TransferZoneListActivity;
import com.rensafen.zhonghengbao.activity.WebViewActivity;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.model.Constants;
import com.rensafen.zhonghengbao.util.DensityUtils;
import com.rensafen.zhonghengbao.util.JsonUtil;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.MyToast;
import com.rensafen.zhonghengbao.util.PreferencesUtils;
import com.rensafen.zhonghengbao.util.TimeUtils;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.StringRequest;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainHomeFragment extends Fragment implements View.OnClickListener {

	private ViewPager mViewPager;
	private LinearLayout llIndicatorDot;
	private LinearLayout ll_time1;
	private LinearLayout ll_time3;
	private LinearLayout ll_time4;

	private TextView tv_state1;
	private TextView tv_state2;
	private TextView tv_state3;
	private TextView tv_state4;
	private TextView tv_hour1;
	private TextView tv_hour3;
	private TextView tv_hour4;
	private TextView tv_minute1;
	private TextView tv_minute3;
	private TextView tv_minute4;
	private TextView tv_second1;
	private TextView tv_second3;
	private TextView tv_second4;

	private PtrClassicFrameLayout mPtrFrame;

	private String url = "app/index";
	/**
	 * Tile maps filled from the data object: mBidInfo1 from borrow3, mBidInfo2 from borrow4,
	 * mBidInfo3 from borrow1 and mBidInfo4 from borrow2. All four are replaced together, and once
	 * mBidInfo1 is non-null the per-second handler reads maps 1, 3 and 4.
	 */
	private Map<String, String> mBidInfo1;
	private Map<String, String> mBidInfo2;
	private Map<String, String> mBidInfo3; // 新手体验标
	private Map<String, String> mBidInfo4; // 活动奖励标
	/**
	 * Drives carousel auto-scroll. It is replaced rather than restarted because a shut-down
	 * executor accepts no new tasks, so onStart, touch release and touch cancel each create a
	 * fresh one.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Adapter position the next auto-scroll moves to. ScrollTask raises it and onPageSelected
	 * overwrites it. The adapter folds it onto an image with a modulo, so it needs no wrapping.
	 */
	private int currentItem = 0;
	private ArrayList<Map<String, String>> imageList = new ArrayList<Map<String, String>>();
	/**
	 * One Timer per fragment instance; each new view schedules its own mTask on it, and onDestroy
	 * cancels the timer itself.
	 */
	private Timer mTimer = new Timer();
	private TimerTask mTask;

	/**
	 * Bound to the looper of the thread that creates the fragment, normally the main thread, so it
	 * may touch views; the timer task only posts here. For each tile whose loanStatus is 2,
	 * TimeUtils splits the remaining time into hour, minute and second strings. At 00:00:00 the
	 * tile is flipped to open and updateView redraws its labels.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mBidInfo1.get("loanStatus").equals("2")) {
				String[] times = TimeUtils
						.getTime(mBidInfo1.get("time"));
				if (times[0].equals("00") && times[1].equals("00")
						&& times[2].equals("00")) {
					// Marks tile 1 open: loanStatus 9 stops further countdown ticks for it, and
					// status 2 makes updateView show the investable label in place of the
					// countdown row.
					mBidInfo1.put("loanStatus", "9");
					mBidInfo1.put("status", "2");
					updateView();
				}
				tv_hour1.setText(times[0]);
				tv_minute1.setText(times[1]);
				tv_second1.setText(times[2]);
			}

			if (mBidInfo3.get("loanStatus").equals("2")) {
				String[] times = TimeUtils
						.getTime(mBidInfo3.get("time"));
				if (times[0].equals("00") && times[1].equals("00")
						&& times[2].equals("00")) {
					// Tile 3 has no separate status field; loanStatus 9 alone selects the
					// investable label in updateView and keeps this branch from running again.
					// Tile 4 below works the same way.
					mBidInfo3.put("loanStatus", "9");
					updateView();
				}
				tv_hour3.setText(times[0]);
				tv_minute3.setText(times[1]);
				tv_second3.setText(times[2]);
			}
			if (mBidInfo4.get("loanStatus").equals("2")) {
				String[] times = TimeUtils
						.getTime(mBidInfo4.get("time"));
				if (times[0].equals("00") && times[1].equals("00")
						&& times[2].equals("00")) {
					mBidInfo4.put("loanStatus", "9");
					updateView();
				}
				tv_hour4.setText(times[0]);
				tv_minute4.setText(times[1]);
				tv_second4.setText(times[2]);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are bound and the pull-to-refresh handler is set before the first request, since
		// the response callback touches mPtrFrame and the tile views. Either request callback
		// hides the progress dialog shown next.
		View v = inflater.inflate(R.layout.fragment_main_home, container, false);
		initView(v);
		initPtrFrame(v);
		requestData();
		((BaseActivity) getActivity())
				.showProgressDialog(getString(R.string.toast_request_data));

		// A new task is made for each view. The timer thread posts only once mBidInfo1 has been
		// filled, from cache or network. The first run is immediate, then it repeats every 1000
		// ms.
		mTask = new TimerTask() {

			@Override
			public void run() {
				if (mBidInfo1 != null) {
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				}
			}
		};
		mTimer.schedule(mTask, 0, 1000);
		return v;
	}

	/**
	 * 初始化控件
	 */
	private void initView(View v) {
		mViewPager = (ViewPager) v.findViewById(R.id.pager);
		llIndicatorDot = (LinearLayout) v.findViewById(R.id.ll_indicator_dot);
		ll_time1 = (LinearLayout) v.findViewById(R.id.ll_time1);
		ll_time3 = (LinearLayout) v.findViewById(R.id.ll_time3);
		ll_time4 = (LinearLayout) v.findViewById(R.id.ll_time4);

		tv_state1 = (TextView) v.findViewById(R.id.tv_state1);
		tv_state2 = (TextView) v.findViewById(R.id.tv_state2);
		tv_state3 = (TextView) v.findViewById(R.id.tv_state3);
		tv_state4 = (TextView) v.findViewById(R.id.tv_state4);

		tv_hour1 = (TextView) v.findViewById(R.id.tv_hour1);
		tv_hour3 = (TextView) v.findViewById(R.id.tv_hour3);
		tv_hour4 = (TextView) v.findViewById(R.id.tv_hour4);
		tv_minute1 = (TextView) v.findViewById(R.id.tv_minute1);
		tv_minute3 = (TextView) v.findViewById(R.id.tv_minute3);
		tv_minute4 = (TextView) v.findViewById(R.id.tv_minute4);
		tv_second1 = (TextView) v.findViewById(R.id.tv_second1);
		tv_second3 = (TextView) v.findViewById(R.id.tv_second3);
		tv_second4 = (TextView) v.findViewById(R.id.tv_second4);

		v.findViewById(R.id.v_sbtz).setOnClickListener(this);
		v.findViewById(R.id.v_zqzr).setOnClickListener(this);
		v.findViewById(R.id.v_xstyb).setOnClickListener(this);
		v.findViewById(R.id.v_hdjlb).setOnClickListener(this);
	}

	/**
	 * 获取frame
	 */
	private void initPtrFrame(View v) {
		mPtrFrame = (PtrClassicFrameLayout) v
				.findViewById(R.id.store_house_ptr_frame);
		// Ties the header's last-update time to this fragment; after refreshComplete the header
		// takes 500 ms to close.
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setDurationToCloseHeader(500);
		// Pulling down reruns requestData; checkCanDoRefresh lets the pull start only when the
		// content can be pulled down, that is, when it is at its top.
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				requestData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Cached payload from the last successful request, which fills the page before a network
		// response replaces it. When nothing is cached the tiles stay unset until a response
		// arrives.
		String homeData = PreferencesUtils.getString(getActivity(),
				Constants.SharedPreferences.SP_HONE_DATA);
		if (!homeData.isEmpty()) {
			try {
				JSONObject response = new JSONObject(homeData);
				// A JSONException at any step keeps the fields assigned so far and skips both the
				// carousel rebuild and updateView.
				JSONArray jsonArray = response.getJSONObject("data")
						.getJSONArray("loop");
				imageList.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					imageList.add(JsonUtil.toMap(jsonArray.getJSONObject(i)));
				}
				mBidInfo1 = JsonUtil.toMap(response.getJSONObject("data")
						.getJSONObject("borrow3"));
				mBidInfo2 = JsonUtil.toMap(response.getJSONObject("data")
						.getJSONObject("borrow4"));
				mBidInfo3 = JsonUtil.toMap(response.getJSONObject("data")
						.getJSONObject("borrow1"));
				mBidInfo4 = JsonUtil.toMap(response.getJSONObject("data")
						.getJSONObject("borrow2"));
				initViewPager();
				updateView();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化viewpager
	 */
	private void initViewPager() {
		// With no banners, the auto-scroll executor is stopped, old pages and dots are removed and
		// the adapter is cleared, so a refresh that drops every banner leaves an empty pager.
		if (imageList.size() == 0) {
			currentItem = 0;
			if (scheduledExecutorService != null) {
				scheduledExecutorService.shutdown();
			}
			currentItem = 0;
			mViewPager.removeAllViews();
			llIndicatorDot.removeAllViews();
			mViewPager.setAdapter(null);
		} else {
			llIndicatorDot.removeAllViews();
			// One 8 dp dot per banner with 3 dp side margins; the first dot is drawn as selected
			// because a new adapter starts on page 0.
			for (int i = 0; i < imageList.size(); i++) {
				ImageView img_dot = new ImageView(getActivity());
				img_dot.setImageResource(R.drawable.shape_oval_white);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						DensityUtils.dp2px(getActivity(), 8.0F),
						DensityUtils.dp2px(getActivity(), 8.0F));
				lp.setMargins(DensityUtils.dp2px(getActivity(), 3.0F), 0,
						DensityUtils.dp2px(getActivity(), 3.0F), 0);
				img_dot.setLayoutParams(lp);
				llIndicatorDot.addView(img_dot);
			}
			((ImageView) llIndicatorDot.getChildAt(0))
					.setImageResource(R.drawable.shape_oval_border_red_1dp);
			mViewPager.setAdapter(new FragmentStatePagerAdapter(
					getChildFragmentManager()) {
				@Override
				public int getCount() {
					// Reports an effectively unbounded page count so auto-scroll can keep
					// advancing. getItem folds the position back with a modulo; with 3 banners,
					// position 7 shows banner 1.
					return Integer.MAX_VALUE;
				}

				@Override
				public Fragment getItem(int position) {
					ImageViewFragment imageFragment = ImageViewFragment
							.newInstance(imageList.get(
									position % imageList.size()).get("imgUrl"));
					return imageFragment;
				}
			});
			mViewPager
					.addOnPageChangeListener(new MyOnPageChangeListener());
			// Keeps that many pages alive on each side of the current one, so small carousels are
			// not rebuilt while scrolling.
			mViewPager.setOffscreenPageLimit(imageList.size());
		}

		// 为了解决滚动时点击事件
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			// downX and downY are recorded, but only x1 and x2 decide whether a gesture was a tap.
			private float downX = 0;
			private float downY = 0;
			private float x1;
			private float x2;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing stops auto-scroll so it cannot move the page mid-gesture. Release and
				// cancel each start a new executor with the same 3 s delay and 5 s period.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					downY = event.getY();
					scheduledExecutorService.shutdown();
					x1 = event.getX();
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					scheduledExecutorService = Executors
							.newSingleThreadScheduledExecutor();
					scheduledExecutorService.scheduleAtFixedRate(
							new ScrollTask(), 3, 5, TimeUnit.SECONDS);
					x2 = event.getX();
					// A release within 6 px horizontally of the press counts as a tap. The page
					// index is folded by the banner count, so page 8 with 3 banners is banner 2.
					if (Math.abs(x1 - x2) < 6 && imageList.size() > 0) {
						int index = mViewPager.getCurrentItem();
						index = index % imageList.size();
						String url = imageList.get(index).get("url");
						// A web address opens WebViewActivity with the banner title. Any other
						// value is split as key:value, and the value with its double quotes
						// stripped goes to ProjectDetailsActivity; loan:"57" passes 57.
						if (url.contains(":")) {
							if (url.contains("http://") || url.contains("https://")) {
								Intent it = new Intent();
								it.setClass(getActivity(),
										WebViewActivity.class);
								it.putExtra("title", imageList.get(index).get(
										"title"));
								it.putExtra("url", imageList.get(index).get(
										"url"));
								getActivity().startActivity(it);
							} else {
								Intent intent = new Intent();
								intent.setClass(getActivity(),
										ProjectDetailsActivity.class);
								intent.putExtra("data", url
										.split(":")[1].replace("\"", ""));
								startActivity(intent);
							}
						} else {
							// A banner url without a colon only shows a toast asking for complete
							// data.
							MyToast.showLong(getActivity(), "添加数据要完整， 不然会出错的");
						}
					}
				}
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					scheduledExecutorService = Executors
							.newSingleThreadScheduledExecutor();
					scheduledExecutorService.scheduleAtFixedRate(
							new ScrollTask(), 3, 5, TimeUnit.SECONDS);
				}
				// Returning false passes every event on to the ViewPager, so swiping keeps
				// working.
				return false;
			}
		});
	}

	/**
	 * Maps each tile's state fields to either its countdown row or a text label; a value matching
	 * no case leaves that tile as it was. Callers must have filled all four maps first.
	 */
	private void updateView() {
		switch (mBidInfo1.get("status")) {
		case "0": // 已满标
			ll_time1.setVisibility(View.GONE);
			tv_state1.setVisibility(View.VISIBLE);
			tv_state1.setText("已满标");
			break;
		case "1": // 倒计时
			ll_time1.setVisibility(View.VISIBLE);
			tv_state1.setVisibility(View.GONE);
			break;
		case "2": // 可投资
			ll_time1.setVisibility(View.GONE);
			tv_state1.setVisibility(View.VISIBLE);
			tv_state1.setText("可投资");
			break;
		}

		// Tile 2 uses a numeric status: any value above zero reads as purchasable, and zero or
		// below as transferred out. A non-numeric value throws NumberFormatException.
		if (Integer.parseInt(mBidInfo2.get("status")) > 0) {
			tv_state2.setText("可购买");
		} else {
			tv_state2.setText("已转出");
		}

		// Tiles 3 and 4 share one loanStatus scale. Only 2 shows the countdown row; each other
		// listed value shows its own label.
		switch (mBidInfo3.get("loanStatus")) {
		case "2":// 预告标
			ll_time3.setVisibility(View.VISIBLE);
			tv_state3.setVisibility(View.GONE);
			break;
		case "3":// 已满标
			ll_time3.setVisibility(View.GONE);
			tv_state3.setVisibility(View.VISIBLE);
			tv_state3.setText("已满标");
			break;
		case "4":// 放款中
			ll_time3.setVisibility(View.GONE);
			tv_state3.setVisibility(View.VISIBLE);
			tv_state3.setText("放款中");
			break;
		case "5":// 还款中
			ll_time3.setVisibility(View.GONE);
			tv_state3.setVisibility(View.VISIBLE);
			tv_state3.setText("还款中");
			break;
		case "6":// 已完成
			ll_time3.setVisibility(View.GONE);
			tv_state3.setVisibility(View.VISIBLE);
			tv_state3.setText("已完成");
			break;
		case "7":// 已流标
			ll_time3.setVisibility(View.GONE);
			tv_state3.setVisibility(View.VISIBLE);
			tv_state3.setText("已流标");
			break;
		case "8":// 自动投标
			ll_time3.setVisibility(View.GONE);
			tv_state3.setVisibility(View.VISIBLE);
			tv_state3.setText("自动投标");
			break;
		case "9":// 可投资
			ll_time3.setVisibility(View.GONE);
			tv_state3.setVisibility(View.VISIBLE);
			tv_state3.setText("可投资");
			break;
		case "10":// 已截止
			ll_time3.setVisibility(View.GONE);
			tv_state3.setVisibility(View.VISIBLE);
			tv_state3.setText("已截止");
			break;
		}

		switch (mBidInfo4.get("loanStatus")) {
		case "2":// 预告标
			ll_time4.setVisibility(View.VISIBLE);
			tv_state4.setVisibility(View.GONE);
			break;
		case "3":// 已满标
			ll_time4.setVisibility(View.GONE);
			tv_state4.setVisibility(View.VISIBLE);
			tv_state4.setText("已满标");
			break;
		case "4":// 放款中
			ll_time4.setVisibility(View.GONE);
			tv_state4.setVisibility(View.VISIBLE);
			tv_state4.setText("放款中");
			break;
		case "5":// 还款中
			ll_time4.setVisibility(View.GONE);
			tv_state4.setVisibility(View.VISIBLE);
			tv_state4.setText("还款中");
			break;
		case "6":// 已完成
			ll_time4.setVisibility(View.GONE);
			tv_state4.setVisibility(View.VISIBLE);
			tv_state4.setText("已完成");
			break;
		case "7":// 已流标
			ll_time4.setVisibility(View.GONE);
			tv_state4.setVisibility(View.VISIBLE);
			tv_state4.setText("已流标");
			break;
		case "8":// 自动投标
			ll_time4.setVisibility(View.GONE);
			tv_state4.setVisibility(View.VISIBLE);
			tv_state4.setText("自动投标");
			break;
		case "9":// 可投资
			ll_time4.setVisibility(View.GONE);
			tv_state4.setVisibility(View.VISIBLE);
			tv_state4.setText("可投资");
			break;
		case "10":// 已截止
			ll_time4.setVisibility(View.GONE);
			tv_state4.setVisibility(View.VISIBLE);
			tv_state4.setText("已截止");
			break;
		}
	}

	/**
	 * 请求服务器
	 */
	private void requestData() {
		// 1 = POST
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The response can arrive after the fragment is detached, in which case
						// nothing is touched.
						if (getActivity() == null) {
							return;
						}
						try {
							int code = response.getInt("code");
							// Only code 0 updates the page. The raw body is cached before parsing,
							// so the next view starts from it even if parsing below fails.
							if (code == 0) {
								PreferencesUtils.putString(getActivity(),
										Constants.SharedPreferences.SP_HONE_DATA,
										response.toString());
								imageList.clear();
								JSONArray jsonArray = response.getJSONObject("data")
										.getJSONArray("loop");
								for (int i = 0; i < jsonArray.length(); i++) {
									imageList.add(JsonUtil.toMap(jsonArray
											.getJSONObject(i)));
								}
								// Banners are rebuilt first; updateView then redraws all four
								// tiles from the new maps.
								initViewPager();
								mBidInfo1 = JsonUtil
										.toMap(response
												.getJSONObject("data")
												.getJSONObject("borrow3"));
								mBidInfo2 = JsonUtil
										.toMap(response
												.getJSONObject("data")
												.getJSONObject("borrow4"));
								mBidInfo3 = JsonUtil
										.toMap(response
												.getJSONObject("data")
												.getJSONObject("borrow1"));
								mBidInfo4 = JsonUtil
										.toMap(response
												.getJSONObject("data")
												.getJSONObject("borrow2"));
								updateView();
								// Removes cancelled tasks, such as mTask from an earlier view,
								// from the timer's queue.
								mTimer.purge();
								// The success toast appears only after a pull-to-refresh, not on
								// the first load.
								if (mPtrFrame.isRefreshing()) {
									MyToast.showShort(getActivity(),
											R.string.toast_refresh_success);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs for any response code and after parse errors, so the header and the
						// dialog are dismissed once a response arrives.
						mPtrFrame.refreshComplete();
						((BaseActivity) getActivity()).hideProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Logged before the detach check, so failures are recorded even when the
						// fragment is gone.
						L.e(error.toString() + "--");
						if (getActivity() == null) {
							return;
						}
						mPtrFrame.refreshComplete();
						MyToast.showShort(getActivity(),
								R.string.toast_request_fail);
						((BaseActivity) getActivity()).hideProgressDialog();
					}
				});
		BaseApplication.mRequestQueue.add(stringRequest);
	}

	/**
	 * 生命周期
	 */
	@Override
	public void onStart() {
		// Each start creates a new executor because onStop shut the previous one down; the first
		// scroll comes after 3 s, then one every 5 s.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 5,
				TimeUnit.SECONDS);

		super.onStart();
	}

	@Override
	public void onDestroyView() {
		// onCreateView schedules a new tick task each time the view is made
		mTask.cancel();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Cancelling the timer stops any remaining tick task along with the fragment.
		mTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onStop() {
		// Pairs with onStart, so no scroll task keeps running while the fragment is stopped.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// All four entry views share this listener. The two product tiles need their map loaded,
		// from cache or network, and pass its loanId as data; until then a toast asks the user to
		// refresh.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.v_sbtz:
			intent.setClass(getActivity(), ProjectListActivity.class);
			startActivity(intent);
			break;
		case R.id.v_zqzr:
			intent.setClass(getActivity(), TransferZoneListActivity.class);
			startActivity(intent);
			break;
		case R.id.v_xstyb:
			if (mBidInfo3 == null) {
				MyToast.showLong(getActivity(), "请刷新后重试");
				return;
			}
			intent.setClass(getActivity(), ExperienceInvestActivity.class);
			intent.putExtra("data", mBidInfo3.get("loanId"));
			startActivity(intent);
			break;
		case R.id.v_hdjlb:
			if (mBidInfo4 == null) {
				MyToast.showLong(getActivity(), "请刷新后重试");
				return;
			}
			intent.setClass(getActivity(), ProjectDetailsRewardActivity.class);
			intent.putExtra("data", mBidInfo4.get("loanId"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the executor thread, so it only advances currentItem and posts to handler, which
	 * moves the pager on the main thread. Within this class, only this task locks mViewPager.
	 */
	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (mViewPager) {
				System.out.println("currentItem: " + currentItem);
				currentItem = currentItem + 1;
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * Keeps currentItem in step with manual swipes, so the next auto-scroll continues from the
	 * page the user left. It also moves the red dot to the position modulo the banner count.
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			currentItem = arg0;
			for (int i = 0; i < imageList.size(); i++) {
				((ImageView) llIndicatorDot.getChildAt(i))
						.setImageResource(R.drawable.shape_oval_white);
			}
			((ImageView) llIndicatorDot.getChildAt(arg0 % imageList.size()))
					.setImageResource(R.drawable.shape_oval_border_red_1dp);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (imageList.size() != 0) {
				mViewPager.setCurrentItem(currentItem);
			}
		}
	};

}
