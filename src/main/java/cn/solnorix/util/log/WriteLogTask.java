/*
 * TimerTask that, on each run, drains the LogCached buffer and saves the records through LogBiDao.
 * A live batch over 10000 records is serialized instead to a file named "LogBi_" plus the current
 * milliseconds under WEB-INF/log. A run that finds the buffer empty reloads at most one such file
 * and saves its records to the DAO. Spilled data therefore drains one file per idle tick.
 */
package cn.solnorix.util.log;

import cn.solnorix.util.DateTimeUtil;
import cn.solnorix.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WriteLogTask extends TimerTask {

    private LogBiDao logDao;
    private String path = "";
    private static final String PREFIX = "LogBi_";

    public WriteLogTask(LogBiDao logDao) {
        this.logDao = logDao;
        // The classpath root must contain "/WEB-INF/". Otherwise lastIndexOf returns -1 and
        // substring throws, so the task cannot be built. For example, ".../app/WEB-INF/classes/"
        // becomes ".../app/WEB-INF/log/".
        path = getClass().getResource("/").getPath();
        path = path.substring(0, path.lastIndexOf("/WEB-INF/"));
        path += "/WEB-INF/log/";
    }

    @Override
    public void run() {
        // Any exception is caught here because an exception escaping a TimerTask cancels its Timer
        // and stops every later run.
        try {
            Collection<LogBi> list = LogCached.setGetLogList();
            if (!list.isEmpty()) {
                batchLogBi(list, true);
                list = null;
            } else {
                list = this.getCacheLogBi();
                if (list != null) {
                    batchLogBi(list, false);
                    System.out.println(new StringBuilder(DateTimeUtil.formatTimestamp(new Date())).append(" CACHE logBi count=").append(list.size()).toString());
                }
                list = null;
            }
        } catch (Exception ex) {
            System.out.println(new StringBuilder("Log error:").append(ex).toString());
        }
    }

    /**
     * max is true only for a live batch, so a batch reloaded from a file is never spilled again
     * even if it is large. If writing the file fails, the records fall through and go to the DAO
     * instead.
     */
    protected void batchLogBi(Collection<LogBi> list, boolean max) {
        if (max && list.size() > 10000) {
            String fileName = new StringBuilder(PREFIX).append(System.currentTimeMillis()).toString();
            System.out.println(new StringBuilder(DateTimeUtil.formatTimestamp(new Date())).append(" WARN logBi count=").append(list.size()).append(" save file to /WEB-INF/log/").append(fileName).toString());
            if (writeToDisk(fileName, list)) {
                list = null;
                return;
            }
        }
        Iterator<LogBi> iterator = list.iterator();
        list = null;
        while (iterator.hasNext()) {
            logDao.addLogBi(iterator.next());
        }
        iterator = null;
    }

    /**
     * The whole collection is written as one object, and each LogBi inside it is encoded by its
     * writeExternal. Any failure returns false, and the caller then saves to the DAO.
     */
    protected boolean writeToDisk(String pathID, Collection<LogBi> list) {
        File file = getCacheFile(pathID);
        if (file == null) {
            return false;
        }
        try (FileOutputStream fos = new FileOutputStream(file);
                ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(list);
            oos.flush();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null when pathID is empty, when the file is missing or unreadable, or when its
     * contents are not a serializable object. The cast is not checked, so wrong element types
     * would only show up later.
     */
    protected Collection<LogBi> loadFromDisk(String pathID) {
        File file = getCacheFile(pathID);
        if (file == null) {
            return null;
        }
        Collection<LogBi> item = null;
        try (FileInputStream fis = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(fis)) {
            item = (Collection<LogBi>) ois.readObject();
        } catch (Exception ignore) {
        }
        return item;
    }

    protected void removeFromDisk(String pathID) {
        File file = getCacheFile(pathID);
        if (file == null) {
            return;
        }
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns null for a null or empty id. As a side effect it creates the log directory if it is
     * absent.
     */
    protected File getCacheFile(String pathID) {
        if (pathID == null || pathID.length() == 0) {
            return null;
        }
        StringBuilder buffer = new StringBuilder(path);
        buffer.append(pathID);
        File file = new File(buffer.toString());
        File parent = new File(file.getParent());
        parent.mkdirs();
        return file;
    }

    /**
     * Takes the first file in listing order whose name starts with PREFIX and loads cleanly,
     * deletes it, and returns its records. When no file qualifies, the result is null.
     */
    protected Collection<LogBi> getCacheLogBi() {
        Collection<LogBi> list = null;
        File[] files = FileUtil.listAll(path);
        if (files != null && files.length > 0) {
            for (int i = 0, n = files.length; i < n; i++) {
                if (files[i].getName().startsWith(PREFIX)) {
                    list = this.loadFromDisk(files[i].getName());
                    // 读不出的文件留在原处，不删除
                    if (list != null) {
                        files[i].delete();
                        return list;
                    }
                }
            }
        }
        return list;
    }

    public static void main(String[] agrv) {
        // A null DAO is enough here because only the disk write and read are used.
        WriteLogTask logService = new WriteLogTask(null);

        ConcurrentLinkedQueue<LogBi> list = new ConcurrentLinkedQueue<LogBi>();
        list.add(new LogBi());
        list.add(new LogBi());
        list.add(new LogBi());

        // startsWith is case-sensitive, so "LogBI_1" does not match PREFIX and getCacheLogBi would
        // never pick up this file.
        logService.writeToDisk("LogBI_1", list);

        Collection<LogBi> list2 = logService.loadFromDisk("LogBI_1");
        System.out.println(list2.size());
    }
}
