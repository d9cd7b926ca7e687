/*
 * Drives the account screens end to end in Robolectric against the test server. Each test first
 * registers a user directly on the server and logs in through the login screen. It then types,
 * clicks and draws patterns on real activities and checks toasts, view texts, stored preferences
 * and the server's own records. Each screen is entered with follow or waitAndFollow from the
 * screen that started it, so every step relies on the previous screen having started the expected
 * activity.
 */
package com.rensafen.zhonghengbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.rensafen.zhonghengbao.activity.AccountInfoActivity;
import com.rensafen.zhonghengbao.activity.LoginActivity;
import com.rensafen.zhonghengbao.activity.MyExtractActivity;
import com.rensafen.zhonghengbao.activity.MyTopUpActivity;
import com.rensafen.zhonghengbao.activity.PasswordResetActivity;
import com.rensafen.zhonghengbao.activity.PasswordRetrieveActivity;
import com.rensafen.zhonghengbao.activity.PasswordVerifyActivity;
import com.rensafen.zhonghengbao.activity.PatternPasswordActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.model.Constants;
import com.rensafen.zhonghengbao.screenLock.CheckLockActivity;
import com.rensafen.zhonghengbao.screenLock.LockSettingActivity;
import com.rensafen.zhonghengbao.screenLock.UnLockActivity;
import com.rensafen.zhonghengbao.util.PreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Password retrieval and change, the gesture lock, account info, logout and the custody account. */
public class AccountTest extends AppTestBase {
    /**
     * One number is shared by all tests; the server state is reset before each one.
     */
    private static final String MOBILE = "13955556666";

    private String pref(String key) {
        return PreferencesUtils.getString(RuntimeEnvironment.getApplication(), key);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndOnlyTheNewOneLogsIn() throws Exception {
        registerOnServer(MOBILE, "oldpass1");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_forgot_password);
        PasswordRetrieveActivity retrieve = follow(login, PasswordRetrieveActivity.class);
        // An unregistered number must be refused before any code is sent.
        type(retrieve, R.id.et_phone, "13900000000");
        click(retrieve, R.id.btn_code);
        waitForToast("该手机号未注册");

        type(retrieve, R.id.et_phone, MOBILE);
        click(retrieve, R.id.btn_code);
        waitForToast("验证码已发送");
        // The toast is asserted straight after the click, with no wait, so the wrong code must be
        // rejected during the click itself.
        type(retrieve, R.id.et_code, "000000x");
        click(retrieve, R.id.btn_next);
        assertTrue(ShadowToast.showedToast("验证码错误"));
        // The real code is read from the server's record for this number, as the phone would
        // receive it by SMS.
        String code = server.backend.lastCode(MOBILE);
        type(retrieve, R.id.et_code, code);
        click(retrieve, R.id.btn_next);
        PasswordResetActivity reset = follow(retrieve, PasswordResetActivity.class);
        type(reset, R.id.et_password, "newpass1");
        type(reset, R.id.et_password2, "newpass1");
        click(reset, R.id.btn_ok);
        // Once the server accepts the new password, the flow leads back to the login screen.
        waitAndFollow(reset, LoginActivity.class);

        // A fresh login screen must reject the old password before the new one is tried.
        LoginActivity old = start(LoginActivity.class);
        type(old, R.id.et_username, MOBILE);
        type(old, R.id.et_password, "oldpass1");
        click(old, R.id.btn_login);
        waitForToast("用户名或密码错误");
        login(MOBILE, "newpass1");
        assertEquals(MOBILE, BaseApplication.getUserInfo().mobile);
    }

    @Test
    public void changingTheLoginPasswordFirstChecksTheCurrentOne() throws Exception {
        registerOnServer(MOBILE, "oldpass1");
        login(MOBILE, "oldpass1");
        // the phone keeps no copy of the password: the server checks it
        assertFalse("oldpass1".equals(pref(Constants.SharedPreferences.SP_PASSWORD)));
        AccountInfoActivity info = start(AccountInfoActivity.class);
        click(info, R.id.ll_login_password);
        PasswordVerifyActivity verify = follow(info, PasswordVerifyActivity.class);
        // A wrong current password keeps the user on the verify screen.
        type(verify, R.id.et_password, "wrong11");
        click(verify, R.id.btn_verify);
        waitForToast("密码错误");
        type(verify, R.id.et_password, "oldpass1");
        click(verify, R.id.btn_verify);
        PasswordResetActivity reset = waitAndFollow(verify, PasswordResetActivity.class);
        // The reset screen receives the user's mobile in its "data" extra.
        assertEquals(MOBILE, reset.getIntent().getStringExtra("data"));
    }

