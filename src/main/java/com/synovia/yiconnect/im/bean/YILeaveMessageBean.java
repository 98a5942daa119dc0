package com.synovia.yiconnect.im.bean;

import java.util.ArrayList;

/**
 * The type Yi leave message bean.
 */
public class YILeaveMessageBean {

    private int mGroupWithCustomerService;
    private ArrayList<YILeaveMessageConfig> mLeaveMessageConfigs;

    /**
     * Instantiates a new Yi leave message bean.
     */
    public YILeaveMessageBean(){
        // The group defaults to 1; the config list stays null until it is set.
        mGroupWithCustomerService = 1;
    }

    /**
     * Gets group with customer service.
     *
     * @return the group with customer service
     */
    public int getGroupWithCustomerService() {
        return mGroupWithCustomerService;
    }

    /**
     * Gets leave message configs.
     *
     * @return the leave message configs
     */
    public ArrayList<YILeaveMessageConfig> getLeaveMessageConfigs() {
        // Returns the stored list itself, so changes made through it reach this bean, and it may
        // be null.
        return mLeaveMessageConfigs;
    }

    /**
     * Set group with customer service.
     *
     * @param mGroupWithCustomerService the m group with customer service
     */
    public void setGroupWithCustomerService(int mGroupWithCustomerService) {
        this.mGroupWithCustomerService = mGroupWithCustomerService;
    }

    /**
     * Set leave message configs.
     *
     * @param mLeaveMessageConfigs the m leave message configs
     */
    public void setLeaveMessageConfigs(ArrayList<YILeaveMessageConfig> mLeaveMessageConfigs) {
        // Stores the caller's list reference as it is, without copying it.
        this.mLeaveMessageConfigs = mLeaveMessageConfigs;
    }
}
