/*
 * Shows the details of one loan whose id comes from the "data" string extra of the hosting
 * activity's intent. Four child fragments declared in the layout are collected into mFragments and
 * hidden. The radio group then shows one of them at a time through showFragment. requestData posts
 * the id to app/borrowDetail1. On code 0 it stores the image base URL, hands three text fields of
 * the reply to the first three children through OnDataChanged, shows the first child and swaps the
 * loading panel for the content. On failure the reload panel appears, and its button repeats the
 * request.
 */
package com.rensafen.zhonghengbao.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.MyToast;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetails1Fragment extends Fragment implements View.OnClickListener {
    /**
     * Relative endpoint path posted with the loan id.
     */
    private String url = "app/borrowDetail1";

    /**
     * The three panels are switched by visibility: loading while a request is out, reloading after
     * a failure, content after a successful reply.
     */
    protected LinearLayout ll_loading;
    protected LinearLayout ll_reloading;
    protected LinearLayout ll_content;
    /**
     * Static, so it is shared by every instance of this class and reassigned by each initView.
     */
    private static Fragment[] mFragments;
    private RadioGroup mRadioGroup;

    /**
     * Image base URL from the last successful reply; it starts empty and is overwritten on each
     * success.
     */
    public static String imgUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_project_details1, container, false);
        initView(v);
        Map<String, String> params = new HashMap<>();
        params.put("loanId", getActivity().getIntent().getStringExtra("data"));
        requestData(params);
        return v;
    }

    private void initView(View view) {
        // The children already exist here because initView runs after the layout that declares
        // them is inflated.
        mFragments = new Fragment[4];
        // The four children are the <fragment> tags of this fragment's layout.
        mFragments[0] = getChildFragmentManager().findFragmentById(R.id.fragment1);
        mFragments[1] = getChildFragmentManager().findFragmentById(R.id.fragment2);
        mFragments[2] = getChildFragmentManager().findFragmentById(R.id.fragment3);
        mFragments[3] = getChildFragmentManager().findFragmentById(R.id.fragment4);

        // Hides all four so none shows until a radio button is checked or the reply arrives.
        getActivity().getSupportFragmentManager().beginTransaction()
                .hide(mFragments[0])
                .hide(mFragments[1])
                .hide(mFragments[2])
                .hide(mFragments[3])
                .commit();
        L.e(getChildFragmentManager().getFragments().size() + "/*/*666*/*/");
        ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
        ll_reloading = (LinearLayout) view.findViewById(R.id.ll_reloading);
        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
        ll_reloading.findViewById(R.id.btn_re_load).setOnClickListener(this);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Buttons 1 to 4 map to indices 0 to 3; any other id is ignored.
                switch (checkedId) {
                    case R.id.radioButton1:
                        showFragment(0);
                        break;
                    case R.id.radioButton2:
                        showFragment(1);
                        break;
                    case R.id.radioButton3:
                        showFragment(2);
                        break;
                    case R.id.radioButton4:
                        showFragment(3);
                        break;
                }
            }
        });
    }

    /**
     * Hiding all four and showing one in a single transaction leaves exactly one visible. E.g.
     * which = 2 shows only the third child; which must be 0 to 3.
     */
    private void showFragment(int which) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .hide(mFragments[0])
                .hide(mFragments[1])
                .hide(mFragments[2])
                .hide(mFragments[3])
                .show(mFragments[which]).commit();
    }

    private void requestData(final Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null) {// the user left the screen before the reply
                    return;
                }
                try {
                    int code = response.getInt("code");
                    // The first three children are cast to OnDataChanged, so each must implement
                    // it or the cast throws; the fourth child receives no data here.
                    if (code == 0) {
                        imgUrl = response.getJSONObject("data").getString("img_comm_url");
                        ((OnDataChanged) mFragments[0]).dataChanged(response.getJSONObject("data").getJSONObject("borrow").getString("masterInfo"));
                        ((OnDataChanged) mFragments[1]).dataChanged(response.getJSONObject("data").getJSONObject("borrow").getString("windInfo"));
                        ((OnDataChanged) mFragments[2]).dataChanged(response.getJSONObject("data").getString("dataImageList"));
                        // The first child is shown after data arrives; the radio group's checked
                        // state is not changed here.
                        showFragment(0);
                        ll_loading.setVisibility(View.GONE);
                        ll_reloading.setVisibility(View.GONE);
                        ll_content.setVisibility(View.VISIBLE);
                    } else {
                        // The server's msg is shown, and the reload panel replaces both loading
                        // and content.
                        MyToast.showLong(getActivity(), response.getString("msg"));
                        ll_loading.setVisibility(View.GONE);
                        ll_content.setVisibility(View.GONE);
                        ll_reloading.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    L.e(e.getMessage());
                    e.printStackTrace();
                    // A parse failure only swaps the loading panel for the reload panel;
                    // ll_content is left as it was.
                    ll_loading.setVisibility(View.GONE);
                    ll_reloading.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.e(error.toString());
                ll_loading.setVisibility(View.GONE);
                ll_reloading.setVisibility(View.VISIBLE);
            }
        });
        BaseApplication.mRequestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // Only the reload button is handled. It resends the same loanId and brings back the
        // loading panel until the reply arrives.
        switch (v.getId()) {
            case R.id.btn_re_load:
                Map<String, String> params = new HashMap<>();
                params.put("loanId", getActivity().getIntent().getStringExtra("data"));
                requestData(params);
                ll_loading.setVisibility(View.VISIBLE);
                ll_reloading.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Lets this fragment push one field of the reply, as a string, to a child without knowing the
     * child's class.
     */
    public interface OnDataChanged {
        void dataChanged(String data);
    }
}
