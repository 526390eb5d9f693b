/*
 * Maps a bean type T onto a MongoDB collection through its JavaBean properties. The constructor
 * reads T from the subclass's generic superclass and finds the field marked with
 * AnnotationMongoKey, whose property is stored as the document's _id. Every public operation first
 * calls initialize unless init is set. initialize needs setMongo to have been called; it
 * authenticates with the credentials in the Mongo options and opens the collection named by
 * getCollectionName. Writes go through covnToDBObject, query objects through replaceKey, and
 * results come back through covnToTObject.
 */
package cn.solnorix.x2.common.dao.mongodb;

import cn.solnorix.util.MyBeanUtils;
import cn.solnorix.x2.common.dao.PageInfo;

import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.Mongo;
import com.mongodb.WriteResult;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 仓库
 */
public abstract class AbstractMongoDao<T> {

	protected static Logger log = LoggerFactory.getLogger(AbstractMongoDao.class);

	protected DBCollection collect;

	protected Class<T> persistentClass;

	protected Mongo mongo;

	/**
	 * Read without locking by every operation as a fast path; initialize re-checks it under the
	 * lock and sets it last, so a thread that sees true also sees db and collect.
	 */
	protected volatile boolean init = false;

	protected Set<Field> properitesSet;

	protected List<PropertyDescriptor> propertyDescriptorList;

	/**
	 * Name of the property marked with AnnotationMongoKey; null when no field carries the
	 * annotation, and then no property maps to _id.
	 */
	protected String _key;
	
	public Mongo getMongo() {
		return mongo;
	}

	public void setMongo(Mongo mongo) {
		this.mongo = mongo;
	}

	protected List<IndexDBObject> indexList = new ArrayList<IndexDBObject>();

	protected DB db;

	protected String DB_DATA = "website";

	protected String username;

	protected String password;

	/**
	 * 抓取泛型信息
	 */
	public AbstractMongoDao() {
		Type genericSuperclass = this.getClass().getGenericSuperclass();
		// Only a directly parameterized superclass is read; otherwise persistentClass and the
		// property lists stay null.
		if (genericSuperclass instanceof ParameterizedType) {
			Type[] typeArguments = ((ParameterizedType) genericSuperclass).getActualTypeArguments();
			this.persistentClass = (Class<T>) typeArguments[0];  
			propertyDescriptorList = MyBeanUtils.propertyDescriptorList(this.persistentClass);
			properitesSet = MyBeanUtils.propertysSet(this.persistentClass);
			Iterator<Field> iteratorKey=properitesSet.iterator();
			// If several fields carry the annotation, the last one the set's iterator yields wins.
			while(iteratorKey.hasNext()){
				Field field=iteratorKey.next();
				Annotation anno=field.getAnnotation(AnnotationMongoKey.class);
				if(anno!=null){
					_key=field.getName();
				}
			}
		}
	}

	protected synchronized void initialize() {
		if (!init) {
			// The Mongo instance's options must be a VivaMongoOptions, or this cast throws.
			VivaMongoOptions vmo = (VivaMongoOptions) mongo.getMongoOptions();
			username = vmo.getUsername();
			password = vmo.getPassword();
			db = mongo.getDB(DB_DATA);
			// Authenticates only when both username and password are non-empty; a failed login is
			// only printed, and the collection is still opened and init set.
			if (username != null && !"".equals(username) && password != null && !"".equals(password)) {
				CommandResult result = db.authenticateCommand(username, password.toCharArray());
				if (!result.ok()) {
					System.out.println("username=" + username + " " + result.getErrorMessage());
					result.getException().printStackTrace();
				}
			}
			collect = db.getCollection(getCollectionName());
			init = true;
		}
	}

	/**
	 * 插入
	 * 
	 * @param object
	 */
	public void insert(T object) {
		if (!init) {
			initialize();
		}
		collect.insert(covnToDBObject(object));
	}

