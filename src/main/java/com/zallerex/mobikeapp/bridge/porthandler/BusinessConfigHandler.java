/*
 * Ignores its input string and reads the fault-report setting from the shared API instance. It
 * wraps that setting in a Gson-mapped output object and sends it as JSON with the success code.
 * The callback from the latest call is kept for getCallback.
 */
package com.zallerex.mobikeapp.bridge.porthandler;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.mobikeapp.api.InstanceHolderB;
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback;
import com.zallerex.mobikeapp.bridge.input.PortalOutput;

import java.io.Serializable;

/**
 * H5-Native通道接口
 * 获取业务配置信息
 */
public final class BusinessConfigHandler implements PortHandler {
    private BridgeResultCallback callback;

    @Override
    public BridgeResultCallback getCallback() {
        return callback;
    }

    @Override
    public void handle(String input, BridgeResultCallback resultCallback) {
        callback = resultCallback;
        BusinessConfigOutPut businessConfigOutPut = new BusinessConfigOutPut();
        // component1() takes the first component of the fault setting's current value, which
        // replaces the field's default of 1 before serialization.
        businessConfigOutPut.setFaultReport(InstanceHolderB.getInstance().api.getFaultBike().getValue().component1());

        // With a null callback the setting is still read, but no result is sent anywhere.
        if (resultCallback != null) {
            resultCallback.onResult(PortalOutput.Result2.SUCCESS.getCode(), "success", JsonUtils.toJson(businessConfigOutPut));
        }
    }

    /**
     * 业务配置output
     */
    public static final class BusinessConfigOutPut implements Serializable {

        @SerializedName("faultreporttype")
        private int faultReport = 1;

        public final int getFaultReport() {
            return faultReport;
        }

        public final void setFaultReport(int faultReport) {
            this.faultReport = faultReport;
        }
    }


}
