/*
 * Runs a top-up in two network steps and a payment screen. A click on btn_next keeps the entered
 * amount in mMoney and posts it to url1. A zero code in that reply yields rechargeId and thirdId,
 * from which an ordered, signed parameter map is built and handed to the library's
 * ControllerActivity. When that screen returns, its code and message are logged. On success the
 * result text is posted to url_mdd_remark as the remark for thirdId, and the success screen opens.
 * The title bar also gets a button that opens the limit rules screen, and the amount field is held
 * to two decimals.
 */
package com.rensafen.zhonghengbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.money.more.activity.ControllerActivity;
import com.money.more.basil.Conts;
import com.money.more.bean.ParamMap;
import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.model.Constants;
import com.rensafen.zhonghengbao.util.BaseUtil;
import com.rensafen.zhonghengbao.util.DensityUtils;
import com.rensafen.zhonghengbao.util.KeyBoardUtils;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.MyToast;
import com.rensafen.zhonghengbao.util.NumberUtils;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */
public class MyTopUpActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request paths: url1 registers the recharge and returns its ids, while url_mdd_remark stores
	 * the payment result text for thirdId.
	 */
	private String url1 = "app/recordRechargeThirdLog";
	private String url_mdd_remark = "app/overwriteRemark";

	/**
	 * Amount text as typed when the first request was sent; it is reused as Amount in the payment
	 * map and passed to TopUpSucceedActivity.
	 */
	private String mMoney;
	private String mRemark;

	/**
	 * Both ids are filled from the url1 reply. rechargeId builds OrderNo, and thirdId goes into
	 * Remark2 and later names the record whose remark is overwritten.
	 */
	private String rechargeId;
	private String thirdId;
	private TextView tv_useableMoney;
	private EditText et_money;

	@Override
	public void init() {
		baseSetTitle("充值");
		setContentView(R.layout.zhb_activity_my_top_up);

		tv_useableMoney = (TextView) findViewById(R.id.tv_useableMoney);
		et_money = (EditText) findViewById(R.id.et_money);

		// Built in code rather than in the layout: an 88dp wide, full-height button pinned to the
		// right of mTitleBarView.
		Button btn_add = new Button(getContext());
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                DensityUtils.dp2px(getContext(), 88), FrameLayout.LayoutParams.MATCH_PARENT);
        p.gravity = Gravity.RIGHT;
        btn_add.setLayoutParams(p);
        btn_add.setText("限额规则");
        btn_add.setGravity(Gravity.CENTER);
        btn_add.setTextColor(getResources().getColor(R.color.white));
        btn_add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        btn_add.setBackgroundResource(R.drawable.selector_bg_item2);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), MyTopUpRuleActivity.class);
                startActivity(intent);
            }
        });
        mTitleBarView.addView(btn_add);

		et_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// 判断小数点后只能输入两位
				if (s.toString().contains(".")) {
					// Counts the characters after the point. For "12.345" that is 6 - 1 - 2 = 3,
					// so the text is replaced by NumberUtils.getTwoNumber of it; "12.34" gives 2
					// and is left alone.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						et_money.setText(NumberUtils.getTwoNumber(s.toString()));
						// setText resets the cursor, so it is moved to the end of the new text to
						// let typing continue.
						et_money.setSelection(et_money.getText().length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Shows the available balance from the cached user info, formatted by
		// NumberUtils.getTwoNumber.
		tv_useableMoney.setText(NumberUtils.getTwoNumber(BaseApplication
				.getUserInfo().useableMoney));
	}

	private void requestDataLog1(Map<String, String> params) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url1, params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							int code = response.getInt("code");
							if (code == 0) {
								rechargeId = response.getJSONObject("data")
										.getString("rechargeId");
								thirdId = response.getJSONObject("data")
										.getString("thirdId");

								// Sets the library's service URL to the recharge endpoint before
								// its ControllerActivity is started.
								Conts.setServiceUrl(Constants.MDD_URL_RECHARGE);

								// Insertion order is kept, so any iteration, including the signing
								// in BaseUtil.getSignString, sees the keys in exactly this order.
								// SignInfo is put after signing and so is not part of its own
								// input.
								Map<String, String> map = new LinkedHashMap<String, String>();
								map.put("RechargeMoneymoremore",
										BaseApplication.getUserInfo().thirdAccount);
								map.put("PlatformMoneymoremore",
										Constants.MDD_ACCOUNT);
								// The order number is the fixed prefix followed by the server's
								// rechargeId.
								map.put("OrderNo",
										Constants.Qdd_Recharge_Key + rechargeId);
								map.put("Amount", mMoney);
								map.put("RechargeType", "2");
								map.put("FeeType", "2");
								map.put("RandomTimeStamp", "");
								map.put("Remark1", BaseApplication.getUserInfo().userId);
								map.put("Remark2", thirdId + "，4");
								map.put("Remark3", "4");
								map.put("NotifyURL",  Constants.BASE_URL
										+ "qdd/allRecvSync");
								String singInfo = BaseUtil.getSignString(map);
								map.put("SignInfo", singInfo);

								Intent intent = new Intent(getContext(),
										ControllerActivity.class);
								ParamMap params = new ParamMap();
								params.setMap(map);
								intent.putExtra("params", params);
								intent.putExtra("type", 2);
								// Request code 2 is not checked in onActivityResult, which treats
								// any returning result the same way.
								startActivityForResult(intent, 2);
							} else {
								// A non-zero code shows the server's msg and stops here, so no
								// payment screen opens.
								MyToast.showLong(getContext(), response.getString("msg"));
							}
							// Runs again after the catch.
							hideProgressDialog();
						} catch (JSONException e) {
							// Reached when code, data or either id is missing from the reply.
							L.e(e.getMessage());
							e.printStackTrace();
							MyToast.showShort(getContext(), R.string.toast_request_fail);
						}
						hideProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						L.e(error.toString());
						MyToast.showShort(getContext(),
								getString(R.string.toast_request_fail));
						hideProgressDialog();
					}
				});
		BaseApplication.mRequestQueue.add(stringRequest);
	}
	private void requestDataLog2(Map<String, String> params) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url_mdd_remark, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// The code is read only so that a reply without it gets logged. Its
							// value changes nothing, and the dialog is hidden either way.
							response.getInt("code");
						} catch (JSONException e) {
							L.e(e.getMessage());
							e.printStackTrace();
						}
						hideProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						L.e(error.toString());
						hideProgressDialog();
						MyToast.showShort(getContext(), R.string.toast_request_fail);
					}
				});
		BaseApplication.mRequestQueue.add(stringRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) // the user backed out of the payment screen
			return;
		StringBuilder sb = new StringBuilder();
		// -1 is the fallback when no code extra is present, and it also decides whether LoanNo is
		// appended.
		int code = data.getIntExtra("code", -1);
		String message = data.getStringExtra("message");
		// Builds text such as "code:88,message:ok,LoanNo:L1", which is logged and, on success,
		// stored as the remark.
		sb.append("code:").append(code).append(",message:").append(message);
		if (code != -1) {
			String LoanNo = data.getStringExtra("LoanNo");
			sb.append(",LoanNo:").append(LoanNo);
		}
		L.e(sb.toString());

		// 88 is the only code treated as success: the remark is saved, listeners are notified
		// through the "com.rensafen.up_data" broadcast, and the screen closes.
		if (code == 88) {
			mRemark = sb.toString();
			Map<String, String> params = new HashMap<String, String>();
			// thirdId comes from the url1 reply earlier in this screen. The remark request is sent
			// without waiting for its answer.
			params.put("id", thirdId);
			params.put("remark", mRemark);
			requestDataLog2(params);

			// RESULT_OK is set before finish so that the caller of this screen receives it.
			this.setResult(Activity.RESULT_OK);
			Intent intent = new Intent();
			intent.setAction("com.rensafen.up_data");
			this.sendBroadcast(intent);
			startActivity(new Intent(this, TopUpSucceedActivity.class).putExtra("data", mMoney));
			this.finish();
		}

		// The payment message is shown for every returned code, including after success has closed
		// the screen.
		MyToast.showLong(getContext(), message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			mMoney = et_money.getText().toString();
			// Only an empty field is rejected here; any other text is sent unchanged as the money
			// value.
			if (mMoney.isEmpty()) {
				MyToast.showLong(getContext(), "请输入金额");
				return;
			}
			KeyBoardUtils.closeKeybord(et_money, getContext());
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", BaseApplication.getUserInfo().userId);
			params.put("money", mMoney);
			requestDataLog1(params);

			// The dialog is dismissed by whichever callback of requestDataLog1 runs.
			showProgressDialog(getString(R.string.toast_request_data));
			break;
		default:
			break;
		}
	}

}
