/*
 * Formats log records: LogEntry wraps content between two copies of its tag, and TimedContent
 * turns content into a JSON object with a timestamp. Fields are package-private and set only by
 * the constructors.
 */
package com.meituan.android.common.locate.log.model;

import android.text.TextUtils;

import com.meituan.android.common.locate.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Builds one log line: the tag on both sides of the content, then the optional extra, then a
 * newline.
 */
public class LogEntry {

    String tag;
    String content;
    String extra;

    public LogEntry(String tag, String content,String extra){
        this.tag=tag;
        this.content=content;
        this.extra=extra;
    }

    public String toLogString(){
        StringBuilder log=new StringBuilder();
        // Example: tag "A", content "x" and extra "y" give "#A#x#A#y" followed by a newline; a
        // null tag or content appears as the text null.
        log.append("#"+tag+"#");
        log.append(content);
        log.append("#"+tag+"#");

        // A null or empty extra adds nothing, so the line ends right after the closing tag.
        if (!TextUtils.isEmpty(extra)){
            log.append(extra);
        }
        return log.append('\n').toString();
    }

    /**
     * Pairs content with the time it was created and serializes both as a JSON object with the
     * keys Time and Content.
     */
    public static class TimedContent{

        String time,content;
        boolean isJsonContent;

        public TimedContent(String content,boolean jsonContent){
            try {
                // Time is taken when the entry is built, not when it is serialized. A failed
                // format leaves it null, and putOpt then omits the key.
                time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA).format(new Date());
            }catch (Throwable e){
                time=null;
            }
            this.content=content;
            isJsonContent=jsonContent;
        }

        public String toJson(){
            JSONObject holder=new JSONObject();
            try {
                holder.putOpt("Time",time);
                if (isJsonContent) {
                    // When jsonContent is true the content must parse as a JSON object. If it does
                    // not, the exception is logged and the result holds only Time.
                    holder.putOpt("Content", new JSONObject(content));
                }else{
                    // Plain content goes in as a string; a null content leaves the key out, since
                    // putOpt skips null values.
                    holder.putOpt("Content",content);
                }
            }catch (Throwable e){
                LogUtils.log(e);
            }
            return holder.toString();
        }
    }

}
