/*
 * Stores local files in MongoDB GridFS under a virtual path of the form
 * /vivafs/<collection><path><name>, and finds, counts and removes them again. Each GridFS entry's
 * filename is the MD5 digest of that full path, so callers address a file by the full path that
 * saveFile returns, and lookups hash it the same way. The db and collect fields are null until
 * initialize runs, so every file method depends on it having been called first; each one builds a
 * fresh GridFS over the collection's name.
 */
package cn.solnorix.x2.common.dao.mongodb;

import cn.solnorix.util.DigestUtil;
import cn.solnorix.util.MimeTypeUtil;

import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.Mongo;
import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.gridfs.GridFSInputFile;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 大文件存储
 */
public class GFSMongoDao {
    protected static Logger log = LoggerFactory.getLogger(GFSMongoDao.class);
    
    // 先整个虚拟根
    public static final String VIVAFS = "/vivafs";
    
    // 依赖注入
    protected Mongo mongo;
    protected DBCollection collect;
    protected DB db;
    protected String dbName;
    protected String username;
    protected String password;
    protected String collectionName;

    /**
     * Set to true before the connection work starts, so later calls to initialize skip that work
     * whatever the outcome of the first call.
     */
    protected volatile boolean init;
    
    /**
     * Reads the credentials from the Mongo options, overwriting any values given to setUsername or
     * setPassword, then opens the database named by dbName and binds the collection named by
     * collectionName.
     */
    protected void initialize() {
        if(!init) {
            init = true;
            // The cast requires the injected Mongo to carry VivaMongoOptions; any other options
            // type throws ClassCastException here.
            VivaMongoOptions vmo = (VivaMongoOptions)mongo.getMongoOptions();
            username = vmo.getUsername();
            password = vmo.getPassword();
            // 连接db
            db = mongo.getDB(dbName);
            // Authentication runs only when both username and password are non-empty; a failed
            // result is printed rather than thrown, so collect is still assigned afterwards.
            if(!StringUtils.isEmpty(username)&&!StringUtils.isEmpty(password)) {
                CommandResult result = db.authenticateCommand(username, password.toCharArray());
                if(!result.ok()){
                    System.out.println(result.getErrorMessage());
                    result.getException().printStackTrace();
                }
            }
            // 选择collection
            collect = db.getCollection(collectionName);
        }
    }

    /**
     * @return the mongo
     */
    public Mongo getMongo() {
        return mongo;
    }

    /**
     * @param mongo the mongo to set
     */
    public void setMongo(Mongo mongo) {
        this.mongo = mongo;
    }
    /**
     * @return the dbName
     */
    public String getDbName() {
        return dbName;
    }

    /**
     * @param dbName the dbName to set
     */
    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @param username the username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the collectionName
     */
    public String getCollectionName() {
        return collectionName;
    }

    /**
     * @param collectionName the collectionName to set
     */
    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    /**
     * FS的虚拟路径为  $VIVAFS/$collectionName/$path/$filename
     * 
     * @param file
     * @param path
     * @param newFileName
     * @return
     */
    public String saveFile(File file, String path, String newFileName) 
    {
        return saveFile(file, path, newFileName, null);
    }
    
    /**
     * 
     * @param file
     * @param path
     * @param newFileName
     * @param metaDataMap
     * @return
     */
    public String saveFile(File file, String path, String newFileName, Map<String, DBObject> metaDataMap) {
    	// Stays null when the file is null, does not exist, or an IOException occurs, so null is
    	// the caller's only sign of failure.
    	String result = null;
    	if(file!=null&&file.exists()) {
    		GridFS gfs = new GridFS(db, collect.getName());
            try {
                // 文件名存为完整路径的md5值，内部通过md5定位文件
                String fullName = getFullName(path, newFileName);
                // 新文件存好后再删除同路径的旧文件
                List<GridFSDBFile> oldFiles = gfs.find(DigestUtil.getMd5Digest(fullName));
                GridFSInputFile gfsFile = gfs.createFile(file);
                gfsFile.setFilename(DigestUtil.getMd5Digest(fullName));
                gfsFile.setContentType(MimeTypeUtil.getMimeTypeByFileName(file.getName()));
                // 文件元数据可以设置任意内容
                DBObject metaData = new BasicDBObject();
                metaData.put("vfilename", newFileName);
                metaData.put("vpath", path);
                // 添加完整路径到文件元数据中
                metaData.put("fullname", fullName);

                // 添加自定义元数据
                if (metaDataMap != null)
                    metaData.putAll(metaDataMap);

                // The custom entries were put after the three built-in keys, so a map holding
                // vfilename, vpath or fullname replaces those values.
                gfsFile.setMetaData(metaData);
                // 保存文件信息
                gfsFile.save();
                for (GridFSDBFile oldFile : oldFiles) {
                    gfs.remove((ObjectId) oldFile.getId());
                }
                // The returned full path, not the digest, is what getFileInfo and remove(String)
                // expect later.
                result = fullName;
            } catch (IOException e) {
                e.printStackTrace();
            }
    	}
    	
    	return result;
    }
    
    /**
     * 
     * @param fileName
     * @return
     */
    public GridFSDBFile getFileInfo(String fileName) {
        // 文件的查找 同存的时候一样 
        GridFS gfs = new GridFS(db, collect.getName());
        // 同样以md5规则的名字查询文件
        return gfs.findOne(DigestUtil.getMd5Digest(fileName));
    }
    
    /**
     * @param query
     * @return
     */
    public List<GridFSDBFile> getFileInfoList(DBObject query) {
        // The query is matched against GridFS file documents, so custom metadata is addressed
        // under the metadata field, for example {"metadata.vpath": "/a/"}.
        GridFS gfs = new GridFS(db, collect.getName());
        return gfs.find(query);
    }
    
    /**
     * Counts every document in the GridFS file list of this collection, with no filter.
     */
    public long countFileInfo() {
        return new GridFS(db, collect.getName()).getFileList().count();
    }
    
    public long countFileInfo(DBObject query) {
        return new GridFS(db, collect.getName()).getFileList(query).count();
    }
    
    /**
     * @param fileName
     * @return
     */
    public boolean remove(String fileName) {
        // 文件的查找 同存的时候一样 
        GridFS gfs = new GridFS(db, collect.getName());
        // 同样以md5规则的名字查询文件
        gfs.remove(DigestUtil.getMd5Digest(fileName));
        // Returns true in every case, whether or not any file had that name.
        return true;
    }
    
    /**
     * @param dbObject
     * @return
     */
    public boolean remove(DBObject dbObject) {
        GridFS gfs = new GridFS(db, collect.getName());
        // Removes every GridFS file whose document matches the given query, chunks included.
        gfs.remove(dbObject);
        return true;
    }
    
    /**
     * Example: collection "img", path "/a/b/", fileName "x.png" gives "/vivafs/img/a/b/x.png"; a
     * null or empty path gives "/vivafs/img/x.png".
     */
    protected final String getFullName(String path, String fileName) {
        StringBuilder sb = new StringBuilder();
        sb.append(VIVAFS);
        // 在虚拟文件系统上以表名分文件夹
        sb.append("/").append(collect.getName());
        // 添加路径
        if(!StringUtils.isEmpty(path)) {
            // The path is appended as given, with no separator added, so it needs a leading and
            // trailing slash to keep the segments apart.
            sb.append(path);
        } else {
            sb.append("/");
        }
        // 再添加文件名, 文件名已经加过扩展名的了
        sb.append(fileName);
        return sb.toString();
    }

}
