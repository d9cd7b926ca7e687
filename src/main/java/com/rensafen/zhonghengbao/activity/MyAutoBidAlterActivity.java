/*
 * Edit form for automatic-bidding settings, opened for a result by MyAutoBidActivity with the
 * current settings as a JSON string extra "data". init sets up the views and spinner adapters
 * through initView, then fills every field from the parsed map through updateView. Pressing btn_ok
 * checks the inputs in a fixed order, stops at the first failure with a toast, and otherwise posts
 * them with status "2" to the update endpoint. A reply with code 0 hands the server's "data"
 * string back as the RESULT_OK extra and finishes the screen; other replies only show their
 * message.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.util.JsonUtil;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.MyToast;
import com.rensafen.zhonghengbao.util.NumberUtils;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动投标设置界面
 */
public class MyAutoBidAlterActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_usableMoney;

	private EditText et_money_reserve;
	private EditText et_money_min;
	private EditText et_money_max;

	private CheckBox checkBox1, checkBox2, checkBox3, checkBox4;

	private Spinner mSpinner1;
	private Spinner mSpinner2;

	private Spinner mSpinner3;
	private Spinner mSpinner4;

	private String url = "app/updateAuto";

	/**
	 * Settings parsed from the intent. updateView expects the keys useableMoney, leaveMoney,
	 * minMoney, maxMoney, rids, minTimeLimit, maxTimeLimit, minRate and maxRate.
	 */
	private Map<String, String> mData = null;

	/**
	 * Minimum term choices: position p stands for p+1 months.
	 */
	private String[] mArr1 = new String[] { "1个月", "2个月", "3个月", "4个月", "5个月",
			"6个月", "7个月", "8个月", "9个月", "10个月", "11个月", "12个月" };

	/**
	 * Maximum term choices: positions 0 to 11 match mArr1, and position 12 is the open-ended top,
	 * which is exchanged with the server as "36".
	 */
	private String[] mArr2 = new String[] { "1个月", "2个月", "3个月", "4个月", "5个月",
			"6个月", "7个月", "8个月", "9个月", "10个月", "11个月", "12个月", "12个月及以上" };

	/**
	 * Rate choices for both rate spinners: position p stands for p+8 percent, covering 8 to 24.
	 */
	private String[] mArr3 = new String[] { "8%", "9%", "10%", "11%", "12%",
			"13%", "14%", "15%", "16%", "17%", "18%", "19%", "20%", "21%",
			"22%", "23%", "24%" };

	@Override
	public void init() {
		baseSetTitle("自动投标设置");
		setContentView(R.layout.zhb_activity_my_atuo_bid_editable);

		initView();

		String data = getIntent().getStringExtra("data");
		if (data != null) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				mData = JsonUtil.toMap(jsonObject);
				// Runs after initView has set the spinner adapters, so the setSelection calls
				// inside override initView's defaults.
				updateView();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps server values back to spinner positions. Example: minTimeLimit "3" selects position 2,
	 * maxTimeLimit "36" selects position 12, and minRate "10" selects position 2 (10%).
	 */
	private void updateView() {
		tv_usableMoney.setText("账户可用余额 "
				+ NumberUtils.getTwoNumber(mData.get("useableMoney")) + "元");
		et_money_reserve.setText(mData.get("leaveMoney"));
		et_money_min.setText(mData.get("minMoney"));
		et_money_max.setText(mData.get("maxMoney"));
		// rids is matched by substring, so "1,3" checks boxes 1 and 3.
		checkBox1.setChecked(mData.get("rids").contains("1"));
		checkBox2.setChecked(mData.get("rids").contains("2"));
		checkBox3.setChecked(mData.get("rids").contains("3"));
		checkBox4.setChecked(mData.get("rids").contains("4"));

		mSpinner1.setSelection(Integer.parseInt(mData.get("minTimeLimit")) - 1);
		mSpinner2
				.setSelection(mData.get("maxTimeLimit").equals("36") ? 12 : Integer
						.parseInt(mData.get("maxTimeLimit")) - 1);

		mSpinner3.setSelection(Integer.parseInt(mData.get("minRate")) - 8);
		mSpinner4.setSelection(Integer.parseInt(mData.get("maxRate")) - 8);
	}

	private void initView() {
		tv_usableMoney = (TextView) findViewById(R.id.tv_usableMoney);

		et_money_reserve = (EditText) findViewById(R.id.et_money_reserve);
		et_money_min = (EditText) findViewById(R.id.et_money_min);
		et_money_max = (EditText) findViewById(R.id.et_money_max);

		mSpinner1 = (Spinner) findViewById(R.id.mSpinner1);
		mSpinner2 = (Spinner) findViewById(R.id.mSpinner2);

		mSpinner3 = (Spinner) findViewById(R.id.mSpinner3);
		mSpinner4 = (Spinner) findViewById(R.id.mSpinner4);

		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
		checkBox3 = (CheckBox) findViewById(R.id.checkBox3);
		checkBox4 = (CheckBox) findViewById(R.id.checkBox4);

		// Balance shown until updateView replaces it with the figure from the settings data.
		tv_usableMoney.setText("账户可用余额 "
				+ NumberUtils.getTwoNumber(BaseApplication.getUserInfo().useableMoney)
				+ "元");

		String data = getIntent().getStringExtra("data");
		if (data != null) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				mData = JsonUtil.toMap(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// All spinners use one item layout for both the closed view and the drop-down rows.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.zhb_inflate_spinner_item, mArr1);
		adapter.setDropDownViewResource(R.layout.zhb_inflate_spinner_item);
		mSpinner1.setAdapter(adapter);

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				R.layout.zhb_inflate_spinner_item, mArr2);
		adapter1.setDropDownViewResource(R.layout.zhb_inflate_spinner_item);
		mSpinner2.setAdapter(adapter1);
		// Defaults before any data: maximum term 12 months and, below, maximum rate 10%; the
		// minimum spinners start at position 0.
		mSpinner2.setSelection(11);

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
				R.layout.zhb_inflate_spinner_item, mArr3);
		adapter2.setDropDownViewResource(R.layout.zhb_inflate_spinner_item);
		mSpinner3.setAdapter(adapter2);
		mSpinner4.setAdapter(adapter2);
		mSpinner4.setSelection(2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			
			String moneyReserve = et_money_reserve.getText().toString();

			String moneyMin = et_money_min.getText().toString();
			String moneyMax = et_money_max.getText().toString();

			boolean check1 = checkBox1.isChecked();
			boolean check2 = checkBox2.isChecked();
			boolean check3 = checkBox3.isChecked();
			boolean check4 = checkBox4.isChecked();

			// With ArrayAdapter the item id equals the position, so it indexes the same array; the
			// units are stripped to leave bare numbers.
			String dateRangeStart = mArr1[(int) mSpinner1.getSelectedItemId()]
					.replace("个月", "");
			// Position 12 strips to "12", so the range check below treats it as 12 months; the
			// value sent for it is chosen separately.
			String dateRangeEnd = mArr2[(int) mSpinner2.getSelectedItemId()]
					.replace("个月", "").replace("及以上", "");

			String rateRangeStart = mArr3[(int) mSpinner3.getSelectedItemId()]
					.replace("%", "");
			String rateRangeEnd = mArr3[(int) mSpinner4.getSelectedItemId()]
					.replace("%", "");

			L.e(((TextView) mSpinner4.getSelectedView()).getText().toString());

			// The first failing check wins; the minimum must be at least 100, and the maximum must
			// not be below the minimum.
			if (moneyReserve.isEmpty()) {
				MyToast.showLong(getContext(), "请输入账户保留金额");
			} else if (moneyMin.isEmpty()) {
				MyToast.showLong(getContext(), "请输入最低投资金额");
			} else if (NumberUtils.checkIsNumber(moneyMin) < 100) {
				MyToast.showLong(getContext(), "最低投资金额不得低于100元");
			} else if (moneyMax.isEmpty()) {
				MyToast.showLong(getContext(), "请输入最高投资金额");
			} else if (NumberUtils.checkIsNumber(moneyMax) < NumberUtils
					.checkIsNumber(moneyMin)) {
				MyToast.showLong(getContext(), "最高投资金额不得小于最低投资金额");
			} else if (!(check1 || check2 || check3 || check4)) {
				MyToast.showLong(getContext(), "请选择还款方式");
			} else if (NumberUtils.checkIsNumber(dateRangeStart) > NumberUtils
					.checkIsNumber(dateRangeEnd)) {
				MyToast.showLong(getContext(), "请选择正确的期限范围");
			} else if (NumberUtils.checkIsNumber(rateRangeStart) > NumberUtils
					.checkIsNumber(rateRangeEnd)) {
				MyToast.showLong(getContext(), "请选择正确的利率范围");
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", BaseApplication.getUserInfo().userId);
				params.put("leaveMoney", moneyReserve);
				params.put("minMoney", moneyMin);
				params.put("maxMoney", moneyMax);
				StringBuilder sb = new StringBuilder();
				sb.append(check1 ? "1," : "").append(check2 ? "2," : "")
						.append(check3 ? "3," : "").append(check4 ? "4," : "");
				// Each checked box adds "n," and the last comma is dropped, so boxes 2 and 4 give
				// "2,4". The checkbox check above guarantees at least one box, so the builder is
				// never empty here.
				params.put("rids", sb.deleteCharAt(sb.length() - 1).toString());
				params.put("minTimeLimit", dateRangeStart);
				// The open-ended top (position 12) is sent as "36", matching how updateView reads
				// it back.
				params.put("maxTimeLimit", mSpinner2.getSelectedItemId() == 12 ? "36"
						: dateRangeEnd);
				params.put("minRate", rateRangeStart);
				params.put("maxRate", rateRangeEnd);
				// Saving settings also turns auto-bidding on.
				params.put("status", "2");
				requestData(params);
				showProgressDialog(getString(R.string.toast_request_data));
			}
			break;
		}
	}

	private void requestData(Map<String, String> params) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int code = response.getInt("code");
							// The reply's data is passed back unparsed; MyAutoBidActivity reads it
							// from the "data" extra in onActivityResult.
							if (code == 0) {
								Intent data = new Intent();
								data.putExtra("data",
										response.getString("data"));
								setResult(RESULT_OK, data);
								finish();
							} else {
								MyToast.showLong(getContext(),
										response.getString("msg"));
							}
						} catch (JSONException e) {
							L.e(e.getMessage());
							e.printStackTrace();
						}
						// Follows the try block, so the dialog is hidden whether or not the reply
						// parsed.
						hideProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideProgressDialog();
						MyToast.showLong(getContext(),
								getString(R.string.toast_request_fail));
					}
				});
		BaseApplication.mRequestQueue.add(stringRequest);
	}
}
