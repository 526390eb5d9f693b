/*
 * Extends the generic Mongo DAO so one entity type can be saved into any named collection of the
 * same database, with the entity's simple class name as the default collection.
 */
package cn.solnorix.x2.common.dao.mongodb;

/**
 * 可以写入同一个库中多个表的仓库
 */
public abstract class AbstractMultiMongoDao<T> extends AbstractMongoDao<T> {

	/**
	 * 保存到指定的表
	 * 
	 * @param collectionName
	 * @param object
	 */
	public void saveOrUpdate(String collectionName, T object) {
		// Initializes the inherited database state before its first use.
		if (!init) {
			initialize();
		}
		// The driver's save inserts, or replaces the document with the same _id.
		db.getCollection(collectionName).save(covnToDBObject(object));
	}

	/**
	 * 默认表名为实体类名
	 */
	@Override
	public String getCollectionName() {
		return persistentClass.getSimpleName();
	}
}
