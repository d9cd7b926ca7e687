/*
 * Robolectric tests for the debt-transfer screens, run against a test server. The tests set the
 * server's data through backend() and switch it on and off with server.offline. Each UI test
 * starts an activity, waits for its asynchronous load, checks the rendered views, and follows the
 * intent it starts to the next screen. The buying test takes one payment through four outcomes:
 * refused, backed out, answered while offline, and paid. After these it checks on the server that
 * balances moved only for the paid order. The rule checks skip the UI and call buyDebt directly.
 */
package com.rensafen.zhonghengbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rensafen.zhonghengbao.activity.LoginActivity;
import com.rensafen.zhonghengbao.activity.ProjectDetailsActivity;
import com.rensafen.zhonghengbao.activity.TransferZoneBuyActivity;
import com.rensafen.zhonghengbao.activity.TransferZoneBuySucceedActivity;
import com.rensafen.zhonghengbao.activity.TransferZoneDetailsActivity;
import com.rensafen.zhonghengbao.activity.TransferZoneListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Transfer list, transfer details and buying a debt. */
public class DebtTest extends AppTestBase {
    /**
     * The tests here never register SELLER, yet they expect the server to treat it as the owner of
     * debt 1. Its balance is expected to reach 24950 after the 4950 sale, which means it starts at
     * 20000.
     */
    private static final String BUYER = "13622223333";
    private static final String SELLER = "13800000001";

    /**
     * Every debt opened here is tied to loan 5; the details screen passes that value on as the
     * loan screen's data extra.
     */
    private static Intent debt(String id) {
        return new Intent().putExtra("id", id).putExtra("loanId", "5");
    }

    /**
     * Sends buyDebt as the given mobile without going through any screen, so the server's own
     * refusals can be read from the msg field of the answer.
     */
    private JSONObject buyOnServer(String mobile, String id) throws Exception {
        return ask(mobile, "buyDebt", new JSONObject().put("id", id));
    }

