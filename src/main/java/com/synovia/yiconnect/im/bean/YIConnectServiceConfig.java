/*
 * Serializable connection settings: a device token, a robot label and a robot group number. The
 * constructor fills in defaults so that only the device token starts null. Setters replace values
 * without checks.
 */
package com.synovia.yiconnect.im.bean;

import java.io.Serializable;

public class YIConnectServiceConfig implements Serializable {
    private String deviceToken;
    private String labelForRobot;
    private int groupWithCustomerServiceRobot;

    /**
     * Group 1 and label "android" apply unless a caller overrides them. Passing null to
     * setLabelForRobot clears the label.
     */
    public YIConnectServiceConfig() {
        groupWithCustomerServiceRobot = 1;
        labelForRobot = "android";
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public int getGroupWithCustomerServiceRobot() {
        return groupWithCustomerServiceRobot;
    }

    public String getLabelForRobot() {
        return labelForRobot;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setGroupWithCustomerServiceRobot(int groupWithCustomerServiceRobot) {
        this.groupWithCustomerServiceRobot = groupWithCustomerServiceRobot;
    }

    public void setLabelForRobot(String labelForRobot) {
        this.labelForRobot = labelForRobot;
    }
}
