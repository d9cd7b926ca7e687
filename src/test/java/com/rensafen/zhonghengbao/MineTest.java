/*
 * Robolectric tests for the account area reached from the main activity's account tab: investments
 * and bought debts, auto-bid settings, experience gold, messages and invitations. Each test first
 * seeds server state directly, through ask, backend() and registerOnServer, then logs in and
 * drives the screens. Afterwards it queries the server again to confirm what each tap stored. Some
 * tests hold the server's answers and close or tap screens before releasing them, to check how the
 * screens handle answers that arrive late.
 */
package com.rensafen.zhonghengbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.rensafen.zhonghengbao.activity.MessageCenterActivity;
import com.rensafen.zhonghengbao.activity.MyAutoBidActivity;
import com.rensafen.zhonghengbao.activity.MyAutoBidAlterActivity;
import com.rensafen.zhonghengbao.activity.MyCouponActivity;
import com.rensafen.zhonghengbao.activity.MyCouponListActivity;
import com.rensafen.zhonghengbao.activity.MyCouponReturnsGetActivity;
import com.rensafen.zhonghengbao.activity.MyCouponUseRecordActivity;
import com.rensafen.zhonghengbao.activity.MyInvestProjectActivity;
import com.rensafen.zhonghengbao.activity.MyInviteActivity;
import com.rensafen.zhonghengbao.activity.MyMessageCenterPersonalListActivity;
import com.rensafen.zhonghengbao.activity.MyMessageCenterSystemListActivity;
import com.rensafen.zhonghengbao.activity.MyMessageDetailsActivity;
import com.rensafen.zhonghengbao.fragment.MyInvestProjectOneFragment;
import com.rensafen.zhonghengbao.fragment.MyInvestProjectTwoFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** My investments, auto-bid, experience gold, messages and invitations. */
public class MineTest extends AppTestBase {
    private static final String MOBILE = "13677778888";

