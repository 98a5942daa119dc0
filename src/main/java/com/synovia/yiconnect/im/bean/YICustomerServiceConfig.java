package com.synovia.yiconnect.im.bean;

/**
 * The type Yi customer service config.
 */
public class YICustomerServiceConfig {
    private int groupWithCustomerService;
    private int queuePriority;
    private String appointCustomerServiceID;
    private YIProductInfoConfig mProductInfoConfig;
    private YICustomerInfoConfig mYICustomerInfoConfig;

    /**
     * Instantiates a new Yi customer service config.
     */
    public YICustomerServiceConfig() {
        // Defaults to group 1; queuePriority stays 0 and both nested configs stay null until set.
        groupWithCustomerService = 1;
    }

    /**
     * Gets appoint customer service id.
     *
     * @return the appoint customer service id
     */
    public String getAppointCustomerServiceID() {
        return appointCustomerServiceID;
    }

    /**
     * Gets group with customer service.
     *
     * @return the group with customer service
     */
    public int getGroupWithCustomerService() {
        return groupWithCustomerService;
    }

    /**
     * Gets product info.
     *
     * @return the product info
     */
    public YIProductInfoConfig getProductInfoConfig() {
        // May be null, since nothing sets it in the constructor.
        return mProductInfoConfig;
    }

    /**
     * Gets queue priority.
     *
     * @return the queue priority
     */
    public int getQueuePriority() {
        return queuePriority;
    }

    /**
     * Gets yi customer info config.
     *
     * @return the yi customer info config
     */
    public YICustomerInfoConfig getYICustomerInfoConfig() {
        // May be null unless setYICustomerInfoConfig has been called.
        return mYICustomerInfoConfig;
    }

    /**
     * Set appoint customer service id.
     *
     * @param appointCustomerServiceID the appoint customer service id
     */
    public void setAppointCustomerServiceID(String appointCustomerServiceID) {
        this.appointCustomerServiceID = appointCustomerServiceID;
    }

    /**
     * Set group with customer service.
     *
     * @param groupWithCustomerService the group with customer service
     */
    public void setGroupWithCustomerService(int groupWithCustomerService) {
        this.groupWithCustomerService = groupWithCustomerService;
    }

    /**
     * Sets product info config.
     *
     * @param productInfoConfig the product info config
     */
    public void setProductInfoConfig(YIProductInfoConfig productInfoConfig) {
        mProductInfoConfig = productInfoConfig;
    }

    /**
     * Sets queue priority.
     *
     * @param queuePriority the queue priority
     */
    public void setQueuePriority(int queuePriority) {
        this.queuePriority = queuePriority;
    }

    /**
     * Sets yi customer info config.
     *
     * @param YICustomerInfoConfig the yi customer info config
     */
    public void setYICustomerInfoConfig(YICustomerInfoConfig YICustomerInfoConfig) {
        mYICustomerInfoConfig = YICustomerInfoConfig;
    }
}
