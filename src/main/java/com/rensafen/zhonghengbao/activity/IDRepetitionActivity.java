/*
 * Shows a blocking dialog saying the identity is already bound to another phone number, which
 * arrives masked from the "data" extra. Its one button logs the user out by clearing the stored
 * session keys and the in-memory user info, then opens MainActivity.
 */
package com.rensafen.zhonghengbao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.rensafen.zhonghengbao.MainActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.model.Constants;
import com.rensafen.zhonghengbao.util.PreferencesUtils;

public class IDRepetitionActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty TextView is the content, so the dialog is all the user sees.
		setContentView(new TextView(this));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String phone = getIntent().getStringExtra("data");
		// Keeps the first three and the last characters and hides indexes 3 to 6, e.g.
		// "13812345678" becomes "138****5678". The extra must be non-null and at least 7
		// characters long, or substring throws.
		phone = phone.substring(0, 3) + "****" + phone.substring(7);
		builder.setTitle("提示");
		builder.setMessage("\n此身份信息已绑定手机："
				+ phone
				+ "，无法二次注册\n"
				+ "若忘记密码，请通过上述手机找回，若已更换手机号？请联系客服更改\n");
		builder.setPositiveButton("退出登录",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Writes empty strings over the same five preference keys that login
						// fills, then drops the cached user model, so the app starts from a
						// logged-out state.
						PreferencesUtils.putString(BaseApplication.mContext,
								Constants.SharedPreferences.SP_USER_ID, "");
						PreferencesUtils.putString(BaseApplication.mContext,
								Constants.SharedPreferences.SP_TOKEN, "");
						PreferencesUtils.putString(BaseApplication.mContext,
								Constants.SharedPreferences.SP_USERNAME, "");
						PreferencesUtils.putString(BaseApplication.mContext,
								Constants.SharedPreferences.SP_MY_DATA, "");
						PreferencesUtils.putString(BaseApplication.mContext,
								Constants.SharedPreferences.SP_LOCKPASSWORD, "");
						BaseApplication.setUserInfo(null);
						Intent intent = new Intent();
						intent.setClass(BaseApplication.mContext,
								MainActivity.class);
						startActivity(intent);
					}
				});
		// With cancel disabled, back and outside touches can't close the dialog; the button is the
		// only way out.
		builder.setCancelable(false);
		builder.show();
	}
}
