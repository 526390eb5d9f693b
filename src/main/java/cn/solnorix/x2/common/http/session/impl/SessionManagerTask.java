/*
 * TimerTask whose run performs the inactive-session sweep each time it fires, but only when built
 * with isManager true; otherwise every run does nothing.
 */
package cn.solnorix.x2.common.http.session.impl;

import cn.solnorix.x2.common.http.session.SessionManager;

import java.util.TimerTask;

public class SessionManagerTask extends TimerTask {
    private SessionManager sessionManager;
    private boolean isManager;
    
    public SessionManagerTask(SessionManager sessionManager,boolean isManager) {
        super();
        this.sessionManager = sessionManager;
        this.isManager = isManager;
    }

    @Override
    public void run() {
       if(isManager)
           sessionManager.sessionsInactiveValidate();
    }

}
