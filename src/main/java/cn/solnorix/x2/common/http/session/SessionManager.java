/*
 * Creates, loads, stores and expires HttpSession objects by id, tracks last access and sweeps
 * inactive sessions.
 */
package cn.solnorix.x2.common.http.session;

import javax.servlet.http.HttpSession;

public interface SessionManager {
    public HttpSession createSession();

    public HttpSession getSession(String sessionId);
    
    public long getLastAccessedTime(String sessionId);
    
    public void invalidate(String sessionId);
    
    public void setSession(HttpSession session);
    
    public void sessionsInactiveValidate();
}
