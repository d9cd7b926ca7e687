/*
 * Application subclass that holds process-wide static state: the application context, a Volley
 * request queue, a default intent pointing to MainActivity, the version code, the foreground flag
 * and a registry of live BaseActivity instances. onCreate fills these in before any activity
 * starts, and BaseActivity relies on mRequestQueue and isActive. The logged-in user is cached in
 * mUserInfo. getUserInfo parses it lazily from stored JSON, and setUserInfo replaces it.
 */
package com.rensafen.zhonghengbao.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.FrontiaApplication;
import com.tencent.bugly.crashreport.CrashReport;
import com.rensafen.zhonghengbao.MainActivity;
import com.rensafen.zhonghengbao.model.Constants;
import com.rensafen.zhonghengbao.model.UserInfoModel;
import com.rensafen.zhonghengbao.util.AppUtils;
import com.rensafen.zhonghengbao.util.L;
import com.rensafen.zhonghengbao.util.PreferencesUtils;
import com.rensafen.zhonghengbao.volley.RequestQueue;
import com.rensafen.zhonghengbao.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application基类
 */
public class BaseApplication extends FrontiaApplication {

	/**
	 * Set in onCreate; getUserInfo reads preferences through it, so it depends on onCreate having
	 * run.
	 */
	public static Context mContext;

	// 存放Activity
	private static ArrayList<BaseActivity> mActivityList = new ArrayList<BaseActivity>();

	// 请求队列
	public static RequestQueue mRequestQueue;
	
	//当前用户的登录信息等缓存数据
	private static UserInfoModel mUserInfo = null;
	
	//初始化的意图，默认指向MainActivity
	public static Intent mIntent = new Intent();
	
	public static int mVersionNumber = 0;//当前应用的版本号
	
	public static boolean isActive = false;//是否在前台显示
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		mIntent.setClass(this, MainActivity.class);
		
		// 初始化Bugly
		CrashReport.initCrashReport(mContext, "YOUR_BUGLY_APP_ID", true);
		
		mRequestQueue = Volley.newRequestQueue(mContext);
		
		FrontiaApplication.initFrontiaApplication(mContext);
		
		mVersionNumber = AppUtils.getVersionCode(mContext);
		
	}

	/**
	 * Keeps at most one entry per concrete class by unlisting any earlier instance of the same
	 * class before appending. For example, [Main, Detail] plus a new Detail gives [Main, Detail'],
	 * and the old Detail is only unlisted, not finished. The break right after remove stops
	 * iteration, which avoids a ConcurrentModificationException.
	 */
	public void addActivity(BaseActivity act) {
		String className = act.getClass().getName();
		for (Activity at : mActivityList) {
			if (at != null && className.equals(at.getClass().getName())) {
				mActivityList.remove(at);
				break;
			}
		}
		mActivityList.add(act);
	}

	public void removeActivity(BaseActivity act) {
		// Removes by identity; if this instance was already replaced by a newer one of the same
		// class, the list is unchanged.
		mActivityList.remove(act);
	}
	
	public static UserInfoModel getUserInfo(){
		L.e("1111111111");
		// The stored JSON is parsed only while the cache is empty. An empty stored string leaves
		// the result null.
		if(mUserInfo == null){
			L.e("222222");
			String result = PreferencesUtils.getString(mContext,Constants.SharedPreferences.SP_MY_DATA);
			if(!result.isEmpty()){
				try {

					L.e("3333333");
					JSONObject jsonobject = new JSONObject(result);
					// mUserInfo is assigned before the fields are filled; a JSONException partway
					// through drops it again.
					mUserInfo = new UserInfoModel();
					mUserInfo.userId = jsonobject.getJSONObject("data").getString("userId");
					mUserInfo.token = jsonobject.getJSONObject("data").getString("token");
					mUserInfo.mobile = jsonobject.getJSONObject("data").getString("mobile");
					mUserInfo.username = jsonobject.getJSONObject("data").getString("username");
					mUserInfo.name = jsonobject.getJSONObject("data").getString("name");
					mUserInfo.headImg = jsonobject.getJSONObject("data").getString("avatar");
					mUserInfo.thirdAccount = jsonobject.getJSONObject("data").getString("thirdAccount");
					mUserInfo.thirdStatus = jsonobject.getJSONObject("data").getString("thirdStatus");
					// Stored as text: score 120 and creditScore 30 give "150".
					mUserInfo.score = jsonobject.getJSONObject("data").getInt("score")+jsonobject.getJSONObject("data").getInt("creditScore")+"";
					mUserInfo.memberType =jsonobject.getJSONObject("data").getString("memberType");
					mUserInfo.isNewUser = jsonobject.getJSONObject("data").getBoolean("isNewUser");
					mUserInfo.isNewSys = jsonobject.getJSONObject("data").getBoolean("isNewSys");
					mUserInfo.useableMoney = jsonobject.getJSONObject("data").getDouble("useableMoney");
					mUserInfo.haveIncome = jsonobject.getJSONObject("data").getDouble("haveIncome");
					mUserInfo.waitInMoney = jsonobject.getJSONObject("data").getDouble("waitInMoney");
					mUserInfo.investTimes = jsonobject.getJSONObject("data").getInt("investTimes");
					mUserInfo.isDeal = jsonobject.getJSONObject("data").getBoolean("isDeal");
					mUserInfo.allMoney = jsonobject.getJSONObject("data").getDouble("allMoney");
					mUserInfo.isAuto = jsonobject.getJSONObject("data").getBoolean("isAuto");
					mUserInfo.rank = jsonobject.getJSONObject("data").getInt("rank");
					mUserInfo.expGold = jsonobject.getJSONObject("data").getDouble("expGold");
					mUserInfo.investor = jsonobject.getJSONObject("data").getInt("investor");
					
				} catch (JSONException e) {
					e.printStackTrace();
					L.e("************");
					mUserInfo = null;
				}
			}
		}
		return mUserInfo;
	}
	
	/**
	 * Passing null clears the cache so the next getUserInfo re-reads preferences.
	 */
	public static void setUserInfo(UserInfoModel userInfo){
		mUserInfo = userInfo;
	}
	
	@Override
	public void onTerminate() {
		// 关闭全部Activity
		for (BaseActivity act : mActivityList) {
			// Finishes every registered activity; super.onTerminate is not called.
			if (act != null) {
				act.finish();
			}
		}
	}

}
