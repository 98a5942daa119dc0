/*
 * Receives a submitted evaluation's rating, tags and order id, plus onText through TextCallback.
 */
package com.zallerex.mobikeapp.car;

import com.evaluate.model.EvaluateTag;

import java.util.List;

public interface EvaluateSubmitCallback extends TextCallback {
    void onEvaluateSubmitted(String bizType, int rate, List<? extends EvaluateTag>tags, String orderId);
}
