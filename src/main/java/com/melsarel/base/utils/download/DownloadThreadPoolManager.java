/*
 * A lazily created singleton holds two unbounded cached thread pools, one for queued downloads and
 * one for advanced ones, so advanced tasks never wait for a thread held by a queued one.
 */
package com.melsarel.base.utils.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** threads of queued downloads (DownloadTaskManager limits how many run) and of advanced ones */
public class DownloadThreadPoolManager {
	private static DownloadThreadPoolManager instance;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final ExecutorService advancePool = Executors.newCachedThreadPool();

	/**
	 * Being synchronized keeps two first callers from creating two instances.
	 */
	public static synchronized DownloadThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new DownloadThreadPoolManager();
		}
		return instance;
	}

	public void execute(Runnable runnable) {
		pool.execute(runnable);
	}

	public void executeAdvanceRunnable(Runnable runnable) {
		advancePool.execute(runnable);
	}
}
