/*
 * Static confirmation screen with the action bar hidden, where back is swallowed and btn_finish is
 * the only way on, starting MainActivity.
 */
package com.rensafen.zhonghengbao.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.rensafen.zhonghengbao.MainActivity;
import com.rensafen.zhonghengbao.R;
import com.rensafen.zhonghengbao.base.BaseActivity;
import com.rensafen.zhonghengbao.base.BaseApplication;

/**
 * 提现申请成功
 */
public class MyExtractSucceedActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void init() {
        mActionBar.hide();
        setContentView(R.layout.zhb_activity_extract_succeed);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                // The intent is kept in the shared BaseApplication.mIntent rather than a local,
                // and this activity does not call finish.
                BaseApplication.mIntent = new Intent(getContext(), MainActivity.class);
                startActivity(BaseApplication.mIntent);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back so it does nothing here; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
