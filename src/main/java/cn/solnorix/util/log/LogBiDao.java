/*
 * MongoDB DAO that stores LogBi records in the AccessLog database, with one collection per day.
 * Each collection is named "Logbi_" plus the date as yyyyMMdd. The day comes from the clock at
 * insert time, not from the record's own date, so a batch reloaded from disk later lands in that
 * later day's collection.
 */
package cn.solnorix.util.log;

import cn.solnorix.x2.common.dao.mongodb.AbstractMultiMongoDao;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogBiDao extends AbstractMultiMongoDao<LogBi> {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    @Override
    protected void initialize() {
        // DB_DATA is assigned before super.initialize() runs.
        DB_DATA = "AccessLog";
        super.initialize();
    }

    public void addLogBi(LogBi logBi) {
        StringBuilder date = new StringBuilder("Logbi_").append(dateFormat.format(new Date()));
        this.saveOrUpdate(date.toString(), logBi);
    }
}
