/*
 * Robolectric tests for the loan screens, run against the same kind of test server as the other
 * screen tests. They cover paging of the loan list (ten rows a page), loading and refreshing loan
 * details, a password-locked loan, and the information screen with documents, bids and repayment
 * plan. They also cover investing with amount checks and every payment outcome, and the
 * experience-gold investment. Several tests compare the live timer count before and after closing
 * screens, so a countdown or refresh left running fails them. Server state is seeded with
 * register, setAccount and investOnServer, and each result is checked in both the UI and the
 * backend's stored user data.
 */
package com.rensafen.zhonghengbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensafen.zhonghengbao.activity.ExperienceInvestActivity;
import com.rensafen.zhonghengbao.activity.ExperienceInvestSucceedActivity;
import com.rensafen.zhonghengbao.activity.LoginActivity;
import com.rensafen.zhonghengbao.activity.PhotoViewActivity;
import com.rensafen.zhonghengbao.activity.ProjectDetailsActivity;
import com.rensafen.zhonghengbao.activity.ProjectDetailsInfoActivity;
import com.rensafen.zhonghengbao.activity.ProjectDetailsRewardActivity;
import com.rensafen.zhonghengbao.activity.ProjectInvestActivity;
import com.rensafen.zhonghengbao.activity.ProjectInvestSucceedActivity;
import com.rensafen.zhonghengbao.activity.ProjectListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Loan list, loan details, loan information, investing and the experience loan. */
public class LoanTest extends AppTestBase {
    private static final String MOBILE = "13566667777";

    /**
     * Every loan screen here reads the loan id from the data extra.
     */
    private static Intent loan(String loanId) {
        return new Intent().putExtra("data", loanId);
    }

    /**
     * Counts only loan rows. If the list has a loading footer and ten loans, the adapter reports
     * 11 and this returns 10.
     */
    private static int rows(ListView listView) {
        return listView.getAdapter().getCount() - listView.getFooterViewsCount() - listView.getHeaderViewsCount();
    }