    @Test
    public void gestureLockIsSetTwiceThenChangedAndTurnedOff() throws Exception {
        registerOnServer(MOBILE, "oldpass1");
        LockSettingActivity setting = login(MOBILE, "oldpass1");
        // Dots are numbered 1-9 row by row, so 1, 2, 3 is the top row; three dots are too few.
        draw(setting.findViewById(R.id.LockView), 1, 2, 3);
        assertEquals("最少连接4个点，请重新输入", text(setting, R.id.tv_desc));
        // The first valid pattern is kept, and a second drawing is asked for.
        draw(setting.findViewById(R.id.LockView), 1, 2, 3, 6);
        assertEquals("再次绘制解锁图案", text(setting, R.id.tv_desc));
        draw(setting.findViewById(R.id.LockView), 1, 2, 3, 5);
        assertEquals("与上次绘制不一致，请重新绘制", text(setting, R.id.tv_desc));
        // A matching second drawing finishes the screen and stores the dots as a digit string,
        // here "1236".
        draw(setting.findViewById(R.id.LockView), 1, 2, 3, 6);
        assertTrue(setting.isFinishing());
        assertEquals("1236", pref(Constants.SharedPreferences.SP_LOCKPASSWORD));

        PatternPasswordActivity pattern = start(PatternPasswordActivity.class);
        click(pattern, R.id.btn_alter);
        // Changing the pattern first checks the current one, then reopens the setting screen for
        // the new one.
        CheckLockActivity check = follow(pattern, CheckLockActivity.class);
        draw(check.findViewById(R.id.LockView), 1, 2, 3, 6);
        LockSettingActivity again = follow(check, LockSettingActivity.class);
        draw(again.findViewById(R.id.LockView), 7, 8, 9, 6);
        draw(again.findViewById(R.id.LockView), 7, 8, 9, 6);
        assertEquals("7896", pref(Constants.SharedPreferences.SP_LOCKPASSWORD));

        pattern = start(PatternPasswordActivity.class);
        // Turning the lock off goes through the check screen with flag "close". The right pattern
        // there clears the stored pattern.
        pattern.findViewById(R.id.mSwitch1).performClick();
        check = follow(pattern, CheckLockActivity.class);
        assertEquals("close", check.getIntent().getStringExtra("flag"));
        draw(check.findViewById(R.id.LockView), 7, 8, 9, 6);
        assertTrue(check.isFinishing());
        assertEquals("", pref(Constants.SharedPreferences.SP_LOCKPASSWORD));
    }