	/**
	 * 保存或者修改， _id相同就是修改
	 * 
	 * @param object
	 */
	public void saveOrUpdate(T object) {
		if (!init) {
			initialize();
		}
		DBObject dbObject = covnToDBObject(object);
		// Looks up the stored record by the _id the object maps to; String.valueOf turns the key
		// into a string, so get matches it only against a string _id.
		T t1 = get(String.valueOf(dbObject.get("_id")));
		if (t1 != null) {
			// When a record exists, it and the new object are passed to
			// MyBeanUtils.fillForNotNullObject, and the stored record t1 is what gets saved.
			MyBeanUtils.fillForNotNullObject(t1, object);
			collect.save(covnToDBObject(t1));
		} else {
			collect.save(covnToDBObject(object));
		}
	}

	/**
	 * 按查询条件查找并修改
	 * 
	 * @param query
	 * @param object
	 */
	public Object queryAndModify(Object query, Object object) {
		if (!init) {
			initialize();
		}
		DBObject querydb = replaceKey(query);
		// covnToDBObject reads getters from T's property list, so object must be a T. Only query
		// passes through replaceKey. The update has no operators, so findAndModify replaces the
		// matched document, and the raw DBObject is returned.
		DBObject dbObject = covnToDBObject(object);
		return collect.findAndModify(querydb, dbObject);
	}

	/**
	 * 删除
	 * 
	 * @param object
	 */
	public void remove(T object) {
		if (!init) {
			initialize();
		}
		// The match document holds every non-null property, so all documents equal on those fields
		// are removed.
		collect.remove(covnToDBObject(object));
	}

	/**
	 * 根据主键删除
	 * 
	 * @param object
	 */
	public void removeByKey(Object object) {
		if (!init) {
			initialize();
		}
		collect.remove(new BasicDBObject("_id", object));
	}

	/**
	 * 根据主键删除
	 * 
	 * @param collectName
	 * @param object
	 */
	public void removeByKey(String collectName, Object object) {
		if (!init) {
			initialize();
		}
		// Uses another collection in the same database; this local name hides the field for this
		// call.
		DBCollection collect = db.getCollection(collectName);
		collect.remove(new BasicDBObject("_id", object));
	}

	/**
	 * 根据查询删除
	 * 
	 * @param object
	 */
	public void removeQuery(Object object) {
		if (!init) {
			initialize();
		}
		DBObject querydb = replaceKey(object);
		collect.remove(querydb);
	}

	/**
	 * 根据表名删除所有记录
	 */
	public void remove() {
		if (!init) {
			initialize();
		}
		// An empty query matches every document, so this empties the collection without dropping
		// it.
		collect.remove(new BasicDBObject());
	}

	/**
	 * 根据主键，查询对象
	 * 
	 * @param id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public T get(String id) {
		if (!init) {
			initialize();
		}
		// The id is matched as a string _id; a miss returns null because covnToTObject maps null
		// to null.
		return (T) covnToTObject(collect.findOne(new BasicDBObject("_id", id)));
	}

	/**
	 * 根据对象某个属性得到一条记录
	 * 
	 * @param propertyName
	 * @param value
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public T getByPropery(String propertyName, Object value) {
		if (!init) {
			initialize();
		}
		// propertyName is used as given, without replaceKey, so naming the key property queries a
		// field covnToDBObject never writes; get covers that case.
		return (T) covnToTObject(collect.findOne(new BasicDBObject(propertyName, value)));
	}

	/**
	 * 根据对象某个属性得到记录
	 * 
	 * @param propertyName
	 * @param value
	 * @return
	 */
	public List<T> getByProperyList(String propertyName, Object value) {
		if (!init) {
			initialize();
		}
		DBCursor cur = collect.find(new BasicDBObject(propertyName, value));
		return cursorFind(cur);
	}

	/**
	 * 根据查询。一次性得到所有记录，不安全
	 * 
	 * @param query
	 * @return
	 */
	public List<T> find(Object query) {
		if (!init) {
			initialize();
		}
		DBObject querydb = replaceKey(query);
		DBCursor cur = collect.find(querydb);
		return cursorFind(cur);
	}

