/*
 * Counts and times cache calls per thread. before stores a start timestamp, and after adds the
 * elapsed milliseconds to the thread's running total and increments its counter. The static
 * getters let other code read these totals, and initCount resets both at the start of a new
 * request.
 */
package cn.solnorix.x2.common.spring;

import java.util.concurrent.atomic.AtomicInteger;

import org.aspectj.lang.JoinPoint;

public class CacheCallCountStat {

    // 关联请求线程，拦截器中设置统计数
    private static ThreadLocal<AtomicInteger> cacheCount   = new ThreadLocal<AtomicInteger>();
    // 关联请求线程，拦截器中设置缓存耗时
    private static ThreadLocal<Long>          cacheTime    = new ThreadLocal<Long>();

    /**
     * Holds one start time per thread, so each after needs a preceding before on the same thread.
     */
    private static ThreadLocal<Long>          cacheStartTime    = new ThreadLocal<Long>();
    
    /**
     * 记录缓存调用开始时间
     * 
     * @param jointPoint
     */
    public void before(JoinPoint jointPoint) {
    	cacheStartTime.set(System.currentTimeMillis());
    }
    
    /**
     * 累加缓存调用耗时并增加调用计数
     * 
     * @param jointPoint
     */
    public void after(JoinPoint jointPoint) {
    	// Example: with a total of 40, a start of 1000 and a current time of 1025, the new total
    	// is 65.
    	cacheTime.set(getTime() + System.currentTimeMillis() - cacheStartTime.get());
        getCount().incrementAndGet();
    }



    /**
     * 获取不同请求线程的请求统计数
     * @return
     */
    public static AtomicInteger getCount() {
        if (cacheCount.get() == null) {
            cacheCount.set(new AtomicInteger());
        }
        return cacheCount.get();
    }

    /**
     * 获取不同请求线程缓存耗时
     * @return
     */
    public static Long getTime() {
        if (cacheTime.get() == null) {
            cacheTime.set(0L);
        }
        return cacheTime.get();
    }
    
    /**
     * 初始化不同请求线程的缓存耗时和计数
     */
    public static void initCount() {
        cacheCount.set(new AtomicInteger());
        cacheTime.set(0L);
    }
}
