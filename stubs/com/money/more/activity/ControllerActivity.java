/*
 * Stand-in for the Moneymoremore (乾多多) payment SDK's screen, a payment service that cannot be had
 * here. It never pays: it finishes at once with a result Intent whose code is not 88 and whose message
 * says that the payment was not made. Only a test's own call to answerNextPaid() makes the next start
 * answer paid (code 88 with the extras each caller reads).
 */
package com.money.more.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.money.more.bean.ParamMap;

import java.util.Map;

public class ControllerActivity extends Activity {
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_RECHARGE = 2;
    public static final int TYPE_WITHDRAW = 3;
    public static final int TYPE_TRANSFER = 4;
    public static final int TYPE_AUTHORIZE = 5;

    private static boolean nextPaid;
    private static int accountCount;

    /** For tests only: the next start answers paid. */
    public static synchronized void answerNextPaid() {
        nextPaid = true;
    }

    private static synchronized boolean takePaid() {
        boolean paid = nextPaid;
        nextPaid = false;
        return paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        if (!takePaid()) {
            result.putExtra("code", -1);
            result.putExtra("message", "乾多多支付服务不可用，未完成支付");
        } else {
            ParamMap paramMap = (ParamMap) getIntent().getSerializableExtra("params");
            Map<String, String> params = paramMap.getMap();
            result.putExtra("code", 88);
            result.putExtra("message", "成功");
            switch (getIntent().getIntExtra("type", 0)) {
                case TYPE_REGISTER:
                    // Account numbers come from a local counter, m100001 upward, not from the
                    // payment service.
                    String account = "m" + (100000 + nextAccount());
                    result.putExtra("AccountNumber", account);
                    result.putExtra("mddId", account);
                    break;
                case TYPE_AUTHORIZE:
                    result.putExtra("AuthorizeType", params.get("AuthorizeTypeOpen"));
                    break;
                case TYPE_RECHARGE:
                case TYPE_WITHDRAW:
                    result.putExtra("LoanNo", "LN" + params.get("OrderNo"));
                    break;
                default:
                    break;
            }
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private static synchronized int nextAccount() {
        return ++accountCount;
    }
}
