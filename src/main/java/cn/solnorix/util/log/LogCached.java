/*
 * Static buffer shared by request-time producers and a periodic consumer. Both methods lock the
 * class, so the swap in setGetLogList cannot interleave with an add. The caller then owns the
 * returned queue while new records go into the fresh one.
 */
package cn.solnorix.util.log;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LogCached {

    private static Collection<LogBi> list = new ConcurrentLinkedQueue<>();

    public static synchronized void setLogBiQueue(LogBi logBi) {
        list.add(logBi);
    }

    public static synchronized Collection<LogBi> setGetLogList() {
        Collection<LogBi> l = list;
        list = new ConcurrentLinkedQueue<LogBi>();
        return l;
    }
}
