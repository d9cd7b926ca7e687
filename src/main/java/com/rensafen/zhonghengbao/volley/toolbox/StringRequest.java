/*
 * Sends a request to a path under Constants.HTTP_BASE_URL and hands the reply to a listener as a
 * JSONObject. getHeaders adds a validatekey header, getParams packs fixed client fields and the
 * caller's map into one JSON form field, parseNetworkResponse decodes the body to text, and
 * deliverResponse parses that text, substituting a fallback error object when parsing fails. A
 * reply with code -2 also makes mHandler open IDRepetitionActivity with the reply's data.
 */
package com.rensafen.zhonghengbao.volley.toolbox;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.rensafen.zhonghengbao.activity.IDRepetitionActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.model.Constants;
import com.rensafen.zhonghengbao.util.Des3Utils;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.volley.AuthFailureError;
import com.rensafen.zhonghengbao.volley.DefaultRetryPolicy;
import com.rensafen.zhonghengbao.volley.NetworkResponse;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.RetryPolicy;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StringRequest extends Request<String> {
	private Map<String, String> mParams = null;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so requests must be
	 * built on a Looper thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				Intent intent = new Intent();
				intent.setClass(BaseApplication.mContext,
						IDRepetitionActivity.class);
				// The application context is not an Activity, so the new-task flag is needed to
				// start an activity from it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("data", msg.obj.toString());
				BaseApplication.mContext.startActivity(intent);
				break;

			default:
				break;
			}
		};
	};

	private final Response.Listener<JSONObject> mListener;

	public StringRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		this(Method.GET, url, null, listener, errorListener);
	}

	public StringRequest(int method, String url, Map ps,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		// Callers pass a path relative to the base URL; ps must map String keys to String values
		// or getParams fails with a cast error.
		super(method, Constants.HTTP_BASE_URL + url, errorListener);
		mListener = listener;
		mParams = ps;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> hearders = new HashMap<String, String>();
		if (BaseApplication.getUserInfo() != null) {
			hearders.put("validatekey", Des3Utils
					.encode(BaseApplication.getUserInfo().userId));
		} else {
			hearders.put("validatekey", Des3Utils.encode("zhonghengbao"));
		}
		return hearders;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> paramsMap = new HashMap<String, String>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phoneType", "3");
			if (BaseApplication.getUserInfo() != null) {
				jsonObject.put("userId", BaseApplication.getUserInfo().userId);
				jsonObject.put("token", BaseApplication.getUserInfo().token);
				jsonObject.put("versionNumber", BaseApplication.mVersionNumber);
			}

			if (mParams != null) {
				// Caller entries are put after the fixed fields, so same-named keys replace them;
				// ps {page: 1} with no user gives key={"phoneType":"3","page":"1"}.
				Iterator iter = mParams.keySet().iterator();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					String val = mParams.get(key);
					jsonObject.put(key, val);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 参数中含有令牌，不写入日志
		L.e("请求参数：" + getUrl());
		paramsMap.put("key", jsonObject.toString());

		return paramsMap;
	}

	@Override
	protected void deliverResponse(String response) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(response);
		} catch (Exception e) {
			// The fallback holds code as the string "-1", which getInt reads as -1, so it never
			// triggers the -2 branch.
			jsonObject = getErrorMsgJson();
			e.printStackTrace();
		}
		L.e("响应参数：" + response);
		try {
			// A reply without code lands in the catch below; the listener is still called in every
			// case, including -2.
			if (jsonObject.getInt("code") == -2) {
				mHandler.obtainMessage(-2, jsonObject.getString("data"))
						.sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mListener.onResponse(jsonObject);
	}

	private JSONObject getErrorMsgJson() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject("{\"msg\":\"服务器出错!\",\"code\":\"-1\"}");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// Unsupported charsets fall back to the platform default charset.
			parsed = new String(response.data);
		}
		return Response.success(parsed,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	public RetryPolicy getRetryPolicy() {
		return new DefaultRetryPolicy(20 * 1000, 0, 1.0f);
	}
}
