/*
 * Reads and writes cookies on servlet requests and responses; getCookieValue returns the value of
 * the first cookie whose name matches, or defaultValue when there are no cookies or no match.
 */
package cn.solnorix.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cookie 工具
 */
public class CookieUtils {

	public static String getCookieValue(HttpServletRequest request, String name, String defaultValue) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (name.equals(cookie.getName())) {
					return cookie.getValue();
				}
			}
		}
		return defaultValue;
	}

	public static void setCookie(HttpServletResponse response, String name, String value) {
		Cookie cookie = new Cookie(name, value);
		// Path "/" makes the browser send the cookie for every path on the host.
		cookie.setPath("/");
		response.addCookie(cookie);
	}
}
