/*
 * Ajax reply holding a status code, status message and data, plus cookies the action wants set;
 * toString returns fastjson's JSON text of the object.
 */
package cn.solnorix.x2.common.http.ajax;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * ajax 返回结果，toString 为其 JSON
 */
public class ResultMessage {

	private int status;

	private String statusMessage;

	private Object data;

	/**
	 * Filled by addCookie and written out only when setCookies is called with the servlet
	 * response.
	 */
	private final List<Cookie> cookies = new ArrayList<Cookie>();

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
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

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
