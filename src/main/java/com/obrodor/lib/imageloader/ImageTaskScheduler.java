/*
 * Chooses how each image URL is loaded and avoids starting a second task for a URL whose task is
 * still running. submit routes by scheme to a local-file, contact-photo, network or factory-made
 * task on the matching thread pool and records it in runningTasks by weak reference. isLoading
 * consults that map, so repeat requests rely on ImageLoader's view registry and the running load.
 */
package com.obrodor.lib.imageloader;

import android.net.Uri;
import android.os.Handler;

import com.obrodor.lib.imageloader.task.ContactPhotoTask;
import com.obrodor.lib.imageloader.task.LocalBitmapTask;
import com.obrodor.lib.imageloader.task.NetworkBitmapTask;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

public class ImageTaskScheduler {

  Handler handler;

  private final ThreadPoolExecutor neworkExecutor;

  private final ThreadPoolExecutor localExecutor;

  private final ConcurrentHashMap<String, WeakReference<ImageLoadTask>> runningTasks;

  public ImageTaskScheduler(Handler handler) {
    this.handler = handler;
    neworkExecutor = ImageThreadPools.createNetworkPool();
    localExecutor = ImageThreadPools.createLocalPool();
    runningTasks = new ConcurrentHashMap<>();
  }


  private boolean isLoading(String url) {
    // The weak reference lets a finished task be collected. A cleared reference and a finished
    // task both mean the URL can be submitted again.
    if (!runningTasks.containsKey(url)) {
      return false;
    }
    WeakReference<ImageLoadTask> ref = runningTasks.get(url);
    ImageLoadTask task = ref.get();
    return task != null && !task.isFinished();
  }


  public void submit(String url, int width, int height){
    if (isLoading(url)) {
      return;
    }
    ImageLoadTask task = null;
    Uri uri = Uri.parse(url);
    String scheme = uri.getScheme();
    // No scheme means a plain file path such as /sdcard/a.jpg, which is read on the local pool.
    if (scheme == null) {
      task = new LocalBitmapTask(handler, url, width, height);
      localExecutor.execute(task);
    } else if (scheme.equals("photo")) {
      String host = uri.getHost();
      // Only the contact host starts a task; any other photo host starts nothing and is not
      // recorded.
      if (host.equals("contact")) {
        task = new ContactPhotoTask(handler, url);
        neworkExecutor.execute(task);
      }
    } else if (scheme.equals("http") || scheme.equals("https")) {
      // A URL already saved by an earlier download is read from disk on the local pool instead of
      // being fetched again.
      boolean exists = ImageFiles.cacheFileExists(url);
      if (exists) {
        task = new LocalBitmapTask(handler, url, width, height);
        localExecutor.execute(task);
      } else {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader's mobileLoadAllowed is false, so the first test is true and a network task
        // starts for every uncached http or https URL.
        if (!imageLoader.isMobileLoadAllowed() || !imageLoader.getAllowedUrls().contains(url)
            || shouldForceLoad()) {
          task = new NetworkBitmapTask(handler, url, width, height);
          neworkExecutor.execute(task);
        }
      }
    } else {
      task = ImageTaskFactory.createTask(scheme, handler, url);
      if (task != null) {
        neworkExecutor.execute(task);
      }
    }
    // Only started tasks are recorded, so a URL with an unrecognised scheme can be retried later.
    if (task != null) {
      runningTasks.put(url, new WeakReference<>(task));
    }
  }

  private static boolean shouldForceLoad() {
    return false;
  }
}
