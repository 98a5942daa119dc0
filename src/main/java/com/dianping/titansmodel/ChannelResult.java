/*
 * Result that adds the integer channel and channelV2 to the base keys. writeFields writes the base
 * keys itself instead of calling the superclass, so any change to BaseResult's keys must be
 * repeated here. Both ints are always written and default to 0.
 */
package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelResult extends BaseResult {
    public int channel;
    public int channelV2;

    @Override
    public void writeFields(JSONObject json) {
        try {
            json.put("result", this.result);
            json.put("errorMsg", this.errorMsg);
            json.put("status", this.status);
            json.put("errorCode", this.errorCode);
            json.put("channel", this.channel);
            json.put("channelV2", this.channelV2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        this.writeFields(object);
        return object;
    }
}
