/*
 * Reuses the system message list screen for personal messages by changing only the request path
 * and the title.
 */
package com.rensafen.zhonghengbao.activity;

/**
 * 个人消息：与系统消息同样的列表，取用户自己的消息
 */
public class MyMessageCenterPersonalListActivity extends MyMessageCenterSystemListActivity {

    @Override
    public void init() {
        // url is assigned before super.init(), so whatever the inherited setup does with url
        // already sees the personal path.
        url = "app/personalMessageList";
        super.init();
        // The title is set after super.init() so it replaces the one the parent sets.
        baseSetTitle("个人消息");
    }
}
