/*
 * Exercises the home screen, login, three-step registration, the account tab and the options menu
 * against the local test server, reading the app's shared preferences and BaseApplication's
 * current user. A logged-out start of MainActivity also starts the registration reminder, so tests
 * that follow a later screen first consume or clear that started activity. Banner taps go through
 * tapBanner, which fakes a touch on the pager. Tests about offline starts write the stored home
 * data before starting the activity.
 */
package com.rensafen.zhonghengbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.rensafen.zhonghengbao.activity.AboutActivity;
import com.rensafen.zhonghengbao.activity.FirstRegisterRemindActivity;
import com.rensafen.zhonghengbao.activity.LoginActivity;
import com.rensafen.zhonghengbao.activity.MessageCenterActivity;
import com.rensafen.zhonghengbao.activity.Register1Activity;
import com.rensafen.zhonghengbao.activity.Register2Activity;
import com.rensafen.zhonghengbao.activity.Register3Activity;
import com.rensafen.zhonghengbao.activity.WebViewActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;
import com.rensafen.zhonghengbao.model.Constants;
import com.rensafen.zhonghengbao.screenLock.LockSettingActivity;
import com.rensafen.zhonghengbao.util.PreferencesUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The start, login, registration, the account tab and the options menu. */
public class StartTest extends AppTestBase {

