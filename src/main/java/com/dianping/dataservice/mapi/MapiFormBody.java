/*
 * Builds a map from alternating key and value strings and hands it, with the charset name "UTF-8",
 * to the FormInputStream superclass.
 */
package com.dianping.dataservice.mapi;

import com.dianping.nvnetwork.util.FormInputStream;

import java.util.HashMap;

/**
 * Represents the POST-body-like request to mapi.
 */
public class MapiFormBody extends FormInputStream {

    public MapiFormBody(String... params) {
        super(buildParamMap(params), "UTF-8");
    }

    private static HashMap<String, String> buildParamMap(String... params) {
        // Pairs are read in order, so an odd trailing key is dropped, e.g. five strings give size
        // 2 and the fifth is ignored. A repeated key keeps its last value.
        int size = params.length / 2;
        HashMap<String, String> map = new HashMap<String, String>(size);
        for (int i = 0; i < size; i++) {
            int index = i * 2;
            map.put(params[index], params[index + 1]);
        }
        return map;
    }

}
