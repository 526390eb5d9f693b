/*
 * Configures the shared Velocity servlet for the example: the login and error templates, the
 * userId variable name, and a context hook that exposes the uid to every page it fills.
 */
package cn.solnorix.x2.example;

import cn.solnorix.x2.common.http.servlet.MVCVelocityServlet;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.context.Context;

/**
 * The example's Velocity pages.
 */
public class PageServlet extends MVCVelocityServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected String fillContext(String uid, Context context, HttpServletRequest request) {
		context.put("uid", uid);
		return uid;
	}

	@Override
	protected String getLoginURI() {
		return "vm/login.vm";
	}

	@Override
	protected String getErrorURI() {
		return "vm/error.vm";
	}

	@Override
	protected String getVarUserId() {
		return "userId";
	}
}
