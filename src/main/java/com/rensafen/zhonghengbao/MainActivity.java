/*
 * Hosts the app's two main tabs, home and my account, in one content frame. Both fragments are
 * built and added once, and a radio group shows one and hides the other. If no user id is stored,
 * the register-or-login prompt opens on top. The options menu opens one of four screens. The
 * message item sends a logged-out user to login instead.
 */
package com.rensafen.zhonghengbao;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import com.rensafen.zhonghengbao.activity.AboutActivity;
import com.rensafen.zhonghengbao.activity.FirstRegisterRemindActivity;
import com.rensafen.zhonghengbao.activity.LoginActivity;
import com.rensafen.zhonghengbao.activity.MMMRegisterActivity;
import com.rensafen.zhonghengbao.activity.MessageCenterActivity;
import com.rensafen.zhonghengbao.activity.SettingsNotificationActivity;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.fragment.MainHomeFragment;
import com.rensafen.zhonghengbao.fragment.MainMyFragment;
import com.rensafen.zhonghengbao.model.Constants;
import com.rensafen.zhonghengbao.util.PreferencesUtils;

/**
 * 主页面：首页和我的账户两个页签，各建一次，切换时显示或隐藏
 */
public class MainActivity extends BaseActivity {
    /**
     * Index 0 is the home tab and index 1 the account tab. showTab works only because there are
     * exactly two.
     */
    private Fragment[] mFragments = new Fragment[2];

    @Override
    public void init() {
        setContentView(R.layout.zhb_activity_main);
        baseSetTitle(R.string.app_name);
        // The back button in the shared title bar is hidden because this screen is the root of the
        // app.
        mTitleBarView.findViewById(R.id.ibtn_back).setVisibility(android.view.View.GONE);

        mFragments[0] = new MainHomeFragment();
        mFragments[1] = new MainMyFragment();
        // Both fragments are added in one transaction, with the account tab hidden from the start.
        // Switching tabs then only hides and shows them, so each fragment keeps its views and
        // state.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, mFragments[0])
                .add(R.id.fl_content, mFragments[1])
                .hide(mFragments[1])
                .commit();
        ((RadioGroup) findViewById(R.id.rg_tabs)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rb_my falls back to the home tab.
                showTab(checkedId == R.id.rb_my ? 1 : 0);
            }
        });

        // 未登录时提示注册或登录
        if (PreferencesUtils.getString(this, Constants.SharedPreferences.SP_USER_ID).isEmpty()) {
            startActivity(new Intent(this, FirstRegisterRemindActivity.class));
        }
    }

    /**
     * 1 - index picks the other tab. For index 1, fragment 0 is hidden and fragment 1 is shown;
     * index 0 does the reverse.
     */
    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(mFragments[1 - index]).show(mFragments[index]).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> target;
        switch (item.getItemId()) {
            case R.id.menu_about:
                target = AboutActivity.class;
                break;
            case R.id.menu_message:
                // 未登录时先去登录，和账户页一样
                target = BaseApplication.getUserInfo() == null ? LoginActivity.class : MessageCenterActivity.class;
                break;
            case R.id.menu_notification:
                target = SettingsNotificationActivity.class;
                break;
            case R.id.menu_mmm_register:
                target = MMMRegisterActivity.class;
                break;
            default:
                // Items this screen does not handle go to the superclass, and none of the launches
                // below run.
                return super.onOptionsItemSelected(item);
        }
        // Each handled item ends here with a single launch of the chosen screen, and the method
        // reports the item as consumed.
        startActivity(new Intent(this, target));
        return true;
    }
}
