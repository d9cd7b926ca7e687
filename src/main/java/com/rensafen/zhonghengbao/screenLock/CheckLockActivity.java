/*
 * Screen that checks the saved gesture pattern before the user may turn the lock off or change it.
 * A finished drawing from GestureLock is turned into a digit string and compared with the pattern
 * read once in init. A match either blanks the saved pattern or opens LockSettingActivity,
 * depending on the launching intent's "flag" extra, and refills the "lock_time" retry counter. A
 * miss spends one retry; when none are left, the user is offered only a re-login that wipes the
 * stored session and pattern. UnLockActivity reads and writes the same "lock_time" key, so misses
 * on either screen draw from one count.
 */
package com.rensafen.zhonghengbao.screenLock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.rensafen.zhonghengbao.MainActivity;
import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.activity.LoginActivity;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.model.Constants;
import com.rensafen.zhonghengbao.util.PreferencesUtils;

import java.util.List;

public class CheckLockActivity extends BaseActivity implements View.OnClickListener{
	private GestureLock lock;
	private TextView tv_desc;
	
	//密码
	private String password;

	@Override
	public void init() {
		baseSetTitle("验证手势密码");
		mTitleBarView.setBackgroundColor(getResources().getColor(R.color.lock_background));
		
		setContentView(R.layout.activity_check_lock);
		
		password=PreferencesUtils.getString(getContext(), Constants.SharedPreferences.SP_LOCKPASSWORD);
		
		tv_desc=(TextView) findViewById(R.id.tv_desc);
		
		lock=(GestureLock) findViewById(R.id.LockView);
		lock.setOnDrawFinishedListener(new GestureLock.OnDrawFinishedListener(){

			@Override
			public boolean OnDrawFinished(List<Integer> passList){
				boolean result=false;
				Animation mShakeAnim=AnimationUtils.loadAnimation(getContext(), R.anim.shake_x);
				// Remaining retries; 4 is the default when nothing is stored yet.
				int time=PreferencesUtils.getInt(getContext(), "lock_time",4);
				
				// Joins the point indices with no separator, so points 0,1,2,5 become "0125", the
				// same form LockSettingActivity saves.
				StringBuilder sb= new StringBuilder();
				for (Integer integer : passList) {
					sb.append(integer);
				}
				if(sb.toString().equals(password)){
					
					// A "close" flag turns the lock off by blanking the saved pattern; any other
					// flag value sends the user on to draw a new one.
					if(getIntent().getStringExtra("flag").equals("close")){
						PreferencesUtils.putString(getContext(), Constants.SharedPreferences.SP_LOCKPASSWORD, "");
						finish();
					}else{
						Intent intent=new Intent();
						intent.setClass(getContext(), LockSettingActivity.class);
						startActivity(intent);
						finish();
					}
					// finish() only queues the close, so this reset still runs and a correct draw
					// restores the counter to 4.
					PreferencesUtils.putInt(getContext(), "lock_time",4);
					result=true;
				}else{
					// The counter is read before it is lowered, so from a fresh 4 the misses read
					// 4, 3, 2, 1 and then 0; the fifth miss in a row lands here.
					if(time<=0){
						// Refilled now so the user starts with full retries after logging in
						// again.
						PreferencesUtils.putInt(getContext(), "lock_time",4);
						
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				        builder.setTitle("手势密码已经失效");
				        builder.setMessage("请重新登录");
				        builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                	dialog.dismiss();
				                	//清除缓存
					            	PreferencesUtils.putString(getContext(), Constants.SharedPreferences.SP_USER_ID, "");
					            	PreferencesUtils.putString(getContext(), Constants.SharedPreferences.SP_TOKEN, "");
					            	PreferencesUtils.putString(getContext(), Constants.SharedPreferences.SP_USERNAME, "");
					            	PreferencesUtils.putString(getContext(), Constants.SharedPreferences.SP_MY_DATA, "");
					            	PreferencesUtils.putString(getContext(), Constants.SharedPreferences.SP_LOCKPASSWORD, "");
					            	//清空UserInfo的内容
					            	BaseApplication.setUserInfo(null);
					            	// The same Intent is retargeted and started twice,
					            	// MainActivity first and LoginActivity last.
					            	Intent intent=new Intent();
									intent.setClass(getContext(), MainActivity.class);
									startActivity(intent);
					            	intent.setClass(getContext(), LoginActivity.class);
									startActivity(intent);
				                }
				            });
				        // With cancel disabled and only the re-login button, the dialog offers no
				        // other way out.
				        builder.setCancelable(false);
				        builder.create().show();
					}else{
						PreferencesUtils.putInt(getContext(), "lock_time",time-1);
					}
					// Shows the value read before the decrement, so the first miss says 4 and the
					// fifth says 0 beneath the dialog.
					tv_desc.setText("密码错了，您还可以输入"+time+"次");
					tv_desc.setTextColor(getResources().getColor(R.color.app_color_red));
					tv_desc.setAnimation(mShakeAnim);
					// Clears the drawn path so another attempt can be made.
					lock.resetPoints();
				}
				// True only when the drawn pattern matched.
				return result;
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		// Only btn_forget is handled; other ids have no effect.
		switch (v.getId()) {
		case R.id.btn_forget:
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	        builder.setTitle("提示");
	        builder.setMessage("重新设置手势密码需要重新登录");
	        // Re-login wipes the same session keys and saved pattern as the expired-pattern
	        // dialog, then opens MainActivity and LoginActivity in that order.
	        builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	dialog.dismiss();
	                	//清除缓存
		            	PreferencesUtils.putString(getContext(), Constants.SharedPreferences.SP_USER_ID, "");
		            	PreferencesUtils.putString(getContext(), Constants.SharedPreferences.SP_TOKEN, "");
		            	PreferencesUtils.putString(getContext(), Constants.SharedPreferences.SP_USERNAME, "");
		            	PreferencesUtils.putString(getContext(), Constants.SharedPreferences.SP_MY_DATA, "");
		            	PreferencesUtils.putString(getContext(), Constants.SharedPreferences.SP_LOCKPASSWORD, "");
		            	//清空UserInfo的内容
		            	BaseApplication.setUserInfo(null);
		            	Intent intent=new Intent();
						intent.setClass(getContext(), MainActivity.class);
						startActivity(intent);
		            	intent.setClass(getContext(), LoginActivity.class);
						startActivity(intent);
	                }
	            });
	        // Cancel only closes the dialog, leaving the pattern and session as they were.
	        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            });
	        builder.create().show();
			break;
		}
	}

}
