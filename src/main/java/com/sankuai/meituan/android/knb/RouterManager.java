/*
 * RouterManager is a single process-wide instance that runs a one-time setup of KnbService
 * implementations loaded through ServiceLoader. It isolates each service's failure so the others
 * still initialize. It also keeps a list of activity records, each holding a page name and a weak
 * reference. Registering an activity whose intent data carries singleton=1 finishes every other
 * live activity with the same page name. Unregistering removes that activity's most recent record.
 */
package com.sankuai.meituan.android.knb;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.sankuai.meituan.android.knb.util.UrlUtils;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RouterManager {

  private static String TAG = "h";

  /**
   * The flag is set under the class lock before loading begins, so the loading body runs at most
   * once, even if it fails.
   */
  private boolean initialized = false;
  /**
   * Records are appended, so the newest is last. The weak references do not keep activities alive.
   */
  List<ActivityRecord> activities = new ArrayList<>(2);

  private RouterManager() {
  }

  public static RouterManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public void init(Context context) {
    synchronized (RouterManager.class) {
      if (initialized) return;
      initialized = true;
    }

    try {
      List<KnbService> knbServices = ServiceLoader.loadServices(KnbService.class, "");
      if (knbServices != null) {
        for (KnbService router : knbServices) {
          // Each service is wrapped in its own try block, so one failing init does not skip the
          // rest.
          try {
            router.init(context);
          } catch (Throwable e) {
            if (KnbManager.isDebugMode()) Log.e(TAG, "error " + router);
          }
        }
      }
    } catch (Exception e) {
      if (KnbManager.isDebugMode()) Log.e(TAG, "KNBRouterManager init error");
    }
  }

  public void registerActivity(String pageName, Activity activity) {
    // The record is added first, and the identity check in finishDuplicates keeps the current
    // activity from finishing itself.
    activities.add(new ActivityRecord(pageName, activity));
    finishDuplicates(pageName, activity);
  }

  public void unregisterActivity(Activity activity) {
    // The scan runs backwards and stops at the first match, so only the newest record for that
    // activity is removed.
    for (int i = activities.size() - 1; i >= 0; i--) {
      ActivityRecord ar = activities.get(i);
      if (ar != null && ar.activityRef != null && ar.activityRef.get() == activity) {
        activities.remove(i);
        break;
      }
    }
  }

  // 如果 intent 的 uri 带上了 singleton=1 参数，则同一个页面只保留当前这个实例。
  private void finishDuplicates(String url, Activity current) {
    Uri uri = current.getIntent().getData();
    if (uri == null) return;

    if (TextUtils.equals("1", uri.getQueryParameter("singleton"))) {
      int size = activities.size();
      // The page name is derived the same way as in ActivityRecord, so comparisons match. For
      // records A(p), B(q) and current C(p), only A is finished.
      String pageName = UrlUtils.getPageName(url);
      for (int i = size - 1; i >= 0; i--) {
        ActivityRecord ar = activities.get(i);
        if (ar != null && TextUtils.equals(ar.pageName, pageName)
                && ar.activityRef != null) {
          Activity activity = ar.activityRef.get();
          // Records whose activity was collected stay in the list and are skipped here.
          if (activity != null && activity != current) {
            // A finished activity keeps its record until unregisterActivity is called for it.
            activity.finish();
          }
        }
      }
    }
  }

  class ActivityRecord {
    String pageName;
    WeakReference<Activity> activityRef;

    ActivityRecord(String url, Activity a) {
      this.pageName = UrlUtils.getPageName(url);
      this.activityRef = new WeakReference<Activity>(a);
    }
  }

  /**
   * The instance is created when this holder class is first initialized, on the first getInstance
   * call.
   */
  private static class InstanceHolder {
    private static RouterManager INSTANCE = new RouterManager();
  }
}