    @Test
    public void wrongPatternsRunOutAndLogTheUserOut() throws Exception {
        registerOnServer(MOBILE, "oldpass1");
        login(MOBILE, "oldpass1");
        // A pattern is stored directly so that the check screen has one to compare against.
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), Constants.SharedPreferences.SP_LOCKPASSWORD, "1236");
        CheckLockActivity check = start(CheckLockActivity.class, new android.content.Intent().putExtra("flag", "alter"));
        // Each wrong pattern lowers the count shown, giving 4, 3, 2 and 1 tries left after the
        // first four attempts.
        for (int i = 4; i >= 1; i--) {
            draw(check.findViewById(R.id.LockView), 1, 5, 9, 8);
            assertEquals("密码错了，您还可以输入" + i + "次", text(check, R.id.tv_desc));
        }
        // The fifth wrong try opens a dialog. Confirming it logs the user out and clears the
        // stored user id.
        draw(check.findViewById(R.id.LockView), 1, 5, 9, 8);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // MainActivity, then LoginActivity on top (the app starts both with one Intent object)
        follow(check, LoginActivity.class);
        assertNull(BaseApplication.getUserInfo());
        assertEquals("", pref(Constants.SharedPreferences.SP_USER_ID));
    }

    @Test
    public void unlockScreenAppearsAfterAMinuteInTheBackground() throws Exception {
        registerOnServer(MOBILE, "oldpass1");
        login(MOBILE, "oldpass1");
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), Constants.SharedPreferences.SP_LOCKPASSWORD, "1236");
        // The background entry time is set 61 seconds back, just over a minute. With isActive
        // false, starting MainActivity opens the unlock screen.
        PreferencesUtils.putLong(RuntimeEnvironment.getApplication(), "enterBackgroundTime", System.currentTimeMillis() - 61000);
        BaseApplication.isActive = false;
        MainActivity main = start(MainActivity.class);
        UnLockActivity unlock = follow(main, UnLockActivity.class);
        // the account tab's own reloads come back before the user logs out
        drainRequests();
        // A wrong pattern leaves four tries, and the right one finishes the unlock screen.
        draw(unlock.findViewById(R.id.LockView), 1, 2, 3, 5);
        assertEquals("密码错了，您还可以输入4次", text(unlock, R.id.tv_desc));
        draw(unlock.findViewById(R.id.LockView), 1, 2, 3, 6);
        assertTrue(unlock.isFinishing());

        unlock = start(UnLockActivity.class);
        // Forgetting the pattern and confirming the dialog logs the user out, just as running out
        // of tries does.
        click(unlock, R.id.btn_forget);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // MainActivity, then LoginActivity on top (the app starts both with one Intent object)
        follow(unlock, LoginActivity.class);
        assertNull(BaseApplication.getUserInfo());
    }

    @Test
    public void accountInfoShowsTheUserAndLogoutLeavesTheAccountTabLoggedOut() throws Exception {
        registerOnServer(MOBILE, "oldpass1");
        login(MOBILE, "oldpass1");
        final AccountInfoActivity info = start(AccountInfoActivity.class);
        // The mobile arrives from the server masked, keeping the first three and last four digits.
        waitForText(info, R.id.tv_mobile, "139****6666");
        // A new user shows zero points, an ordinary membership, no custody account and the gesture
        // lock off.
        assertEquals("0分", text(info, R.id.tv_score));
        assertEquals("普通", text(info, R.id.tv_memberType));
        assertEquals("未开通", text(info, R.id.tv_thirdStatus));
        assertEquals("未开启", text(info, R.id.tv_lock_password));
        // Logout finishes the screen, drops the user held in memory and clears the stored personal
        // data.
        click(info, R.id.btn_logout);
        assertTrue(info.isFinishing());
        assertNull(BaseApplication.getUserInfo());
        assertEquals("", pref(Constants.SharedPreferences.SP_MY_DATA));
        // A new MainActivity then shows the account tab as not logged in.
        MainActivity main = start(MainActivity.class);
        assertEquals("未登录", text(main, R.id.tv_username));
    }

    @Test
    public void custodyAccountIsOpenedAndAuthorisedOnlyWhenThePaymentServiceAnswersPaid() throws Exception {
        registerOnServer(MOBILE, "oldpass1");
        login(MOBILE, "oldpass1");
        final AccountInfoActivity info = start(AccountInfoActivity.class);
        // Each click on this row starts a payment request, which one of the base's helpers then
        // answers.
        click(info, R.id.ll_register_mmm);
        pay(info, false);
        assertTrue(ShadowToast.showedToast("乾多多支付服务不可用，未完成支付"));
        assertEquals("0", server.backend.userData(MOBILE).getString("thirdStatus"));
        click(info, R.id.ll_register_mmm);
        // Backing out with no result, and a paid answer whose recording is lost to the network,
        // both leave thirdStatus at "0".
        backOut(info);
        click(info, R.id.ll_register_mmm);
        payWhileOffline(info);
        assertEquals("0", server.backend.userData(MOBILE).getString("thirdStatus"));

        click(info, R.id.ll_register_mmm);
        pay(info, true);
        // A paid answer opens the account: thirdStatus becomes "1", an account id starting with
        // "m" is saved, and the screen shows it as not yet authorised.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "1".equals(server.backend.userData(MOBILE).getString("thirdStatus"));
            }
        });
        JSONObject user = server.backend.userData(MOBILE);
        assertTrue(user.getString("thirdAccount").startsWith("m"));
        waitForText(info, R.id.tv_thirdStatus, "未授权");

        // A second paid round authorises the account, giving status "2", which the screen shows as
        // opened.
        click(info, R.id.ll_register_mmm);
        pay(info, true);
        waitForText(info, R.id.tv_thirdStatus, "已开通");
        assertEquals("2", server.backend.userData(MOBILE).getString("thirdStatus"));

        MainActivity main = start(MainActivity.class);
        // rb_my switches MainActivity to the account tab.
        main.findViewById(R.id.rb_my).performClick();
        // the tab shows the stored login at once, then the server's figures
        drainRequests();
        // Clearing earlier starts lets each follow see only the activity its own click opened.
        shadowOf(main).clearNextStartedActivities();
        // With the custody account done, the top-up and withdrawal rows open their screens, and
        // MainActivity keeps running.
        click(main, R.id.ll_item5);
        follow(main, MyTopUpActivity.class);
        click(main, R.id.ll_item6);
        follow(main, MyExtractActivity.class);
        assertFalse(main.isFinishing());
    }
}
