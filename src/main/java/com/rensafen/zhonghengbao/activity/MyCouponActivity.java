/*
 * Shows the signed-in user's experience gold and money balance, fetched by POSTing their userId on
 * open and on each pull-to-refresh. init and the pull handler both call requestData, whose
 * listener stores the response's data object in mData, fills the two TextViews and closes the
 * refresh header and the progress dialog. Only init shows the dialog, so its visibility tells a
 * first load from a refresh: a failed first load closes the screen. onClick reads mData to hand
 * the expGold amount and its expGlodDate expiry to MyCouponListActivity, or opens the record and
 * returns screens.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.view.View;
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

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponActivity extends BaseActivity implements View.OnClickListener {

    private String url = "app/userExpGold";
    private TextView tv_expGold;
    private TextView tv_money;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Flat string map of the last successful response's data object; it is null until then, and it
     * is replaced on each later success.
     */
    private Map<String, String> mData;

    @Override
    public void init() {
        baseSetTitle("体验金");
        setContentView(R.layout.zhb_activity_my_coupon);

        tv_expGold = (TextView) findViewById(R.id.tv_expGold);
        tv_money = (TextView) findViewById(R.id.tv_money);

        initPtrFrame();

        Map<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.getUserInfo().userId);
        requestData(params);
        // requestData only queues the request, so the dialog shown after it is already up when the
        // listener checks it to spot the first load.
        showProgressDialog(getString(R.string.toast_request_data));
    }

    private void initPtrFrame() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.store_house_ptr_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setDurationToCloseHeader(500);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the content cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull sends the same userId request but shows no dialog, so a failure here
                // leaves the screen open.
                Map<String, String> params = new HashMap<>();
                params.put("userId", BaseApplication.getUserInfo().userId);
                requestData(params);
            }
        });
    }

    private void requestData(Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                mData = JsonUtil.toMap(response.getJSONObject("data"));

                                // expGlodDate is compared as epoch milliseconds: if it is 60000 ms
                                // after now, the expGold amount is shown with two decimals; once
                                // that time has passed, the field reads 0.00元, while money below
                                // is shown in both cases.
                                if (System.currentTimeMillis() < Long.parseLong(mData.get("expGlodDate"))) {
                                    tv_expGold.setText(NumberUtils.getTwoNumber(mData.get("expGold")) + "元");
                                }else {
                                    tv_expGold.setText("0.00元");
                                }

                                tv_money.setText(NumberUtils.getTwoNumber(mData.get("money")) + "元");

                            } else {
                                // A non-zero code closes the screen only while the first load's
                                // dialog is up; after a refresh the old values stay.
                                if (mProgressDialog.isShowing()) {
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after success, a non-zero code or a JSON parse error alike, so
                        // the pull header and dialog close in each case.
                        mPtrFrame.refreshComplete();
                        hideProgressDialog();
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.e(error.toString() + "--");
                mPtrFrame.refreshComplete();
                MyToast.showShort(getContext(), R.string.toast_request_fail);
                // a first load that failed closes the screen; a failed refresh keeps it
                if (mProgressDialog.isShowing()) {
                    finish();
                }
                hideProgressDialog();
            }
        });
        BaseApplication.mRequestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // One Intent serves every case and only its target class differs; a click on any other
        // view starts nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_coupon_list:
                if (mData == null) {// nothing loaded yet
                    break;
                }
                intent.setClass(this, MyCouponListActivity.class);
                // Both values go as raw server strings; MyCouponListActivity parses time as epoch
                // milliseconds and formats money itself.
                intent.putExtra("money", mData.get("expGold"));
                intent.putExtra("time", mData.get("expGlodDate"));
                startActivity(intent);
                break;
            case R.id.ll_use_record:
                intent.setClass(this, MyCouponUseRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_returns:
                intent.setClass(this, MyCouponReturnsGetActivity.class);
                startActivity(intent);
                break;
        }
    }

}
