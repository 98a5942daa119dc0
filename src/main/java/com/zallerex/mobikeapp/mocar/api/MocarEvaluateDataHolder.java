package com.zallerex.mobikeapp.mocar.api;

public final class MocarEvaluateDataHolder {

    private static final MocarApi evaluateData = MocarApi.INSTANCE;

    public static final MocarApi getEvaluateData() {
        return evaluateData;
    }
}
