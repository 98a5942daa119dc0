/*
 * Writes a log line from js to NetworkLogger and calls back. Level comes from "type" and message
 * from "text", with optional "tags". A "tags" value that is present but not an array is rejected
 * with error 521 and nothing is logged.
 */
package com.dianping.titansadapter.js;

import com.dianping.networklog.NetworkLogger;
import com.dianping.titans.js.jshandler.BaseJsHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogJsHandler extends BaseJsHandler {

    @Override
    public void exec(){
        JSONObject data = jsBean().argsJson;
        // A missing or non-numeric "type" falls back to level 14; a missing "text" logs an empty
        // string.
        int level = data.optInt("type", 14);
        String text = data.optString("text", "");
        // isNull is true both for an absent key and for JSON null, so either logs without tags.
        if(data.isNull("tags")){
            NetworkLogger.log(text, level);
            jsCallback();
            return;
        }
        JSONArray tagsjson = data.optJSONArray("tags");
        // Example: "tags":"a" is not null but is not an array, so optJSONArray returns null and
        // the error path runs.
        if(tagsjson == null){
            jsCallbackError(521, "tags should be an array");
        }else{
            String[] tagsArray = new String[tagsjson.length()];
            for(int i = 0; i < tagsArray.length; i++){
                // optString turns non-string elements into text, so [3,"x"] becomes {"3","x"}.
                tagsArray[i] = tagsjson.optString(i);
            }
            NetworkLogger.log(text, level, tagsArray);
            jsCallback();
        }
    }

}
