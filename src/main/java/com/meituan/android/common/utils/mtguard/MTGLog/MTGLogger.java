/*
 * Front end for the package's logging. Debug output is prefixed and gated by a static flag, while
 * errors go first to an optional handler and are then logged under a fixed tag with the top stack
 * frame's class and line.
 */
package com.meituan.android.common.utils.mtguard.MTGLog;

public class MTGLogger {
    private static boolean enabled = true;
    private static ErrorHandler handler = null;

    /**
     * Anything the handler throws is caught here, so it does not propagate to the caller of error.
     */
    private static void notifyHandler(Throwable e) {
        if (handler != null) {
            try{
                handler.handle(e);
            }catch (Throwable handlerError) {
                handlerError.printStackTrace();
            }
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            LogPrinter.debug(tag, "[*] Debug : " + msg);
        }
    }

    public static void error(Throwable ex) {
        if (ex == null) return;
        notifyHandler(ex);
        LogPrinter.error("mtgcrash", "[-] Error : " +
                ex.getStackTrace()[0].getClassName() + "(" +
                ex.getStackTrace()[0].getLineNumber() + "): " +
                ex.getLocalizedMessage());
    }
}
