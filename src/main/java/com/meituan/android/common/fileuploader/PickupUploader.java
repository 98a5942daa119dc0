/*
 * Gives callers a static entry point for uploading files. init finds the application Context by
 * reflection and builds one shared UploadClient, and the fileUpload overloads pass files to that
 * client. Every fileUpload call returns silently until an init call has succeeded, and in that
 * case the callback is never invoked.
 */
package com.meituan.android.common.fileuploader;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import java.io.File;
import java.lang.reflect.Method;

public class PickupUploader {

  private static UploadClient client;
  private static volatile boolean isInit = false;


  /**
   * Reads the current Application through the hidden ActivityThread.currentApplication method. Any
   * failure, including a null Application, is caught and yields null, so init returns without
   * setting isInit.
   */
  private static Context getApplicationContext() {
    try {
      @SuppressLint("PrivateApi") final Class<?> activityThread = Class.forName("android.app.ActivityThread");
      final Method method = activityThread.getDeclaredMethod("currentApplication");
      return ((Application) method.invoke(null)).getApplicationContext();
    } catch (Throwable e) {
      e.printStackTrace();
    }

    return null;
  }


  public static synchronized void init() {
    // Because this is synchronized and checks isInit, a second init does nothing. A failed attempt
    // leaves isInit false, so a later call can try again.
    if (!isInit) {
      Context context = getApplicationContext();
      if (context == null) {
        return;
      }
      client = new UploadClient(context);
      isInit = true;
    }
  }


  public static synchronized void init(String t) {
    if (!isInit) {
      Context context = getApplicationContext();
      if (context == null) {
        return;
      }
      client = new UploadClient(context);
      // Sets the static token shared by all clients, so getToken uses it instead of the manifest
      // meta-data. The token is only set on the first successful init.
      UploadClient.token = t;
      isInit = true;
    }
  }


  //异步
  public static void fileUpload(String filename, PickupUploadCallback callback) {
    if (!isInit) {
      return;
    }

    if (client != null) {
      client.upload(new File(filename), callback);
    }
  }


  //异步
  public static void fileUpload(File file, PickupUploadCallback callback) {
    if (!isInit) {
      return;
    }

    if (client != null) {
      client.upload(file, callback);
    }
  }

  //异步
  public static void fileUpload(String filename, String prefix, PickupUploadCallback callback) {

    if (!isInit) {
      return;
    }

    if (client != null) {
      client.upload(new File(filename), prefix, callback);
    }
  }


  /**
   * With isCompress false the file is sent as it is, with no zipping. With true it behaves like
   * the three-argument overload.
   */
  public static void fileUpload(boolean isCompress, String filename, String prefix, PickupUploadCallback callback) {

    if (!isInit) {
      return;
    }

    if (client != null) {
      client.upload(isCompress, new File(filename), prefix, callback);
    }
  }

  //异步
  public static void fileUpload(File file, String prefix, PickupUploadCallback callback) {

    if (!isInit) {
      return;
    }

    if (client != null) {
      client.upload(file, prefix, callback);
    }
  }

}
