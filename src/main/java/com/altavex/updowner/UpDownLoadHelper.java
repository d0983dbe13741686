/*
 * Runs upload and download Runnables on one shared ThreadPoolExecutor, reached through a single
 * lazily created instance.
 */
package com.altavex.updowner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 上传下载任务执行管理类
 */
public class UpDownLoadHelper {

	// 核心线程池最大数量
	private static final int COREPOOLSIZE = 4;
	// 最大线程池数量
	private static final int MAXPOOLSIZE = 10;
	// 最大存活时间
	private static final long ALIVETIME = 1;
	/**
	 * With MICROSECONDS, threads above the four core ones stop after one idle microsecond.
	 */
	private static final TimeUnit UNIT = TimeUnit.MICROSECONDS;
	// 阻塞任务队列
	private static final BlockingQueue<Runnable> WORKQUEUE = new ArrayBlockingQueue<Runnable>(
			100);
	// 队列满时抛出异常
	private static final ThreadPoolExecutor.AbortPolicy HANDLER = new ThreadPoolExecutor.AbortPolicy();
	private static UpDownLoadHelper updHelper;
	private ThreadPoolExecutor threadPool;

	private UpDownLoadHelper() {
		// New tasks use the four core threads first, then wait in the 100-slot queue, then get
		// extra threads up to ten; beyond that AbortPolicy rejects them.
		threadPool = new ThreadPoolExecutor(COREPOOLSIZE, MAXPOOLSIZE,
				ALIVETIME, UNIT, WORKQUEUE, HANDLER);
	}

	public static UpDownLoadHelper getLoadHelper() {
		if (updHelper == null) {
			updHelper = new UpDownLoadHelper();
		}
		return updHelper;
	}

	public void addTask(Runnable task) throws AddTaskException {
		try {
			threadPool.execute(task);
		} catch (RejectedExecutionException e) {
			throw new AddTaskException("system busy!");
		}
	}

	public boolean removeTask(Runnable task) {
		// Returns true only if the task was still waiting in the queue; a task already running is
		// not stopped.
		return threadPool.remove(task);
	}
}
