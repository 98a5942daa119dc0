package com.zallerex.mobikeapp.web.knb;

import com.dianping.titansmodel.h;

import org.json.JSONException;
import org.json.JSONObject;

public class TypedJsonModel extends h {

    public String type;

    //子类覆盖该方法时一定要调用super.a(json)
    @Override
    public void a(JSONObject json) {
        try {
            super.a(json);
            json.put("type", type);
        } catch (JSONException e) {
            //will not happen
        }
    }

    @Override
    public JSONObject a() {
        JSONObject json = new JSONObject();
        a(json);
        return json;
    }

}
