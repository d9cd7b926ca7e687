/*
 * Shows the logged-in user's account page. On init it posts userId and token to the user-center
 * path and copies the returned fields into the shared user info from BaseApplication; upDataView
 * then fills the views from that object, both after a load and on every resume. The hosted-account
 * row runs a two-step flow chosen by thirdStatus: a log request returns a log id, then a signed,
 * ordered parameter map is handed to ControllerActivity. When that result carries code 88, it is
 * posted back as a remark on the same log id and the profile is reloaded, with mLogId and mRemark
 * carrying state between the steps. Logout clears the stored preferences and the shared user info,
 * and the avatar helpers send gallery or camera images through a crop whose bitmap is shown and
 * saved.
 */
package com.rensafen.zhonghengbao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.money.more.activity.ControllerActivity;
import com.money.more.basil.Conts;
import com.money.more.bean.ParamMap;
import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.model.Constants;
import com.rensafen.zhonghengbao.util.BaseUtil;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.MyToast;
import com.rensafen.zhonghengbao.util.PreferencesUtils;
import com.rensafen.zhonghengbao.util.Utils;
import com.rensafen.zhonghengbao.volley.Request;
import com.rensafen.zhonghengbao.volley.Response;
import com.rensafen.zhonghengbao.volley.VolleyError;
import com.rensafen.zhonghengbao.volley.toolbox.BitmapCache;
import com.rensafen.zhonghengbao.volley.toolbox.ImageLoader;
import com.rensafen.zhonghengbao.volley.toolbox.StringRequest;
import com.rensafen.zhonghengbao.widget.RoundImageView;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户信息页面
 *
 */
public class AccountInfoActivity extends BaseActivity implements View.OnClickListener {

	private RoundImageView iv_portrait;
	private TextView tv_username;
	private TextView tv_score;
	private TextView tv_memberType;
	private TextView tv_mobile;
	private TextView tv_thirdStatus;
	private TextView tv_lock_password;

	/**
	 * Relative request paths: url loads the profile, the next two log registration and
	 * authorization attempts, and url_mdd_remark overwrites a log's remark.
	 */
	private String url = "app/userCenter";
	private String url_mdd_register = "app/recordOpenThirdLog";
	private String url_mdd_auth = "app/recordAuthThirdLog";
	private String url_mdd_remark = "app/overwriteRemark";

	/**
	 * Image loader on the shared request queue with a BitmapCache, used only for the avatar in
	 * upDataView.
	 */
	private ImageLoader mImageLoader;

	/**
	 * Request codes for the avatar flow; the registration and authorization results come back
	 * under the literal codes 4 and 5 instead.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 1;// 从相册中选择
	private static final int PHOTO_REQUEST_CAMERA = 2;// 从相机拍摄
	private static final int PHOTO_REQUEST_CUT = 3;// 结果

	/**
	 * mLogId is the log id returned by the latest successful register or auth log call and is sent
	 * back with mRemark after ControllerActivity returns, so it only has meaning after such a
	 * call.
	 */
	private String mLogId;
	private String mRemark;

	@Override
	public void init() {
		baseSetTitle("账户信息");
		setContentView(R.layout.zhb_activity_account_info);

		// Views are looked up before requestData is queued because the response handler calls
		// upDataView, which writes into them.
		mImageLoader = new ImageLoader(BaseApplication.mRequestQueue, new BitmapCache());

		iv_portrait = (RoundImageView) findViewById(R.id.iv_portrait);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_memberType = (TextView) findViewById(R.id.tv_memberType);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_thirdStatus = (TextView) findViewById(R.id.tv_thirdStatus);
		tv_lock_password = (TextView) findViewById(R.id.tv_lock_password);

		// Assumes a logged-in user, since getUserInfo() is dereferenced without a null check.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", BaseApplication.getUserInfo().userId);
		params.put("token", BaseApplication.getUserInfo().token);
		requestData(params);
		// Both listeners in requestData hide this dialog.
		showProgressDialog(getString(R.string.toast_request_data));

	}