    @Test
    public void startShowsTheTilesFromTheServerAndPromptsToRegister() {
        final MainActivity main = start(MainActivity.class);
        // Waits for tile 3's state, which is filled only after the server answers, before reading
        // the other tiles.
        waitForText(main, R.id.tv_state3, "可投资");
        // tile 1: an open loan; tile 2: one debt for sale; tile 4: the reward loan, open
        assertEquals("可投资", text(main, R.id.tv_state1));
        assertEquals("可购买", text(main, R.id.tv_state2));
        assertEquals("可投资", text(main, R.id.tv_state4));
        // With nobody logged in, starting the home screen also opens the first-registration
        // reminder.
        assertEquals(FirstRegisterRemindActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginWithTheRightPasswordOpensTheGestureLockSettingAndAWrongOneShowsTheServerMessage() throws Exception {
        registerOnServer("13912345678", "secret1");
        LoginActivity wrong = start(LoginActivity.class);
        type(wrong, R.id.et_username, "13912345678");
        type(wrong, R.id.et_password, "nope123");
        click(wrong, R.id.btn_login);
        // The toast text comes from the server's answer, so it is awaited rather than checked at
        // once.
        waitForToast("用户名或密码错误");
        // A failed login leaves the login screen open.
        assertTrue(!wrong.isFinishing());

        login("13912345678", "secret1");
        // The login helper leaves the app's current user set to this mobile.
        assertEquals("13912345678", com.rensafen.zhonghengbao.base.BaseApplication.getUserInfo().mobile);
    }

    @Test
    public void registeringWithTheSmsCodeLogsInAndShowsTheSuccessPage() {
        Register1Activity step1 = start(Register1Activity.class);
        type(step1, R.id.et_phone, "13711112222");
        click(step1, R.id.btn_next);
        Register2Activity step2 = waitAndFollow(step1, Register2Activity.class);
        // The SMS code from the server reaches step two in the intent's "code" extra.
        String code = step2.getIntent().getStringExtra("code");
        // Types whichever of two fixed codes differs from the real one, so this attempt is always
        // wrong.
        type(step2, R.id.et_verification_code, "000000".equals(code) ? "111111" : "000000");
        type(step2, R.id.et_password, "secret1");
        type(step2, R.id.et_password2, "secret1");
        click(step2, R.id.btn_register);
        assertTrue(ShadowToast.showedToast("验证码错误"));
        // the typed password is not kept on the phone
        assertFalse("secret1".equals(PreferencesUtils.getString(RuntimeEnvironment.getApplication(),
                Constants.SharedPreferences.SP_PASSWORD)));

        // The right code completes registration and logs the user in.
        type(step2, R.id.et_verification_code, code);
        click(step2, R.id.btn_register);
        Register3Activity done = waitAndFollow(step2, Register3Activity.class);
        assertEquals("13711112222", com.rensafen.zhonghengbao.base.BaseApplication.getUserInfo().mobile);
        click(done, R.id.btn_next);
        follow(done, LockSettingActivity.class);
    }

    @Test
    public void accountTabShowsTheUsersFiguresAfterLogin() throws Exception {
        registerOnServer("13912340000", "secret1");
        login("13912340000", "secret1");
        final MainActivity main = start(MainActivity.class);
        // Switches to the account tab.
        main.findViewById(R.id.rb_my).performClick();
        waitForText(main, R.id.tv_username, "13912340000");
        assertEquals("￥0.00", text(main, R.id.tv_balance));
        // A new user has 5000 of 体验金 available while the balance is still 0.00, and the new-user
        // marker is visible.
        assertEquals("可用体验金 ￥5000.00", text(main, R.id.tv_item_content8));
        assertEquals(View.VISIBLE, main.findViewById(R.id.v_isNew).getVisibility());
    }

    @Test
    public void optionsMenuOpensAbout() {
        MainActivity main = start(MainActivity.class);
        // Consumes the registration reminder started at launch, so follow finds the About screen
        // next.
        shadowOf(main).getNextStartedActivity();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
        AboutActivity about = follow(main, AboutActivity.class);
        assertEquals("关于中恒宝", ((android.widget.TextView) about.findViewById(android.R.id.title)).getText().toString());
    }

    @Test
    public void messageMenuOpensLoginWhileLoggedOutAndTheMessageCentreOnceLoggedIn() throws Exception {
        MainActivity main = start(MainActivity.class);
        shadowOf(main).getNextStartedActivity();
        // While logged out, the message item opens login instead of the message centre.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_message));
        follow(main, LoginActivity.class);

        registerOnServer("13912340001", "secret1");
        login("13912340001", "secret1");
        // The same home activity, now with a logged-in user, opens the message centre.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_message));
        follow(main, MessageCenterActivity.class);
    }

    /**
     * Shows the item without animation, then sends a down and an up at the same point 10 ms apart
     * so the pager sees a tap rather than a drag.
     */
    private static void tapBanner(MainActivity main, int item) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(item, false);
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 40, 40, 0));
    }

    @Test
    public void tappingTheGuideBannerOpensItsPageOnTheServer() {
        MainActivity main = start(MainActivity.class);
        // Waits for the server's home data so the banners exist before tapping.
        waitForText(main, R.id.tv_state3, "可投资");
        shadowOf(main).getNextStartedActivity();
        tapBanner(main, 2);
        WebViewActivity page = follow(main, WebViewActivity.class);
        assertEquals("http://127.0.0.1:" + server.port() + "/page/guide", page.getIntent().getStringExtra("url"));
        // The page activity both receives the URL and loads it into its WebView.
        assertEquals("http://127.0.0.1:" + server.port() + "/page/guide",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void storedBannersOpenASecureLinkInTheWebViewAndAnEmptyListIgnoresTaps() throws Exception {
        // Takes the server's own home answer and keeps only banner 2, with its URL switched to
        // https, so one stored banner remains at position 0.
        JSONObject index = server.backend.handle("index", new JSONObject(), "http://127.0.0.1:" + server.port() + "/");
        String secure = "https://127.0.0.1:" + server.port() + "/page/guide";
        JSONObject guide = index.getJSONObject("data").getJSONArray("loop").getJSONObject(2).put("url", secure);
        index.getJSONObject("data").put("loop", new JSONArray().put(guide));
        // no network: the home page shows what it stored
        server.offline = true;
        // The home data is stored as a JSON string in the same shape as the server's answer.
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), Constants.SharedPreferences.SP_HONE_DATA, index.toString());
        MainActivity main = start(MainActivity.class);
        // Drops the reminder started at launch, so the next started activity can only come from
        // the banner.
        shadowOf(main).clearNextStartedActivities();
        tapBanner(main, 0);
        assertEquals(secure, follow(main, WebViewActivity.class).getIntent().getStringExtra("url"));

        // With no banners stored, a tap at position 0 must start nothing.
        index.getJSONObject("data").put("loop", new JSONArray());
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), Constants.SharedPreferences.SP_HONE_DATA, index.toString());
        main = start(MainActivity.class);
        shadowOf(main).clearNextStartedActivities();
        tapBanner(main, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void homeClosedBeforeTheServerAnswersIgnoresTheAnswerAndStopsItsTimer() {
        // Counts live timers before the home screen exists, as the baseline they must return to.
        int timers = liveTimers();
        // Replies are held back, so the activity is closed while its request is still pending.
        server.held = true;
        server.offline = true;
        MainActivity main = start(MainActivity.class);
        close(main);
        server.held = false;
        // The held request is delivered after the activity is gone, and the test passes only once
        // live timers fall back to the baseline.
        drainRequests();
        waitForTimers(timers);
    }

    @Test
    public void aStoredUserThatCannotBeReadCountsAsLoggedOut() throws Exception {
        registerOnServer("13912340002", "secret1");
        // Takes the server's user record without its "investor" field and saves it as the stored
        // user, wrapped with code 0.
        JSONObject data = server.backend.userData("13912340002");
        data.remove("investor");
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), Constants.SharedPreferences.SP_MY_DATA,
                new JSONObject().put("code", 0).put("data", data).toString());
        // The stored record cannot be read into a user, so getUserInfo gives null.
        assertNull(BaseApplication.getUserInfo());
    }
}
