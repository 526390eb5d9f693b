/*
 * Wraps a map of raw byte-array fields and values, such as a Redis hash, and reads single fields
 * as String, long, int or a deserialized Java object. Each field name is encoded with
 * KeyValueRedis.CHARSET before the lookup, and the stored bytes are decoded back with the same
 * charset.
 */
package cn.solnorix.x2.common.dao.redis;

import cn.solnorix.util.serialization.javaobject.ObjectByteUtil;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class CacheMap {
    private Map<byte[], byte[]> localMap;

    public CacheMap(Map<byte[], byte[]> map) {
        this.localMap = map;
    }
    
    /**
     * 获取string值
     * @param field 不能为空,不能为null
     * @return
     */
    public String getString(String field) {
        // A null field throws NullPointerException here; a field that is absent gives null.
        byte[] obj = localMap.get(field.getBytes(KeyValueRedis.CHARSET));
        if(obj!=null) {
            return new String(obj, KeyValueRedis.CHARSET);
        }
        return null;
    }
    
    /**
     * 获取long值
     * @param field 不能为空,不能为null
     * @return
     */
    public long getLong(String field) {
        byte[] obj = localMap.get(field.getBytes(KeyValueRedis.CHARSET));
        if(obj!=null) {
            // An absent field gives 0, so a stored 0 and a missing field look the same; a value
            // that is not a decimal number throws NumberFormatException.
            return Long.valueOf(new String(obj, KeyValueRedis.CHARSET));
        }
        return 0;
    }
    
    /**
     * 获取int值
     * @param field 不能为空,不能为null
     * @return
     */
    public int getInt(String field) {
        byte[] obj = localMap.get(field.getBytes(KeyValueRedis.CHARSET));
        if(obj!=null) {
            return Integer.valueOf(new String(obj, KeyValueRedis.CHARSET));
        }
        return 0;
    }

    /**
     * 获取Object值
     * @param field
     * @return
     */
    public Object getObject(String field) {
        byte[] obj = localMap.get(field.getBytes(KeyValueRedis.CHARSET));
        if(obj!=null) {
            // The bytes are handed to ObjectByteUtil to be turned back into a Java object, which
            // the caller must cast.
            return ObjectByteUtil.bytesToObject(obj);
        }
        return null;
    }

    @Override
    public String toString() {
        // Renders the raw byte-array map through fastjson.
        return JSON.toJSONString(localMap);
    }

}