    @Test
    public void transferListShowsTheDebtsAndARowOpensItsDetails() {
        final TransferZoneListActivity list = start(TransferZoneListActivity.class);
        final ListView listView = (ListView) list.findViewById(R.id.mListView);
        // Reading the adapter before the first load finishes would see no rows, so the test polls
        // until the list is shown and holds at least two debts.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listView.getVisibility() == View.VISIBLE && listView.getAdapter().getCount() >= 2;
            }
        });
        View first = listView.getAdapter().getView(0, null, listView);
        assertEquals("转让中", ((TextView) first.findViewById(R.id.tv_state)).getText().toString());
        assertEquals("9.50%", ((TextView) first.findViewById(R.id.tv_rate)).getText().toString());
        View second = listView.getAdapter().getView(1, null, listView);
        assertEquals("已撤销", ((TextView) second.findViewById(R.id.tv_state)).getText().toString());
        // Clicking row 0 must open the details for debt id 1, as checked below.
        listView.performItemClick(first, 0, 0);
        TransferZoneDetailsActivity details = follow(list, TransferZoneDetailsActivity.class);
        assertEquals("1", details.getIntent().getStringExtra("id"));
    }

    @Test
    public void transferDetailsShowTheDebtAndLeadToTheLoanAndToBuying() {
        // taps on a debt that could not be loaded open nothing
        server.offline = true;
        TransferZoneDetailsActivity failed = start(TransferZoneDetailsActivity.class, debt("1"));
        waitForToast("网络请求失败，请稍后重试");
        // The server is back before the taps, so no activity started proves that the screen itself
        // ignores them. A failing request would not explain it.
        server.offline = false;
        click(failed, R.id.btn_buy);
        click(failed, R.id.ll_more_details);
        assertNull(shadowOf(failed).getNextStartedActivity());

        // The timer count is taken before opening the screens. The wait at the end passes only
        // once closing them has stopped every timer they started.
        int timers = liveTimers();
        TransferZoneDetailsActivity details = start(TransferZoneDetailsActivity.class, debt("1"));
        waitForText(details, R.id.tv_status, "转让中");
        refreshFailsAndEnds(details);
        assertEquals("信用宝20161120", text(details, R.id.tv_title));
        assertEquals("5000.00", text(details, R.id.tv_remainMoney));
        click(details, R.id.ll_more_details);
        ProjectDetailsActivity loanDetails = follow(details, ProjectDetailsActivity.class);
        assertEquals("5", loanDetails.getIntent().getStringExtra("data"));
        // No user is logged in during this test, so buying leads to the login screen.
        click(details, R.id.btn_buy);
        follow(details, LoginActivity.class);
        close(details);
        close(loanDetails);
        waitForTimers(timers);

        // The server knows no debt 99, so the screen shows the error and finishes itself.
        TransferZoneDetailsActivity unknown = start(TransferZoneDetailsActivity.class, debt("99"));
        waitForToast("无效标");
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void buyingADebtRefusesWhatTheRulesRefuse() throws Exception {
        registerOnServer(BUYER, "secret1");
        // A balance of 1000 is below debt 1's price of 4950, so the first refusal is for funds.
        backend().setAccount(BUYER, 1000);
        assertEquals("可用余额不足", buyOnServer(BUYER, "1").getString("msg"));
        assertEquals("该债权当前不可购买", buyOnServer(BUYER, "2").getString("msg"));
        // SELLER is refused because it is buying its own debt.
        assertEquals("不能购买自己转让的债权", buyOnServer(SELLER, "1").getString("msg"));
    }

    @Test
    public void aPaidPurchaseMovesTheMoneyAndTheDebt() throws Exception {
        registerOnServer(BUYER, "secret1");
        // 10000 covers the 4950 price, so the paid order below should leave 10000 - 4950 = 5050.
        backend().setAccount(BUYER, 10000);
        login(BUYER, "secret1");
        TransferZoneDetailsActivity details = start(TransferZoneDetailsActivity.class, debt("1"));
        waitForText(details, R.id.tv_status, "转让中");
        click(details, R.id.btn_buy);
        final TransferZoneBuyActivity buy = follow(details, TransferZoneBuyActivity.class);
        waitForText(buy, R.id.tv_usableMoney, "￥10000.00");
        assertEquals("￥4950.00", text(buy, R.id.tv_money));

        click(buy, R.id.btn_buy);
        // A refused payment shows its toast and must leave the buyer's balance at 10000.
        pay(buy, false);
        assertTrue(ShadowToast.showedToast("乾多多支付服务不可用，未完成支付"));
        assertEquals(10000, backend().userData(BUYER).getDouble("useableMoney"), 0.001);

        click(buy, R.id.btn_buy);
        // A backed-out payment and one answered while offline both leave the balance untouched.
        // The single check after the two covers both.
        backOut(buy);
        click(buy, R.id.btn_buy);
        payWhileOffline(buy);
        assertEquals(10000, backend().userData(BUYER).getDouble("useableMoney"), 0.001);

        click(buy, R.id.btn_buy);
        pay(buy, true);
        // The success screen opens only after the server has confirmed the paid order, so the test
        // waits for it and does not just follow the next intent.
        TransferZoneBuySucceedActivity done = waitAndFollow(buy, TransferZoneBuySucceedActivity.class);
        close(buy);
        // After closing, the buy screen must have no registered receivers left.
        assertFalse(hasReceivers(buy));
        assertEquals("￥4950.00", text(done, R.id.tv_money));
        assertEquals("￥5050.00", text(done, R.id.tv_useableMoney));
        // made anew, the page does not take the purchase from the balance twice
        done = recreate(done);
        assertEquals("￥5050.00", text(done, R.id.tv_useableMoney));
        assertEquals(5050, backend().userData(BUYER).getDouble("useableMoney"), 0.001);
        // The seller gains the full price: 20000 + 4950 = 24950.
        assertEquals(24950, backend().userData(SELLER).getDouble("useableMoney"), 0.001);
        click(done, R.id.btn_finish);
        follow(done, TransferZoneListActivity.class);

        TransferZoneDetailsActivity sold = start(TransferZoneDetailsActivity.class, debt("1"));
        // Once sold, the same debt loads with the sold status.
        waitForText(sold, R.id.tv_status, "已转让");
    }

    @Test
    public void aDebtRevokedBeforeThePaymentIsNotBought() throws Exception {
        registerOnServer(BUYER, "secret1");
        backend().setAccount(BUYER, 10000);
        login(BUYER, "secret1");
        // Starts the buy screen directly with the debt id and price, so the test can step in
        // between the payment request and its answer.
        TransferZoneBuyActivity buy = start(TransferZoneBuyActivity.class,
                new Intent().putExtra("data", "1").putExtra("money", "4950.00"));
        waitForText(buy, R.id.tv_usableMoney, "￥10000.00");
        click(buy, R.id.btn_buy);
        // The test holds the payment request and revokes the debt before answering it as paid. The
        // server must then refuse the purchase and keep the 10000 balance.
        Intent request = awaitPayment(buy);
        backend().revokeDebt("1");
        answer(buy, request, true);
        waitForToast("此债权已撤销");
        assertEquals(10000, backend().userData(BUYER).getDouble("useableMoney"), 0.001);
    }
}
