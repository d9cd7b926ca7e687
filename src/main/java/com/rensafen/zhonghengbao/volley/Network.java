package com.rensafen.zhonghengbao.volley;

/**
 * 一个级别高于{@link HttpStack}接口。
 * 
 * 这接口封装了一个请求在中执行一个单元。底层HTTP联网协议也应该有一个
 *  响应这个接口的适配器从而这个
 * {@link NetworkResponse}能从原来任意{@link Request}得出
 * 包含{@link VolleyError}
 */
public interface Network {
	/**
	 * 执行请求并且返回一个无法改变的数据对象
	 * 
	 * @param request 被执行的请求
	 * 
	 * @return 无法改变的数据对象
	 * 
	 * @throws VolleyError 异常
	 */
	public NetworkResponse performRequest(Request<?> request)
			throws VolleyError;

}
