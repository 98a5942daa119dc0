/*
 * Builds a click event either from a Loggable, which holds a page's or view's stored values, or
 * from a plain map. The event keeps a values map, a bid, a cid and a page-info key, and log writes
 * it to the statistics channel. PageInfo is the stored implementation: its setters return it for
 * chaining, and its duration is measured from a recorded start. ErrorReporter is a separate
 * singleton that sends error events to Sniffer, named by the simple class name of the reporting
 * object.
 */
package com.meituan.android.yoda.model;

import android.os.SystemClock;

import com.meituan.android.common.statistics.Statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * Click and error logging of the verification pages, to the "techportal" statistics channel:
 * each view or page carries the verification it belongs to ({@link Loggable}), and a click is
 * written as a module click with those values.
 */
public class ClickLogger {
    static final String CHANNEL = "techportal";

    /**
     * The event's plain values; bid, cid and the page-info key are kept apart because
     * writeModelClick takes them as separate arguments.
     */
    private final Map<String, Object> values;
    private final String bid;
    private final String cid;
    private final String pageInfoKey;

    private ClickLogger(Map<String, Object> values, String bid, String cid, String pageInfoKey) {
        this.values = values;
        this.bid = bid;
        this.cid = cid;
        this.pageInfoKey = pageInfoKey;
    }

    /** A click of a view or page that carries its log values. */
    public static ClickLogger from(Loggable loggable) {
        Map<String, Object> values = new HashMap<>();
        // The duration is read here, so it runs from the page start to the moment the logger is
        // built, not to the moment log is called.
        values.put("requestCode", loggable.getRequestCode());
        values.put("confirmType", loggable.getConfirmType());
        values.put("action", loggable.getAction());
        values.put("duration", loggable.getPageDuration());
        return new ClickLogger(values, loggable.getBid(), loggable.getPageCid(), loggable.getPageInfoKey());
    }

    /** A click described by its values; "bid", "cid" and "pageInfoKey" among them name it. */
    public static ClickLogger create(Map<String, Object> params) {
        // The caller's map is copied, so removing the naming keys below never changes it, and null
        // gives an empty map.
        Map<String, Object> values = params == null ? new HashMap<String, Object>() : new HashMap<>(params);
        // The naming keys are taken out so they are not also sent among the values. Each becomes
        // text through toString, and a missing one stays null, so {bid: "x", n: 1} gives bid "x"
        // and values {n: 1}.
        Object bid = values.remove("bid");
        Object cid = values.remove("cid");
        Object key = values.remove("pageInfoKey");
        return new ClickLogger(values, bid == null ? null : bid.toString(), cid == null ? null : cid.toString(),
                key == null ? null : key.toString());
    }

    /** Writes the click; nothing without a bid. */
    public void log() {
        // A logger built from a map without "bid", or from a Loggable with no bid set, writes
        // nothing.
        if (bid == null) {
            return;
        }
        Statistics.getChannel(CHANNEL).writeModelClick(pageInfoKey, bid, values, cid);
    }

    public void report() {
        log();
    }

    /** What a view or page of a verification logs with its clicks. */
    public interface Loggable {
        Loggable setBid(String bid);

        String getBid();

        Loggable setConfirmType(int tag);

        int getConfirmType();

        Loggable setRequestCode(String requestCode);

        String getRequestCode();

        long getPageDuration();

        /**
         * Despite its name, this takes the page start as text, and getPageDuration measures the
         * time elapsed since it.
         */
        Loggable setPageDuration(String pageDuration);

        String getAction();

        Loggable setAction(String action);

        String getPageCid();

        Loggable setPageCid(String pageCid);

        String getPageInfoKey();
    }

    /**
     * The values of a {@link Loggable}; the page duration is counted from the moment it is set
     * (as the page's start, in elapsed milliseconds) to the moment it is read.
     */
    public static class PageInfo implements Loggable {
        private String bid;
        private int confirmType;
        private String requestCode;
        /**
         * -1 marks an unset start, and getPageDuration then returns 0.
         */
        private long pageStart = -1;
        private String action;
        private String pageCid;
        /**
         * Generated once for each instance from the instance itself, so every click of one page
         * carries the same key.
         */
        private final String pageInfoKey = com.meituan.android.common.statistics.utils.AppUtil.generatePageInfoKey(this);

        @Override
        public Loggable setBid(String bid) {
            this.bid = bid;
            return this;
        }

        @Override
        public String getBid() {
            return bid;
        }

        @Override
        public Loggable setConfirmType(int tag) {
            this.confirmType = tag;
            return this;
        }

        @Override
        public int getConfirmType() {
            return confirmType;
        }

        @Override
        public Loggable setRequestCode(String requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        @Override
        public String getRequestCode() {
            return requestCode;
        }

        @Override
        public long getPageDuration() {
            // Uses elapsed realtime, so a change to the wall clock doesn't alter the duration: a
            // start of 10000 read at 13500 gives 3500 ms.
            return pageStart < 0 ? 0 : SystemClock.elapsedRealtime() - pageStart;
        }

        /** The page's start in elapsed milliseconds; text that is no number leaves it unset. */
        @Override
        public Loggable setPageDuration(String pageDuration) {
            // Long.parseLong also throws NumberFormatException for null, so a null input resets
            // the start to -1, even over an earlier valid one.
            try {
                pageStart = Long.parseLong(pageDuration);
            } catch (NumberFormatException e) {
                pageStart = -1;
            }
            return this;
        }

        @Override
        public String getAction() {
            return action;
        }

        @Override
        public Loggable setAction(String action) {
            this.action = action;
            return this;
        }

        @Override
        public String getPageCid() {
            return pageCid;
        }

        @Override
        public Loggable setPageCid(String pageCid) {
            this.pageCid = pageCid;
            return this;
        }

        @Override
        public String getPageInfoKey() {
            return pageInfoKey;
        }
    }

    /**
     * Reports what went wrong in a verification flow to the group's event sniffer, under the
     * class of the part that saw it.
     */
    public static final class ErrorReporter {
        /**
         * Created eagerly, once; getInstance always returns this same object.
         */
        private static final ErrorReporter INSTANCE = new ErrorReporter();

        public static ErrorReporter getInstance() {
            return INSTANCE;
        }

        public void report(String message, Object source, String detail) {
            // A null source sends a null class name instead of failing.
            com.meituan.android.common.sniffer.Sniffer.logEvent("yoda", source == null ? null : source.getClass().getSimpleName(),
                    "error", message, detail);
        }

        public void reportError(com.meituan.android.yoda.retrofit.Error error, Object source, int type, String detail) {
            // The message is the type number, a colon and a space, then the error's toString; type
            // 106 gives "106: " followed by the error text.
            report(type + ": " + error, source, detail);
        }
    }
}
