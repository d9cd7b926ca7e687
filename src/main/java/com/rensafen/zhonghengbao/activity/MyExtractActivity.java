/*
 * Runs a withdrawal screen. On start it loads the user's bank cards and shows the first one; as
 * the amount is typed it shows a fee of 0.25% (at least 1.00) and the amount itself. Tapping next
 * checks the amount is at least 50 and that a card is chosen, then posts a withdrawal record. That
 * reply supplies drawId and thirdId, which go into an RSA-signed parameter map passed to
 * ControllerActivity under request code 400. The card fields bankNo, bank, address and mId are
 * shared state: the card list load, the picker result and the clear branch write them, and the
 * submit path reads them.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.money.more.activity.ControllerActivity;
import com.money.more.basil.Conts;
import com.money.more.bean.ParamMap;
import com.money.more.utils.RSAUtil;
import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.model.Constants;
import com.rensafen.zhonghengbao.util.DensityUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 */
public class MyExtractActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Relative endpoint paths for the card list, the withdrawal record and the remark update; each
     * is posted with StringRequest through the shared request queue.
     */
    private String url = "app/userBankList", url_log = "app/recordDragThirdLog",
            url_mdd_remark = "app/overwriteDragRemark";
    private TextView tv_bank_name, tv_bank_card, tv_useableMoney, tv_cost, tv_money;
    private ImageView iv_bank_logo;
    private EditText et_money;
    /**
     * Filled only from the card list response; only entry 0 is ever shown or used as the default
     * card.
     */
    private List<Map<String, String>> mDataList = new ArrayList<>();

    // 卡号
    private String bankNo = "";
    // 银行名称
    private String bank = "";
    /**
     * Expected as "province|city"; requestDataLog1 splits on '|' and reads both parts, so a value
     * without the separator cannot be submitted.
     */
    private String address = "";
    /**
     * mId is sent as "id" with the record request, thirdId is sent back with the remark, and
     * mMoney keeps the amount read on the last submit tap so the async reply can use it as Amount.
     */
    private String mId,// 银行卡id
            drawId,// 提现id
            thirdId,// 第三方id
            mMoney,// 提现的金额
            mRemark;// 第三方返回结果备注


    @Override
    public void init() {

        baseSetTitle("提现");
        setContentView(R.layout.zhb_activity_my_extract);
        iv_bank_logo = (ImageView) findViewById(R.id.iv_bank_logo);
        et_money = (EditText) findViewById(R.id.et_money);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
        tv_bank_card = (TextView) findViewById(R.id.tv_bank_card);
        tv_useableMoney = (TextView) findViewById(R.id.tv_useableMoney);
        tv_cost = (TextView) findViewById(R.id.tv_cost);

        // Shows the available balance from the cached user info, formatted to two decimals.
        tv_useableMoney.setText(NumberUtils.getTwoNumber(BaseApplication.getUserInfo().useableMoney));

        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (0 != s.length()) {
                    // 手续费为千分之2.5，最少1元
                    double d = (NumberUtils.checkIsNumber(s.toString()) * 0.25) / 100;
                    // Worked example: typing 1000 gives 1000 × 0.25 / 100 = 2.5, shown as "2.50";
                    // typing 200 gives 0.5, which is below 1, so "1.00" is shown.
                    tv_cost.setText(d < 1 ? "1.00" : NumberUtils.getTwoNumber(d));
                    tv_money.setText(NumberUtils.getTwoNumber(et_money.getText().toString()));
                } else {
                    // An empty field resets both the fee and the amount labels to zero, not to the
                    // minimum fee.
                    tv_cost.setText("0.00");
                    tv_money.setText("0.00");
                }

                if (s.toString().contains(".")) {
                    // Counts the digits after the first '.': for "12.345" that is 6 - 1 - 2 = 3,
                    // which is more than 2. The text is then rewritten through getTwoNumber and
                    // the cursor moved to the end. The rewrite triggers this listener again.
                    if (s.length() - 1 - s.toString().indexOf('.') > 2) {
                        et_money.setText(NumberUtils.getTwoNumber(s.toString()));
                        et_money.setSelection(et_money.getText().length());
                    }
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Builds a button in code and adds it to the right edge of the title bar, 88dp wide and as
        // tall as the bar, opening the arrival-time rules screen.
        Button btn_add = new Button(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                (DensityUtils.dp2px(getContext(), 88), FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.RIGHT;
        btn_add.setLayoutParams(layoutParams);
        btn_add.setText("到账时间");
        btn_add.setGravity(Gravity.CENTER);
        btn_add.setTextColor(getResources().getColor(R.color.white));
        btn_add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        btn_add.setBackgroundResource(R.drawable.selector_bg_item2);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), MyExtractRuleActivity.class);
                startActivity(intent);
            }
        });
        mTitleBarView.addView(btn_add);

        // Loads the user's cards. Both the success and error listeners in requestData hide the
        // progress dialog shown below.
        Map<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.getUserInfo().userId);
        requestData(params);
        showProgressDialog(getString(R.string.toast_request_data));
    }

    /**
     * Posts userId to the card list endpoint. On code 0, every returned card is appended to
     * mDataList, and the first one fills the labels and the shared card fields. Any other code
     * shows the server message and closes the screen, as does a network error.
     */
    private void requestData(Map<String, String> params) {
        StringRequest request = new StringRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    final int code = response.getInt("code");
                    if (code == 0) {
                        JSONArray jsonArray = response.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            mDataList.add(JsonUtil.toMap(jsonArray.getJSONObject(i)));
                        }
                        // With no cards, the "no bank" hint replaces the card panel and bankNo
                        // stays empty, so submitting is refused until a card is picked.
                        if (0 == mDataList.size()) {
                            findViewById(R.id.tv_no_bank).setVisibility(View.VISIBLE);
                            findViewById(R.id.ll_bank_info).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.tv_no_bank).setVisibility(View.GONE);
                            findViewById(R.id.ll_bank_info).setVisibility(View.VISIBLE);
                            setBankLogo(mDataList.get(0).get("bankName"));
                            tv_bank_name.setText(mDataList.get(0).get("bankName"));
                            // Shows only the last four characters of the card number, so bankNo
                            // must have at least four characters here.
                            tv_bank_card.setText("尾号" + mDataList.get(0).get("bankNo").substring(mDataList.get(0).get("bankNo").length() - 4));
                            bankNo = mDataList.get(0).get("bankNo");
                            bank = mDataList.get(0).get("bank");
                            address = mDataList.get(0).get("address");
                            mId = mDataList.get(0).get("id");
                        }
                    } else {
                        MyToast.showShort(getContext(), response.getString("msg"));
                        finish();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; the line after the catch still hides the
                    // dialog, and the screen stays open.
                    e.printStackTrace();
                }
                hideProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.e(error.toString() + "--");
                MyToast.showShort(getContext(), R.string.toast_request_fail);
                hideProgressDialog();
                finish();
            }
        });
        BaseApplication.mRequestQueue.add(request);
    }

    /**
     * Posts userId, money and card id to record the withdrawal. On code 0 it takes drawId and
     * thirdId from "data", points the payment library at the withdrawal service URL, and builds
     * the parameter map. It then opens ControllerActivity with type 3 under request 400. A
     * non-zero code only shows the server message.
     */
    private void requestDataLog1(Map<String, String> params) {
        StringRequest request = new StringRequest(Request.Method.POST, url_log, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        // 提现id
                        drawId = response.getJSONObject("data").getString("drawId");
                        // 第三方id
                        thirdId = response.getJSONObject("data").getString("thirdId");
                        // 提现服务地址
                        Conts.setServiceUrl(Constants.MDD_URL_WITHDRAWAL);
                        // 提现参数
                        Map<String, String> mapper = new LinkedHashMap<>();
                        // 授权用户编号
                        mapper.put("WithdrawMoneymoremore", BaseApplication.getUserInfo().thirdAccount);
                        // 平台账号商户编号
                        mapper.put("PlatformMoneymoremore", Constants.MDD_ACCOUNT);
                        // 订单号Key+id
                        mapper.put("OrderNo", Constants.Qdd_WithDraw_Key + drawId);
                        // 提现金额
                        mapper.put("Amount", mMoney);
                        mapper.put("FeePercent", "0");
                        mapper.put("FeeMax", "");
                        // 提现费率
                        mapper.put("FeeRate", "");
                        // 提现银行卡卡号
                        String cardNoRsa = com.money.more.utils.RSAUtil.getInstance()
                                .encryptData(bankNo, Conts.getMddPublicKey());
                        mapper.put("CardNo", cardNoRsa);
                        //  卡号类型：0：个人
                        mapper.put("CardType", "0");
                        //  银行简写码
                        mapper.put("BankCode", bank);
                        // 支行名称
                        mapper.put("BranchBankName", "");
                        // 银行地址，格式为 省|市
                        mapper.put("Province", address.split("\\|")[0]);
                        mapper.put("City", address.split("\\|")[1]);
                        mapper.put("RandomTimeStamp", "");
                        // 用户id
                        mapper.put("Remark1", BaseApplication.getUserInfo().userId);
                        // Joins thirdId and 4 with a full-width comma, e.g. thirdId "77" gives
                        // "77，4".
                        mapper.put("Remark2", thirdId + "，" + 4);
                        mapper.put("Remark3", "5");
                        mapper.put("NotifyURL", Constants.BASE_URL + "qdd/allRecvSync");

                        // 签名字符串
                        String signInfo = mapper.get("WithdrawMoneymoremore")
                                + mapper.get("PlatformMoneymoremore")
                                + mapper.get("OrderNo")
                                + mapper.get("Amount")
                                + mapper.get("FeePercent")
                                + mapper.get("FeeMax")
                                + mapper.get("FeeRate")
                                + bankNo
                                + mapper.get("CardType")
                                + mapper.get("BankCode")
                                + mapper.get("BranchBankName")
                                + mapper.get("Province")
                                + mapper.get("City")
                                + mapper.get("Remark1")
                                + mapper.get("Remark2")
                                + mapper.get("Remark3")
                                + mapper.get("NotifyURL");

                        String signStr;
                        signStr = RSAUtil.getInstance().signData(signInfo, Conts.getMddPrivateKey());
                        // SignInfo is added only after the signature is computed, so it is not
                        // part of the text it signs.
                        mapper.put("SignInfo", signStr);

                        ParamMap params = new ParamMap();
                        params.setMap(mapper);

                        Intent intent = new Intent(getContext(), ControllerActivity.class);
                        intent.putExtra("type", 3);
                        intent.putExtra("params", params);
                        // Request code 400 is the one onActivityResult matches to read the payment
                        // result.
                        startActivityForResult(intent, 400);
                    } else {
                        MyToast.showLong(getContext(), response.getString("msg"));
                    }
                    hideProgressDialog();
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
                MyToast.showShort(getContext(), getString(R.string.toast_request_fail));
                hideProgressDialog();
            }
        });
        BaseApplication.mRequestQueue.add(request);
    }

    /**
     * Posts the payment outcome remark for thirdId. The reply only closes the progress dialog; the
     * success screen has already been opened by the caller before this request completes.
     */
    private void requestDataLog2(Map<String, String> params) {
        StringRequest request = new StringRequest(Request.Method.POST, url_mdd_remark, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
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
        BaseApplication.mRequestQueue.add(request);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();

        switch (v.getId()) {
            // The card picker returns its choice under request code 2, or result code 10 to clear
            // the current card.
            case R.id.ll_select_bank:
                intent.setClass(getContext(), MyExtractBankListActivity.class);
                startActivityForResult(intent, 2);
                break;
            case R.id.btn_next:
                // The checks run in order: empty amount, amount below 50, then no card. Each one
                // shows a message and stops before any request is sent.
                mMoney = et_money.getText().toString();
                if (mMoney.isEmpty()) {
                    MyToast.showLong(getContext(), "请输入金额");
                    break;
                }
                // The minimum is inclusive: 50 passes and 49.99 is refused.
                if (Double.parseDouble(mMoney) < 50) {
                    MyToast.showLong(getContext(), "提现金额必须大于等于50元");
                    break;
                }
                if (bankNo.isEmpty()) {
                    MyToast.showLong(getContext(), "请选择银行卡");
                    break;
                }
                Map<String, String> params = new HashMap<>();
                params.put("userId", BaseApplication.getUserInfo().userId);
                params.put("money", mMoney);
                params.put("id", mId);
                requestDataLog1(params);
                showProgressDialog(getString(R.string.toast_request_data));
                break;
            default:
                break;
        }
    }

    /**
     * Maps a bank's display name to its logo. Any name not listed, including the empty string
     * passed when the card is cleared, gets the default logo.
     */
    private void setBankLogo(String bankName) {
        switch (bankName) {
            case "中国银行":
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_zg);
                break;
            case "工商银行":
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_gs);
                break;
            case "农业银行":
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_ny);
                break;
            case "建设银行":
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_js);
                break;
            case "中国邮政储蓄银行":
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_yz);
                break;
            case "交通银行":
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_jt);
                break;
            case "招商银行":
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_zs);
                break;
            case "上海浦发银行":
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_pf);
                break;
            case "中国民生银行":
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_ms);
                break;
            case "兴业银行":
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_xy);
                break;
            case "华夏银行":
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_hx);
                break;
            default:
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_yl);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 清空已选银行卡
        if (10 == resultCode) {
            bankNo = "";
            bank = "";
            address = "";
            mId = "";
            tv_bank_name.setText("");
            tv_bank_card.setText("");
            setBankLogo("");
            findViewById(R.id.tv_no_bank).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_bank_info).setVisibility(View.GONE);
        }

        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 2:
                    // Copies the picked card into the shared fields used at submit, replacing the
                    // default first card.
                    bankNo = data.getStringExtra("bankNo");
                    bank = data.getStringExtra("bank");
                    address = data.getStringExtra("address");
                    mId = data.getStringExtra("id");
                    setBankLogo(data.getStringExtra("bankName"));
                    tv_bank_name.setText(data.getStringExtra("bankName"));
                    // As with the first card, this takes the last four characters, so the returned
                    // bankNo needs at least four characters.
                    tv_bank_card.setText("尾号" + bankNo.substring(bankNo.length() - 4));
                    findViewById(R.id.tv_no_bank).setVisibility(View.GONE);
                    findViewById(R.id.ll_bank_info).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        // This is the return from the payment screen. A missing code reads as -1, and then no
        // LoanNo is appended to the remark.
        if (requestCode == 400 && data != null) {
            StringBuilder sb = new StringBuilder();
            int code = data.getIntExtra("code", -1);
            String message = data.getStringExtra("message");
            // Builds text such as "code:88,message:ok,LoanNo:L1" to store as the remark.
            sb.append("code:").append(code).append(",message:").append(message);

            if (code != -1) {
                String LoanNo = data.getStringExtra("LoanNo");
                sb.append(",LoanNo:").append(LoanNo);
            }
            // Only code 88 sends the remark and opens the success screen. Every result with data,
            // 88 or not, shows the returned message.
            if (code == 88) {
                mRemark = sb.toString();
                Map<String, String> params = new HashMap<>();
                params.put("id", thirdId);
                params.put("remark", mRemark);
                requestDataLog2(params);
                Intent intent = new Intent();
                intent.setClass(getContext(), MyExtractSucceedActivity.class);
                startActivity(intent);
            }
            MyToast.showLong(getContext(), message);
        }

        // The base class handling runs after all three branches above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
