/*
 * Gesture-unlock screen on a plain Activity. A drawing whose digits match the saved pattern
 * refills the "lock_time" retry counter and closes the screen. Misses spend retries from the same
 * counter CheckLockActivity uses; once they are spent, a non-cancelable dialog wipes the stored
 * session and pattern and opens MainActivity, then LoginActivity. The user's portrait is loaded
 * from BaseApplication's user info through an ImageLoader. Pressing back marks the app inactive,
 * zeroes the saved background time and ends the application through onTerminate and the analytics
 * kill hook.
 */
package com.rensafen.zhonghengbao.screenLock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.rensafen.zhonghengbao.MainActivity;
import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.activity.LoginActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.model.Constants;
import com.rensafen.zhonghengbao.util.PreferencesUtils;
import com.rensafen.zhonghengbao.volley.toolbox.BitmapCache;
import com.rensafen.zhonghengbao.volley.toolbox.ImageLoader;
import com.rensafen.zhonghengbao.widget.RoundImageView;

import java.util.List;

public class UnLockActivity extends Activity implements View.OnClickListener{
	private GestureLock lock;
	private TextView tv_desc;
	private RoundImageView iv_portrait;
	/**
	 * Built in each onCreate over the app-wide request queue with a new BitmapCache.
	 */
	private ImageLoader mImageLoader;
	
	//密码
	private String password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unlock);
		
		mImageLoader= new ImageLoader(BaseApplication.mRequestQueue, new BitmapCache());
		
		// Read once here, so a pattern changed elsewhere while this screen is open is not seen.
		password=PreferencesUtils.getString(this, Constants.SharedPreferences.SP_LOCKPASSWORD);
		
		iv_portrait=(RoundImageView) findViewById(R.id.iv_portrait);
		tv_desc=(TextView) findViewById(R.id.tv_desc);
		
		lock=(GestureLock) findViewById(R.id.LockView);
		lock.setOnDrawFinishedListener(new GestureLock.OnDrawFinishedListener(){

			@Override
			public boolean OnDrawFinished(List<Integer> passList){
				boolean result=false;
				Animation mShakeAnim=AnimationUtils.loadAnimation(UnLockActivity.this, R.anim.shake_x);
				// Shared "lock_time" counter; 4 is the default when none is stored.
				int time=PreferencesUtils.getInt(UnLockActivity.this, "lock_time",4);
				
				// Points joined with no separator, so 1,4,7,8 becomes "1478".
				StringBuilder sb= new StringBuilder();
				for (Integer integer : passList) {
					sb.append(integer);
				}
				if(sb.toString().equals(password)){
					// A correct draw refills the counter to 4; finish() does not stop the rest of
					// this method.
					PreferencesUtils.putInt(UnLockActivity.this, "lock_time",4);
					finish();
					result=true;
				}else{
					// The counter is read before it is lowered: from 4 the misses read 4, 3, 2, 1
					// and 0, so the fifth consecutive miss ends here.
					if(time<=0){
						// Refilled now so the user gets full retries after logging in again.
						PreferencesUtils.putInt(UnLockActivity.this, "lock_time",4);
						
						AlertDialog.Builder builder = new AlertDialog.Builder(UnLockActivity.this);
				        builder.setTitle("手势密码已经失效");
				        builder.setMessage("请重新登录");
				        builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                	dialog.dismiss();
				                	//清除缓存
					            	PreferencesUtils.putString(UnLockActivity.this, Constants.SharedPreferences.SP_USER_ID, "");
					            	PreferencesUtils.putString(UnLockActivity.this, Constants.SharedPreferences.SP_TOKEN, "");
					            	PreferencesUtils.putString(UnLockActivity.this, Constants.SharedPreferences.SP_USERNAME, "");
					            	PreferencesUtils.putString(UnLockActivity.this, Constants.SharedPreferences.SP_MY_DATA, "");
					            	PreferencesUtils.putString(UnLockActivity.this, Constants.SharedPreferences.SP_LOCKPASSWORD, "");
					            	//清空UserInfo的内容
					            	BaseApplication.setUserInfo(null);
					            	// One Intent is retargeted and started twice, MainActivity
					            	// first and LoginActivity last.
					            	Intent intent=new Intent();
									intent.setClass(UnLockActivity.this, MainActivity.class);
									startActivity(intent);
					            	intent.setClass(UnLockActivity.this, LoginActivity.class);
									startActivity(intent);
				                }
				            });
				        // With cancel disabled and a single button, re-login is the only way out.
				        builder.setCancelable(false);
				        builder.create().show();
					}else{
						PreferencesUtils.putInt(UnLockActivity.this, "lock_time",time-1);
					}
					// Shows the count from before the decrement, so the first miss reports 4.
					tv_desc.setText("密码错了，您还可以输入"+time+"次");
					tv_desc.setTextColor(getResources().getColor(R.color.app_color_red));
					// Clears the drawn path so the user can try again.
					lock.resetPoints();
					tv_desc.setAnimation(mShakeAnim);
				}
				return result;
			}
			
		});
		
				// ic_portrait is shown while loading and if loading fails.
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_portrait,R.mipmap.ic_portrait, R.mipmap.ic_portrait);
				mImageLoader.get(BaseApplication.getUserInfo().headImg, listener);
	}

	@Override
	public void onClick(View v) {
		// Only btn_forget is handled.
		switch (v.getId()) {
		case R.id.btn_forget:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("提示");
	        builder.setMessage("重新设置手势密码需要重新登录");
	        // Forgetting the pattern forces a re-login that blanks the same session keys and saved
	        // pattern, then starts MainActivity and LoginActivity.
	        builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	dialog.dismiss();
	                	//清除缓存
		            	PreferencesUtils.putString(UnLockActivity.this, Constants.SharedPreferences.SP_USER_ID, "");
		            	PreferencesUtils.putString(UnLockActivity.this, Constants.SharedPreferences.SP_TOKEN, "");
		            	PreferencesUtils.putString(UnLockActivity.this, Constants.SharedPreferences.SP_USERNAME, "");
		            	PreferencesUtils.putString(UnLockActivity.this, Constants.SharedPreferences.SP_MY_DATA, "");
		            	PreferencesUtils.putString(UnLockActivity.this, Constants.SharedPreferences.SP_LOCKPASSWORD, "");
		            	//清空UserInfo的内容
		            	BaseApplication.setUserInfo(null);
		            	Intent intent=new Intent();
						intent.setClass(UnLockActivity.this, MainActivity.class);
						startActivity(intent);
		            	intent.setClass(UnLockActivity.this, LoginActivity.class);
						startActivity(intent);
	                }
	            });
	        // Cancel only closes the dialog.
	        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            });
	        builder.create().show();
			break;
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back runs this cleanup; other keys go straight to the default handler.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			//进入后台的时刻值置为零
			BaseApplication.isActive=false;
			PreferencesUtils.putLong(this, "enterBackgroundTime", 0);
			// Calls the Application's onTerminate directly and tells the analytics agent the
			// process is ending; the back key is still passed to super afterwards.
			getApplication().onTerminate();
			MobclickAgent.onKillProcess(this);
		}
		return super.onKeyDown(keyCode, event);
    }

}
