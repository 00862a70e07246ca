/*
 * Builds load tasks for URL schemes the scheduler does not handle itself. A task class is
 * registered per scheme in taskClasses, and createTask instantiates it by reflection and wires in
 * the handler and the URL. It returns null for an unknown scheme or for a class that cannot be
 * instantiated.
 */
package com.obrodor.lib.imageloader;

import android.os.Handler;

import com.obrodor.lib.Logger;
import com.obrodor.lib.collection.MapFactory;

import java.util.HashMap;

public class ImageTaskFactory {

  public static final HashMap<String, Class<? extends ImageLoadTask>> taskClasses
      = MapFactory.create();

  public static ImageLoadTask createTask(String scheme, Handler handler, String url) {

    Logger.debug("demo", scheme + " \t" + url);

    Class<? extends ImageLoadTask> loadTaskClass = taskClasses.get(scheme);
    if (loadTaskClass == null) {
      return null;
    }

    Logger.debug("demo", "loadTaskClass" + loadTaskClass.getName());
    try {
      // newInstance needs an accessible no-argument constructor. width and height are not set
      // here, so they stay 0.
      ImageLoadTask task = loadTaskClass.newInstance();
      task.setHandler(handler);
      task.setUrl(url);

      return task;
    } catch (InstantiationException e) {
      e.printStackTrace();
      Logger.debug("demo", e.toString());
    } catch (IllegalAccessException e) {
      e.printStackTrace();
      Logger.debug("demo", e.toString());

    }

    return null;
  }
}
