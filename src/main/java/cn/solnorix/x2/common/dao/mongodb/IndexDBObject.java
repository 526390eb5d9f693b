/*
 * BasicDBObject subtype naming index definitions; it adds no behavior of its own.
 */
package cn.solnorix.x2.common.dao.mongodb;

import com.mongodb.BasicDBObject;

/**
 * 索引定义
 */
public class IndexDBObject extends BasicDBObject {

	private static final long serialVersionUID = 1L;
}
