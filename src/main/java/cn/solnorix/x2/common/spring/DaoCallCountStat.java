/*
 * Counts and times DAO calls per thread in the same way as the cache statistics, with before and
 * after bracketing each call. getCount and getTime create zeroed values when none exist, so
 * readers never get null, and initCount starts the thread afresh.
 */
package cn.solnorix.x2.common.spring;

import java.util.concurrent.atomic.AtomicInteger;

import org.aspectj.lang.JoinPoint;

public class DaoCallCountStat {

    // 关联请求线程，拦截器中设置统计数
    private static ThreadLocal<AtomicInteger> daoCount   = new ThreadLocal<AtomicInteger>();
    // 关联请求线程，拦截器中设置DAO耗时
    private static ThreadLocal<Long>          daoTime    = new ThreadLocal<Long>();

    /**
     * Holds a single timestamp per thread, so before and after are expected to alternate.
     */
    private static ThreadLocal<Long>          daoStartTime    = new ThreadLocal<Long>();
    
    /**
     * 记录DAO调用开始时间
     * 
     * @param jointPoint
     */
    public void before(JoinPoint jointPoint) {
    	daoStartTime.set(System.currentTimeMillis());
    }
    
    /**
     * 累加DAO调用耗时并增加调用计数
     * 
     * @param jointPoint
     */
    public void after(JoinPoint jointPoint) {
    	daoTime.set(getTime() + System.currentTimeMillis() - daoStartTime.get());
        getCount().incrementAndGet();
    }



    /**
     * 获取不同请求线程的请求统计数
     * @return
     */
    public static AtomicInteger getCount() {
        // A thread that never called initCount still starts counting from zero.
        if (daoCount.get() == null) {
            daoCount.set(new AtomicInteger());
        }
        return daoCount.get();
    }

    /**
     * 获取不同请求线程DAO耗时
     * @return
     */
    public static Long getTime() {
        if (daoTime.get() == null) {
            daoTime.set(0L);
        }
        return daoTime.get();
    }
    
    /**
     * 初始化不同请求线程的DAO耗时和计数
     */
    public static void initCount() {
        daoCount.set(new AtomicInteger());
        daoTime.set(0L);
    }
}
