/*
 * Drives the app's money screens against the test backend, each test first setting up a
 * registered, logged-in user with a chosen balance through userWithAccount. It then checks both
 * what the screens show and what the backend ends up storing. Payments go through the pay and
 * payWhileOffline helpers, and each paid flow asserts that the balance moves only after a paid
 * answer and stays put after an unpaid or offline one. Lists filled in the background are read
 * only after waitFor or stickyList sees them populated.
 */
package com.rensafen.zhonghengbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rensafen.zhonghengbao.activity.MyAssetsDetailsActivity;
import com.rensafen.zhonghengbao.activity.MyExtractActivity;
import com.rensafen.zhonghengbao.activity.MyExtractBankCardAddActivity;
import com.rensafen.zhonghengbao.activity.MyExtractBankListActivity;
import com.rensafen.zhonghengbao.activity.MyExtractSucceedActivity;
import com.rensafen.zhonghengbao.activity.MyReturnedMoneySchemesActivity;
import com.rensafen.zhonghengbao.activity.MyTopUpActivity;
import com.rensafen.zhonghengbao.activity.MyTopUpRuleActivity;
import com.rensafen.zhonghengbao.activity.MyTradingRecordActivity;
import com.rensafen.zhonghengbao.activity.ProjectDetailsActivity;
import com.rensafen.zhonghengbao.activity.TopUpSucceedActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Assets, top-up, bank cards, withdrawal, trading records and the repayment plan. */
public class MoneyTest extends AppTestBase {
    /**
     * Fixed mobile number that every test registers, logs in with and queries the backend by.
     */
    private static final String MOBILE = "13588889999";
    /**
     * Card number accepted by the card-number check; the bank-card test shows that a variant
     * differing only in its last digit is refused, and screens show its tail 3446.
     */
    private static final String CARD = "6222020200112233446";

    /**
     * Order matters: the user must exist on the server before setAccount can give it a balance,
     * and login comes last so the app loads an account that is already funded.
     */
    private void userWithAccount(double balance) throws Exception {
        registerOnServer(MOBILE, "secret1");
        backend().setAccount(MOBILE, balance);
        login(MOBILE, "secret1");
    }

