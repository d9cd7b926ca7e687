package com.rensafen.zhonghengbao.volley.toolbox;

import com.rensafen.zhonghengbao.volley.AuthFailureError;

/**
 * 使用{@link AuthFailureError}知道尝试获取和使用认证令牌
 */
public interface Authenticator {
    /**
     * 同步获取一个新的有效的验证令牌
     */
    public String getAuthToken() throws AuthFailureError;

    /** 请求一个无效的验证令牌*/
    public void invalidateAuthToken(String authToken);
}
