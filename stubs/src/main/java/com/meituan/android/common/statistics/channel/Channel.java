// Stand-in for the statistics SDK's channel: it writes each event to the log and sends nothing.
package com.meituan.android.common.statistics.channel;

import android.util.Log;

import com.meituan.android.common.statistics.Statistics;

import java.util.Map;

public class Channel {
    private static final String TAG = "Statistics";

    private final String name;

    public Channel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void writePageView(String pageInfoKey, String cid, Map<String, Object> values) {
        write("PV", pageInfoKey, cid, cid, values);
    }

    public void writePageDisappear(String pageInfoKey, String cid, Map<String, Object> values) {
        write("PD", pageInfoKey, cid, cid, values);
    }

    public void writeModelView(String pageInfoKey, String bid, Map<String, Object> values, String cid) {
        write("MV", pageInfoKey, bid, cid, values);
    }

    public void writeModelClick(String pageInfoKey, String bid, Map<String, Object> values, String cid) {
        write("MC", pageInfoKey, bid, cid, values);
    }

    public void writeSystemCheck(String pageInfoKey, String bid, Map<String, Object> values, String cid) {
        write("SC", pageInfoKey, bid, cid, values);
    }

    private void write(String type, String pageInfoKey, String id, String cid, Map<String, Object> values) {
        Log.d(TAG, name + " " + type + " " + id + " cid=" + cid + " page=" + pageInfoKey + " " + values
                + " " + Statistics.environmentText());
    }
}