    /**
     * Returns the screen's sticky list only once it is visible with exactly rows items, so callers
     * read rows without racing the background load.
     */
    private static StickyListHeadersListView stickyList(final Activity activity, final int rows) {
        final StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until the screen has data, so it is checked before getCount.
                return list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                        && list.getAdapter().getCount() == rows;
            }
        });
        return list;
    }

    @Test
    public void assetsAreComputedFromBalanceAndInvestments() throws Exception {
        userWithAccount(5000);
        // Invests 1200 in loan "3", leaving 5000 - 1200 = 3800 available.
        investOnServer(MOBILE, "3", "1200");
        MyAssetsDetailsActivity assets = start(MyAssetsDetailsActivity.class);
        waitForText(assets, R.id.textView5, "￥3800.00");
        // 1200 at 13.5 % for six months: 13.50 interest a month
        assertEquals("5081.00", text(assets, R.id.textView1));
        assertEquals("￥1200.00", text(assets, R.id.textView2));
        assertEquals("￥1281.00", text(assets, R.id.textView9));
        assertEquals("￥81.00", text(assets, R.id.textView11));
    }

    @Test
    public void topUpRefusesAnEmptyAmountAndCreditsOnlyAPaidOne() throws Exception {
        userWithAccount(100);
        MyTopUpActivity topUp = start(MyTopUpActivity.class);
        // With no amount typed, the screen refuses before any payment starts.
        click(topUp, R.id.btn_next);
        assertTrue(ShadowToast.showedToast("请输入金额"));

        type(topUp, R.id.et_money, "500");
        click(topUp, R.id.btn_next);
        // An unpaid answer must leave the backend balance at 100.
        pay(topUp, false);
        assertTrue(ShadowToast.showedToast("乾多多支付服务不可用，未完成支付"));
        assertEquals(100, backend().userData(MOBILE).getDouble("useableMoney"), 0.001);

        type(topUp, R.id.et_money, "500");
        click(topUp, R.id.btn_next);
        pay(topUp, true);
        assertTrue(topUp.isFinishing());
        // After a paid top-up, the most recent broadcast carries the "com.rensafen.up_data"
        // action.
        assertEquals("com.rensafen.up_data", shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .getBroadcastIntents().get(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getAction());
        TopUpSucceedActivity done = follow(topUp, TopUpSucceedActivity.class);
        assertEquals("￥500.00", text(done, R.id.tv_topUp_money));
        // The backend credit lands asynchronously, giving 100 + 500 = 600.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return backend().userData(MOBILE).getDouble("useableMoney") == 600;
            }
        });

        MyTopUpActivity again = start(MyTopUpActivity.class);
        type(again, R.id.et_money, "500");
        click(again, R.id.btn_next);
        // After backing out of the first attempt, a second attempt paid while offline must still
        // leave the balance at 600.
        backOut(again);
        click(again, R.id.btn_next);
        payWhileOffline(again);
        assertEquals(600, backend().userData(MOBILE).getDouble("useableMoney"), 0.001);
    }

    @Test
    public void bankCardIsCheckedBoundShownAndDeleted() throws Exception {
        userWithAccount(100);
        final MyExtractBankCardAddActivity add = start(MyExtractBankCardAddActivity.class);
        // the bank, province and city lists are parsed on a thread: the picker has items once they are
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Clicking inside the condition reopens the picker on each poll, so the latest
                // dialog is the one checked each time.
                click(add, R.id.ll_bank);
                android.widget.ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
                return items != null && items.getAdapter() != null && items.getAdapter().getCount() == 7;
            }
        });
        // Item 6 of the seven banks; the backend later stores its code as "CMB".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        assertEquals("招商银行", text(add, R.id.tv_bank));
        click(add, R.id.ll_site);
        // Picking province 1 opens the city list in a new dialog, so the latest dialog is fetched
        // again to pick city 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("深圳市", text(add, R.id.tv_site));
        // another province whose city is not chosen: the first one's city no longer counts
        click(add, R.id.ll_site);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        type(add, R.id.et_bankCard, CARD);
        click(add, R.id.btn_next);
        assertTrue(ShadowToast.showedToast("请选择开户行地区"));
        click(add, R.id.ll_site);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Differs from CARD only in its last digit, and the card-number check refuses it.
        type(add, R.id.et_bankCard, "6222020200112233441");
        click(add, R.id.btn_next);
        assertTrue(ShadowToast.showedToast("银行卡号校验失败，请检查卡号"));
        type(add, R.id.et_bankCard, CARD);
        click(add, R.id.btn_next);
        waitForToast("绑定成功");
        assertTrue(add.isFinishing());

        final MyExtractBankListActivity cards = start(MyExtractBankListActivity.class);
        final ListView list = (ListView) cards.findViewById(R.id.mListView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() >= 1;
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        // The list masks all but the last four digits, and btn_view then shows the full number in
        // the same row.
        assertEquals("**************3446", ((TextView) row.findViewById(R.id.tv_bank_card)).getText().toString());
        row.findViewById(R.id.btn_view).performClick();
        assertEquals(CARD, ((TextView) row.findViewById(R.id.tv_bank_card)).getText().toString());
        JSONObject stored = ask(MOBILE, "userBankList", new JSONObject()).getJSONArray("data").getJSONObject(0);
        // Province and city codes are stored joined by "|".
        assertEquals("440000|440300", stored.getString("address"));
        assertEquals("CMB", stored.getString("bank"));

        // A long press asks for confirmation, and the deletion happens on the backend, so the test
        // polls until the card list is empty.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ask(MOBILE, "userBankList", new JSONObject()).getJSONArray("data").length() == 0;
            }
        });
    }

    @Test
    public void withdrawalChecksTheAmountAndDebitsOnlyAPaidOne() throws Exception {
        userWithAccount(1000);
        // Binds the card directly on the backend, so the withdrawal screen can load it without the
        // add-card screen.
        ask(MOBILE, "bindCard", new JSONObject().put("bankCode", "CMB").put("bankName", "招商银行")
                .put("bankNo", CARD).put("province", "440000").put("city", "440300"));
        final MyExtractActivity extract = start(MyExtractActivity.class);
        waitForText(extract, R.id.tv_bank_card, "尾号3446");
        type(extract, R.id.et_money, "40");
        click(extract, R.id.btn_next);
        // 40 is below the 50 minimum, so the amount is refused on the phone before any request.
        assertTrue(ShadowToast.showedToast("提现金额必须大于等于50元"));
        type(extract, R.id.et_money, "1000");
        // The fee display follows the typed amount: 1000 shows 2.50 here and 200 shows 1.00 below.
        assertEquals("2.50", text(extract, R.id.tv_cost));
        type(extract, R.id.et_money, "1200");
        click(extract, R.id.btn_next);
        // 1200 exceeds the 1000 balance; this refusal is awaited rather than checked at once.
        waitForToast("可用余额不足");

        // A lone "." must not break the fee display; it shows 1.00, the same as 200.
        type(extract, R.id.et_money, ".");
        assertEquals("1.00", text(extract, R.id.tv_cost));
        type(extract, R.id.et_money, "200");
        assertEquals("1.00", text(extract, R.id.tv_cost));
        click(extract, R.id.btn_next);
        pay(extract, false);
        // An unpaid answer leaves the balance at 1000.
        assertEquals(1000, backend().userData(MOBILE).getDouble("useableMoney"), 0.001);

        click(extract, R.id.btn_next);
        pay(extract, true);
        follow(extract, MyExtractSucceedActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // 1000 - 200 = 800 once the paid withdrawal is applied.
                return backend().userData(MOBILE).getDouble("useableMoney") == 800;
            }
        });

        MyExtractActivity again = start(MyExtractActivity.class);
        waitForText(again, R.id.tv_bank_card, "尾号3446");
        type(again, R.id.et_money, "100");
        click(again, R.id.btn_next);
        payWhileOffline(again);
        // A withdrawal attempted offline must not debit anything.
        assertEquals(800, backend().userData(MOBILE).getDouble("useableMoney"), 0.001);
    }

    @Test
    public void tradingRecordsAreFilteredByTheTypeChosenInTheTitleBar() throws Exception {
        userWithAccount(5000);
        investOnServer(MOBILE, "3", "1000");
        // Records a 300 top-up order, then overwrites its remark with code 88 so it counts as
        // paid; together with the 1000 investment this gives the two rows listed.
        JSONObject order = ask(MOBILE, "recordRechargeThirdLog", new JSONObject().put("money", "300"));
        ask(MOBILE, "overwriteRemark", new JSONObject().put("id", order.getJSONObject("data").getString("thirdId"))
                .put("remark", "code:88,message:成功,LoanNo:LN1"));

        MyTradingRecordActivity records = start(MyTradingRecordActivity.class);
        StickyListHeadersListView list = stickyList(records, 2);
        View top = list.getAdapter().getView(0, null, list.getWrappedList());
        assertEquals("充值", ((TextView) top.findViewById(R.id.tv_title)).getText().toString());
        // 5000 - 1000 + 300 = 4300, and the top-up, made after the investment, is the first row.
        assertEquals("可用余额 ￥4300.00", ((TextView) top.findViewById(R.id.tv_state)).getText().toString());

        // The type filter spinner sits somewhere inside the title bar, so it is found by search
        // rather than by id.
        Spinner types = findSpinner(records.mTitleBarView);
        assertEquals("全部", types.getAdapter().getItem(0));
        assertEquals(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, types.getLayoutParams().width);
        // Position 2 of the filter keeps only investments, leaving one row.
        types.setSelection(2, false);
        list = stickyList(records, 1);
        top = list.getAdapter().getView(0, null, list.getWrappedList());
        assertEquals("投资", ((TextView) top.findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * Depth-first search that checks the view itself, then returns the first Spinner in child
     * order, or null when there is none.
     */
    private static Spinner findSpinner(View view) {
        if (view instanceof Spinner) {
            return (Spinner) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                Spinner found = findSpinner(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void repaymentPlanListsThePeriodsDueAndOpensTheLoanWithoutItsPassword() throws Exception {
        userWithAccount(5000);
        investOnServer(MOBILE, "3", "1200");
        MyReturnedMoneySchemesActivity plan = start(MyReturnedMoneySchemesActivity.class);
        // Six monthly periods for the 1200 investment.
        StickyListHeadersListView list = stickyList(plan, 6);
        // 1200 principal plus 6 × 13.50 = 81 interest.
        assertEquals("1281.00", text(plan, R.id.tv_money_sum));
        View last = list.getAdapter().getView(5, null, list.getWrappedList());
        // The last period repays the whole principal together with that month's interest.
        assertEquals("本金￥1200.00 利息￥13.50", ((TextView) last.findViewById(R.id.tv_money)).getText().toString());
        list.getWrappedList().performItemClick(last, 5, list.getAdapter().getItemId(5));
        ProjectDetailsActivity details = follow(plan, ProjectDetailsActivity.class);
        assertEquals("3", details.getIntent().getStringExtra("data"));
        // The default passed here is true, so false proves the screen set the extra explicitly.
        assertEquals(false, details.getIntent().getBooleanExtra("isShowPassword", true));
    }

    @Test
    public void topUpAndWithdrawalRulesAreReachedFromTheirScreens() throws Exception {
        userWithAccount(100);
        MyTopUpActivity topUp = start(MyTopUpActivity.class);
        // Each title-bar button opens its own screen's rule page.
        clickTitleButton(topUp, "限额规则");
        follow(topUp, MyTopUpRuleActivity.class);
        MyExtractActivity extract = start(MyExtractActivity.class);
        clickTitleButton(extract, "到账时间");
        follow(extract, com.rensafen.zhonghengbao.activity.MyExtractRuleActivity.class);
    }
}
