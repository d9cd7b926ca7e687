/*
 * Lets a signed-in user invest in one loan: it loads the loan's remaining amount, the user's
 * usable balance and limits, takes a typed or auto-filled amount, records the investment with the
 * server, and then opens ControllerActivity with a signed transfer request. Data flows init →
 * requestData (fills mData) → btn_invest → requestData2 (sets investId and thirdId, starts the
 * payment screen with request 200) → onActivityResult (builds mRemark; on code 88 calls
 * submitMddRegisterLog2 and reloads). mData must be loaded before invest or auto-fill read it. Any
 * "com.rensafen.up_data" broadcast while the screen lives reloads the same figures.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

/**
 * <pre>
 * 类描述:
 *    投标
 * </pre>
 */
public class ProjectInvestActivity extends BaseActivity implements View.OnClickListener {

    private TextView                 tv_title;
    private TextView                 tv_lastMoney;
    private TextView                 tv_usableMoney;
    private EditText                 et_money;
    /**
     * Loan and account figures from the latest reply of requestData with code 0; null until that
     * first reply, and replaced whole on each reload.
     */
    private Map<String, String>      mData;
    /**
     * Posted by requestData with userId and loanId, both on first open and on each reload.
     */
    private String                   url          = "app/investData";
    /**
     * 记录投标接口
     */
    private String                   url2         = "app/recordInvestThirdLog";
    /**
     * 登记log接口
     */
    private String                   url_mdd_remark = "app/overwriteRemark";
    /**
     * Set from each code-0 reply to url2 and appended to Constants.Qdd_LoanInvest_Key to form the
     * transfer's OrderNo.
     */
    private String                   investId;
    /**
     * Set from the same reply as investId; goes into Remark2 of the signed request and is later
     * sent as "id" with the result remark.
     */
    private String                   thirdId;
    private Receiver                 mReceiver;
    /**
     * The raw text from et_money at click time, sent both to url2 and as the order's Amount
     * without reformatting.
     */
    private String                   investMoney;
    /**
     * Summary of the codes and messages returned by the payment screen, built in onActivityResult.
     */
    private String                   mRemark;

    /**
     * Builds the screen, asks for loan and balance data, and listens for "com.rensafen.up_data"
     * broadcasts so the same data can be fetched again. Also limits the typed amount to two
     * decimals.
     */
    @Override
    public void init() {
        baseSetTitle("投标");
        setContentView(R.layout.zhb_activity_project_invest);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_lastMoney = (TextView) findViewById(R.id.tv_lastMoney);
        tv_usableMoney = (TextView) findViewById(R.id.tv_usableMoney);
        et_money = (EditText) findViewById(R.id.et_money);

        // Both the title and the loan id ("data") come from the launching Intent; the loan id is
        // read again for every request.
        tv_title.setText(getIntent().getStringExtra("title"));

        // The same userId/loanId pair is rebuilt by Receiver and after a successful payment, so
        // all three loads hit url with identical input.
        Map<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.getUserInfo().userId);
        params.put("loanId", getIntent().getStringExtra("data"));
        requestData(params);
        showProgressDialog(getString(R.string.toast_request_data));