	/**
	 * Reads only the shared user info and the lock-password preference, so it shows whatever
	 * requestData last stored. memberType "2" shows VIP and any other value shows the regular
	 * label. The mobile is masked as chars 0–2, ****, then chars 7–10, e.g. 13812345678 becomes
	 * 138****5678, which needs at least 11 characters or substring throws.
	 */
	private void upDataView() {
		// 头像
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_portrait, R.mipmap.ic_portrait,
				R.mipmap.ic_portrait);
		// The same ic_portrait image serves as the placeholder and as the fallback when the load
		// fails.
		mImageLoader.get(BaseApplication.getUserInfo().headImg, listener);
		// 用户名
		tv_username.setText(BaseApplication.getUserInfo().username);
		// 用户积分
		tv_score.setText(BaseApplication.getUserInfo().score + "分");
		// 用户身份
		tv_memberType.setText((BaseApplication.getUserInfo().memberType.equals("2")) ? "VIP" : "普通");
		// 手机号
		tv_mobile.setText(BaseApplication.getUserInfo().mobile.substring(0, 3) + "****"
				+ BaseApplication.getUserInfo().mobile.substring(7, 11));
		// 托管账户
		switch (BaseApplication.getUserInfo().thirdStatus) {
		// "0" or empty means not opened, "1" means opened but not authorized, "2" means opened;
		// any other value leaves the text as it was. A null thirdStatus would throw, because a
		// switch on a String dereferences it.
		case "0":
		case "":
			tv_thirdStatus.setText("未开通");
			break;
		case "1":
			tv_thirdStatus.setText("未授权");
			break;
		case "2":
			tv_thirdStatus.setText("已开通");
			break;
		default:
			break;
		}
		// 锁屏密码
		String password = PreferencesUtils.getString(getContext(),
				Constants.SharedPreferences.SP_LOCKPASSWORD);
		// An empty stored pattern means the screen lock is off; logout writes it back to empty.
		tv_lock_password.setText(password.isEmpty() ? "未开启" : "已开启");

	}

	/**
	 * On code 0, each field of "data" is copied into the shared user info and the views are
	 * refreshed. Any other code shows msg and closes the page. A missing or mistyped key throws
	 * JSONException part-way, leaving the earlier fields overwritten and the views not refreshed.
	 * A network error shows a toast and closes the page.
	 */
	private void requestData(Map<String, String> params) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int code = response.getInt("code");
							if (code == 0) {
								BaseApplication.getUserInfo().userId = response.getJSONObject("data")
										.getString("userId");
								BaseApplication.getUserInfo().token = response.getJSONObject("data")
										.getString("token");
								BaseApplication.getUserInfo().mobile = response.getJSONObject("data")
										.getString("mobile");
								BaseApplication.getUserInfo().username = response.getJSONObject("data")
										.getString("username");
								BaseApplication.getUserInfo().headImg = response.getJSONObject("data")
										.getString("avatar");
								BaseApplication.getUserInfo().thirdAccount = response
										.getJSONObject("data").getString("thirdAccount");
								BaseApplication.getUserInfo().thirdStatus = response
										.getJSONObject("data").getString("thirdStatus");
								// The displayed score is score plus creditScore, e.g. 120 + 30
								// stored as "150".
								int integral = response.getJSONObject("data").getInt("score")
										+ response.getJSONObject("data").getInt("creditScore");
								BaseApplication.getUserInfo().score = integral + "";
								BaseApplication.getUserInfo().memberType = response.getJSONObject("data")
										.getString("memberType");
								BaseApplication.getUserInfo().isNewUser = response.getJSONObject("data")
										.getBoolean("isNewUser");
								BaseApplication.getUserInfo().isNewSys = response.getJSONObject("data")
										.getBoolean("isNewSys");
								BaseApplication.getUserInfo().useableMoney = response
										.getJSONObject("data").getDouble("useableMoney");
								BaseApplication.getUserInfo().haveIncome = response
										.getJSONObject("data").getDouble("haveIncome");
								BaseApplication.getUserInfo().waitInMoney = response
										.getJSONObject("data").getDouble("waitInMoney");
								BaseApplication.getUserInfo().investTimes = response
										.getJSONObject("data").getInt("investTimes");
								BaseApplication.getUserInfo().isDeal = response.getJSONObject("data")
										.getBoolean("isDeal");
								BaseApplication.getUserInfo().allMoney = response
										.getJSONObject("data").getDouble("allMoney");
								BaseApplication.getUserInfo().isAuto = response.getJSONObject("data")
										.getBoolean("isAuto");
								BaseApplication.getUserInfo().rank = response.getJSONObject("data")
										.getInt("rank");
								BaseApplication.getUserInfo().expGold = response.getJSONObject("data")
										.getDouble("expGold");
								BaseApplication.getUserInfo().investor = response.getJSONObject("data")
										.getInt("investor");

								// Runs only after every field is assigned, so the views never see
								// a half-updated record.
								upDataView();
							} else {
								MyToast.showLong(getContext(), response.getString("msg"));
								finish();
							}
						} catch (JSONException e) {
							L.e(e.getMessage());
							e.printStackTrace();
						}
						// Runs after the success branch, the failure branch and the JSON-error
						// catch alike, so the dialog from init is always dismissed.
						hideProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						L.e(error.toString());
						MyToast.showShort(getContext(), getString(R.string.toast_request_fail));
						hideProgressDialog();
						// 请求错误
						finish();
					}
				});
		BaseApplication.mRequestQueue.add(stringRequest);
	}

	/**
	 * First step of opening the hosted account. The server's "data" becomes mLogId, then a signed
	 * parameter map is passed to ControllerActivity with type 1 under request code 4, which
	 * onActivityResult handles. Account details other than the platform username are sent as empty
	 * strings.
	 */
	private void submitMddRegisterLog1(Map<String, String> params) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url_mdd_register, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int code = response.getInt("code");
							if (code == 0) {
								mLogId = response.getString("data");

								String accountType = "";
								String mobile = "";
								String email = "";
								String realname = "";
								String cardNum = "";
								String formAccount = BaseApplication.getUserInfo().username;
								String timeStamp = "";
								// Points the payment library's service URL at the registration
								// endpoint before ControllerActivity is started with these params.
								Conts.setServiceUrl(Constants.MDD_URL_REGISTER);

								Map<String, String> params = new LinkedHashMap<String, String>();
								// 参数顺序不可变
								params.put("RegisterType", "2");// 第一个参数为固定值
								params.put("AccountType", accountType);
								params.put("Mobile", mobile);
								params.put("Email", email);
								params.put("RealName", realname);
								params.put("IdentificationNo", cardNum);
								params.put("LoanPlatformAccount", formAccount);
								params.put("PlatformMoneymoremore", Constants.MDD_ACCOUNT);// 商户号
								params.put("RandomTimeStamp", timeStamp);
								params.put("Remark1", BaseApplication.getUserInfo().userId);//自定义备注
								// Joins the log id with a full-width comma and 4, e.g. log id 123
								// gives "123，4".
								params.put("Remark2", mLogId+"，4");//自定义备注
								params.put("Remark3", "1");//自定义备注
								params.put("NotifyURL", Constants.BASE_URL + "qdd/allRecvSync");//同步通知地址
								// 生成数字签名
								String sign = BaseUtil.getSignString(params);
								// Added after signing, so the signature covers only the fields put
								// in before it.
								params.put("SignInfo", sign);
								
								ParamMap map = new ParamMap();
								map.setMap(params);
								Intent intent = new Intent();
								intent.setClass(getContext(), ControllerActivity.class);
								intent.putExtra("params", map);
								intent.putExtra("type", 1);
								// Request code 4 sends the result to the registration branch of
								// onActivityResult.
								startActivityForResult(intent, 4);
								
							} else {
								MyToast.showShort(getContext(), response.getString("msg"));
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
		BaseApplication.mRequestQueue.add(stringRequest);
	}
	
	/**
	 * Authorization step for an account that is opened but not authorized. It stores the new log
	 * id, then signs a map keyed by the user's thirdAccount that opens authorize types 1, 2 and 3
	 * and closes none. ControllerActivity is started with type 5 under request code 5.
	 */
	private void submitMddRegisterAuthLog(Map<String, String> params) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url_mdd_auth, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int code = response.getInt("code");
							if (code == 0) {
								L.e(BaseApplication.getUserInfo().thirdAccount+"-----fff------");
								mLogId = response.getString("data");

								String mddId = BaseApplication.getUserInfo().thirdAccount;
								String typeOpen = "1,2,3";
								String typeClose = "";
								String timeStamp = "";
								// Switches the library's service URL to the authorization
								// endpoint; registration sets its own value, so each flow sets it
								// before launching.
								Conts.setServiceUrl(Constants.MDD_URL_AUTHORIZATION);
								
								Intent intent = new Intent(getContext(), ControllerActivity.class);
								// LinkedHashMap keeps insertion order, which the signature and the
								// parameter list depend on, as in the registration flow.
								Map<String, String> map = new LinkedHashMap<String, String>();
								map.put("MoneymoremoreId", mddId);
								map.put("PlatformMoneymoremore", Constants.MDD_ACCOUNT);
								map.put("AuthorizeTypeOpen", typeOpen);
								map.put("AuthorizeTypeClose", typeClose);
								map.put("RandomTimeStamp", timeStamp);
								map.put("Remark1", BaseApplication.getUserInfo().userId);//自定义备注
								map.put("Remark2", mLogId+"，4");//自定义备注
								map.put("Remark3", "7");//自定义备注
								map.put("NotifyURL", Constants.BASE_URL + "qdd/allRecvSync");//同步通知地址
								// 生成数字签名
								String sign = BaseUtil.getSignString(map);
								// The signature is computed before SignInfo is added, so SignInfo
								// itself is not signed.
								map.put("SignInfo", sign);
								ParamMap params = new ParamMap();
								params.setMap(map);
								intent.putExtra("type", 5);
								intent.putExtra("params", params);
								startActivityForResult(intent, 5);

							} else {
								MyToast.showShort(getContext(), response.getString("msg"));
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
		BaseApplication.mRequestQueue.add(stringRequest);
	}
	
	/**
	 * Sends the result remark for log id mLogId. The response code is read but not acted on, so
	 * only a JSON error is logged and the user sees nothing on a non-zero code.
	 */
	private void submitMddRegisterLog2(Map<String, String> params) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url_mdd_remark, params,
				new Response.Listener<JSONObject>() {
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
						// A network failure is the only case here that shows the user a message.
						MyToast.showShort(getContext(), R.string.toast_request_fail);
					}
				});
		BaseApplication.mRequestQueue.add(stringRequest);
	}


	@Override
	public void onClick(View v) {
		// One Intent is reused by the password and pattern cases; the hosted-account case does not
		// use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_register_mmm:
			
			Map<String, String> params = new HashMap<String, String>();
			
			// The branch follows the cached thirdStatus, so it reflects the last profile load. Not
			// opened sends the username as both mobile and username with accountType 1; not
			// authorized needs only userId.
			switch (BaseApplication.getUserInfo().thirdStatus) {
			case "0":
			case "":
				params.put("userId", BaseApplication.getUserInfo().userId);
				params.put("mobile", BaseApplication.getUserInfo().username);
				params.put("accountType", "1");
				params.put("username", BaseApplication.getUserInfo().username);
				submitMddRegisterLog1(params);
				// The dialog is shown after the request is queued; the response and error
				// listeners dismiss it.
				showProgressDialog(getString(R.string.toast_request_data));
				break;
			case "1":
				params.put("userId", BaseApplication.getUserInfo().userId);
				submitMddRegisterAuthLog(params);
				showProgressDialog(getString(R.string.toast_request_data));
				break;
			case "2":
				MyToast.showLong(getContext(), "您的托管账户已开通");
				break;
			default:
				break;
			}
			break;
		case R.id.ll_login_password:
			intent.setClass(this, PasswordVerifyActivity.class);
			startActivity(intent);
			break;

		case R.id.ll_lock_pattern:
			intent.setClass(this, PatternPasswordActivity.class);
			startActivity(intent);
			break;
		// Logout writes empty strings over six stored keys, including the lock pattern, clears the
		// in-memory user and closes the page.
		case R.id.btn_logout:
			PreferencesUtils.putString(getContext(), Constants.SharedPreferences.SP_USER_ID, "");
			PreferencesUtils.putString(getContext(), Constants.SharedPreferences.SP_TOKEN, "");
			PreferencesUtils.putString(getContext(), Constants.SharedPreferences.SP_PASSWORD, "");
			PreferencesUtils.putString(getContext(), Constants.SharedPreferences.SP_USERNAME, "");
			PreferencesUtils.putString(getContext(), Constants.SharedPreferences.SP_MY_DATA, "");
			PreferencesUtils.putString(getContext(), Constants.SharedPreferences.SP_LOCKPASSWORD, "");
			BaseApplication.setUserInfo(null);

			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择头像
	 */
	private void showPickDialog() {
		// Choice 0 picks from the gallery; any other choice opens the camera, which writes to
		// test.jpg in the external cache dir where the camera branch of onActivityResult reads it
		// back.
		String[] items = { "相册", "拍照" };
		new AlertDialog.Builder(this).setTitle("修改头像")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
						} else {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(getExternalCacheDir().getAbsolutePath(), "test.jpg")));
							startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
						}
					}
				}).show();
	}

	/**
	 * Asks the system crop action for a square 1:1 crop scaled to 200x200. With return-data true,
	 * the bitmap comes back in the result extras under "data", where displayImage reads it.
	 */
	public void imageCut(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Does nothing when the crop result has no extras; otherwise it shows the bitmap and saves it
	 * as pic.jpg in the external cache dir.
	 */
	private void displayImage(Intent picdata) {
		// 设置图片
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");

			iv_portrait.setImageBitmap(photo);
			// 保存图片到本地
			Utils.saveBitmap(photo, getExternalCacheDir().getAbsolutePath(), "pic.jpg");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.e("resultCode = " + resultCode);
		// Gallery and camera results go to the crop; the crop result is displayed; codes 4 and 5
		// are the registration and authorization results.
		switch (requestCode) {
		case PHOTO_REQUEST_GALLERY:
			if (data != null)
				imageCut(data.getData());
			break;
		case PHOTO_REQUEST_CAMERA:
			L.e("resultCode = " + resultCode);
			// A resultCode of 0 means the camera was cancelled; return then skips both the crop
			// and the super call.
			if (resultCode != 0) {
				File temp = new File(getExternalCacheDir().getAbsolutePath() + "/test.jpg");
				imageCut(Uri.fromFile(temp));
				break;
			}
			return;
		case PHOTO_REQUEST_CUT:
			if (resultCode != 0) {
				if (data != null) {
					displayImage(data);
				}
				break;
			}
			return;
		// Registration result; none comes back when the user backs out. Code 88 counts as success
		// and triggers the remark upload and a profile reload.
		case 4:
			if (data == null)
				break;
			String message = data.getStringExtra("message");
			MyToast.showLong(getContext(), message);
			// -1 marks a result with no code extra, which never equals the success code 88.
			int code = data.getIntExtra("code", -1);
			StringBuilder sb = new StringBuilder();
			// Builds the remark, e.g. "code:88,message:ok,AccountNumber:A1,mddid:M1", which is
			// stored in mRemark.
			sb.append("code:" + code + ",message:" + message);
			String AccountNumber = data.getStringExtra("AccountNumber");
			String mddId = data.getStringExtra("mddId");
			sb.append(",AccountNumber:" + AccountNumber);
			sb.append(",mddid:" + mddId);
			mRemark = sb.toString();
			// Only 88 posts the remark against the mLogId from the register log call and reloads
			// the profile so thirdStatus and the views update.
			if (code == 88) {
				// 回执
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", mLogId);
				params.put("remark", mRemark);
				submitMddRegisterLog2(params);
				// 重新获取资料
				Map<String, String> params2 = new HashMap<String, String>();
				params2.put("userId", BaseApplication.getUserInfo().userId);
				params2.put("token", BaseApplication.getUserInfo().token);
				requestData(params2);
				showProgressDialog(getString(R.string.toast_request_data));
			}
			break;
		case 5:
			if (data == null)
				break;
			String message2 = data.getStringExtra("message");
			MyToast.showLong(getContext(), message2);
			StringBuilder sb2 = new StringBuilder();
			sb2.append("授权数据返回:");
			int code2 = data.getIntExtra("code", -1);
			sb2.append("code:" + code2 + ",message" + message2);
			// AuthorizeType is appended only when a code came back.
			if (code2 != -1) {
				String authorizeType = data.getStringExtra("AuthorizeType");
				sb2.append(",authorizeType" + authorizeType);
			}
			mRemark = sb2.toString();
			// Same as registration: 88 posts the remark for the auth log id and reloads the
			// profile.
			if (code2 == 88) {
				// 回执
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", mLogId);
				params.put("remark", mRemark);
				submitMddRegisterLog2(params);
				// 重新获取资料
				Map<String, String> params2 = new HashMap<String, String>();
				params2.put("userId", BaseApplication.getUserInfo().userId);
				params2.put("token", BaseApplication.getUserInfo().token);
				requestData(params2);
				showProgressDialog(getString(R.string.toast_request_data));
			}
			
			break;
		default:
			break;
		}
		// Reached for every case except a cancelled camera or crop, which return early.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Refreshes from the shared user info and the stored lock pattern, so changes made in the
	 * password or pattern pages show on return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		upDataView();
	}
}
