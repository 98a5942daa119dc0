/*
 * Adapts the untyped YICallback completion to a typed done call: internalDone0 casts the result to
 * a list of YIEvaluation and routes it through dispatchDone, which subclasses may override.
 */
package com.synovia.yiconnect.im.manager;

import com.synovia.yiconnect.im.bean.YIEvaluation;
import com.synovia.yiconnect.im.common.YIException;

import java.util.List;

public abstract class EvaluationCallback extends YICallback {

    public abstract void done(List<YIEvaluation> evaluations, YIException e);

    protected void dispatchDone(List<YIEvaluation> evaluations, YIException e) {
        done(evaluations, e);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void internalDone0(Object returnValue, YIException e) {
        dispatchDone((List<YIEvaluation>) returnValue, e);
    }

}
