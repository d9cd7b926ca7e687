/*
 * Shows the user's saved bank cards from app/userBankList and lets them add, pick or delete one.
 * init adds a 新增 button to the title bar that opens MyExtractBankCardAddActivity with request code
 * 1, and a RESULT_OK back from it triggers an auto refresh. A tap returns the card's fields to the
 * caller as RESULT_OK and closes; a long press asks for confirmation and posts to app/deleteCard,
 * removing the row locally when the server answers code 0. The adapter's item id equals the row
 * position, which the click handlers use to index mDataList.
 */
package com.rensafen.zhonghengbao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.base.BaseListActivity;
import com.rensafen.zhonghengbao.util.DensityUtils;
import com.rensafen.zhonghengbao.util.JsonUtil;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.MyToast;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的银行卡
 */
public class MyExtractBankListActivity extends BaseListActivity<Map<String, String>> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private String url = "app/userBankList";
    private String url2 = "app/deleteCard";
    /**
     * Position of the card chosen for deletion; set on long press and read both when building the
     * delete params and when removing the row after success.
     */
    private int mIndex = 0;

    @Override
    public void init() {
        super.init();
        baseSetTitle("我的银行卡");
        //标题栏右侧添加按钮
        Button btn_add = new Button(getContext());
        // 56dp wide and as tall as the title bar, pinned to its right edge by the gravity below.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtils.dp2px(getContext(), 56), ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.RIGHT;
        btn_add.setLayoutParams(layoutParams);
        btn_add.setText("新增");
        btn_add.setGravity(Gravity.CENTER);
        btn_add.setTextColor(getResources().getColor(R.color.white));
        btn_add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        btn_add.setBackgroundResource(R.drawable.selector_bg_item2);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), MyExtractBankCardAddActivity.class);
                // Request code 1 is the one matched in onActivityResult.
                startActivityForResult(intent, 1);
            }
        });
        mTitleBarView.addView(btn_add);

        mAdapter = new ItemAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // The first load sends only the user id; reLoad and onRefresh send the same params.
        Map<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.getUserInfo().userId);
        requestData(params);
    }

    /**
     * 获取网络数据
     */
    private void requestData(Map<String, String> params) {
        // Fetches the whole card list; on code 0 mDataList is cleared and refilled from data, so
        // each load replaces rather than appends.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, params,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // A non-zero code leaves the old list in place and calls neither
                    // onRequestSuccess nor onRequestFailure; only the progress dialog is hidden.
                    if (code == 0) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        mDataList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mDataList.add(JsonUtil.toMap(jsonArray.getJSONObject(i)));
                        }
                        onRequestSuccess();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body is reported as a failure, the same way as a network error.
                    onRequestFailure();
                }

                hideProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.e(error.toString() + "--");
                onRequestFailure();
            }
        });

        BaseApplication.mRequestQueue.add(stringRequest);
    }

    /**
     * Deletes one card by id; the row at mIndex is removed only after the server confirms with
     * code 0, and any other code shows the server msg.
     */
    private void requestData2(Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url2, params,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        mDataList.remove(mIndex);
                        onRequestSuccess();
                        // Result code 10 is set only after a deletion and differs from the
                        // RESULT_OK a tap returns; the screen stays open.
                        setResult(10);
                    } else {
                        MyToast.showLong(getContext(), response.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                hideProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the list is left unchanged.
                MyToast.showLong(getContext(), getString(R.string.toast_request_fail));
                hideProgressDialog();
            }
        });

        BaseApplication.mRequestQueue.add(stringRequest);
    }

    /**
     * id equals position because getItemId returns the position; the caller receives bankName,
     * bankNo, bank, address and id as extras.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra("bankName", mDataList.get((int) id).get("bankName"));
        data.putExtra("bankNo", mDataList.get((int) id).get("bankNo"));
        data.putExtra("bank", mDataList.get((int) id).get("bank"));
        data.putExtra("address", mDataList.get((int) id).get("address"));
        data.putExtra("id", mDataList.get((int) id).get("id"));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Saved in a field because the delete button's handler runs later, after the dialog is
        // shown.
        mIndex = (int) id;
        // Needs bankNo of at least four characters; for bankName 工商银行 and bankNo 12345678 the
        // label is 工商银行（尾号5678）.
        final String bankLabel = mDataList.get(position).get("bankName") + "（尾号" + mDataList.get(position).get("bankNo").substring(mDataList.get(position).get("bankNo").length()-4) + "）";
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("提示");
        builder.setMessage("您确定要删除" + bankLabel + "吗？");
        // Deletion happens only through this confirm button; 取消 just closes the dialog.
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Map<String, String> params = new HashMap<>();
                params.put("id", mDataList.get(mIndex).get("id"));
                params.put("userId", BaseApplication.getUserInfo().userId);
                requestData2(params);
                showProgressDialog(getString(R.string.toast_request_data));
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
        // Returning true consumes the long press, so onItemClick does not also fire and close the
        // screen.
        return true;
    }

    /**
     * Renders each map in mDataList as a row; getItem and getItemId both return the position
     * itself.
     */
    class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                // Rows are inflated once and then recycled through the ViewHolder tag, so every
                // field below is rebound on each call.
                convertView = getLayoutInflater().inflate(R.layout.zhb_inflate_list_item_bank, null, false);
                holder = new ViewHolder();
                holder.iv_bank_logo = (ImageView) convertView.findViewById(R.id.iv_bank_logo);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_bank_card = (TextView) convertView.findViewById(R.id.tv_bank_card);
                holder.btn_bank_card_view = (Button) convertView.findViewById(R.id.btn_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            setBankLogo(holder.iv_bank_logo, mDataList.get(position).get("bankName"));
            holder.tv_name.setText(mDataList.get(position).get("bankName"));
            // Masked form is fourteen asterisks plus the last four digits, so 12345678 shows as
            // **************5678; bankNo must have at least four characters.
            holder.tv_bank_card.setText("**************" + mDataList.get(position).get("bankNo").substring(mDataList.get(position).get("bankNo").length()-4));
            // Reset on every bind so a recycled row starts masked, even if the row it came from
            // was showing the full number.
            holder.btn_bank_card_view.setText("查看卡号");
            holder.btn_bank_card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button text doubles as the toggle state: 查看卡号 means masked, 隐藏卡号 means
                    // the full number is shown.
                    if (holder.btn_bank_card_view.getText().equals("查看卡号")) {
                        holder.tv_bank_card.setText(mDataList.get(position).get("bankNo"));
                        holder.btn_bank_card_view.setText("隐藏卡号");
                    } else {
                        holder.tv_bank_card.setText("**************" + mDataList.get(position).get("bankNo").substring(mDataList.get(position).get("bankNo").length()-4));
                        holder.btn_bank_card_view.setText("查看卡号");
                    }
                }
            });

            return convertView;
        }

        private class ViewHolder {
            public ImageView iv_bank_logo;
            public TextView tv_name;
            public TextView tv_bank_card;
            public Button btn_bank_card_view;
        }
    }

    /**
     * Picks a logo by exact bank name; bankName must be non-null because a switch on a null String
     * throws NullPointerException, and any unlisted name falls back to ic_bank_yl.
     */
    private void setBankLogo(ImageView iv_bank_logo, String bankName) {
        switch (bankName) {
            case "工商银行":
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_gs);
                break;
            case "华夏银行":
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_hx);
                break;
            case "建设银行":
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_js);
                break;
            case "交通银行":
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_jt);
                break;
            case "中国民生银行":
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_ms);
                break;
            case "农业银行":
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_ny);
                break;
            case "上海浦发银行":
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_pf);
                break;
            case "兴业银行":
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_xy);
                break;
            case "中国邮政储蓄银行":
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_yz);
                break;
            case "中国银行":
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_zg);
                break;
            case "招商银行":
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_zs);
                break;
            default:
                iv_bank_logo.setImageResource(R.mipmap.ic_bank_yl);
                break;
        }
    }


    /**
     * Same request as the first load, replacing the list with the server's current one.
     */
    @Override
    public void reLoad() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.getUserInfo().userId);
        requestData(params);
    }

    /**
     * Empty because the whole list arrives in one response.
     */
    @Override
    public void loadMore() {}

    @Override
    public void onRefresh() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.getUserInfo().userId);
        requestData(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the add screen opened with code 1 refreshes; other results leave
        // the list as it is.
        if(requestCode == 1 && resultCode == RESULT_OK) {
            mPtrFrame.autoRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
