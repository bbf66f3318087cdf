/*
 * Lazily builds a fixed-size ThreadPoolExecutor and forwards submit, execute and remove to it.
 * Each forwarding method first calls initThreadPoolExecutor, so the pool is created on first use
 * and rebuilt if it was shut down or terminated.
 */
package com.pribetra.sunview.proxy;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolProxy {
	/**
	 * Volatile so the unlocked first check sees an executor fully published by another thread.
	 */
	volatile ThreadPoolExecutor mExecutor;
	private int mCorePoolSize;

	public ThreadPoolProxy(int corePoolSize ) {
		this.mCorePoolSize = corePoolSize;
	}

	private void initThreadPoolExecutor() {
		if (mExecutor == null || mExecutor.isShutdown() || mExecutor.isTerminated()) {
			// The lock is on the class, so all instances share it; the check repeats inside so
			// racing callers build one executor.
			synchronized (ThreadPoolProxy.class) {
				if (mExecutor == null || mExecutor.isShutdown() || mExecutor.isTerminated()) {

					// Core and maximum sizes match, so with the unbounded queue below, extra tasks
					// wait in the queue rather than adding threads.
					int maximumPoolSize = mCorePoolSize;
					long keepAliveTime = 0;
					TimeUnit unit = TimeUnit.MILLISECONDS;// 时间特别小
					BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();// 当任务超出核心数量，线程池管理的任务
					ThreadFactory threadFactory = Executors.defaultThreadFactory();// 线程工厂，用于创建线程
					RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();// 当任务超出线程池workQueue容量时的处理方式
					mExecutor = new ThreadPoolExecutor(mCorePoolSize,maximumPoolSize,keepAliveTime, unit,workQueue, threadFactory,handler);
				}
			}
		}

	}
	public Future submit(Runnable runnable) {
		initThreadPoolExecutor();
		return mExecutor.submit(runnable);
	}

	/*线程池执行任务
	 * */
	public void execute(Runnable runnable) {
		initThreadPoolExecutor();
		mExecutor.execute(runnable);
	}

	/* 移除线程池任务*/
	public void remove(Runnable runnable){
		initThreadPoolExecutor();
		mExecutor.remove(runnable);
	}

}
