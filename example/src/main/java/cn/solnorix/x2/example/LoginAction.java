/*
 * Checks a posted userId and password against SHA-256 hashes loaded once from users.properties. On
 * a match it stores the userId in the HTTP session and answers status 1 with the userId; on any
 * failure it answers status 0 with one message.
 */
package cn.solnorix.x2.example;

import cn.solnorix.x2.common.http.ajax.IAjaxAction;
import cn.solnorix.x2.common.http.ajax.ResultMessage;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Keeps the userId in the session once its password matches users.properties.
 */
public class LoginAction implements IAjaxAction {

	/**
	 * Maps each userId to the lowercase hex SHA-256 of that user's password, filled once when the
	 * class loads.
	 */
	private static final Properties USERS = new Properties();

	static {
		try (InputStream in = LoginAction.class.getResourceAsStream("/users.properties")) {
			USERS.load(in);
		} catch (IOException e) {
			// A read failure stops class loading, so no login can run against a partly loaded user
			// table.
			throw new IllegalStateException("users.properties", e);
		}
	}

	@Override
	public ResultMessage execute(String uid, HttpServletRequest request) {
		String userId = request.getParameter("userId");
		String password = request.getParameter("password");
		String hash = userId == null ? null : USERS.getProperty(userId);
		ResultMessage message = new ResultMessage();
		// A missing userId, an unknown userId and a missing password fail exactly like a wrong
		// password. MessageDigest.isEqual compares every byte instead of stopping at the first
		// difference. sha256Hex yields lowercase hex, so a stored hash written in uppercase never
		// matches.
		if (hash == null || password == null
				|| !MessageDigest.isEqual(hash.getBytes(), DigestUtils.sha256Hex(password).getBytes())) {
			message.setStatus(0);
			message.setStatusMessage("wrong userId or password");
			return message;
		}
		request.getSession().setAttribute("userId", userId);
		message.setStatus(1);
		message.setData(userId);
		return message;
	}
}
