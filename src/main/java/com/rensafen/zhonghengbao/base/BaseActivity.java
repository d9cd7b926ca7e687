/*
 * Shared base for this app's screens, built in onCreate in a fixed order: it replaces the action
 * bar with an inflated title layout that has a back button, forces the overflow menu to show,
 * registers the activity with BaseApplication, runs the subclass's init(), sets up analytics and
 * builds an ImageLoader on the application's shared request queue. The lifecycle hooks report page
 * start and end to MobclickAgent. onStop and onResume share BaseApplication.isActive and a stored
 * "enterBackgroundTime" so that UnLockActivity opens when the app comes back after more than a
 * minute in the background. The progress dialog is created on first use, only hidden between uses,
 * and dismissed in onDestroy.
 */
package com.rensafen.zhonghengbao.base;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.rensafen.zhonghengbao.MainActivity;
import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.dialog.MyProgress;
import com.rensafen.zhonghengbao.model.Constants;
import com.rensafen.zhonghengbao.screenLock.UnLockActivity;
import com.rensafen.zhonghengbao.util.KeyBoardUtils;
import com.rensafen.zhonghengbao.util.PreferencesUtils;
import com.rensafen.zhonghengbao.volley.toolbox.BitmapCache;
import com.rensafen.zhonghengbao.volley.toolbox.ImageLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Activity基类
 */
public abstract class BaseActivity extends FragmentActivity implements MyProgress.OnKeyBackListener {

	//自定义进度条
	public MyProgress mProgressDialog;
	
	public ImageLoader mImageLoader;

	/**
	 * Subclasses build their content here. It runs after setActionBar, so baseSetTitle works
	 * inside it, and any exception it throws is caught by onCreate.
	 */
	public abstract void init();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before init(), because tv_title is null until setActionBar has inflated the
		// title layout.
		setActionBar();

		setOverflowShowingAlways();
		// 添加Activity到堆栈
		((BaseApplication) this.getApplication()).addActivity(this);
		// If init throws, the error is reported, MainActivity is started and this activity
		// finishes; the remaining setup below still runs.
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
			CrashReport.postCatchedException(e);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			finish();
		}

		// mImageLoader is assigned only after init() returns, so code that runs inside init()
		// still sees it as null.
		MobclickAgent.setDebugMode(true);
		// 关闭友盟自动统计Activity时长
		MobclickAgent.openActivityDurationTrack(false);

		// 友盟更新在线参数
		MobclickAgent.updateOnlineConfig(this);
		//实例化imageloader
		mImageLoader = new ImageLoader(BaseApplication.mRequestQueue, new BitmapCache());
		
	}
	
	/**
	 * The body is empty and super is not called, so nothing is written into outState here.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	// 定义ActionBar
	public ActionBar mActionBar;
	// 标题栏的布局对象
	public FrameLayout mTitleBarView;
	private TextView tv_title;

	private void setActionBar() {
		// 获得ActionBar
		mActionBar = getActionBar();
		// ActionBar只显示自定义布局
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// 显示自定义布局，对应ActionBar的TitleView
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		// 使用Logo代替Application的ICON图标
		mActionBar.setDisplayUseLogoEnabled(true);
		mActionBar.setLogo(R.mipmap.ic_launcher);//设置最左侧的图标
		// 初始Title为空
		mActionBar.setTitle("");
		// actionBar布局全屏显示
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		// Inflated with no parent; its size comes from the full-width, full-height params handed
		// to setCustomView.
		mTitleBarView = (FrameLayout) getLayoutInflater().inflate(R.layout.zhb_inflate_action_bar_title, null);
		tv_title = (TextView) mTitleBarView.findViewById(android.R.id.title);
		// 设置ActionBar的VIEW到ActionBar
		mActionBar.setCustomView(mTitleBarView, lp);
		// The custom back button closes the soft keyboard and then finishes the activity, the same
		// as the home item in onOptionsItemSelected.
		mTitleBarView.findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KeyBoardUtils.closeKeybord(tv_title,BaseActivity.this);
				finish();
			}
		});
	}

	/**
	 * Valid only after onCreate has run setActionBar; before that tv_title is null.
	 */
	public void baseSetTitle(CharSequence str) {
		tv_title.setText(str);
	}

	public void baseSetTitle(int rId) {
		tv_title.setText(rId);
	}
	
    /**
     * The first call creates the dialog and registers this activity as its back-key listener.
     * Later calls reuse the same instance and only change the text.
     */
    public void showProgressDialog(String text) {
        if (mProgressDialog == null) {
        	mProgressDialog = new MyProgress(this);
        	mProgressDialog.setOnKeyBackListener(this);
        }
        mProgressDialog.show(text);
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null) {
        	// Hidden rather than dismissed, so the next showProgressDialog can reuse it; it is
        	// dismissed in onDestroy.
        	mProgressDialog.hide();
        }
    }
    
    public Context getContext() {
		return this;
	}

	/**
	 * 强制为menu显示icon
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// 通过反射调用MenuBuilder的setOptionalIconsVisible
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			// 获取方法名字为：setOptionalIconsVisible的Method对象。
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				// Reflection on the framework's MenuBuilder; if the method is missing, the
				// exception is swallowed and the menu opens without icons.
				try {
					Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (Exception e) {
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	/**
	 * 强制显示OverflowMenu
	 */
	private void setOverflowShowingAlways() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Clearing the hidden sHasPermanentMenuKey flag on the ViewConfiguration instance
			// makes the action bar show an overflow button even on devices with a hardware menu
			// key. Any reflection failure is only printed.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getLocalClassName());
		MobclickAgent.onResume(this);//统计时长
		// 在后台超过一分钟且设置了锁屏密码时，显示解锁页面
		if(System.currentTimeMillis()-PreferencesUtils.getLong(getContext(), "enterBackgroundTime")>1000*60 && !BaseApplication.isActive && !PreferencesUtils.getString(this, Constants.SharedPreferences.SP_LOCKPASSWORD).isEmpty()){
			// Reached only when all three hold. First, more than 60000 ms have passed since onStop
			// stored the time: leaving at t and returning at t+90000 shows the lock, returning at
			// t+30000 does not. Second, isActive is false. Third, a lock password is saved.
			Intent intent = new Intent();
			intent.setClass(getContext(), UnLockActivity.class);
			startActivity(intent);
		}
		// Set after the check so that moving between this app's own activities never triggers the
		// lock again.
		BaseApplication.isActive = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getLocalClassName());
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only a real move to the background records the time and clears isActive; stopping one
		// activity because another of this app covers it leaves the process in the foreground.
		if(!isAppOnForeground()){
			BaseApplication.isActive = false;
			PreferencesUtils.putLong(getContext(), "enterBackgroundTime", System.currentTimeMillis());
		}
	}
	
	/**
	 * 程序是否在前台运行
	 * 
	 * @return
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		// A null process list counts as not in the foreground.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 监听返回键
	 */
	@Override
	public void onKeyBackListener() {
	}

	/**
	 * 监听ActionBar点击事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Respond to the action bar's Up/Home button
			KeyBoardUtils.closeKeybord(tv_title,BaseActivity.this);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog so it does not outlive its window, then unregisters the activity
		// from BaseApplication's list.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		((BaseApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}

}
