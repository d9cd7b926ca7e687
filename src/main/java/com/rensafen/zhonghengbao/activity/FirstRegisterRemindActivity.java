/*
 * Prompt to register or log in whose content panel slides down from above when it opens and slides
 * back up before the activity finishes. Every click and the back key close it through
 * closeAnimation, whether or not a button handled the click.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.rensafen.zhonghengbao.R;


public class FirstRegisterRemindActivity extends FragmentActivity implements View.OnClickListener {

    private LinearLayout ll_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhb_activity_first_register_remind);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        // Y moves from -1 to 0 parent heights, so the panel starts fully above the screen and
        // lands in place in 300 ms.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, -1f,
                Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(300);
        ll_content.startAnimation(animation);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied right after finish, so the exit uses push_top_in and push_top_out instead of the
        // default transition.
        overridePendingTransition(R.anim.push_top_in, R.anim.push_top_out);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            //注册
            case R.id.btn_register:
                intent.setClass(this, Register1Activity.class);
                startActivity(intent);
                break;
            //登录
            case R.id.btn_login:
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                break;
        }
        // Runs after every click, so once Register1Activity or LoginActivity has been started,
        // this prompt slides away and closes behind it.
        closeAnimation();
    }

    private void closeAnimation() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, -1f);
        animation.setDuration(300);
        // fillAfter keeps the panel at its final off-screen position instead of letting it snap
        // back before finish runs.
        animation.setFillAfter(true);
        ll_content.startAnimation(animation);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        // finish is timed at 250 ms, before the 300 ms slide ends, so the activity's own exit
        // transition covers the remainder. finish runs on the main thread.
        ll_content.postDelayed(task, 250);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // super is not called for the back key, so the activity closes only through
            // closeAnimation's delayed finish.
            closeAnimation();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