    @Test
    public void loanListShowsEachLoanLoadsMoreAndARowOpensItsDetails() {
        final ProjectListActivity list = start(ProjectListActivity.class);
        final ListView listView = (ListView) list.findViewById(R.id.mListView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first page holds ten loans, so the test waits for exactly ten rows before
                // asking for more.
                return listView.getVisibility() == View.VISIBLE && rows(listView) == 10;
            }
        });
        // eleven loans that are not the experience loan, ten a page
        list.loadMore();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(listView) == 11;
            }
        });
        View first = listView.getAdapter().getView(0, null, listView);
        assertEquals("活动奖励标001", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("11.00%", ((TextView) first.findViewById(R.id.tv_rate)).getText().toString());
        // a loan in auto-bidding shows the ring's state label instead of a percentage
        View autoBid = listView.getAdapter().getView(8, null, listView);
        assertEquals("自动投标", ((com.rensafen.zhonghengbao.widget.RoundProgressBarPro) autoBid
                .findViewById(R.id.roundProgressBar)).getStateLabel());
        // The click passes position and id 1 with the first row's view, and the screen is expected
        // to open loan 3.
        listView.performItemClick(first, 1, 1);
        ProjectDetailsActivity details = follow(list, ProjectDetailsActivity.class);
        assertEquals("3", details.getIntent().getStringExtra("data"));
    }

    @Test
    public void loanListReloadsAfterAFailedFirstLoadAndItsTimerStopsWhenItCloses() {
        int timers = liveTimers();
        // With the server down the first load fails and the reload panel must appear in place of
        // the list.
        server.offline = true;
        final ProjectListActivity list = start(ProjectListActivity.class);
        waitForVisibility(list, R.id.ll_reloading, View.VISIBLE);
        server.offline = false;
        // After the server returns, the reload button alone must fetch the first page.
        click(list, R.id.btn_re_load);
        final ListView listView = (ListView) list.findViewById(R.id.mListView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(listView) == 10;
            }
        });
        close(list);
        // Closing the list must stop the timer it started, bringing the count back to the starting
        // value.
        waitForTimers(timers);
    }

    @Test
    public void aFailedRefreshOfTheLoanDetailsEndsAndTheirCountdownsStopWhenTheyClose() {
        int timers = liveTimers();
        // Both the plain and the reward details screens get the same refresh check and must stop
        // their countdowns once closed.
        ProjectDetailsActivity details = start(ProjectDetailsActivity.class, loan("3"));
        waitForText(details, R.id.tv_title, "车贷宝20161201");
        refreshFailsAndEnds(details);
        ProjectDetailsRewardActivity reward = start(ProjectDetailsRewardActivity.class, loan("2"));
        waitForText(reward, R.id.tv_title, "活动奖励标001");
        refreshFailsAndEnds(reward);
        close(details);
        close(reward);
        waitForTimers(timers);
    }

    @Test
    public void loanDetailsShowTheFiguresAndInvestingNeedsALogin() throws Exception {
        final ProjectDetailsActivity details = start(ProjectDetailsActivity.class, loan("3"));
        waitForText(details, R.id.tv_title, "车贷宝20161201");
        // The base rate of 13.00 plus the extra 0.50 gives the 13.5 % that the repayment plan
        // below uses.
        assertEquals("13.00", text(details, R.id.tv_rate));
        assertEquals("+0.50%", text(details, R.id.tv_extendRate));
        assertEquals("30000.00", text(details, R.id.tv_lastMoney));
        // No user is logged in yet, so investing opens the login screen.
        click(details, R.id.btn_invest);
        follow(details, LoginActivity.class);

        registerOnServer(MOBILE, "secret1");
        login(MOBILE, "secret1");
        // The same screen, still open, now opens the invest screen, so the login state is read at
        // the time of the click.
        click(details, R.id.btn_invest);
        ProjectInvestActivity invest = follow(details, ProjectInvestActivity.class);
        assertEquals("车贷宝20161201", invest.getIntent().getStringExtra("title"));
    }

    @Test
    public void rewardLoanPassesItsTitleToTheInvestScreen() throws Exception {
        registerOnServer(MOBILE, "secret1");
        login(MOBILE, "secret1");
        ProjectDetailsRewardActivity reward = start(ProjectDetailsRewardActivity.class, loan("2"));
        waitForText(reward, R.id.tv_title, "活动奖励标001");
        // The reward loan shows its extra interest row.
        assertEquals(View.VISIBLE, reward.findViewById(R.id.ll_interest).getVisibility());
        click(reward, R.id.btn_invest);
        ProjectInvestActivity invest = follow(reward, ProjectInvestActivity.class);
        assertEquals("活动奖励标001", invest.getIntent().getStringExtra("title"));
    }

    @Test
    public void aLoanWithAPasswordAsksForItAndAnUnknownLoanIsRefused() {
        // Loan 4 is locked, so opening it must raise a password dialog once the details arrive.
        ProjectDetailsActivity locked = start(ProjectDetailsActivity.class, loan("4"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView password = (TextView) dialog.findViewById(R.id.et_password);
        password.setText("654321");
        // The wrong password shows the error at once, with no confirm button pressed, so the check
        // runs as the text changes.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_error).getVisibility());
        password.setText("123456");
        // The right password closes the dialog.
        assertFalse(dialog.isShowing());

        // The server knows no loan 999, so the screen shows the error and finishes itself.
        ProjectDetailsActivity unknown = start(ProjectDetailsActivity.class, loan("999"));
        waitForToast("无效标");
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void loanInformationShowsTheDocumentsBidsAndRepayments() throws Exception {
        registerOnServer(MOBILE, "secret1");
        backend().setAccount(MOBILE, 5000);
        // Seeds one 1000 investment in loan 3 so the bid list and repayment plan have a row to
        // show.
        investOnServer(MOBILE, "3", "1000");
        // a screen closed before its answer comes ignores it
        server.held = true;
        // Holds the server, opens the screen and closes it at once, then releases the held
        // answers. The test fails if the closed screen breaks when they arrive.
        close(start(ProjectDetailsInfoActivity.class, loan("3")));
        server.held = false;
        drainRequests();

        final ProjectDetailsInfoActivity info = start(ProjectDetailsInfoActivity.class, loan("3"));
        final GridView documents = (GridView) info.findViewById(R.id.gridView1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter exists only after the load, so the test waits for it and for its
                // single document.
                return documents.getAdapter() != null && documents.getAdapter().getCount() == 1;
            }
        });
        documents.performItemClick(documents.getAdapter().getView(0, null, documents), 0, 0);
        final PhotoViewActivity photo = follow(info, PhotoViewActivity.class);
        // The document row passes its image url to the photo screen, and the test checks only its
        // ending.
        assertTrue(photo.getIntent().getStringExtra("url").endsWith("/img/ic_default2.png"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The photo screen's progress bar hides once the image request settles.
                return photo.findViewById(R.id.progressBar).getVisibility() == View.GONE;
            }
        });

        ViewPager pager = (ViewPager) info.findViewById(R.id.pager);
        final ListView[] lists = new ListView[2];
        // The pager's fragments and their views may not exist yet, so the test keeps looking them
        // up by type until both lists are shown.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int found = 0;
                for (android.support.v4.app.Fragment fragment : info.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof com.rensafen.zhonghengbao.fragment.ProjectDetails2Fragment) {
                        lists[0] = (ListView) fragment.getView().findViewById(R.id.mListView);
                    } else if (fragment instanceof com.rensafen.zhonghengbao.fragment.ProjectDetails3Fragment) {
                        lists[1] = (ListView) fragment.getView().findViewById(R.id.mListView);
                    }
                }
                return lists[0] != null && lists[1] != null && lists[0].getVisibility() == View.VISIBLE
                        && lists[1].getVisibility() == View.VISIBLE;
            }
        });
        View bid = lists[0].getAdapter().getView(0, null, lists[0]);
        // the screen masks the name itself
        assertEquals("1******", ((TextView) bid.findViewById(R.id.tv_name)).getText().toString());
        // six monthly periods of the 13.5 % loan: 11.25 interest each, the capital with the last
        assertEquals(6, lists[1].getAdapter().getCount() - lists[1].getFooterViewsCount());
        // Position 5 is the sixth and last period, so it shows the 1000 capital with that month's
        // interest.
        View last = lists[1].getAdapter().getView(5, null, lists[1]);
        assertEquals("本金￥1000.00 利息￥11.25", ((TextView) last.findViewById(R.id.tv_money)).getText().toString());
        assertNotNull(pager.getAdapter());
    }

    @Test
    public void investingChecksTheAmountAndCompletesOnlyAPaidOrder() throws Exception {
        registerOnServer(MOBILE, "secret1");
        backend().setAccount(MOBILE, 2000);
        login(MOBILE, "secret1");
        // The invest screen takes the loan title from its intent as well as the loan id.
        final ProjectInvestActivity invest = start(ProjectInvestActivity.class, loan("3").putExtra("title", "车贷宝20161201"));
        waitForText(invest, R.id.tv_lastMoney, "￥30000.00");
        assertEquals("￥2000.00", text(invest, R.id.tv_usableMoney));
        // Auto-fill copies the whole 2000 balance into the amount field, formatted as a double.
        click(invest, R.id.btn_auto_input);
        assertEquals("2000.0", text(invest, R.id.et_money));
        click(invest, R.id.btn_topUp);
        // an opened, authorised custody account tops up directly
        follow(invest, com.rensafen.zhonghengbao.activity.MyTopUpActivity.class);

        // The amount checks run in a fixed order. Empty input is refused without waiting, then 50
        // is below the 100 minimum, then 2500 is above the 2000 balance.
        type(invest, R.id.et_money, "");
        click(invest, R.id.btn_invest);
        assertTrue(ShadowToast.showedToast("请输入投资金额"));
        type(invest, R.id.et_money, "50");
        click(invest, R.id.btn_invest);
        waitForToast("投资金额不能小于100.00元");
        type(invest, R.id.et_money, "2500");
        click(invest, R.id.btn_invest);
        waitForToast("可用余额不足");

        type(invest, R.id.et_money, "1000");
        click(invest, R.id.btn_invest);
        // A refused payment shows its toast and must leave the 2000 balance untouched. The
        // backed-out and offline attempts after it must do the same.
        pay(invest, false);
        assertTrue(ShadowToast.showedToast("乾多多支付服务不可用，未完成支付"));
        assertEquals(2000, backend().userData(MOBILE).getDouble("useableMoney"), 0.001);
        // The amount is typed again before each attempt.
        type(invest, R.id.et_money, "1000");
        click(invest, R.id.btn_invest);
        backOut(invest);
        type(invest, R.id.et_money, "1000");
        click(invest, R.id.btn_invest);
        payWhileOffline(invest);
        assertEquals(2000, backend().userData(MOBILE).getDouble("useableMoney"), 0.001);

        type(invest, R.id.et_money, "1000");
        click(invest, R.id.btn_invest);
        // Only this paid order counts, so the remaining amount falls by 1000 to 29000 and the
        // balance to 1000.
        pay(invest, true);
        waitAndFollow(invest, ProjectInvestSucceedActivity.class);
        waitForText(invest, R.id.tv_lastMoney, "￥29000.00");
        assertEquals("￥1000.00", text(invest, R.id.tv_usableMoney));
        // The server records exactly one investment for the user, since none of the failed
        // attempts counted.
        assertEquals(1, backend().userData(MOBILE).getInt("investTimes"));
    }

    @Test
    public void aLoanNotOpenRefusesInvestment() throws Exception {
        registerOnServer(MOBILE, "secret1");
        backend().setAccount(MOBILE, 2000);
        // Loan 4 is not open for investment, so the server refuses it even when asked directly
        // with a funded account.
        JSONObject answer = ask(MOBILE, "recordInvestThirdLog", new JSONObject().put("loanId", "4").put("investMoney", "500"));
        assertEquals("该标的当前不可投资", answer.getString("msg"));
    }

    @Test
    public void experienceGoldIsInvestedUpToWhatTheUserHolds() throws Exception {
        registerOnServer(MOBILE, "secret1");
        login(MOBILE, "secret1");
        int timers = liveTimers();
        // A new user starts with 5000 of experience gold, so 6000 is refused and 1000 is accepted.
        final ExperienceInvestActivity experience = start(ExperienceInvestActivity.class, loan("1"));
        waitForText(experience, R.id.tv_money_experience, "5000.00元");
        type(experience, R.id.et_money, "6000");
        click(experience, R.id.btn_invest);
        waitForToast("体验金不足");
        type(experience, R.id.et_money, "1000");
        click(experience, R.id.btn_invest);
        ExperienceInvestSucceedActivity done = waitAndFollow(experience, ExperienceInvestSucceedActivity.class);
        assertEquals("￥1000.00", text(done, R.id.tv_invest_money));
        // 1000 at 12 % for one month
        assertEquals("￥10.00", text(done, R.id.tv_earnings));
        // The server keeps the rest: 5000 - 1000 = 4000.
        assertEquals(4000, backend().userData(MOBILE).getDouble("expGold"), 0.001);
        close(experience);
        // Closing the experience screen must stop every timer it started.
        waitForTimers(timers);
    }
}
