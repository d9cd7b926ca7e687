/*
 * Shows the user's automatic-bidding state and lets them turn it on, turn it off or edit it.
 * Settings arrive as a JSON string extra "data" and are parsed into mData. updateView then draws
 * the switch, the usable balance and one of two fragments from the "status" value, where "2" means
 * on. Turning the switch on, or tapping the title-bar button, opens MyAutoBidAlterActivity with
 * request code 10, and its RESULT_OK reply replaces jsonData and mData. Turning the switch off
 * asks for confirmation, posts status "1" to the close endpoint and redraws from the reply;
 * isAutoOperation links programmatic switch changes to the switch listener.
 */
package com.rensafen.zhonghengbao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.util.DensityUtils;
import com.rensafen.zhonghengbao.util.JsonUtil;
import com.rensafen.zhonghengbao.util.KeyBoardUtils;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.MyToast;
import com.rensafen.zhonghengbao.util.NumberUtils;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.StringRequest;
import com.rensafen.zhonghengbao.widget.SlideSwitch;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAutoBidActivity extends BaseActivity {

	private TextView tv_usableMoney;
	private SlideSwitch mSwitch;
	private Button btn_alter;
	/**
	 * Index 0 is the fragment shown while auto-bidding is off, index 1 while it is on;
	 * switchFragment shows only one of them at a time.
	 */
	private Fragment[] mFragments;

	private String url = "app/closeAuto";

	/**
	 * Raw JSON of the current settings; it is passed unchanged to the settings screen and replaced
	 * by the string that screen returns.
	 */
	public String jsonData;
	public Map<String, String> mData = null;
	/**
	 * Set to true just before the code itself changes the switch, so that an open() or close()
	 * callback raised by that change skips its dialog or screen launch; each callback resets it to
	 * false afterwards.
	 */
	private boolean isAutoOperation = false;

	@Override
	public void init() {
		baseSetTitle("自动投标");
		setContentView(R.layout.zhb_activity_auto_bid);

		tv_usableMoney = (TextView) findViewById(R.id.tv_useableMoney);
		mSwitch = (SlideSwitch) findViewById(R.id.mSwitch);

		mFragments = new Fragment[2];
		mFragments[0] = getSupportFragmentManager().findFragmentById(
				R.id.fragment1);
		mFragments[1] = getSupportFragmentManager().findFragmentById(
				R.id.fragment2);

		jsonData = getIntent().getStringExtra("data");
		mSwitch.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				if (!isAutoOperation) {
					Intent intent = new Intent();
					intent.setClass(getContext(), MyAutoBidAlterActivity.class);
					intent.putExtra("data", jsonData);
					startActivityForResult(intent, 10);
				}
				// Cleared whether or not the launch happened, so only the first callback after a
				// programmatic change is suppressed.
				isAutoOperation = false;
			}

			@Override
			public void close() {
				if (!isAutoOperation) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getContext());
					builder.setTitle("提示");
					builder.setMessage("\n您确定要关闭自动投标吗？\n");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Status "1" asks the server to turn auto-bidding off; the
									// progress dialog is hidden again in either requestData
									// callback.
									Map<String, String> params = new HashMap<String, String>();
									params.put("userId",
											BaseApplication.getUserInfo().userId);
									params.put("status", "1");
									requestData(params);
									showProgressDialog(getString(R.string.toast_request_data));
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancelling puts the switch back to mData's state, and the
									// flag keeps that reset from reopening this dialog.
									isAutoOperation = true;
									updateView();
								}
							});
					builder.setCancelable(false);// only 取消 or 确定 ends the question
					builder.show();
				}
				isAutoOperation = false;
			}
		});

		// If the extra is missing or is not valid JSON, mData stays null and updateView later
		// shows the switch off.
		if (jsonData != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				mData = JsonUtil.toMap(jsonObject);
				isAutoOperation = true;
				mSwitch.setState(mData.get("status").equals("2"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		btn_alter = new Button(getContext());
		// 56 dp wide, full title-bar height, pinned to the right edge.
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
				DensityUtils.dp2px(getContext(), 28 * 2), FrameLayout.LayoutParams.MATCH_PARENT);
		p.gravity = Gravity.RIGHT;
		btn_alter.setLayoutParams(p);
		btn_alter.setText("设置");
		btn_alter.setGravity(Gravity.CENTER);
		btn_alter.setTextColor(getResources().getColor(R.color.white));
		btn_alter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		btn_alter.setBackgroundResource(R.drawable.selector_bg_item2);
		btn_alter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), MyAutoBidAlterActivity.class);
				intent.putExtra("data", jsonData);
				startActivityForResult(intent, 10);
			}
		});
		mTitleBarView.addView(btn_alter);
		// Must run after btn_alter is created, because switchFragment changes its visibility;
		// updateView in onResume may then switch to fragment 0.
		switchFragment(1);
	}

	/**
	 * The settings button is visible only with fragment 1. Both fragments are hidden before index
	 * is shown, so index must be 0 or 1.
	 */
	public void switchFragment(int index) {
		if (index == 0) {
			btn_alter.setVisibility(View.GONE);
		} else {
			btn_alter.setVisibility(View.VISIBLE);
		}
		KeyBoardUtils.closeKeybord(getWindow().getDecorView(), this);
		getSupportFragmentManager().beginTransaction().hide(mFragments[0])
				.hide(mFragments[1]).show(mFragments[index]).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from the settings screen (request 10) is applied; a cancelled
		// one keeps the previous jsonData.
		if (resultCode == RESULT_OK && requestCode == 10) {
			isAutoOperation = true;
			jsonData = data.getStringExtra("data");
			if (jsonData != null) {
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					mData = JsonUtil.toMap(jsonObject);
					isAutoOperation = true;
					updateView();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void requestData(Map<String, String> params) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// On code 0 mData takes the server's new settings. On any other code
							// mData is kept, and the updateView below puts the switch back to that
							// old state, and the server's message is shown either way.
							int code = response.getInt("code");
							if (code == 0) {
								mData = JsonUtil.toMap(response
										.getJSONObject("data"));
							}
							MyToast.showLong(getContext(),
									response.getString("msg"));
						} catch (JSONException e) {
							L.e(e.getMessage());
							e.printStackTrace();
						}
						isAutoOperation = true;
						updateView();
						hideProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MyToast.showLong(getContext(),
								getString(R.string.toast_request_fail));
						isAutoOperation = true;
						updateView();
						hideProgressDialog();
					}
				});
		BaseApplication.mRequestQueue.add(stringRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
		isAutoOperation = true;
		updateView();
	}

	/**
	 * Also writes isAuto on the shared user info, so other screens see the same state. Example:
	 * status "2" turns the switch on and shows fragment 1 with its button; "1" turns it off and
	 * shows fragment 0.
	 */
	private void updateView() {
		if (mData != null) {
			BaseApplication.getUserInfo().isAuto = mData.get("status").equals("2");
			tv_usableMoney.setText(NumberUtils.getTwoNumber(mData
					.get("useableMoney")));
			mSwitch.setState(mData.get("status").equals("2"));
			if (mData.get("status").equals("2")) {
				switchFragment(1);
			} else {
				switchFragment(0);
			}
		} else {
			tv_usableMoney.setText(NumberUtils.getTwoNumber(BaseApplication
					.getUserInfo().useableMoney));
			isAutoOperation = true;
			mSwitch.setState(false);
		}
	}
}