	/**
	 * 根据查询，指定返回字段和游标参数
	 * 
	 * @param query
	 * @return
	 */
	@Deprecated
	public List<T> find(Object query, Object fields, int numToSkip, int batchSize, int options) {
		if (!init) {
			initialize();
		}
		DBObject querydb = replaceKey(query);
		DBCursor cur = collect.find(querydb, (DBObject) fields, numToSkip, batchSize, options);
		return cursorFind(cur);
	}
	/**
	 * 根据查询批量更新
	 * 
	 * @param query
	 * @param parameter
	 * @return
	 */
	public boolean update(Object query,Object parameter) {
		if (!init) {
			initialize();
		}
		DBObject querydb = replaceKey(query);
		// parameter must be a DBObject update; updateMulti applies it to every matching document,
		// and the call counts as success when no error is reported.
		WriteResult result=collect.updateMulti(querydb, (DBObject) parameter);
		if (result.getError() == null) {
			return true;
		}
		return false;
	}

	/**
	 * 根据查询。根据分页情况得到记录
	 * 
	 * @param query
	 * @param pageInfo
	 * @return
	 */
	public List<T> find(Object query, PageInfo pageInfo) {
		if (!init) {
			initialize();
		}
		DBObject querydb = replaceKey(query);
		// count runs replaceKey again, which moves nothing because the key was already renamed to
		// _id.
		int count = (int) count(querydb);
		pageInfo.setTotalCount(count);

		if (pageInfo.getPageNo() > pageInfo.getTotalPage()) {
			return Collections.emptyList();
		}

		// Example: pageNo 3 and pageSize 10 skip 20 documents and return at most 10.
		DBCursor cur = collect.find(querydb).limit(pageInfo.getPageSize()).skip((pageInfo.getPageNo() - 1) * pageInfo.getPageSize());
		return cursorFind(cur);
	}

	/**
	 * 根据记录数
	 * 
	 * @param query
	 * @param orderBy
	 * @param pageInfo
	 * @return
	 */
	public List<T> find(Object query, Object orderBy, PageInfo pageInfo) {
		if (!init) {
			initialize();
		}
		DBObject querydb = replaceKey(query);
		int count = (int) count(querydb);
		pageInfo.setTotalCount(count);

		if (pageInfo.getPageNo() > pageInfo.getTotalPage()) {
			return Collections.emptyList();
		}

		// Sort, limit and skip all apply when the cursor runs, so results are sorted before paging
		// whatever order they are chained in.
		DBCursor cur = collect.find(querydb).limit(pageInfo.getPageSize()).skip((pageInfo.getPageNo() - 1) * pageInfo.getPageSize()).sort((DBObject) orderBy);
		return cursorFind(cur);
	}

	/**
	 * 根据查询。以组为单位分页得到记录
	 * 
	 * @param query
	 * @return
	 */
	public List<T> find(Object query, Object orderBy, int limit, int skip) {
		if (!init) {
			initialize();
		}
		DBObject querydb = replaceKey(query);
		DBCursor cur = collect.find(querydb).limit(limit).skip(skip).sort((DBObject) orderBy);
		return cursorFind(cur);
	}

	/**
	 * 得到全部记录，不安全
	 * 
	 * @return
	 */
	public List<T> find() {
		if (!init) {
			initialize();
		}
		DBCursor cur = collect.find();
		return cursorFind(cur);
	}

	@SuppressWarnings("unchecked")
	private List<T> cursorFind(DBCursor cur) {
		List<T> list = new ArrayList<T>();
		while (cur.hasNext()) {
			list.add((T) covnToTObject(cur.next()));
		}
		return list;
	}

	/**
	 * 记录总数
	 * 
	 * @param query
	 * @return
	 */
	public long count(Object query) {
		if (!init) {
			initialize();
		}
		DBObject querydb = replaceKey(query);
		return collect.count(querydb);
	}

	/**
	 * 根据查询，得到记录
	 * 
	 * @param query
	 * @return
	 */
	public List<T> find(Object query, Object orderBy) {
		if (!init) {
			initialize();
		}
		DBObject querydb = replaceKey(query);
		DBCursor cur = collect.find(querydb).sort((DBObject) orderBy);
		return cursorFind(cur);
	}