        // Registered here and unregistered in onDestroy, so reloads can only be triggered while
        // this screen exists.
        mReceiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.rensafen.up_data");
        registerReceiver(mReceiver, intentFilter);

        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                L.e(s.length() + "");
                L.e(s.length() - 1 - s.toString().indexOf('.') + "");
                // 小数点后超过两位时截断为两位
                if (s.toString().contains(".") && s.length() - 1 - s.toString().indexOf('.') > 2) {
                    et_money.setText(NumberUtils.getTwoNumber(s.toString()));
                    // setText puts the cursor at the start, so this moves it back to the end to
                    // let typing continue.
                    et_money.setSelection(et_money.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Loads the loan and account figures into mData.
     */
    private void requestData(Map<String, String> params) {
        // The reply arrives on the listener as a JSONObject; its "code" field decides whether the
        // screen keeps running.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, params,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        int code = response.getInt("code");
                        if (code == 0) {
                            // mData is replaced only on code 0. Invest and auto-fill read it, so
                            // any other code, or a reply that can't be read, closes the screen.
                            mData = JsonUtil.toMap(response.getJSONObject("data"));
                            // Both amounts are shown with a ￥ prefix after
                            // NumberUtils.getTwoNumber formatting; the server's key is spelled
                            // "useableMoney".
                            tv_lastMoney.setText("￥" + NumberUtils.getTwoNumber(mData.get("lastMoney")));
                            tv_usableMoney.setText("￥" + NumberUtils.getTwoNumber(mData.get("useableMoney")));
                            et_money.setHint("投资金额不小于" + mData.get("minMoney") + "元");
                            // Each load clears the amount field, so a broadcast reload or the
                            // reload after a payment wipes any typed value.
                            et_money.setText("");

                            // Copies the usable balance into the shared user info so other screens
                            // read the new figure.
                            BaseApplication.getUserInfo().useableMoney = NumberUtils.checkIsNumber(mData.get("useableMoney"));
                        } else {
                            finish();
                        }
                    } catch (JSONException e) {
                        L.e(e.getMessage());
                        e.printStackTrace();
                        finish();
                    }
                    // Runs after the success, failure and parse-error paths alike, so the dialog
                    // shown before the request is always dismissed once a reply is read.
                    hideProgressDialog();
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.e(error.toString());
                MyToast.showShort(getContext(), getString(R.string.toast_request_fail));
                hideProgressDialog();
                // A network failure also closes the screen, since nothing on it works without
                // mData.
                finish();
            }
        });
        BaseApplication.mRequestQueue.add(stringRequest);
    }

    /**
     * Posts userId, loanId and investMoney to url2; on code 0 it builds a signed transfer request
     * from the reply, mData and user info and opens ControllerActivity with request code 200,
     * otherwise it shows the server's msg and stays put.
     */
    private void requestData2(Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url2, params,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        int code = response.getInt("code");
                        if (code == 0) {
                            investId = response.getJSONObject("data").getString("investId");
                            thirdId = response.getJSONObject("data").getString("thirdId");

                            {
                                Gson gson = new Gson();

                                Map<String, String> orderMap = new HashMap<>();

                                // Sets the service address in the payment library's Conts before
                                // the request is built and launched.
                                Conts.setServiceUrl(Constants.MDD_URL_TRANSFER);
                                // Money moves from the user's third-party account to the borrower
                                // account found in mData.
                                orderMap.put("LoanOutMoneymoremore", BaseApplication.getUserInfo().thirdAccount);
                                orderMap.put("LoanInMoneymoremore", mData.get("borrowAccount"));
                                // Both numbers are fixed prefixes from Constants plus an id: the
                                // order uses investId, the batch uses the loan id from the Intent.
                                orderMap.put("OrderNo", Constants.Qdd_LoanInvest_Key + investId);
                                orderMap.put("BatchNo", Constants.Qdd_Loan_Key + getIntent().getStringExtra("data"));
                                orderMap.put("ExchangeBatchNo", "");
                                orderMap.put("AdvanceBatchNo", "");
                                orderMap.put("Amount", investMoney);
                                // FullAmount is the loan's total from mData, while Amount is what
                                // this user typed.
                                orderMap.put("FullAmount", mData.get("loanMoney"));
                                orderMap.put("TransferName", "投标");
                                orderMap.put("Remark", "投标备注");

                                List<Map<String, String>> secondList = new ArrayList<>();
                                Map<String, String> oneSecondMap;
                                String oneInMdd = Constants.MDD_ACCOUNT;
                                // The platform fee comes from this reply, not from mData.
                                String oneAmount = response.getJSONObject("data").getString("fee");

                                // 二次分配：平台手续费
                                if (NumberUtils.checkIsNumber(oneAmount) != 0 && !StringUtil.isEmpty(oneInMdd) && !StringUtil.isEmpty(oneAmount)) {
                                    oneSecondMap = new HashMap<>();
                                    oneSecondMap.put("LoanInMoneymoremore", oneInMdd);
                                    oneSecondMap.put("Amount", oneAmount);
                                    oneSecondMap.put("TransferName", "二次分配平台手续费");
                                    oneSecondMap.put("Remark", "二次分配平台手续费");
                                    secondList.add(oneSecondMap);
                                }


                                // The key is added only when there is at least one secondary
                                // entry.
                                if (secondList.size() > 0) {
                                    String secondJson = gson.toJson(secondList);
                                    if (!StringUtil.isEmpty(secondJson)) {
                                        orderMap.put("SecondaryJsonList", secondJson);
                                    }
                                }

                                List<Map<String, String>> transterList = new ArrayList<>();

                                // The order is listed only when both account numbers are
                                // non-empty; otherwise Gson turns the empty list into "[]" and
                                // LoanJsonList carries no transfer.
                                if (!StringUtil.isEmpty(orderMap.get("LoanOutMoneymoremore")) && !StringUtil.isEmpty(orderMap.get("LoanInMoneymoremore")))
                                    transterList.add(orderMap);


                                String joanList = gson.toJson(transterList);

                                // LinkedHashMap iterates in insertion order, so the keys reach
                                // BaseUtil.getSignString in the order they are put below.
                                Map<String, String> loanMap = new LinkedHashMap<>();
                                loanMap.put("LoanJsonList", joanList);

                                loanMap.put("PlatformMoneymoremore", Constants.MDD_ACCOUNT);

                                loanMap.put("TransferAction", "1");
                                loanMap.put("Action", "1");
                                loanMap.put("TransferType", "2");

                                loanMap.put("NeedAudit", "");
                                loanMap.put("RandomTimeStamp", "");
                                loanMap.put("Remark1", BaseApplication.getUserInfo().userId);
                                // Remark2 joins thirdId and 4 with a full-width comma.
                                loanMap.put("Remark2", thirdId + "，4");
                                loanMap.put("Remark3", "2");
                                loanMap.put("NotifyURL", Constants.BASE_URL + "qdd/allRecvSync");

                                // The signature is computed before SignInfo is put, so SignInfo is
                                // not part of its own input and any key added after this line
                                // would not be covered.
                                String sign = BaseUtil.getSignString(loanMap);
                                loanMap.put("SignInfo", sign);

                                // ParamMap wraps loanMap so it can travel as an Intent extra to
                                // ControllerActivity.
                                ParamMap params = new ParamMap();
                                params.setMap(loanMap);
                                Intent intent = new Intent(getContext(), ControllerActivity.class);
                                intent.putExtra("type", 4);
                                intent.putExtra("params", params);
                                // Request code 200 is the case onActivityResult handles.
                                startActivityForResult(intent, 200);
                            }
                        } else {
                            MyToast.showShort(getContext(), response.getString("msg"));
                        }
                    } catch (JSONException e) {
                        L.e(e.getMessage());
                        // A reply that can't be read is only logged; the screen stays open and no
                        // payment screen starts.
                        e.printStackTrace();
                    }
                    hideProgressDialog();
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.e(error.toString());
                MyToast.showShort(getContext(), getString(R.string.toast_request_fail));
                hideProgressDialog();
            }
        });
        BaseApplication.mRequestQueue.add(stringRequest);
    }

    /**
     * 登记投资返回备注
     */
    private void submitMddRegisterLog2(Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_mdd_remark, params,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The success screen opens only on code 0; any other code or a failed
                        // request leaves the user here with no screen change.
                        if (response.getInt("code") == 0) {
                            startActivity(new Intent(getContext(), ProjectInvestSucceedActivity.class));
                        }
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
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_topUp:
                // "" and "0" lead to AccountInfoActivity with a not-opened notice, "1" to the same
                // screen with a not-authorised notice, "2" to the top-up screen; any other value
                // does nothing.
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
            case R.id.btn_invest:
                investMoney = et_money.getText().toString();
                // Only an empty field is stopped here; the text goes to url2 as typed.
                if (investMoney.isEmpty()) {
                    MyToast.showLong(getContext(), "请输入投资金额");
                    return;
                }
//                投标
                {
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", BaseApplication.getUserInfo().userId);
                    params.put("loanId", getIntent().getStringExtra("data"));
                    params.put("investMoney", investMoney);
                    requestData2(params);
                    showProgressDialog(getString(R.string.toast_request_data));
                }
                break;

            case R.id.btn_auto_input: {
                // Picks the smallest of remaining, usable and maximum: lastMoney 5000,
                // useableMoney 1200, maxMoney 1000 gives 5000 → 1200 → 1000.
                double lastMoney = NumberUtils.checkIsNumber(mData.get("lastMoney"));
                double useableMoney = NumberUtils.checkIsNumber(mData.get("useableMoney"));
                double maxMoney = NumberUtils.checkIsNumber(mData.get("maxMoney"));
                double money = lastMoney;
                if (useableMoney < money) {
                    money = useableMoney;
                }
                if (money >= maxMoney) {
                    money = maxMoney;
                }
                // Double-to-String text keeps a decimal, for example "1000.0"; that has one digit
                // after the point, so the watcher leaves it unchanged.
                et_money.setText(money + "");
                et_money.setSelection(et_money.getText().length());
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the screen when no user is signed in, since every request here reads the user's
        // id.
        if (BaseApplication.getUserInfo() == null) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.e("resultCode = " + resultCode);
        switch (requestCode) {
            case 200:
                if (data == null) break;// the user backed out of the payment screen
                StringBuilder sb = new StringBuilder();
                sb.append("投资返回数据:");
                // Missing codes default to 0 and are left out of the remark: code 88 with code1
                // and code2 absent and message "ok" gives "投资返回数据:88,message:ok,".
                int code = data.getIntExtra("code", 0);
                int code1 = data.getIntExtra("code1", 0);
                int code2 = data.getIntExtra("code2", 0);
                String message = data.getStringExtra("message");
                String message1 = data.getStringExtra("message1");
                String message2 = data.getStringExtra("message2");
                if (code != 0) sb.append(code).append(",");
                if (code1 != 0) sb.append(code1).append(",");
                if (code2 != 0) sb.append(code2).append(",");
                sb.append("message:");
                if (!StringUtil.isEmpty(message)) sb.append(message).append(",");
                if (!StringUtil.isEmpty(message1)) sb.append(message1).append(",");
                if (!StringUtil.isEmpty(message2)) sb.append(message2);
                mRemark = sb.toString();
                L.e(mRemark);
                // Only code 88 records the remark and reloads; any other code shows the returned
                // message.
                if (code == 88) {
                    {
//                        登记log接口调用
                        Map<String, String> params = new HashMap<>();
                        // Uses thirdId from the latest code-0 reply of requestData2.
                        params.put("id", thirdId);
                        params.put("remark", mRemark);
                        submitMddRegisterLog2(params);
                    }
//                    投资成功刷新界面数据
                    Map<String, String> params = new HashMap<>();
                    params.put("userId", BaseApplication.getUserInfo().userId);
                    params.put("loanId", getIntent().getStringExtra("data"));
                    // The reload also clears et_money and refreshes the shared usable balance.
                    requestData(params);
                    showProgressDialog(getString(R.string.toast_request_data));
                    MyToast.showLong(getContext(), "投资成功");
                } else {
                    MyToast.showLong(getContext(), message);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An inner class so it can call requestData and read this screen's Intent; each matching
     * broadcast reloads the figures and shows the progress dialog.
     */
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
//            刷新界面数据
            Map<String, String> params = new HashMap<>();
            params.put("userId", BaseApplication.getUserInfo().userId);
            params.put("loanId", getIntent().getStringExtra("data"));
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