    /**
     * Opens the main screen on the account tab and returns it with every request the tab made
     * already answered.
     */
    private MainActivity accountTab() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.rb_my).performClick();
        // the tab shows the stored login at once, then the server's figures
        drainRequests();
        // Clears the intents recorded so far, so the next follow sees only what the test's own
        // click starts.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /**
     * Waits until the activity's list is shown with exactly the given number of rows, not counting
     * its footer, and returns it.
     */
    private static ListView list(final Activity activity, final int rows) {
        final ListView list = (ListView) activity.findViewById(R.id.mListView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE
                        && list.getAdapter().getCount() - list.getFooterViewsCount() == rows;
            }
        });
        return list;
    }

    /**
     * Builds a fresh view for the given row and reads one of its text fields.
     */
    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void myInvestmentsListTheUsersInvestmentsAndDebts() throws Exception {
        registerOnServer(MOBILE, "secret1");
        backend().setAccount(MOBILE, 10000);
        // One 1000 investment in loan 3 fills the first tab.
        investOnServer(MOBILE, "3", "1000");
        // Buying debt 1 returns an order carrying its thirdId.
        JSONObject order = ask(MOBILE, "buyDebt", new JSONObject().put("id", "1"));
        // Reports that order to the server as a successful payment, so the debt counts as bought
        // without a UI payment.
        ask(MOBILE, "overwriteRemark", new JSONObject().put("id", order.getJSONObject("data").getString("thirdId"))
                .put("resultType", "1").put("debtId", "1").put("remark", "投资返回数据:88,message:成功,"));
        login(MOBILE, "secret1");
        MainActivity main = accountTab();
        click(main, R.id.ll_item2);
        final MyInvestProjectActivity mine = follow(main, MyInvestProjectActivity.class);
        final StickyListHeadersListView[] lists = new StickyListHeadersListView[2];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment fragment : mine.getSupportFragmentManager().getFragments()) {
                    int tab = fragment instanceof MyInvestProjectOneFragment ? 0 : fragment instanceof MyInvestProjectTwoFragment ? 1 : -1;
                    // A fragment's view may still be null before the pager creates it, so it is
                    // looked up again on every poll.
                    if (tab >= 0 && fragment.getView() != null) {
                        lists[tab] = (StickyListHeadersListView) fragment.getView().findViewById(R.id.list);
                    }
                }
                return lists[0] != null && lists[1] != null && lists[0].getAdapter().getCount() == 1
                        && lists[1].getAdapter().getCount() == 1;
            }
        });
        // The sticky-header list is given its wrapped inner list as the parent when a row view is
        // built.
        View invest = lists[0].getAdapter().getView(0, null, lists[0].getWrappedList());
        assertEquals("车贷宝20161201", ((TextView) invest.findViewById(R.id.tv_title)).getText().toString());
        View debt = lists[1].getAdapter().getView(0, null, lists[1].getWrappedList());
        assertEquals("已买入", ((TextView) debt.findViewById(R.id.tv_state)).getText().toString());
    }

    @Test
    public void autoBidIsSetWithCheckedSettingsAndTurnedOffAfterAsking() throws Exception {
        registerOnServer(MOBILE, "secret1");
        backend().setAccount(MOBILE, 3000);
        login(MOBILE, "secret1");
        // the account screen closed before the auto-bid answer comes ignores it
        MainActivity left = accountTab();
        server.held = true;
        click(left, R.id.ll_item7);
        close(left);
        server.held = false;
        drainRequests();

        MainActivity main = accountTab();
        click(main, R.id.ll_item7);
        // Opening auto-bid waits for the server's answer, so the test waits for the intent rather
        // than following it at once.
        final MyAutoBidActivity auto = waitAndFollow(main, MyAutoBidActivity.class);
        assertEquals("3000.00", text(auto, R.id.tv_useableMoney));
        // Switching auto-bid on opens the settings screen.
        auto.findViewById(R.id.mSwitch).performClick();
        MyAutoBidAlterActivity alter = follow(auto, MyAutoBidAlterActivity.class);
        // The settings are checked in a fixed order: reserve amount, minimum of at least 100,
        // maximum not below minimum, a repayment method, then a term range whose end is not before
        // its start.
        type(alter, R.id.et_money_reserve, "");
        click(alter, R.id.btn_ok);
        assertTrue(ShadowToast.showedToast("请输入账户保留金额"));
        type(alter, R.id.et_money_reserve, "500");
        type(alter, R.id.et_money_min, "50");
        click(alter, R.id.btn_ok);
        assertTrue(ShadowToast.showedToast("最低投资金额不得低于100元"));
        type(alter, R.id.et_money_min, "2000");
        type(alter, R.id.et_money_max, "1000");
        click(alter, R.id.btn_ok);
        assertTrue(ShadowToast.showedToast("最高投资金额不得小于最低投资金额"));
        type(alter, R.id.et_money_max, "5000");
        ((CheckBox) alter.findViewById(R.id.checkBox1)).setChecked(false);
        click(alter, R.id.btn_ok);
        assertTrue(ShadowToast.showedToast("请选择还款方式"));
        ((CheckBox) alter.findViewById(R.id.checkBox3)).setChecked(true);
        ((android.widget.Spinner) alter.findViewById(R.id.mSpinner1)).setSelection(5, false);
        ((android.widget.Spinner) alter.findViewById(R.id.mSpinner2)).setSelection(2, false);
        click(alter, R.id.btn_ok);
        assertTrue(ShadowToast.showedToast("请选择正确的期限范围"));
        ((android.widget.Spinner) alter.findViewById(R.id.mSpinner2)).setSelection(12, false);
        click(alter, R.id.btn_ok);
        // The save is asynchronous, so the test polls the server until the status reads 2 after
        // saving. Turning auto-bid off later must bring it to 1.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "2".equals(ask(MOBILE, "userAuto", new JSONObject()).getJSONObject("data").getString("status"));
            }
        });
        JSONObject settings = ask(MOBILE, "userAuto", new JSONObject()).getJSONObject("data");
        // Only the third repayment box is checked, giving the single id 3. Rank 1 means the first
        // place in the queue, shown below as 1/1.
        assertEquals("3", settings.getString("rids"));
        assertEquals("36", settings.getString("maxTimeLimit"));
        assertEquals("1", settings.getString("rank"));

        // The settings screen finishes itself, and its intent is handed back to the auto-bid
        // screen as the result.
        assertTrue(alter.isFinishing());
        returnTo(auto, alter.getIntent(), alter);
        assertEquals("1/1", text(auto, R.id.tv_rank));
        // Switching off asks for confirmation, and the positive button confirms it.
        auto.findViewById(R.id.mSwitch).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "1".equals(ask(MOBILE, "userAuto", new JSONObject()).getJSONObject("data").getString("status"));
            }
        });
    }

    @Test
    public void experienceGoldShowsTheCardAndItsReturnsAreClaimedWhenDue() throws Exception {
        registerOnServer(MOBILE, "secret1");
        // Invests 3000 of experience gold in loan 1 directly, which leaves 5000 - 3000 = 2000 and
        // a return of 3000 × 12 % / 12 = 30.00.
        ask(MOBILE, "rookieInvest", new JSONObject().put("loanId", "1").put("money", "3000"));
        login(MOBILE, "secret1");
        MainActivity main = accountTab();
        click(main, R.id.ll_item8);
        // The server is held before the screen opens, so the tap on the card list happens before
        // the figures arrive and must start nothing.
        server.held = true;
        MyCouponActivity coupon = follow(main, MyCouponActivity.class);
        // the card list waits for the figures
        click(coupon, R.id.ll_coupon_list);
        assertNull(shadowOf(coupon).getNextStartedActivity());
        server.held = false;
        waitForText(coupon, R.id.tv_expGold, "2000.00元");
        assertEquals("30.00元", text(coupon, R.id.tv_money));
        click(coupon, R.id.ll_coupon_list);
        MyCouponListActivity cards = follow(coupon, MyCouponListActivity.class);
        assertEquals(View.VISIBLE, cards.findViewById(R.id.rl_expGold1).getVisibility());

        click(coupon, R.id.ll_use_record);
        MyCouponUseRecordActivity record = follow(coupon, MyCouponUseRecordActivity.class);
        // The use record lists the single 3000 investment.
        assertEquals("￥3000.00", rowText(list(record, 1), 0, R.id.tv_money));

        click(coupon, R.id.ll_returns);
        MyCouponReturnsGetActivity returns = follow(coupon, MyCouponReturnsGetActivity.class);
        ListView rows = list(returns, 1);
        Button get = (Button) rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_get);
        // Before the due time the button says so, and the server refuses a direct claim as well.
        assertEquals("未到领取时间", get.getText().toString());
        assertEquals("没有可领取的收益", ask(MOBILE, "applyExpGold", new JSONObject().put("loanId", "1")).getString("msg"));

        backend().makeExpGoldDue(MOBILE);
        // A new screen is started because the earlier one loaded its rows before the returns
        // became due.
        returns = start(MyCouponReturnsGetActivity.class);
        rows = list(returns, 1);
        get = (Button) rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_get);
        assertEquals("立即领取", get.getText().toString());
        get.performClick();
        waitForToast("申请成功，收益将在审核后发放");
        // After the claim the server lists that application with status 3.
        assertEquals("3", ask(MOBILE, "applyExpGoldList", new JSONObject()).getJSONArray("data").getJSONObject(0).getString("status"));
    }

    @Test
    public void experienceGoldReturnsReloadAfterAFailedFirstLoad() throws Exception {
        registerOnServer(MOBILE, "secret1");
        ask(MOBILE, "rookieInvest", new JSONObject().put("loanId", "1").put("money", "1000"));
        login(MOBILE, "secret1");
        String token = com.rensafen.zhonghengbao.base.BaseApplication.getUserInfo().token;
        // Replacing the saved token makes the first load fail so the reload panel appears.
        // Restoring the token lets the reload button succeed.
        com.rensafen.zhonghengbao.base.BaseApplication.getUserInfo().token = "expired";
        final MyCouponReturnsGetActivity returns = start(MyCouponReturnsGetActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return returns.findViewById(R.id.ll_reloading).getVisibility() == View.VISIBLE;
            }
        });
        com.rensafen.zhonghengbao.base.BaseApplication.getUserInfo().token = token;
        click(returns, R.id.btn_re_load);
        list(returns, 1);
    }

    @Test
    public void messagesAreListedReadOneByOneOrAllAtOnce() throws Exception {
        registerOnServer(MOBILE, "secret1");
        login(MOBILE, "secret1");
        MainActivity main = accountTab();
        // A newly registered user has unread messages, so the new-message dot is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.v_isNew).getVisibility());
        click(main, R.id.ibtn_message);
        MyMessageCenterSystemListActivity system = follow(main, MyMessageCenterSystemListActivity.class);
        ListView rows = list(system, 2);
        assertEquals("新标预告", rowText(rows, 0, R.id.tv_title));
        // Records the unread title colour so the test can check below that reading the message
        // changed it.
        int unread = ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_title)).getCurrentTextColor();
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        MyMessageDetailsActivity details = follow(system, MyMessageDetailsActivity.class);
        WebView page = (WebView) details.findViewById(R.id.webView);
        assertEquals("file:///android_asset/html/message.html", shadowOf(page).getLastLoadedUrl());
        // The test reports full progress to the page's chrome client itself. The screen must
        // answer by injecting the message through the page's initContent call.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(page).getLastLoadedUrl().startsWith("javascript:initContent(");
            }
        });
        // Opening the message marks it read on the server, with hasRead 2.
        assertEquals("2", ask(MOBILE, "messageList", new JSONObject().put("pageNumber", "1").put("limit", "20"))
                .getJSONObject("data").getJSONArray("dataList").getJSONObject(0).getString("hasRead"));
        assertTrue(unread != ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_title)).getCurrentTextColor());

        MessageCenterActivity center = start(MessageCenterActivity.class);
        // The personal-message dot is shown because the registration message is unread.
        assertEquals(View.VISIBLE, center.findViewById(R.id.v_user).getVisibility());
        click(center, R.id.ll_personal_msg);
        MyMessageCenterPersonalListActivity personal = follow(center, MyMessageCenterPersonalListActivity.class);
        assertEquals("注册成功", rowText(list(personal, 1), 0, R.id.tv_title));
        // Marking all as read clears both the user and the system unread flags on the server,
        // which the test polls for.
        clickTitleButton(personal, "全部已读");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject user = backend().userData(MOBILE);
                return !user.getBoolean("isNewUser") && !user.getBoolean("isNewSys");
            }
        });
    }

    @Test
    public void invitationsShowTheInviteNameAndHowManyRegisteredWithIt() throws Exception {
        registerOnServer(MOBILE, "secret1");
        // Registers a second user with MOBILE as the referrer, so MOBILE counts one invitation.
        backend().handle("register", new JSONObject().put("mobile", "13700001111").put("password", "secret1")
                .put("recommendName", MOBILE), "http://127.0.0.1/");
        login(MOBILE, "secret1");
        MainActivity main = accountTab();
        assertEquals("已邀请 1 名", text(main, R.id.tv_item_content9));
        click(main, R.id.ll_item9);
        MyInviteActivity invite = follow(main, MyInviteActivity.class);
        // The invite name shown is the inviter's own mobile.
        assertEquals(MOBILE, text(invite, R.id.tv_invite_name));
        assertEquals("已邀请 1 名", text(invite, R.id.tv_invite_count));
    }
}
