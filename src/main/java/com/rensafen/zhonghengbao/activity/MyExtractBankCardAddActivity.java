/*
 * Lets the user bind a bank card: pick a bank, pick a province and then a city for the opening
 * branch, type the card number, and post it all to app/bindCard. init parses three JSON string
 * resources on a background thread into map lists and parallel name arrays. The selection dialogs
 * index into those arrays, and the chosen indexes are later used to read codes back out of the
 * matching map lists. Submission runs the field checks in order and, on server code 0, returns
 * RESULT_OK to the caller and closes.
 */
package com.rensafen.zhonghengbao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.util.CheckBankNumberUtils;
import com.rensafen.zhonghengbao.util.JsonUtil;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.MyToast;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定银行卡
 */
public class MyExtractBankCardAddActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_bank; //银行
    private TextView tv_site; //开户行
    private EditText et_bankCard; //银行卡号
    private String url = "app/bindCard";
    private List<Map<String, String>> mBankList = new ArrayList<>(); //银行列表
    private List<Map<String, String>> mProvinceList = new ArrayList<>(); //省列表
    private List<Map<String, String>> mCityAllList = new ArrayList<>(); //全部城市列表
    /**
     * Rebuilt on every province pick to hold only that province's cities; mCityArr and mCityIndex
     * refer to this list, not to mCityAllList.
     */
    private List<Map<String, String>> mCityList = new ArrayList<>(); //所选省的城市列表
    /**
     * Each array is built from the map list with the same prefix, in the same order, so
     * mBankArr[i] is mBankList.get(i)'s bankname and a dialog's which index is valid for both.
     */
    private String[] mBankArr; //银行数组
    private String[] mProvinceArr; //省数组
    private String[] mCityAllArr; //全部城市数组
    private String[] mCityArr; //所选省的城市数组
    /**
     * One builder serves the province dialog and then the city dialog, so the city dialog keeps
     * the 请选择开户行 title.
     */
    private AlertDialog.Builder mDialog; //弹出框
    /**
     * Indexes start at 0 and change only on dialog picks; the empty-text checks on submit ensure a
     * pick was made before they are read.
     */
    private int mBankIndex = 0;
    private int mProvinceIndex = 0;
    private int mCityIndex = 0;

    @Override
    public void init() {
        baseSetTitle("绑定银行卡");
        setContentView(R.layout.zhb_activity_my_bank_add);

        tv_bank = (TextView) findViewById(R.id.tv_bank);
        tv_site = (TextView) findViewById(R.id.tv_site);
        et_bankCard = (EditText) findViewById(R.id.et_bankCard);

        // The name arrays are assigned only after all three lists parse; if any resource throws
        // JSONException, the stack trace is printed and the later arrays stay unset.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each resource holds a JSON array of objects, and each object becomes one map
                    // through JsonUtil.toMap.
                    JSONArray jsonArray = new JSONArray(getString(R.string.bankList));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mBankList.add(JsonUtil.toMap(jsonArray.getJSONObject(i)));
                    }

                    JSONArray jsonArray2 = new JSONArray(getString(R.string.provinceList));
                    for (int i = 0; i < jsonArray2.length(); i++) {
                        mProvinceList.add(JsonUtil.toMap(jsonArray2.getJSONObject(i)));
                    }

                    JSONArray jsonArray3 = new JSONArray(getString(R.string.cityList));
                    for (int i = 0; i < jsonArray3.length(); i++) {
                        mCityAllList.add(JsonUtil.toMap(jsonArray3.getJSONObject(i)));
                    }

                    mBankArr = new String[mBankList.size()];
                    for (int i = 0; i < mBankList.size(); i++) {
                        mBankArr[i] = mBankList.get(i).get("bankname");
                    }

                    mProvinceArr = new String[mProvinceList.size()];
                    for (int i = 0; i < mProvinceList.size(); i++) {
                        // Provinces and cities share the key names cityname and citycode, which is
                        // what lets a city's parentcitycode be matched against a province's
                        // citycode.
                        mProvinceArr[i] = mProvinceList.get(i).get("cityname");
                    }

                    mCityAllArr = new String[mCityAllList.size()];
                    for (int i = 0; i < mCityAllList.size(); i++) {
                        mCityAllArr[i] = mCityAllList.get(i).get("cityname");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 获取网络数据
     */
    private void requestData(Map<String, String> params) {
        // Posts params to url; on code 0 the caller gets RESULT_OK and this screen finishes, and
        // for any parsed response the server msg is toasted, success or not.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, params,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        setResult(RESULT_OK);
                        finish();
                    }
                    // Runs after finish() as well, so the success message still shows while the
                    // screen closes.
                    MyToast.showShort(getContext(), response.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Sits after the try so the progress dialog shown by btn_next is hidden even when
                // the body lacks code or msg.
                hideProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.e(error.toString() + "--");
                MyToast.showShort(getContext(), R.string.toast_request_fail);
                // Failure keeps the screen open with its inputs, so the user can submit again.
                hideProgressDialog();
            }
        });

        BaseApplication.mRequestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch(v.getId()) {
            case R.id.ll_bank:
                // Bank picker; which is the position in mBankArr and therefore also in mBankList,
                // where bankcode is read on submit.
                new AlertDialog.Builder(getContext())
                    .setTitle("请选择银行卡")
                    .setItems(mBankArr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mBankIndex = which;
                            tv_bank.setText(mBankArr[mBankIndex]);
                            dialog.dismiss();
                        }
                    })
                    .show();
                break;
            case R.id.ll_site:
                // Two-step picker: the province handler rebuilds the city list, swaps the items on
                // the same builder and shows it again.
                mDialog = new AlertDialog.Builder(this);
                mDialog.setTitle("请选择开户行");
                mDialog.setItems(mProvinceArr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mProvinceIndex = which;
                        tv_site.setText("");// a city of the earlier province no longer holds
                        // Example: if the chosen province has citycode C, only mCityAllList
                        // entries whose parentcitycode equals C are copied, in their original
                        // order; a province with no such entries gives an empty city dialog.
                        String citycode = mProvinceList.get(mProvinceIndex).get("citycode");
                        mCityList.clear();
                        for (Map<String, String> map : mCityAllList) {
                            if (map.get("parentcitycode").equals(citycode)) {
                                mCityList.add(map);
                            }
                        }
                        mCityArr = new String[mCityList.size()];
                        for (int i = 0; i < mCityList.size(); i++) {
                            mCityArr[i] = mCityList.get(i).get("cityname");
                        }
                        // The city pick only records mCityIndex and fills tv_site; it opens
                        // nothing further.
                        mDialog.setItems(mCityArr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mCityIndex = which;
                                tv_site.setText(mCityArr[mCityIndex]);
                            }
                        });
                        mDialog.show();
                    }
                });
                mDialog.show();
                break;
            case R.id.btn_next:
                String bankName = tv_bank.getText().toString();
                String bankNo = et_bankCard.getText().toString();
                String site = tv_site.getText().toString();

                // Checks run in this order and stop at the first failure with a toast; each break
                // leaves the switch without sending anything.
                if (bankName.isEmpty()) {
                    MyToast.showLong(getContext(), "请选择银行");
                    break;
                }
                if (bankNo.isEmpty()) {
                    MyToast.showLong(getContext(), "请输入银行卡号");
                    break;
                }
                // luhmCheck returns the string true for a valid number and otherwise a message
                // that is shown as is; it is called a second time to obtain that message.
                if (!CheckBankNumberUtils.luhmCheck(bankNo).equals("true")) {
                    MyToast.showLong(getContext(), CheckBankNumberUtils.luhmCheck(bankNo));
                    break;
                }
                // tv_site is blank until a city is picked and is cleared on each province pick, so
                // passing here means mCityList and mCityIndex belong to the current province.
                if (site.isEmpty()) {
                    MyToast.showLong(getContext(), "请选择开户行地区");
                    break;
                }

                Map<String, String> params = new HashMap<>();
                params.put("userId", BaseApplication.getUserInfo().userId);
                params.put("username", BaseApplication.getUserInfo().username);
                // Codes come from the map lists through the saved indexes, while bankName is taken
                // from the displayed text.
                params.put("bankCode", mBankList.get(mBankIndex).get("bankcode"));
                params.put("bankName", bankName);
                params.put("bankNo", bankNo);
                params.put("province", mProvinceList.get(mProvinceIndex).get("citycode"));
                params.put("city", mCityList.get(mCityIndex).get("citycode"));
                // The request is only queued here; the progress dialog shown next is hidden by
                // whichever callback runs.
                requestData(params);
                showProgressDialog(getString(R.string.toast_request_data));
                break;
        }
    }
}
