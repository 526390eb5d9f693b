/*
 * Result of a page action: an immutable status code and URI, plus cookies the action adds.
 * setCookies copies those cookies onto the servlet response, so it must run before the response is
 * committed for them to reach the client.
 */
package cn.solnorix.x2.common.http.action;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * 页面 action 的结果：状态码和模板（302 时为跳转地址）
 */
public class Response {

	private final int code;

	private final String uri;

	private final List<Cookie> cookies = new ArrayList<Cookie>();

	public Response(int code, String uri) {
		this.code = code;
		this.uri = uri;
	}

	public int getCode() {
		return code;
	}

	public String getUri() {
		return uri;
	}

	public void addCookie(Cookie cookie) {
		cookies.add(cookie);
	}

	/**
	 * 把 action 添加的 cookie 写到响应
	 */
	public void setCookies(HttpServletResponse response) {
		for (Cookie cookie : cookies) {
			response.addCookie(cookie);
		}
	}
}
