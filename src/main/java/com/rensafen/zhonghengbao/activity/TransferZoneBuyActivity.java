/*
 * Lets the user buy a listed debt: it shows the rate and worth from the launching intent, then
 * posts the user id to the user-center endpoint to refresh and show the cached usable balance,
 * closing the screen if that call fails. Tapping buy posts the debt id to the buy endpoint. On
 * success the reply becomes a signed transfer request, handed to the library's ControllerActivity
 * with request code 200. When that activity returns code 88, the result is posted to the remark
 * endpoint and the success screen may open. A broadcast receiver reruns the balance request on
 * each refresh action until the screen is destroyed.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.money.more.activity.ControllerActivity;
import com.money.more.basil.Conts;
import com.money.more.bean.ParamMap;
import com.money.more.utils.StringUtil;
import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.model.Constants;
import com.rensafen.zhonghengbao.util.BaseUtil;
import com.rensafen.zhonghengbao.util.JsonUtil;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.MyToast;
import com.rensafen.zhonghengbao.util.NumberUtils;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferZoneBuyActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_rate;// 利率
	private TextView tv_worth;// 价值
	private TextView tv_money;// 转让金额
	private TextView tv_usableMoney;// 账户可用金额

	/**
	 * Relative path for the balance refresh; url2 is the purchase endpoint and url_mdd_remark the
	 * result report.
	 */
	private String url = "app/userCenter";// 接口链接
	private String url2 = "app/buyDebt";
	private Receiver mReceiver;// 广播接收器
	/**
	 * Filled from the buy reply's data object; senderAccount and money are read from it when the
	 * transfer order is built.
	 */
	private Map<String, String> mData;// 网络返回数据
	/**
	 * Built in onActivityResult from the controller's codes and messages, then sent as the remark
	 * field.
	 */
	private String mRemark;// 备注信息
	/**
	 * Set from the buy reply and reused as the id of the remark request and inside Remark2, so it
	 * is null until a buy reply has arrived.
	 */
	private String thirdId;
	private String url_mdd_remark = "app/overwriteRemark";

	@Override
	public void init() {

		baseSetTitle("购买债权");
		setContentView(R.layout.zhb_activity_transfer_zone_buy);

		tv_rate = (TextView) findViewById(R.id.tv_rate);
		tv_worth = (TextView) findViewById(R.id.tv_worth);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_usableMoney = (TextView) findViewById(R.id.tv_usableMoney);

		// Extras are concatenated as they are, so a missing rate shows as null%.
		tv_rate.setText(getIntent().getStringExtra("rate") + "%");
		tv_worth.setText("￥" + getIntent().getStringExtra("worth"));

		// The request is queued before the dialog is shown; every reply path hides it again.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", BaseApplication.getUserInfo().userId);
		requestData(params);

		showProgressDialog(getString(R.string.toast_request_data));

		// 注册广播接收器
		mReceiver = new Receiver();
		// Only the refresh action is matched, and each broadcast repeats the balance request
		// through Receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.rensafen.up_data");
		registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * 网络请求
	 */
	private void requestData(Map<String, String> params) {
		// On code 0 the parsed useableMoney is written into the shared user info, so the success
		// screen later subtracts from this value, and both amounts are shown with two decimals.
		StringRequest stringRequest;
		stringRequest = new StringRequest(Request.Method.POST, url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int code = response.getInt("code");

							// 0：请求成功
							if (code == 0) {
								BaseApplication.getUserInfo().useableMoney = NumberUtils
										.checkIsNumber(response
												.getJSONObject("data")
												.getString("useableMoney"));

								tv_usableMoney.setText("￥"
										+ NumberUtils
												.getTwoNumber(BaseApplication.getUserInfo().useableMoney));
								tv_money.setText("￥"
										+ NumberUtils
												.getTwoNumber(getIntent()
														.getStringExtra("money")));
							} else {
								// Any non-zero code closes the screen with no message.
								finish();
							}

						} catch (JSONException e) {
							L.e(e.getMessage());
							e.printStackTrace();
							MyToast.showShort(getContext(),
									getString(R.string.toast_request_fail));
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
						// A network error toasts and also closes the screen, unlike the purchase
						// request, which stays open.
						finish();
					}
				});
		BaseApplication.mRequestQueue.add(stringRequest);
	}

	private void requestData2(Map<String, String> params) {
		StringRequest stringRequest;
		// On code 0 this builds the transfer order from the reply and starts the controller for a
		// result; any other code shows the server msg and the screen stays.
		stringRequest = new StringRequest(Request.Method.POST, url2, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int code = response.getInt("code");

							// 0：请求成功
							if (code == 0) {
								mData = JsonUtil.toMap(response
										.getJSONObject("data"));
								thirdId = response.getJSONObject("data")
										.getString("thirdId");
								Gson gson = new Gson();

								Map<String, String> orderMap = new HashMap<String, String>();
								// Sets the library's service URL to the transfer address before
								// the order is handed over.
								Conts.setServiceUrl(Constants.MDD_URL_TRANSFER);

								orderMap.put("LoanOutMoneymoremore",
										BaseApplication.getUserInfo().thirdAccount);// 转出方
								orderMap.put("LoanInMoneymoremore",
										mData.get("senderAccount"));// 转入
								// OrderNo joins the key, current milliseconds and user id, e.g.
								// key K, time 123 and user 5 give K1235.
								orderMap.put(
										"OrderNo",
										Constants.Qdd_LoanRights_Key
												+ System.currentTimeMillis()
												+ BaseApplication.getUserInfo().userId);//订单号
								// BatchNo is fixed per debt: key, the literal 10000 and the debt
								// id, e.g. id 42 gives K1000042.
								orderMap.put(
										"BatchNo",
										Constants.Qdd_LoanRights_Key
												+ "10000"
												+ getIntent().getStringExtra(
														"data"));// 客户自编批次号
								orderMap.put("ExchangeBatchNo", "");// 抵用红包原始批次号
								orderMap.put("AdvanceBatchNo", "");// 提前结清冻结的资金资金/投资冻结的资金
								// Amount and FullAmount both take the reply's money, so the full
								// amount moves.
								orderMap.put("Amount", mData.get("money"));// 转出随分比或金额
								orderMap.put("FullAmount", mData.get("money"));// 转出随分比或金额
								orderMap.put("TransferName", "购买债权");// 说明

								orderMap.put("Remark", "购买债权备注");// 备注
								List<Map<String, String>> secondList = new ArrayList<Map<String, String>>();

								// 收取平台手续费
								String oneInMdd = Constants.MDD_ACCOUNT;
								// getString throws JSONException if poundage is absent, which
								// falls to the catch and shows the failure toast.
								String oneAmount = response
										.getJSONObject("data").getString(
												"poundage"); // 二次分配平台手续费
								// The fee entry is added only when the platform account and
								// poundage are both non-empty and memberType is not 2.
								if (!StringUtil.isEmpty(oneInMdd) && !StringUtil.isEmpty(oneAmount)
									    && !BaseApplication.getUserInfo().memberType.equals("2")) {
									Map<String, String> oneSecondMap = new HashMap<String, String>();
									oneSecondMap.put("LoanInMoneymoremore", oneInMdd);// 转入方
									oneSecondMap.put("Amount", oneAmount);// 流转标的金额
									oneSecondMap.put("TransferName", "二次分配平台手续费");// 流转标的名称
									oneSecondMap.put("Remark", "二次分配平台手续费");// 备注
									secondList.add(oneSecondMap);
									}
									// 设置二次分配转出操作列表
									if (secondList.size() > 0) {
										// 转账对象转换成json格式
										String secondJson = gson.toJson(secondList);
										if (!StringUtil.isEmpty(secondJson)) {
											// SecondaryJsonList is sent only when a fee entry
											// exists, so fee-exempt buyers send none.
											orderMap.put("SecondaryJsonList", secondJson);
									}
								}

								List<Map<String, String>> transterList = new ArrayList<Map<String, String>>();// 转账列表
								// The order is listed only when both account ids are non-empty;
								// otherwise LoanJsonList is the empty array [].
								if (!StringUtil.isEmpty(orderMap
										.get("LoanOutMoneymoremore"))
										&& !StringUtil.isEmpty(orderMap
												.get("LoanInMoneymoremore"))) {
									transterList.add(orderMap);
								}
								String joanList = gson.toJson(transterList);
								Map<String, String> loanMap = new LinkedHashMap<String, String>(); // 添加货币转账必须参数
								loanMap.put("LoanJsonList", joanList);// 转账列表
								loanMap.put("PlatformMoneymoremore",
										Constants.MDD_ACCOUNT);// 平台托管账户
								loanMap.put("TransferAction", "1");// 转账
								loanMap.put("Action", "1");// 转账方式
								loanMap.put("TransferType", "2");// 流转标
								loanMap.put("NeedAudit", "");
								loanMap.put("RandomTimeStamp", "");
								// Joins user id, debt id and memberType with full-width commas,
								// e.g. 5，42，1.
								loanMap.put("Remark1",
										BaseApplication.getUserInfo().userId
												+ "，"
												+ getIntent().getStringExtra(
														"data") + "，"
												+ BaseApplication.getUserInfo().memberType);
								loanMap.put("Remark2", thirdId + "，" + 4);// 标识，债权类型
								loanMap.put("Remark3", "14");
								loanMap.put("NotifyURL", Constants.BASE_URL
										+ "qdd/allRecvSync");// 异步通知

								// 生成数字签名
								String sign = BaseUtil.getSignString(loanMap);
								loanMap.put("SignInfo", sign);

								ParamMap params = new ParamMap();

								params.setMap(loanMap);

								Intent intent = new Intent(getContext(),
										ControllerActivity.class);
								intent.putExtra("type", 4);
								intent.putExtra("params", params);
								// Request code 200 routes the controller's result to the matching
								// case in onActivityResult.
								startActivityForResult(intent, 200);

							} else {
								MyToast.showShort(getContext(),
										response.getString("msg"));
							}

						} catch (JSONException e) {
							L.e(e.getMessage());
							e.printStackTrace();
							MyToast.showShort(getContext(),
									getString(R.string.toast_request_fail));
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

	private void submitMddRegisterLog2(Map<String, String> params) {
		StringRequest stringRequest;
		// A code 0 reply whose data is not 3 opens the success screen with the money extra and
		// closes this one; data 3 only reports that the debt was withdrawn.
		stringRequest = new StringRequest(Request.Method.POST, url_mdd_remark,
				params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int code = response.getInt("code");
							if (code == 0) {
								if (!response.getString("data").equals("3")) {
									Intent intent = new Intent();
									intent.putExtra("money",
											getIntent().getStringExtra("money"));
									intent.setClass(getContext(),
											TransferZoneBuySucceedActivity.class);
									startActivity(intent);
									finish();
								} else {
									MyToast.showLong(getContext(), "此债权已撤销");
								}
							} else {
								MyToast.showLong(getContext(),
										response.getString("msg"));
							}
						} catch (JSONException e) {
							L.e(e.getMessage());
							// A parse error here is only logged, with no toast, before the dialog
							// is hidden.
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
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		// 充值
		case R.id.btn_topUp:
			// Empty or 0 and 1 both send the user to account info with different toasts, 2 opens
			// top-up, and any other status does nothing.
			switch (BaseApplication.getUserInfo().thirdStatus) {
			case "":
			case "0":
				MyToast.showLong(getContext(), "您尚未开通第三方托管账户");
				intent.setClass(getContext(), AccountInfoActivity.class);
				startActivity(intent);
				break;
			case "1":
				MyToast.showLong(getContext(), "您的托管账户尚未授权");
				intent.setClass(getContext(), AccountInfoActivity.class);
				startActivity(intent);
				break;
			case "2":
				intent.setClass(getContext(), MyTopUpActivity.class);
				startActivity(intent);
				break;
			}
			break;

		// 购买债权
		case R.id.btn_buy:
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", BaseApplication.getUserInfo().userId);
			// The data extra is the debt id; the same value also feeds BatchNo, Remark1 and
			// debtId.
			params.put("id", getIntent().getStringExtra("data"));
			requestData2(params);
			showProgressDialog(getString(R.string.toast_request_data));
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// 判断用户信息是否存在
		if (BaseApplication.getUserInfo() == null)
			finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.e("resultCode = "+resultCode);
		switch (requestCode) {
		case 200:
			if (data == null) // the user backed out of the payment screen
				break;
			// The remark lists non-zero codes, then non-empty messages; e.g. codes 88, 0, 0 and
			// messages a, b, c give 投资返回数据:88,message:a,b,c.
			StringBuilder sb = new StringBuilder();
			sb.append("投资返回数据:");
			// Absent codes read as 0 and are left out of the remark.
			int code = data.getIntExtra("code", 0);
			int code1 = data.getIntExtra("code1", 0);
			int code2 = data.getIntExtra("code2", 0);
			String message = data.getStringExtra("message");
			String message1 = data.getStringExtra("message1");
			String message2 = data.getStringExtra("message2");

			if (code != 0) {
				sb.append(code).append(",");
			}
			if (code1 != 0) {
				sb.append(code1).append(",");
			}
			if (code2 != 0) {
				sb.append(code2).append(",");
			}
			sb.append("message:");
			if (!StringUtil.isEmpty(message)) {
				sb.append(message).append(",");
			}
			if (!StringUtil.isEmpty(message1)) {
				sb.append(message1).append(",");
			}
			if (!StringUtil.isEmpty(message2)) {
				sb.append(message2);
			}

			mRemark = sb.toString();
			L.e(mRemark);

			// 成功
			if (code == 88) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", thirdId);
				params.put("resultType", "1");
				params.put("debtId", getIntent().getStringExtra("data"));
				params.put("remark", mRemark);
				submitMddRegisterLog2(params);
				showProgressDialog(getString(R.string.toast_request_data));
			} else if (code == 28) {
				MyToast.showLong(getContext(), "该债权已经被别人买走了");
			} else {
				MyToast.showLong(getContext(), message);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 广播接收器
	 */
	public class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Repeats the balance request of init on every matching broadcast.
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", BaseApplication.getUserInfo().userId);
			requestData(params);

			showProgressDialog(getString(R.string.toast_request_data));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {// init may stop before registering it
			unregisterReceiver(mReceiver);
		}
	}
}
