/*
 * Filters a batch by dropping null logs and blacklisted tags, then groups the rest with LogGrouper
 * and reports each group by its key. Every log in a group whose report fails is cached. The method
 * returns true only if every group reports successfully, and a null batch counts as success.
 */
package com.meituan.android.common.kitefly;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class TagGroupProcessor extends LogProcessor {

    TagGroupProcessor(Context context, LogCacher cacher, LogUploader sender) {
        super(context, cacher, sender);
    }

    @Override
    boolean processLogs(List<Log> logs) {

        if(logs == null){
            return true;
        }

        List<Log> validLogs = new ArrayList<>();
        for(Log log : logs){
            if(log != null && !CrashLogHelper.isBlacklisted(log.tag)){
                validLogs.add(log);
            }
        }

        Map<String, List<Log>> result = LogGrouper.groupLogs(context, validLogs);

        boolean ret = true;
        for(Map.Entry<String, List<Log>> entry : result.entrySet()){
            // Only the map key is reported; the group's log list is used only for caching when the
            // report fails.
            boolean reportResult = reportInputLog(entry.getKey());
            // Using &= instead of returning early means every group is still attempted after one
            // fails.
            ret &= reportResult;

            //report failed, cache the logs
            if(!reportResult){
                List<Log> failedLogs = entry.getValue();
                for(Log failedLog : failedLogs){
                    cacheLog(failedLog);
                }
            }
        }

        return ret;
    }

}
