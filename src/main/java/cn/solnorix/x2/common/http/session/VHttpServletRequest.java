/*
 * Routes session lookup through VHttpSession.sessionManager using the supplied id, caching the
 * session on first access, and saveSession hands it back to the manager once handling is done.
 */
package cn.solnorix.x2.common.http.session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * 会话保存在 VHttpSession.sessionManager 中的请求
 */
public class VHttpServletRequest extends HttpServletRequestWrapper {

	private final String sessionId;

	/**
	 * Stays null until a lookup succeeds or creates one, so each getSession call retries until
	 * then.
	 */
	private HttpSession session;

	public VHttpServletRequest(HttpServletRequest request, String sessionId) {
		super(request);
		this.sessionId = sessionId;
	}

	/**
	 * 按 sessionId 找会话，找不到时新建
	 */
	@Override
	public HttpSession getSession() {
		return getSession(true);
	}

	@Override
	public HttpSession getSession(boolean create) {
		if (session == null) {
			session = VHttpSession.sessionManager.getSession(sessionId);
			// With create false, a missing session returns null.
			if (session == null && create) {
				session = VHttpSession.sessionManager.createSession();
			}
		}
		return session;
	}

	@Override
	public String getRequestedSessionId() {
		return sessionId;
	}

	public boolean isHasSession() {
		// True only after getSession found or created a session.
		return session != null;
	}

	/**
	 * 把会话交回管理器保存
	 */
	public void saveSession() {
		if (session != null) {
			VHttpSession.sessionManager.setSession(session);
		}
	}
}