	/**
	 * 总记录数
	 */
	public long count() {
		if (!init) {
			initialize();
		}
		return collect.count();
	}

	/**
	 * 得到一条记录，DBObject参数
	 * 
	 * @param obj
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public T findOne(DBObject obj) {
		if (!init) {
			initialize();
		}
		DBObject querydb = replaceKey(obj);
		DBObject object = collect.findOne(querydb);
		return (T) covnToTObject(object);
	}
	/**
	 * 删除表
	 */
	public void dorp() {
		if (!init) {
			initialize();
		}
		collect.drop();
	}
	
	/**
	 * 返回表名
	 */
	public abstract String getCollectionName();

	/**
	 * 替换变成 以mongodb的_id为查询
	 * @param query
	 * @return
	 */
	private final DBObject replaceKey(Object query){
		// Queries that are not DBObjects fail this cast; null passes through unchanged.
		DBObject querydb = (DBObject) query;
		// Changes the caller's query in place: with _key userId, {userId: "7", age: 3} becomes
		// {age: 3, _id: "7"}.
		if (querydb != null && querydb.get(_key) != null) {
			querydb.put("_id", querydb.get(_key));
			querydb.removeField(_key);
		}
		return querydb;
	}

	/**
	 *
	 * 把object转换成dbobject
	 * 
	 * @param valueObject
	 * @return
	 */
	protected final DBObject covnToDBObject(Object valueObject) {
		// 处理原则： 属性==数据库字段
		DBObject fillObject = null;
		if (valueObject != null) {
			fillObject = new BasicDBObject();
			String key = null;
			Object value = null;
			try {
				for (PropertyDescriptor pg : propertyDescriptorList) {
					if (pg.getName().equals(_key)) {
						key = "_id";
					} else {
						key = pg.getName();
					}
					value = invokeMethod(pg.getReadMethod(), valueObject, new Object[] {});
					// Null properties are left out, so the document, and any query built from it,
					// carries only set values.
					if (value != null) {
						fillObject.put(key, value);
					}
				}
				return fillObject;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		// Null for null input, or the partly filled document if a getter call failed.
		return fillObject;
	}

	/**
	 * 
	 * 把dbobject转换成实体对象
	 * 
	 * @param valueObject
	 * @return
	 */
	private final Object covnToTObject(DBObject valueObject) {
		// 处理原则： 属性==数据库字段
		Object fillObject = null;
		if (valueObject != null) {
			try {
				// persistentClass needs an accessible no-argument constructor; if instantiation
				// fails the result is null.
				fillObject = persistentClass.newInstance();
				String key = null;
				Object value = null;
				Object[] values = null;
				for (PropertyDescriptor pg : propertyDescriptorList) {
					if (pg.getName().equals(_key)) {
						key = "_id";
					} else {
						key = pg.getName();
					}
					value = valueObject.get(key);
					if (value != null) {
						values = new Object[1];
						values[0] = value;
						// A stored value whose type does not fit the setter makes invokeMethod
						// throw an IllegalArgumentException naming the setter.
						invokeMethod(pg.getWriteMethod(), fillObject, values);
					}
				}
				return fillObject;
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		// Fields missing from the document keep their constructed defaults; a reflection failure
		// after instantiation returns the partly filled object.
		return fillObject;
	}

	/**
	 * Invoke the supplied method.
	 * 
	 * @param method
	 *            the method to invoke
	 * @param bean
	 *            the bean to invoke upon
	 * @param values
	 *            the argument values
	 * @return the invocation result, if any
	 */
	private final Object invokeMethod(Method method, Object bean, Object[] values) throws IllegalAccessException, InvocationTargetException {
		try {
			return method.invoke(bean, values);
		} catch (IllegalArgumentException e) {
			log.error("Method invocation failed.", e);
			// Rethrows with the declaring class and method name so argument mismatches can be
			// traced; the other reflection exceptions reach the conversion methods, which print
			// them.
			throw new IllegalArgumentException("Cannot invoke " + method.getDeclaringClass().getName() + "." + method.getName() + " - " + e.getMessage());
		}
	}

}
