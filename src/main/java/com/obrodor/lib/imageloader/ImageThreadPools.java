/*
 * Creates the executors that image tasks run on: one for network loads and one for local reads,
 * both drawing threads from a shared factory. Every call returns a new executor, but all network
 * executors share one static queue and all local executors share another.
 */
package com.obrodor.lib.imageloader;

import android.annotation.SuppressLint;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("NewApi")
public class ImageThreadPools {

  private static final ThreadFactory threadFactory = new ThreadFactory() {
    private final AtomicInteger threadCount = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
      // One counter spans both pools, so thread names keep counting across them (ImageLoader #1,
      // #2 and so on). Minimum priority keeps decoding below UI work.
      Thread t = new Thread(r, "ImageLoader #" + threadCount.getAndIncrement());
      t.setPriority(Thread.MIN_PRIORITY);
      return t;
    }
  };

  private static final BlockingQueue<Runnable> networkQueue
      = new LinkedBlockingQueue<>(1024);
  private static final BlockingQueue<Runnable> localQueue
      = new LinkedBlockingQueue<>(1024);

  public static ThreadPoolExecutor createNetworkPool() {
    // ThreadPoolExecutor adds threads past the 2 core threads only when the 1024-slot queue is
    // full, growing to 5. Beyond that, execute throws RejectedExecutionException under the default
    // policy. Idle extra threads stop after 60 seconds.
    ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(2,
        5, 60, TimeUnit.SECONDS, networkQueue,
        threadFactory);
    return threadPoolExecutor;
  }

  public static ThreadPoolExecutor createLocalPool() {
    ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(3,
        5, 60, TimeUnit.SECONDS, localQueue, threadFactory);
    return threadPoolExecutor;
  }
}
