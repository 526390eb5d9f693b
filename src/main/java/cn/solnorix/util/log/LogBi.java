/*
 * One access-log record per request, with a hand-written Externalizable encoding. writeExternal
 * and readExternal must handle the same fields in the same order: uid, status, size, token,
 * resource, userIp, method, protocol, date, service, userAgent, deviceid, clientVersion. A new
 * field must go into both at the same position, and streams written before the change will no
 * longer read back correctly. A null string is stored as "" and read back as null, so an empty
 * string set on purpose also comes back null.
 */
package cn.solnorix.util.log;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

/**
 * Externalizable needs a public no-argument constructor for reading, which here is the implicit
 * default one.
 */
public class LogBi implements Externalizable {
    private String  uid;
    private int     status;
    private int     size;
    private String  token;
    private String  resource;
    private String  userIp;
    private String  method;
    private String  protocol;
    /**
     * It defaults to the time the object was built, so a record is stamped unless setDate
     * overrides it.
     */
    private Date    date       = new Date();
    // 客户端
    private String  service;
    private String  userAgent;
    private String  deviceid;
    private String  clientVersion;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getUserIp() {
        return userIp;
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    /**
     * writeUTF throws UTFDataFormatException for a string whose modified UTF-8 form is longer than
     * 65535 bytes, so a very long userAgent or resource makes the whole write fail.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        if (uid == null) {
            out.writeUTF("");
        } else {
            out.writeUTF(uid);
        }
        out.writeInt(status);
        out.writeInt(size);
        if (token == null) {
            out.writeUTF("");
        } else {
            out.writeUTF(token);
        }
        if (resource == null) {
            out.writeUTF("");
        } else {
            out.writeUTF(resource);
        }
        if (userIp == null) {
            out.writeUTF("");
        } else {
            out.writeUTF(userIp);
        }
        if (method == null) {
            out.writeUTF("");
        } else {
            out.writeUTF(method);
        }
        if (protocol == null) {
            out.writeUTF("");
        } else {
            out.writeUTF(protocol);
        }
        // 0 is the null marker for the date. A Date at exactly the epoch is written the same way
        // and reads back as null.
        if (date == null) {
            out.writeLong(0L);
        } else {
            out.writeLong(date.getTime());
        }
        if (service == null) {
            out.writeUTF("");
        } else {
            out.writeUTF(service);
        }
        if (userAgent == null) {
            out.writeUTF("");
        } else {
            out.writeUTF(userAgent);
        }
        if (deviceid == null) {
            out.writeUTF("");
        } else {
            out.writeUTF(deviceid);
        }
        if (clientVersion == null) {
            out.writeUTF("");
        } else {
            out.writeUTF(clientVersion);
        }
    }

    /**
     * Fields are read in the exact order writeExternal wrote them. Each "" becomes null and a 0
     * time becomes a null date, reversing the write-side markers.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        uid = in.readUTF();
        if (uid.equals("")) {
            uid = null;
        }
        status = in.readInt();
        size = in.readInt();
        token = in.readUTF();
        if (token.equals("")) {
            token = null;
        }
        resource = in.readUTF();
        if (resource.equals("")) {
            resource = null;
        }
        userIp = in.readUTF();
        if (userIp.equals("")) {
            userIp = null;
        }
        method = in.readUTF();
        if (method.equals("")) {
            method = null;
        }
        protocol = in.readUTF();
        if (protocol.equals("")) {
            protocol = null;
        }
        // The long is boxed here, and the comparison with 0L unboxes it again.
        Long dateLong = in.readLong();
        if (dateLong == 0L) {
            date = null;
        } else {
            date = new Date(dateLong);
        }

        service = in.readUTF();
        if (service.equals("")) {
            service = null;
        }
        userAgent = in.readUTF();
        if (userAgent.equals("")) {
            userAgent = null;
        }
        deviceid = in.readUTF();
        if (deviceid.equals("")) {
            deviceid = null;
        }
        clientVersion = in.readUTF();
        if (clientVersion.equals("")) {
            clientVersion = null;
        }
    }
}
