/*
 * A lazily created singleton whose fixed pool of three threads runs image loads; extra tasks wait
 * in the pool's unbounded queue.
 */
package com.melsarel.base.utils.image;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** the threads that load images */
public class ImageThreadPoolManager {
	private static ImageThreadPoolManager instance;
	private final ExecutorService pool = Executors.newFixedThreadPool(3);

	/**
	 * Being synchronized ensures only one instance is ever created.
	 */
	public static synchronized ImageThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ImageThreadPoolManager();
		}
		return instance;
	}

	public void execute(Runnable runnable) {
		pool.execute(runnable);
	}
}
