/*
 * Shows the user's fund records as a paged list filtered by a type code. submitData asks for a
 * page of 20 with the current type, and requestData posts it to url. reLoad and onRefresh start at
 * page 1, while loadMore asks for pageIndex + 1. The first successful reply also supplies the type
 * list, from which a spinner is built once into the title bar; picking an entry maps its label to
 * a type code and reloads from page 1. Each reply sets pageIndex and pageTotal from the server,
 * clears the list on page 1, then appends the rows and refreshes the adapter.
 */
package com.rensafen.zhonghengbao.activity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.adapter.MyTradingRecordAdapter;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.base.BaseStickyListActivity;
import com.rensafen.zhonghengbao.util.DensityUtils;
import com.rensafen.zhonghengbao.util.JsonUtil;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTradingRecordActivity extends
		BaseStickyListActivity<Map<String, String>> {

	private String url = "app/recordUser";
	/**
	 * Filter sent with every page request. It starts as "99" and is replaced by the code of the
	 * spinner's selected label.
	 */
	private String type = "99";
	/**
	 * Spinner labels in server order. This stays null until the first successful reply, which is
	 * what keeps the spinner from being built more than once.
	 */
	private String[] mTypeKey;
	/**
	 * Maps each label to its type code, filled from the same typeList entries.
	 */
	private Map<String, String> mTypeMap = new HashMap<String, String>();
	/**
	 * True until the first selection callback, which the spinner fires for its initial item. That
	 * call still updates type but does not reload.
	 */
	private boolean isAutoSelect = true;

	@Override
	public void reLoad() {
		submitData(1);
	}

	@Override
	public void loadMore() {
		submitData(pageIndex + 1);
	}

	@Override
	public void onRefresh() {
		submitData(1);
	}

	@Override
	public void init() {
		super.init();
		baseSetTitle("资金流水");

		mAdapter = new MyTradingRecordAdapter(this, mDataList);
		mStickyList.setAdapter(mAdapter);

		// The first load uses type "99", since the spinner does not exist yet.
		submitData(1);
	}

	/**
	 * 列表显示数据处理
	 */
	private void submitData(int pageIndex) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNumber", pageIndex + "");
		// Fixed page size; pageNumber is 1-based, as reLoad and onRefresh send it.
		params.put("limit", "20");
		params.put("type", type);
		requestData(params);
	}

	private void requestData(Map<String, String> params) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							int code = response.getInt("code");
							if (code == 0) {

								if (mTypeKey == null) {
									JSONArray jsonArray = response
											.getJSONObject("data").getJSONArray(
													"typeList");
									mTypeKey = new String[jsonArray.length()];
									for (int i = 0; i < jsonArray.length(); i++) {
										// Each typeList entry is "key:value". For example, "A:1"
										// gives the label "A" shown in the spinner and the code
										// "1" sent as type.
										String key = jsonArray.getString(i)
												.split(":")[0];
										String value = jsonArray.getString(i)
												.split(":")[1];
										mTypeKey[i] = key;
										mTypeMap.put(key, value);
									}

									FrameLayout layout = new FrameLayout(
											getContext());
									FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
											FrameLayout.LayoutParams.WRAP_CONTENT,
											FrameLayout.LayoutParams.MATCH_PARENT);
									p.gravity = Gravity.RIGHT;
									layout.setLayoutParams(p);

									Spinner mSpinner = new Spinner(
											getContext());
									mSpinner.setClipToPadding(true);
									mSpinner.setGravity(Gravity.CENTER);
									mSpinner.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
									ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.MATCH_PARENT);
									mSpinner.setLayoutParams(params);
									mSpinner.setPadding(
											DensityUtils.dp2px(getContext(), 8),
											0,
											DensityUtils.dp2px(getContext(), 8),
											0);

									// Labels from mTypeKey are shown using the
									// zhb_inflate_spinner_item row layout.
									ArrayAdapter<String> adapter = new ArrayAdapter<String>(
											getContext(),
											R.layout.zhb_inflate_spinner_item,
											mTypeKey);
									mSpinner.setAdapter(adapter);
									mSpinner.setOnItemSelectedListener(mOnItemSelectedListener);
									layout.addView(mSpinner);

									mTitleBarView.addView(layout);
								}

								// 保存已经加载数据
								pageIndex = response.getJSONObject("data")
										.getInt("pageNumber");
								// Both values come from the server, so loadMore continues from the
								// page actually returned.
								pageTotal = response.getJSONObject("data")
										.getInt("pageTotal");
								// Page 1 replaces the list and later pages append. A refresh
								// clears the list, while loadMore from page 3 requests page 4 and
								// adds its rows.
								if (pageIndex == 1) {
									mDataList.clear();
								}

								JSONArray jsonArray = response
										.getJSONObject("data").getJSONArray(
												"dataList");
								for (int i = 0; i < jsonArray.length(); i++) {
									mDataList.add(JsonUtil
											.toMap(jsonArray.getJSONObject(i)));
								}

								onRequestSuccess();

								// 通知listview 更新数据
								((MyTradingRecordAdapter) mAdapter)
										.restore(mDataList);
							} else {
								onRequestFailure();
							}
						} catch (JSONException e) {
							L.e(e.getMessage());
							e.printStackTrace();
							onRequestFailure();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						onRequestFailure();
					}
				});
		BaseApplication.mRequestQueue.add(stringRequest);
	}

	AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The selected row view is cast to CheckedTextView, so the spinner row layout must
			// have one as its root. Its text is turned white for the title bar.
			CheckedTextView tv = (CheckedTextView) view;
			tv.setTextColor(MyTradingRecordActivity.this.getResources()
					.getColor(R.color.white));

			// The shown label is looked up in mTypeMap to get the code sent as type.
			type = mTypeMap.get(tv.getText().toString());

			// A selection made by the user resets paging to 1 of 1 and reloads the first page with
			// the new type.
			if (!isAutoSelect) {
				setFirstLoading();
				pageIndex = 1;
				pageTotal = 1;
				submitData(pageIndex);
			}
			isAutoSelect = false;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
}
