/*
 * Keeps sessions in Redis through KeyValueRedis. Session objects live under SESSION_SCORE keyed by
 * id, and last-access times live as millisecond strings in the SESSION_TIME_MAP hash, where -1
 * marks an invalidated session. setSession refreshes the time and writes the object only when it
 * changed. sessionsInactiveValidate deletes both entries for invalidated or expired ids. The
 * constructor registers itself in VHttpSession.sessionManager, so the last instance built serves
 * every session.
 */
package cn.solnorix.x2.common.http.session.impl;

import cn.solnorix.x2.common.dao.redis.KeyValueRedis;
import cn.solnorix.x2.common.http.session.SessionManager;
import cn.solnorix.x2.common.http.session.VHttpSession;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

public class SessionManagerImpl implements SessionManager{
    
    /**
     * redis 中存放 session 对象的 key
     */
    private static final String SESSION_SCORE = "session_score";
    /**
     * redis 中记录最后时间的hset
     */
    private static final String SESSION_TIME_MAP = "session_last_accessed_time_map";
    
    
    private KeyValueRedis keyValueDao;
    

    /**
     * 时间间隔
     */
    private long sessionDateLength;
    
    
    /**
     * A null dateTime throws NullPointerException on unboxing.
     */
    public SessionManagerImpl(KeyValueRedis keyValueDao,Long dateTime){
        super();
        this.keyValueDao = keyValueDao;
        this.sessionDateLength = dateTime;
        VHttpSession.sessionManager = this;
        
    }

    @Override
    public HttpSession createSession(){
        HttpSession session = new VHttpSession(true);
        // Only the time is recorded; the object reaches SESSION_SCORE once setSession sees a
        // change.
        keyValueDao.hset(SESSION_TIME_MAP, session.getId(), String.valueOf(System.currentTimeMillis()));
        return session;
    }

    @Override
    public void sessionsInactiveValidate(){
        Map<String, String> lastAccessTimeMap = keyValueDao.getMap(SESSION_TIME_MAP);
        Set<String> idSet = lastAccessTimeMap.keySet();
        if(idSet != null){
            for (String key : idSet) {
                // Example: window 1800000 and a stored time 1800001 ms ago gives a difference over
                // the limit, so the id is removed.
                long lastTime = Long.valueOf(lastAccessTimeMap.get(key));
                if(lastTime == -1 || System.currentTimeMillis()-lastTime > sessionDateLength){
                    keyValueDao.remove(SESSION_SCORE, key);
                    keyValueDao.hdel(SESSION_TIME_MAP, key);
                }
            }
        }
    }
    

    @Override
    public HttpSession getSession(String id) {
        if(id == null){
            return null;
        }
        return (VHttpSession) keyValueDao.get(SESSION_SCORE, id);
      }

    @Override
    public long getLastAccessedTime(String sessionId) {
        if(sessionId == null)
            return -1;
        String lastAccessedTimeString = keyValueDao.hget(SESSION_TIME_MAP, sessionId);
        if(lastAccessedTimeString == null){
            return -1;
        }else{
            return Long.valueOf(lastAccessedTimeString);
        }
    }

    @Override
    public void setSession(HttpSession session) {
        if(session != null){
            VHttpSession vs = ((VHttpSession) session);
            // With no time entry, nothing is refreshed or stored, but the change flag is still
            // cleared below.
            String lastAccessedTimeString = keyValueDao.hget(SESSION_TIME_MAP, session.getId());
            
            if(lastAccessedTimeString != null){
                long lastAccessedTime = Long.valueOf(lastAccessedTimeString);
                // An invalidated session is deleted here instead of waiting for the sweep.
                if(lastAccessedTime == -1L){
                    keyValueDao.remove(SESSION_SCORE,vs.getId());
                    keyValueDao.hdel(SESSION_TIME_MAP, vs.getId());
                }else{
                    keyValueDao.hset(SESSION_TIME_MAP, vs.getId(), String.valueOf(System.currentTimeMillis()));
                    //只有在改变过session 里面的对象或者修改属性的时候才修改 持久化过的session
                    if(vs.isChangeSession){
                        keyValueDao.put(SESSION_SCORE , vs.getId(), vs);
                    }
                }
            }
            vs.isChangeSession = false;
        }
        
    }

    @Override
    public void invalidate(String sessionId) {
        // Only marks the id; deletion happens on the next setSession or sweep.
        keyValueDao.hset(SESSION_TIME_MAP, sessionId, String.valueOf(-1));
    }

}
