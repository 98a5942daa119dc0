/*
 * Builds a debug menu of toggleable items keyed by fixed ids, shows it as a dialog and routes taps
 * to per-id handlers. A static initializer fills the item table. The dialog lists items in
 * ascending id order because SparseArray keeps its keys sorted, and it maps the tapped row back to
 * its id with keyAt. Handlers are looked up in a strong table first, then a weak one; the built-in
 * handler flips the item and copies two of the ids into global flags. Other code calls invoke for
 * an item's effect, which runs only while that item is enabled.
 */
package com.sankuai.meituan.android.knb.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dianping.titansadapter.TitansInitializer;
import com.sankuai.meituan.android.knb.R;
import com.sankuai.meituan.android.knb.KnbManager;
import com.sankuai.meituan.android.knb.http.WebRequestInterceptor;

import java.lang.ref.WeakReference;

public final class DebugMenu {
  /**
   * Set by the built-in handler when the injection item is toggled; starts false.
   */
  public static boolean injectionEnabled;

  private static final SparseArray<DebugItem> items = new SparseArray<>();
  private static final SparseArray<DebugItemHandler> handlers =
      new SparseArray<>();
  /**
   * Weakly held handlers let a caller register without being kept alive. Once one is collected,
   * taps on its item are ignored and the item's description falls back to the on/off text.
   */
  private static final SparseArray<WeakReference<DebugItemHandler>> weakHandlers =
      new SparseArray<>();

  /**
   * Shared handler: flips the tapped item's state, then copies it into mockEnabled or
   * injectionEnabled for those two ids. Other ids it serves only change the item's own flag.
   */
  private static final DebugItemHandler defaultHandler = new DebugItemHandler() {
    @Override
    public void onItemClicked(int which, DebugItem item) {
      item.toggle();
      switch (which) {
        case ITEM_ID_APP_MOCK:
          WebRequestInterceptor.mockEnabled = item.enabled;
          break;
        case ITEM_ID_INJECTION:
          injectionEnabled = item.enabled;
          break;
        default:
          break;
      }
    }

    @Override
    public String describeItem(int which) {
      // Only the UA item gets a custom line; returning null for the others makes the dialog show
      // the on/off text.
      if (which == ITEM_ID_UA_SWAP) {
        return "will use: " + TitansInitializer.getUserAgent();
      }
      return null;
    }
  };

  public static final int ITEM_ID_UA_SWAP = 0;
  public static final int ITEM_ID_REFRESH = 1;
  public static final int ITEM_ID_CLIP_URL = 2;
  public static final int ITEM_ID_APP_MOCK = 3;
  public static final int ITEM_ID_INJECTION = 4;
  public static final int ITEM_ID_OFFLINE_DEBUG = 5;
  public static final int ITEM_ID_OFFLINE = 6;

  static {
    try {
      addItem(ITEM_ID_UA_SWAP, new DebugItem("TitansX/TitansNoX UA转换") {
        // Holds the first swapped agent; once it is set, later calls return it and ignore their
        // argument.
        String userAgentCache;

        @SuppressWarnings("unchecked")
        @Override
        public <T> T invoke(Class<T> type, Object... arguments) {
          if (!TextUtils.isEmpty(userAgentCache)) {
            return type.cast(userAgentCache);
          }
          // Expects the current user agent as the first argument and swaps one token for the
          // other, so a string with neither token is returned unchanged and cached.
          String ua = (String) arguments[0];
          if (ua.contains("TitansX")) {
            ua = ua.replaceAll("TitansX", "TitansNoX");
          } else if (ua.contains("TitansNoX")) {
            ua = ua.replaceAll("TitansNoX", "TitansX");
          }
          userAgentCache = ua;
          return type.cast(ua);
        }
      }, defaultHandler);
      // Items added with a null handler get no entry in handlers, so tapping them does nothing
      // unless a caller registers a handler for that id.
      addItem(ITEM_ID_REFRESH, new DebugItem("刷新"), null);
      addItem(ITEM_ID_CLIP_URL, new DebugItem("复制URL"), null);
      addItem(ITEM_ID_APP_MOCK, new DebugItem("AppMock"), defaultHandler);
      addItem(ITEM_ID_INJECTION, new DebugItem("开启注入功能"), defaultHandler);
      addItem(ITEM_ID_OFFLINE_DEBUG, new DebugItem("离线化调试"), defaultHandler);
      addItem(ITEM_ID_OFFLINE, new DebugItem("离线化配置"), null);
    } catch (Throwable t) {
      // Setup failures are rethrown only in debug mode; otherwise the menu simply lacks the items
      // from the point of failure on.
      if (KnbManager.isDebugMode()) {
        throw t;
      }
    }
  }

