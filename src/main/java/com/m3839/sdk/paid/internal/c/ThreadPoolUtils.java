/*
 * Shared executor for background work. execute hands each Runnable to one static
 * ThreadPoolExecutor with 5 core threads, a bounded queue of 10 slots and at most 20 threads,
 * whose names carry an increasing counter.
 */
package com.m3839.sdk.paid.internal.c;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtils {
    /**
     * 核心线程池数量，代表能够同时执行的任务数量
     */
    private static int CORE_POOL_SIZE = 5;
    /**
     * 最大线程数量，任务队列满时可继续创建线程，直到达到该数量
     */
    private static int MAX_POOL_SIZE = 20;
    /**
     * 线程存活的时间
     */
    private static int KEEP_ALIVE_TIME = 10000;
    /**
     * 任务队列，用于存放等待执行的任务
     */
    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(10);

    /**
     * 用来创建新的线程
     */
    private static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            // getAndIncrement starts at 0, so the first thread's name ends in 0.
            return new Thread(runnable, "myThreadPool thread:" + threadCount.getAndIncrement());
        }
    };

    /**
     * KEEP_ALIVE_TIME is read as seconds here, so extra threads idle for 10000 seconds before
     * exiting; once 20 threads are busy and 10 tasks wait, execute throws
     * RejectedExecutionException under the default abort policy.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
            KEEP_ALIVE_TIME, TimeUnit.SECONDS, workQueue, threadFactory);

    //提交任务到线程池执行
    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
