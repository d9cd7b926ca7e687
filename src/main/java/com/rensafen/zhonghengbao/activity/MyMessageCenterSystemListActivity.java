/*
 * Shows the signed-in user's system messages as a paged list, with a title-bar button that marks
 * them all read. Pages come from a POST to app/messageList and are written into the inherited
 * mDataList, pageIndex and pageTotal. After that, onRequestSuccess or onRequestFailure hands
 * control back to the base list, and reLoad, onRefresh and loadMore all go through
 * requestData(int). Each row is a Map of the server's fields, and both the click handler and the
 * adapter write back into those maps: hasRead is set to "2", and a plain-text preview is cached
 * under content2. Tapping a row opens MyMessageDetailsActivity with that row's msgId.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.base.BaseListActivity;
import com.rensafen.zhonghengbao.util.DateUtils;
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

public class MyMessageCenterSystemListActivity extends BaseListActivity<Map<String, String>> implements AdapterView.OnItemClickListener {

    protected String url = "app/messageList";
    private String url2 = "app/allRead";

    @Override
    public void init() {
        super.init();
        baseSetTitle("系统消息");

        mAdapter = new ItemAdapter();
        mListView.setDividerHeight(0);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mAdapter.notifyDataSetChanged();

        // The mark-all-read button is built in code and pinned to the right edge of the title bar,
        // 88dp wide and as tall as the bar.
        Button btn_add = new Button(getContext());
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(DensityUtils.dp2px(getContext(), 88), ViewGroup.LayoutParams.MATCH_PARENT);
        p.gravity = Gravity.RIGHT;
        btn_add.setLayoutParams(p);
        btn_add.setText("全部已读");
        btn_add.setGravity(Gravity.CENTER);
        btn_add.setTextColor(getResources().getColor(R.color.white));
        btn_add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        btn_add.setBackgroundResource(R.drawable.selector_bg_item2);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request carries only the user id, with no message ids.
                Map<String,String> params = new HashMap<>();
                params.put("userId", BaseApplication.getUserInfo().userId);
                requestData2(params);
                // The progress dialog shown here is hidden on every path out of requestData2:
                // success, a non-zero code, a parse failure and a network error.
                showProgressDialog(getString(R.string.toast_request_data));
            }
        });
        mTitleBarView.addView(btn_add);

        // Loads the first page as soon as the screen is set up.
        requestData(1);
    }

    /**
     * Builds the paging parameters, with limit fixed at 20 rows. The argument shadows the
     * pageIndex field, which changes only from the server's reply, so a failed request leaves it
     * as it was and the next loadMore asks for the same page again.
     */
    private void requestData(int pageIndex) {

        Map<String, String> params = new HashMap<>();
        params.put("pageNumber", "" + pageIndex);
        params.put("limit", "20");
        requestData(params);
    }

    private void requestData(Map<String, String> params) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        L.e(response.toString());
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                // Paging state comes from the reply, not from the request: once
                                // page 2 arrives, pageIndex is 2 and loadMore asks for page 3.
                                pageIndex = response.getJSONObject("data").getInt("pageNumber");
                                pageTotal = response.getJSONObject("data").getInt("pageTotal");
                                // Page 1 replaces the list, so reLoad and onRefresh drop older
                                // rows along with their cached content2 previews, while later
                                // pages append.
                                if (pageIndex == 1)
                                    mDataList.clear();
                                JSONArray jsonArray = response.getJSONObject("data").getJSONArray("dataList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    mDataList.add(JsonUtil.toMap(jsonArray.getJSONObject(i)));
                                }
                                onRequestSuccess();
                            } else {
                                // A non-zero code reports failure to the base list without
                                // touching mDataList.
                                onRequestFailure();
                            }
                        } catch (JSONException e) {
                            L.e(e.getMessage());
                            e.printStackTrace();
                            onRequestFailure();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onRequestFailure();
                    }
                });
        BaseApplication.mRequestQueue.add(stringRequest);
    }

    /**
     * Sends the all-read request. On code 0, every row already in mDataList gets hasRead "2", the
     * value getView draws in the read colour, so the rows show as read without a reload. A
     * non-zero code shows the server's msg text instead.
     */
    private void requestData2(Map<String, String> params) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url2, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        L.e(response.toString());
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                for (Map<String,String> map:mDataList){
                                    map.put("hasRead","2");
                                }
                                mAdapter.notifyDataSetChanged();
                            } else {
                                MyToast.showLong(getContext(), response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            L.e(e.getMessage());
                            e.printStackTrace();
                        }
                        hideProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressDialog();
                        MyToast.showLong(getContext(), getString(R.string.toast_request_fail));
                    }
                });
        BaseApplication.mRequestQueue.add(stringRequest);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The id, which ItemAdapter.getItemId sets to the row's position, indexes mDataList. The
        // row's msgId travels under the "data" extra, which MyMessageDetailsActivity reads.
        intent.putExtra("data", mDataList.get((int) id).get("msgId"));
        intent.setClass(this, MyMessageDetailsActivity.class);
        startActivity(intent);

        // The row is marked read locally right away, and the details screen makes its own
        // app/readMessage request.
        mDataList.get((int) id).put("hasRead","2");
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void reLoad() {
        requestData(1);
    }

    @Override
    public void loadMore() {
        requestData(pageIndex + 1);
    }

    @Override
    public void onRefresh() {
        requestData(1);
    }


    /**
     * Adapter over mDataList. getItem and getItemId both return the position itself, so callers
     * index mDataList directly.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row view is inflated only when none is recycled, and its TextViews are kept in a
            // ViewHolder tag so later calls skip findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.zhb_inflate_list_item_message, null, false);
                holder = new ViewHolder();
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both colour branches are needed because a recycled view still carries the previous
            // row's colours. Here "2" in hasRead is the read state set by the click handler and
            // the all-read reply.
            if(mDataList.get(position).get("hasRead").equals("2")){
                holder.tv_title.setTextColor(getResources().getColor(R.color.text2));
                holder.tv_content.setTextColor(getResources().getColor(R.color.text2));
            }else{
                holder.tv_title.setTextColor(getResources().getColor(R.color.text1));
                holder.tv_content.setTextColor(getResources().getColor(R.color.text1));
            }

            holder.tv_title.setText(mDataList.get(position).get("title"));
            // The timestamp is read from the key dateCreaeted exactly as spelled, then formatted
            // by DateUtils.getLongDate1.
            holder.tv_time.setText(DateUtils.getLongDate1(mDataList.get(position).get("dateCreaeted")));

            // Plain-text preview is computed once and cached in the item under "content2"
            if(mDataList.get(position).get("content2")==null) {
                // The preview is built in four steps. Each quoted-src img tag becomes the
                // placeholder [图片], every other tag is removed, Html.fromHtml decodes entities,
                // and then all whitespace is deleted. For example, "<p>Hi <img src='a.png'>
                // there</p>" becomes "Hi [图片] there" and finally "Hi[图片]there".
                String data = Html.fromHtml(mDataList.get(position).get("content").replaceAll("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>", "[图片]").replaceAll("</?[^>]+>", "")).toString().replaceAll("\\s*|\t|\r|\n", "");

                holder.tv_content.setText(data);

                mDataList.get(position).put("content2", data);

                L.e(data);
            }
            else {
                holder.tv_content.setText(mDataList.get(position).get("content2"));
                L.e(mDataList.get(position).get("content2"));
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView tv_title;
            public TextView tv_time;
            public TextView tv_content;
        }
    }

}
