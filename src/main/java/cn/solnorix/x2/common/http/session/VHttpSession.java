/*
 * Implements HttpSession over a plain attribute map and makes it Externalizable, so a manager can
 * store it as one value. Last-accessed time and invalidation are delegated to the static
 * sessionManager, which must be set before those methods run. Every attribute change sets
 * isChangeSession, and the manager reads that flag to decide whether to write the session back.
 */
package cn.solnorix.x2.common.http.session;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

public class VHttpSession implements HttpSession,Externalizable{

    private static final long serialVersionUID = 1L;

    /**
     * Null after the no-arg constructor until init or readExternal fills it.
     */
    private Map<String,Object> attributes = null;
    
    private long createTime;

    private String id;

    private int maxInactiveInterval;

    /**
     * Transient and not written by writeExternal, so a session read back starts unchanged.
     */
    public transient boolean isChangeSession;

    public VHttpSession(){
        this(false);
    }

    /**
     * Externalizable needs the public no-arg constructor, which passes false and leaves the fields
     * for readExternal to set.
     */
    public VHttpSession(boolean isInit){
        if(isInit){
            init();
        }
    }
    
    private void init(){
        // A random UUID gives each new session its id.
        id = UUID.randomUUID().toString();
        attributes = new HashMap<String,Object>();
        createTime = System.currentTimeMillis();
    }

    @Override
    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    @Override
    public Enumeration getAttributeNames() {
        return null;
    }

    @Override
    public long getCreationTime() {
        return createTime;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public long getLastAccessedTime() {
        // Returns -1 when the manager has no time entry for this id.
        return sessionManager.getLastAccessedTime(id);
    }

    @Override
    public int getMaxInactiveInterval() {
        return maxInactiveInterval;
    }

    @Override
    public ServletContext getServletContext() {
        return null;
    }

    @Override
    public HttpSessionContext getSessionContext() {
        return null;
    }

    @Override
    public Object getValue(String key) {
        return attributes.get(key);
    }

    @Override
    public String[] getValueNames() {
        return attributes.keySet().toArray(new String[0]); 
    }

    @Override
    public void invalidate() {
        // Only marks the id in the manager; the attributes stay in this object.
        sessionManager.invalidate(id);
    }

    @Override
    public boolean isNew() {
        if (createTime == getLastAccessedTime())
            return true;
        else
            return false;
    }

    @Override
    public void putValue(String key,Object value) {
        isChangeSession = true;
        attributes.put(key, value);
    }

    @Override
    public void removeAttribute(String key) {
        isChangeSession = true;
        attributes.remove(key);
    }

    @Override
    public void removeValue(String key) {
        isChangeSession = true;
        attributes.remove(key);
    }

    @Override
    public void setAttribute(String key,Object value) {
        isChangeSession = true;
        attributes.put(key, value);
    }

    /**
     * Only stored and serialized; SessionManagerImpl expires sessions by its own
     * sessionDateLength, not by this value.
     */
    public void setMaxInactiveInterval(int interval) {
        maxInactiveInterval = interval;
    }
    
    /**
     * Static and shared by all sessions; the SessionManagerImpl constructor assigns it.
     */
    public static SessionManager sessionManager;

    /**
     * 读回会话时只接受本项目包下的类型（另加的包用 -Dfastjson.parser.autoTypeAccept 指定），不开 autoType
     */
    private static final ParserConfig SESSION_PARSER_CONFIG = new ParserConfig();

    static {
        // Class names in the JSON are resolved only for types under this package prefix, plus any
        // extra prefixes set by the system property.
        SESSION_PARSER_CONFIG.addAccept("cn.solnorix.");
    }

    /**
     * Field order must match readExternal exactly; writeUTF takes at most 65535 encoded bytes, so
     * larger attribute JSON throws UTFDataFormatException.
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeUTF(id);
        out.writeLong(createTime);
        out.writeInt(maxInactiveInterval);
        // 这里请注意要用序列化特征，否则是个字符串map
        out.writeUTF(JSON.toJSONString(attributes, SerializerFeature.WriteClassName));
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        id = in.readUTF();
        createTime = in.readLong();
        maxInactiveInterval = in.readInt();
        // Without WriteClassName on the writing side, values would come back as generic JSON
        // objects rather than their own types.
        attributes = (Map<String, Object>) JSON.parse(in.readUTF(), SESSION_PARSER_CONFIG);
    }
}