  public interface DebugItemHandler {
    void onItemClicked(int which, DebugItem item);

    String describeItem(int which);
  }

  public static class DebugItem {
    final String label;

    boolean enabled;

    DebugItem(String label) {
      this.label = label;
    }

    public final boolean toggle() {
      enabled = !enabled;
      return enabled;
    }

    /**
     * The default effect is nothing; only the UA item overrides it.
     */
    @SuppressWarnings("UnusedParameters")
    <T> T invoke(Class<T> type, Object... arguments) {
      return null;
    }

    public String getStateText() {
      return enabled ? "开" : "关";
    }
  }

  /**
   * Replaces any handler already stored for the id, including the built-in one, which then stops
   * updating its global flag.
   */
  public static void registerHandler(int id, DebugItemHandler debugItemHandler) {
    handlers.put(id, debugItemHandler);
  }

  public static void registerWeakHandler(int id, DebugItemHandler debugItemHandler) {
    WeakReference<DebugItemHandler> reference = new WeakReference<>(debugItemHandler);
    weakHandlers.put(id, reference);
  }

  private static DebugItemHandler findHandler(int id) {
    // Handlers take precedence over weak handlers.
    DebugItemHandler handler = handlers.get(id);
    if (handler != null) {
      return handler;
    }
    WeakReference<DebugItemHandler> reference = weakHandlers.get(id);
    return reference != null ? reference.get() : null;
  }

  private static void addItem(int id, DebugItem item, DebugItemHandler handler) {
    items.put(id, item);
    if (handler != null) {
      registerHandler(id, handler);
    }
  }

  @SuppressWarnings("unchecked")
  public static <T> T invoke(int id, Class<T> type, Object... args) {
    try {
      DebugItem item = items.get(id);
      return item != null && item.enabled ? item.invoke(type, args) : null;
    } catch (Throwable e) {
      if (KnbManager.isDebugMode()) {
        throw e;
      }
    }
    return null;
  }

  public static void showDebugDialog(final Activity activity) {
    if (activity == null) {
      if (KnbManager.isDebugMode()) {
        throw new NullPointerException();
      }
      return;
    }
    // Each row is the label, plus a newline and the handler's description or the on/off text; a
    // disabled AppMock item, for example, shows its label, a newline and the off text.
    String[] options = new String[items.size()];
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < options.length; i += 1) {
      // The builder is reused, so it is cleared before each row.
      if (i > 0) {
        builder.delete(0, builder.length());
      }
      builder.append(items.valueAt(i).label);
      int key = items.keyAt(i);
      DebugItemHandler handler = findHandler(key);
      String itemDescription = handler != null ? handler.describeItem(key) : null;
      itemDescription = itemDescription != null ? itemDescription
          : items.valueAt(i).getStateText();
      if (!TextUtils.isEmpty(itemDescription)) {
        builder.append('\n');
        builder.append(itemDescription);
      }
      options[i] = builder.toString();
    }
    AlertDialog dialog = new AlertDialog.Builder(activity)
        .setTitle(activity.getString(R.string.knb_debug_title))
        .setItems(options, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog1, int which) {
            // A row's position equals its key's position in the sorted table, so keyAt recovers
            // the id; the items must not change while the dialog is open.
            int key = items.keyAt(which);
            DebugItemHandler handler = findHandler(key);
            if (handler != null) {
              handler.onItemClicked(key, items.valueAt(which));
            }
          }
        })
        .show();

    dialog.setCanceledOnTouchOutside(true);
  }
}
