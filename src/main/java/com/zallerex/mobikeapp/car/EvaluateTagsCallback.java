/*
 * Receives the rate tag list once evaluation tags are loaded.
 */
package com.zallerex.mobikeapp.car;

import com.evaluate.model.EvaluateRateTags;

import java.util.List;

public interface EvaluateTagsCallback {
    void onTagsLoaded(List<? extends EvaluateRateTags> tags);
}
