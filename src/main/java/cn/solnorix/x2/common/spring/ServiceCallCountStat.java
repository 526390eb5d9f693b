/*
 * Counts and times service calls per thread like the DAO and cache statistics, but keeps start
 * times on a stack so that each nested call on one thread is timed. before pushes a start time,
 * and after pops the matching one, adds the elapsed time and increments the count.
 */
package cn.solnorix.x2.common.spring;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import org.aspectj.lang.JoinPoint;

public class ServiceCallCountStat {

    // 关联请求线程，拦截器中设置统计数
    private static ThreadLocal<AtomicInteger> serviceCount   = new ThreadLocal<AtomicInteger>();
    // 关联请求线程，拦截器中设置服务耗时
    private static ThreadLocal<Long>          serviceTime    = new ThreadLocal<Long>();

    // 嵌套调用各自的开始时间，后进先出
    private static ThreadLocal<LinkedList<Long>> serviceStartTime = new ThreadLocal<LinkedList<Long>>() {
        // initialValue gives each thread its own empty stack on first use, so before never sees
        // null.
        @Override
        protected LinkedList<Long> initialValue() {
            return new LinkedList<Long>();
        }
    };
    
    /**
     * 记录服务调用开始时间
     * 
     * @param jointPoint
     */
    public void before(JoinPoint jointPoint) {
    	serviceStartTime.get().push(System.currentTimeMillis());
    }
    
    /**
     * 累加服务调用耗时并增加调用计数
     * 
     * @param jointPoint
     */
    public void after(JoinPoint jointPoint) {
    	// Nested times add up: an outer call from 0 to 100 around an inner call from 20 to 50 adds
    	// 30, then 100, for a total of 130.
    	serviceTime.set(getTime() + System.currentTimeMillis() - serviceStartTime.get().pop());
        getCount().incrementAndGet();
    }



    /**
     * 获取不同请求线程的请求统计数
     * @return
     */
    public static AtomicInteger getCount() {
        if (serviceCount.get() == null) {
            serviceCount.set(new AtomicInteger());
        }
        return serviceCount.get();
    }

    /**
     * 获取不同请求线程服务耗时
     * @return
     */
    public static Long getTime() {
        if (serviceTime.get() == null) {
            serviceTime.set(0L);
        }
        return serviceTime.get();
    }
    
    /**
     * 初始化不同请求线程的服务耗时和计数
     */
    public static void initCount() {
        serviceCount.set(new AtomicInteger());
        serviceTime.set(0L);
    }
}
