/*
 * Shows the signed-in user's account summary and sends taps on its rows to account, asset,
 * investment and funding screens. User data lives in the shared BaseApplication user info.
 * onViewCreated first rebuilds it from the last cached userCenter reply. requestData then posts
 * the stored userId and token to userCenter when the view is created, on each resume, on a
 * pull-to-refresh and on each "com.rensafen.up_data" broadcast, and a successful reply rewrites
 * both the cache and the shared model. updateView draws the screen from that model and shows
 * placeholder values when it is null, while taps need a loaded user or lead to login.
 */
package com.rensafen.zhonghengbao.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.zhonghengbao.MainActivity;
import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.activity.AccountInfoActivity;
import com.rensafen.zhonghengbao.activity.LoginActivity;
import com.rensafen.zhonghengbao.activity.MyAssetsDetailsActivity;
import com.rensafen.zhonghengbao.activity.MyAutoBidActivity;
import com.rensafen.zhonghengbao.activity.MyCouponActivity;
import com.rensafen.zhonghengbao.activity.MyExtractActivity;
import com.rensafen.zhonghengbao.activity.MyInvestProjectActivity;
import com.rensafen.zhonghengbao.activity.MyInviteActivity;
import com.rensafen.zhonghengbao.activity.MyMessageCenterSystemListActivity;
import com.rensafen.zhonghengbao.activity.MyReturnedMoneySchemesActivity;
import com.rensafen.zhonghengbao.activity.MyTopUpActivity;
import com.rensafen.zhonghengbao.activity.MyTradingRecordActivity;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.model.Constants;
import com.rensafen.zhonghengbao.model.UserInfoModel;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.MyToast;
import com.rensafen.zhonghengbao.util.NumberUtils;
import com.rensafen.zhonghengbao.util.PreferencesUtils;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.BitmapCache;
import com.rensafen.zhonghengbao.volley.toolbox.ImageLoader;
import com.rensafen.zhonghengbao.volley.toolbox.StringRequest;
import com.rensafen.zhonghengbao.widget.RoundImageView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainMyFragment extends Fragment implements View.OnClickListener {
    /**
     * Built in onCreateView on the app-wide request queue with a BitmapCache; updateView uses it
     * to load the avatar into iv_portrait.
     */
    private ImageLoader mImageLoader;
    /**
     * Pull-to-refresh container; its isRefreshing state decides whether a userCenter reply shows a
     * toast, and each handled reply ends it with refreshComplete.
     */
    private PtrClassicFrameLayout mPtrFrame;
    private RoundImageView iv_portrait;
    /**
     * Row text views bound in initView; rows 5 and 6 have no content view here because they only
     * open the top-up and withdrawal screens.
     */
    private TextView tv_username, tv_balance, tv_earnings, tv_item_content1, tv_item_content2, tv_item_content3, tv_item_content4, tv_item_content7, tv_item_content8, tv_item_content9;
    /**
     * Badge that updateView shows when the user has the new-user or the new-system flag.
     */
    private View v_isNew;

    /**
     * Kept so onDestroyView unregisters the same instance that onViewCreated registered.
     */
    private Receiver mReceiver;

    /**
     * Relative endpoint paths handed to StringRequest; url loads the account summary, url2 the
     * auto-bid data.
     */
    private String url = "app/userCenter";
    private String url2 = "app/userAuto";

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, for
     * example after a configuration change.
     */
    public MainMyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_main_my, container, false);
        // Views must be bound before any requestData reply or updateView call writes to them.
        initView(mView);
        mImageLoader = new ImageLoader(BaseApplication.mRequestQueue, new BitmapCache());
        mPtrFrame = (PtrClassicFrameLayout) mView.findViewById(R.id.store_house_ptr_frame);
        // Ties the header's last-update time to this fragment, and 500 ms is how long the header
        // takes to close once a refresh completes.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setDurationToCloseHeader(500);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reuses the in-memory credentials; with no user loaded nothing is sent,
                // and refreshComplete closes the header at once so the spinner does not keep
                // running.
                if (BaseApplication.getUserInfo() != null) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("userId", BaseApplication.getUserInfo().userId);
                    map.put("token", BaseApplication.getUserInfo().token);
                    requestData(map);
                } else {
                    mPtrFrame.refreshComplete();
                }
            }
        });
        // Sets MainActivity as the target of the shared application intent; this fragment does not
        // start that intent itself.
        BaseApplication.mIntent.setClass(getActivity(), MainActivity.class);
        // Credentials come from preferences rather than from the in-memory model, which this
        // fragment only restores later in onViewCreated. An empty stored userId means no login, so
        // no request is made.
        String userId = PreferencesUtils.getString(getActivity(), Constants.SharedPreferences.SP_USER_ID);
        String token = PreferencesUtils.getString(getActivity(), Constants.SharedPreferences.SP_TOKEN);
        if (!userId.isEmpty()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", userId);
            map.put("token", token);
            requestData(map);
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //注册广播
        mReceiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with this exact action trigger a reload, so any sender must use the same
        // string.
        intentFilter.addAction("com.rensafen.up_data");
        // Registered on the hosting activity, so broadcasts are received while this view exists.
        getActivity().registerReceiver(mReceiver, intentFilter);
        // Reads the last successful userCenter reply, which requestData stores verbatim. An empty
        // string means nothing was cached, and the views keep their layout defaults until onResume
        // calls updateView.
        String str = PreferencesUtils.getString(getActivity(), Constants.SharedPreferences.SP_MY_DATA);
        if (!str.isEmpty()) {
            try {
                JSONObject response = new JSONObject(str);
                // A fresh model replaces any existing one before its fields are filled. The keys
                // must match those read in requestData so that the cache and the network build the
                // same model.
                BaseApplication.setUserInfo(new UserInfoModel());
                // Each getter throws JSONException when its key is absent or has the wrong type.
                // The catch below only prints it, and the new model keeps just the fields set
                // before the failing key.
                BaseApplication.getUserInfo().userId = response.getJSONObject("data").getString("userId");
                BaseApplication.getUserInfo().token = response.getJSONObject("data").getString("token");
                BaseApplication.getUserInfo().mobile = response.getJSONObject("data").getString("mobile");
                BaseApplication.getUserInfo().username = response.getJSONObject("data").getString("username");
                BaseApplication.getUserInfo().name = response.getJSONObject("data").getString("name");
                BaseApplication.getUserInfo().headImg = response.getJSONObject("data").getString("avatar");
                BaseApplication.getUserInfo().thirdAccount = response.getJSONObject("data").getString("thirdAccount");
                BaseApplication.getUserInfo().thirdStatus = response.getJSONObject("data").getString("thirdStatus");
                // Score is shown as the sum of score and creditScore, from the cache as from the
                // network. For example, 120 and 30 are stored as "150".
                int scroe = response.getJSONObject("data").getInt("score") + response.getJSONObject("data").getInt("creditScore");
                BaseApplication.getUserInfo().score = scroe + "";
                BaseApplication.getUserInfo().memberType = response.getJSONObject("data").getString("memberType");
                BaseApplication.getUserInfo().isNewUser = response.getJSONObject("data").getBoolean("isNewUser");
                BaseApplication.getUserInfo().isNewSys = response.getJSONObject("data").getBoolean("isNewSys");
                // Amounts stay doubles in the model and are only turned into text in updateView.
                BaseApplication.getUserInfo().useableMoney = response.getJSONObject("data").getDouble("useableMoney");
                BaseApplication.getUserInfo().haveIncome = response.getJSONObject("data").getDouble("haveIncome");
                BaseApplication.getUserInfo().waitInMoney = response.getJSONObject("data").getDouble("waitInMoney");
                BaseApplication.getUserInfo().investTimes = response.getJSONObject("data").getInt("investTimes");
                BaseApplication.getUserInfo().isDeal = response.getJSONObject("data").getBoolean("isDeal");
                BaseApplication.getUserInfo().allMoney = response.getJSONObject("data").getDouble("allMoney");
                BaseApplication.getUserInfo().isAuto = response.getJSONObject("data").getBoolean("isAuto");
                // rank is displayed only when isAuto is true, and investor feeds the count on row
                // 9.
                BaseApplication.getUserInfo().rank = response.getJSONObject("data").getInt("rank");
                BaseApplication.getUserInfo().expGold = response.getJSONObject("data").getDouble("expGold");
                BaseApplication.getUserInfo().investor = response.getJSONObject("data").getInt("investor");
                updateView();
                updateView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initView(View view) {
        v_isNew = view.findViewById(R.id.v_isNew);
        iv_portrait = (RoundImageView) view.findViewById(R.id.iv_portrait);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        tv_balance = (TextView) view.findViewById(R.id.tv_balance);
        tv_earnings = (TextView) view.findViewById(R.id.tv_earnings);
        tv_item_content1 = (TextView) view.findViewById(R.id.tv_item_content1);
        tv_item_content2 = (TextView) view.findViewById(R.id.tv_item_content2);
        tv_item_content3 = (TextView) view.findViewById(R.id.tv_item_content3);
        tv_item_content4 = (TextView) view.findViewById(R.id.tv_item_content4);
        tv_item_content7 = (TextView) view.findViewById(R.id.tv_item_content7);
        tv_item_content8 = (TextView) view.findViewById(R.id.tv_item_content8);
        tv_item_content9 = (TextView) view.findViewById(R.id.tv_item_content9);
        // Every clickable row shares this listener and onClick tells them apart by view id, so a
        // new row needs both a listener here and a case there.
        view.findViewById(R.id.ibtn_message).setOnClickListener(this);
        view.findViewById(R.id.ll_account).setOnClickListener(this);
        view.findViewById(R.id.ll_assets).setOnClickListener(this);
        view.findViewById(R.id.ll_income).setOnClickListener(this);
        view.findViewById(R.id.ll_item1).setOnClickListener(this);
        view.findViewById(R.id.ll_item2).setOnClickListener(this);
        view.findViewById(R.id.ll_item3).setOnClickListener(this);
        view.findViewById(R.id.ll_item4).setOnClickListener(this);
        view.findViewById(R.id.ll_item5).setOnClickListener(this);
        view.findViewById(R.id.ll_item6).setOnClickListener(this);
        view.findViewById(R.id.ll_item7).setOnClickListener(this);
        view.findViewById(R.id.ll_item8).setOnClickListener(this);
        view.findViewById(R.id.ll_item9).setOnClickListener(this);
    }

    /**
     * Posts the given userId and token to userCenter. The listener receives parsed JSON, where
     * code 0 means success and any other code carries a server message in msg.
     */
    private void requestData(Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        // A reply can arrive after the fragment has left its activity. Returning
                        // here skips the caching, the toast and refreshComplete, since there is no
                        // context to use.
                        if (getActivity() == null) return;
                        // The raw reply is cached so onViewCreated can rebuild the model on the
                        // next start without waiting for the network.
                        PreferencesUtils.putString(getActivity(), Constants.SharedPreferences.SP_MY_DATA, response.toString());
                        // Uses the same field mapping as the cache restore in onViewCreated, score
                        // sum included, so a change to one mapping must be made to the other.
                        BaseApplication.setUserInfo(new UserInfoModel());
                        BaseApplication.getUserInfo().userId = response.getJSONObject("data").getString("userId");
                        BaseApplication.getUserInfo().token = response.getJSONObject("data").getString("token");
                        BaseApplication.getUserInfo().mobile = response.getJSONObject("data").getString("mobile");
                        BaseApplication.getUserInfo().username = response.getJSONObject("data").getString("username");
                        BaseApplication.getUserInfo().name = response.getJSONObject("data").getString("name");
                        BaseApplication.getUserInfo().headImg = response.getJSONObject("data").getString("avatar");
                        BaseApplication.getUserInfo().thirdAccount = response.getJSONObject("data").getString("thirdAccount");
                        BaseApplication.getUserInfo().thirdStatus = response.getJSONObject("data").getString("thirdStatus");
                        BaseApplication.getUserInfo().score = response.getJSONObject("data").getInt("score") + response.getJSONObject("data").getInt("creditScore") + "";
                        BaseApplication.getUserInfo().memberType = response.getJSONObject("data").getString("memberType");
                        BaseApplication.getUserInfo().isNewUser = response.getJSONObject("data").getBoolean("isNewUser");
                        BaseApplication.getUserInfo().isNewSys = response.getJSONObject("data").getBoolean("isNewSys");
                        BaseApplication.getUserInfo().useableMoney = response.getJSONObject("data").getDouble("useableMoney");
                        BaseApplication.getUserInfo().haveIncome = response.getJSONObject("data").getDouble("haveIncome");
                        BaseApplication.getUserInfo().waitInMoney = response.getJSONObject("data").getDouble("waitInMoney");
                        BaseApplication.getUserInfo().investTimes = response.getJSONObject("data").getInt("investTimes");
                        BaseApplication.getUserInfo().isDeal = response.getJSONObject("data").getBoolean("isDeal");
                        BaseApplication.getUserInfo().allMoney = response.getJSONObject("data").getDouble("allMoney");
                        BaseApplication.getUserInfo().isAuto = response.getJSONObject("data").getBoolean("isAuto");
                        BaseApplication.getUserInfo().rank = response.getJSONObject("data").getInt("rank");
                        BaseApplication.getUserInfo().expGold = response.getJSONObject("data").getDouble("expGold");
                        BaseApplication.getUserInfo().investor = response.getJSONObject("data").getInt("investor");
                        updateView();
                        // Toasts appear only for a pull started by the user; loads from
                        // onCreateView, onResume or the broadcast update the screen silently.
                        if (mPtrFrame.isRefreshing())
                            MyToast.showShort(getActivity(), getString(R.string.toast_refresh_success));
                    } else {
                        // A failure code during a pull shows the server's msg. Outside a pull it
                        // is ignored and the screen keeps its old values.
                        if (mPtrFrame.isRefreshing())
                            MyToast.showShort(getActivity(), response.getString("msg"));
                    }
                } catch (JSONException e) {
                    L.e(e.getMessage());
                    e.printStackTrace();
                }
                // Reached after success, after a failure code and after a parse error alike, so
                // the refresh header closes in each of those cases; it is also called when no pull
                // is in progress.
                mPtrFrame.refreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors arrive here instead of onResponse; the failure toast
                // again shows only during a pull.
                if (mPtrFrame.isRefreshing())
                    MyToast.showShort(getActivity(), getString(R.string.toast_refresh_fail));
                mPtrFrame.refreshComplete();
                L.e(error.toString());
            }
        });
        stringRequest.setTag(this);
        BaseApplication.mRequestQueue.add(stringRequest);
    }

    /**
     * Posts only the userId, without the token, to userAuto and opens the auto-bid screen with the
     * reply's data. onClick shows a progress dialog when it sends this request, and both listeners
     * hide it.
     */
    private void requestData2(Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url2, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Without an activity there is no dialog to hide and nothing to start, so the
                // reply is dropped.
                if (getActivity() == null) {// the user left before the answer
                    return;
                }
                ((BaseActivity) getActivity()).hideProgressDialog();
                Intent intent = new Intent();
                try {
                    int code = response.getInt("code");
                    // Codes 0 and 1 are handled the same way: the data field goes as a string
                    // extra named "data" to MyAutoBidActivity. Any other code, for example 2, only
                    // shows msg and the user stays on this screen.
                    if (code == 0) {
                        intent.setClass(getActivity(), MyAutoBidActivity.class);
                        intent.putExtra("data", response.getString("data"));
                        startActivity(intent);
                    } else if(code==1){
                        intent.setClass(getActivity(), MyAutoBidActivity.class);
                        intent.putExtra("data", response.getString("data"));
                        startActivity(intent);
                    }else {
                        MyToast.showShort(getActivity(), response.getString("msg"));
                    }
                } catch (JSONException e) {
                    L.e(e.getMessage());
                    e.printStackTrace();
                }
                mPtrFrame.refreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) {
                    return;
                }
                // The failure toast uses a string resource, while a failure code shows the
                // server's msg text.
                MyToast.showShort(getActivity(), R.string.toast_request_fail);
                ((BaseActivity) getActivity()).hideProgressDialog();
            }
        });
        BaseApplication.mRequestQueue.add(stringRequest);
    }

    /**
     * Redraws every field from BaseApplication's user info without any network call. It runs after
     * each successful load, after the cache restore and on each resume.
     */
    private void updateView() {
        // A null model means no user is loaded, so the screen shows the default portrait, an
        // underlined placeholder name, zero amounts, an empty row 3 and the auto-bid row in its
        // off state.
        if (BaseApplication.getUserInfo() == null) {
            v_isNew.setVisibility(View.GONE);
            iv_portrait.setImageResource(R.mipmap.ic_portrait);
            tv_username.setText(Html.fromHtml("<u>未登录</u>"));
            tv_balance.setText("￥0.00");            //可用余额
            tv_earnings.setText("￥0.00");            //已获收益
            tv_item_content1.setText("待收总额 ￥0.00");
            tv_item_content2.setText("已投 0 笔");
            tv_item_content3.setText("");
            tv_item_content4.setText("资产总额 ￥0.00");
            tv_item_content7.setText("未开启");
            tv_item_content8.setText("可用体验金 ￥0.00");
            tv_item_content9.setText("已邀请 0 名");
        } else {
            // The default portrait serves as both the loading image and the error image, so a
            // failed avatar load still shows a picture.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_portrait, R.mipmap.ic_portrait, R.mipmap.ic_portrait);
            mImageLoader.get(BaseApplication.getUserInfo().headImg, listener);
            // Either flag alone is enough to show the badge.
            if (BaseApplication.getUserInfo().isNewSys || BaseApplication.getUserInfo().isNewUser) {
                v_isNew.setVisibility(View.VISIBLE);
            } else {
                v_isNew.setVisibility(View.GONE);
            }
            tv_username.setText(BaseApplication.getUserInfo().username);
            // Each amount passes through NumberUtils.getTwoNumber before the currency sign is put
            // in front of it.
            tv_balance.setText("￥" + NumberUtils.getTwoNumber(BaseApplication.getUserInfo().useableMoney));            //可用余额
            tv_earnings.setText("￥" + NumberUtils.getTwoNumber(BaseApplication.getUserInfo().haveIncome));            //已获收益
            tv_item_content1.setText("待收总额 ￥" + NumberUtils.getTwoNumber(BaseApplication.getUserInfo().waitInMoney));
            tv_item_content2.setText("已投 " + BaseApplication.getUserInfo().investTimes + " 笔");
            // Row 3 has text only when isDeal is true and is blank otherwise.
            tv_item_content3.setText(BaseApplication.getUserInfo().isDeal ? "有新记录" : "");
            tv_item_content4.setText("资产总额 ￥" + NumberUtils.getTwoNumber(BaseApplication.getUserInfo().allMoney));
            // When auto-bid is on, the rank follows the label, so rank 12 gives "已开启  排名12"; when
            // it is off, the rank is not shown.
            tv_item_content7.setText(BaseApplication.getUserInfo().isAuto ? ("已开启"+"  排名"+BaseApplication.getUserInfo().rank) : "未开启");
            tv_item_content8.setText("可用体验金 ￥" + NumberUtils.getTwoNumber(BaseApplication.getUserInfo().expGold));
            tv_item_content9.setText("已邀请 " + BaseApplication.getUserInfo().investor + " 名");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Draws the shared model first, so a change another screen made to it shows at once, and
        // then asks for fresh data when a userId is stored.
        updateView();
        String userId = PreferencesUtils.getString(getActivity(), Constants.SharedPreferences.SP_USER_ID);
        String token = PreferencesUtils.getString(getActivity(), Constants.SharedPreferences.SP_TOKEN);
        if (!userId.isEmpty()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", userId);
            map.put("token", token);
            requestData(map);
        }
    }

    @Override
    public void onClick(View v) {
        // One intent is built per click, and the branch taken gives it a target.
        Intent intent = new Intent();
        // With no user loaded, every tap opens LoginActivity whatever view was pressed.
        if (BaseApplication.getUserInfo() == null) {
            intent.setClass(getActivity(), LoginActivity.class);
            startActivity(intent);
        } else {
            switch (v.getId()) {
                case R.id.ibtn_message:     //消息
                    intent.setClass(getActivity(), MyMessageCenterSystemListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_account:       //头像
                    intent.setClass(getActivity(), AccountInfoActivity.class);
                    startActivity(intent);
                    break;
                // The balance, earnings and total-assets rows (ll_assets, ll_income, ll_item4) all
                // open MyAssetsDetailsActivity.
                case R.id.ll_assets:        //可用余额
                    intent.setClass(getActivity(), MyAssetsDetailsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_income:        //已获收益
                    intent.setClass(getActivity(), MyAssetsDetailsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_item1:         //待收总额
                    intent.setClass(getActivity(), MyReturnedMoneySchemesActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_item2:         //我的投资
                    intent.setClass(getActivity(), MyInvestProjectActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_item4:         //资产总额
                    intent.setClass(getActivity(), MyAssetsDetailsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_item3:         //交易记录
                    intent.setClass(getActivity(), MyTradingRecordActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_item5:         //充值
                    // Top-up depends on thirdStatus. "" and "0" lead to AccountInfoActivity with a
                    // toast, "1" does the same with a different toast, and only "2" opens
                    // MyTopUpActivity for a result with request code 1. Any other value matches no
                    // case, so the tap does nothing.
                    switch (BaseApplication.getUserInfo().thirdStatus) {
                        case "":            //未开通
                        case "0":           //未开通
                            MyToast.showLong(getActivity(), "您尚未开通第三方托管账户");
                            intent.setClass(getActivity(), AccountInfoActivity.class);
                            startActivity(intent);
                            break;
                        case "1":           //开通成功，未授权
                            MyToast.showLong(getActivity(), "您的托管账户尚未授权");
                            intent.setClass(getActivity(), AccountInfoActivity.class);
                            startActivity(intent);
                            break;
                        case "2":           //开通成功，已授权
                            intent.setClass(getActivity(), MyTopUpActivity.class);
                            startActivityForResult(intent, 1);
                            break;
                    }
                    break;
                case R.id.ll_item6:         //提现
                    // Uses the same gate as top-up, but status "2" opens MyExtractActivity with
                    // request code 2.
                    switch (BaseApplication.getUserInfo().thirdStatus) {
                        case "":            //未开通
                        case "0":           //未开通
                            MyToast.showLong(getActivity(), "您尚未开通第三方托管账户");
                            intent.setClass(getActivity(), AccountInfoActivity.class);
                            startActivity(intent);
                            break;
                        case "1":           //开通成功，未授权
                            MyToast.showLong(getActivity(), "您的托管账户尚未授权");
                            intent.setClass(getActivity(), AccountInfoActivity.class);
                            startActivity(intent);
                            break;
                        case "2":           //开通成功，已授权
                            intent.setClass(getActivity(), MyExtractActivity.class);
                            startActivityForResult(intent, 2);
                            break;
                    }
                    break;
                case R.id.ll_item7:         //自动投标
                    // The auto-bid tap fetches userAuto first. requestData2 opens the next screen
                    // and hides the progress dialog that is shown here.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("userId", BaseApplication.getUserInfo().userId);
                    requestData2(map);
                    ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.toast_request_data));
                    break;
                case R.id.ll_item8:         //我的体验金
                    intent.setClass(getActivity(), MyCouponActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_item9:         //我的邀请
                    intent.setClass(getActivity(), MyInviteActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This handles the "com.rensafen.up_data" broadcast. It reloads user data with the stored userId
     * and token, and only when a userId is stored.
     */
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Like onCreateView and onResume, this reads the credentials from preferences; the
            // broadcast intent's own extras are not read.
            String userId = PreferencesUtils.getString(getActivity(), Constants.SharedPreferences.SP_USER_ID);
            String token = PreferencesUtils.getString(getActivity(), Constants.SharedPreferences.SP_TOKEN);
            if (!userId.isEmpty()) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("userId", userId);
                map.put("token", token);
                requestData(map);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // This undoes the registration made in onViewCreated, which runs for each new view.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by tag drops pending userCenter replies, so they do not touch a destroyed
        // view.
        BaseApplication.mRequestQueue.cancelAll(this);
    }
}
