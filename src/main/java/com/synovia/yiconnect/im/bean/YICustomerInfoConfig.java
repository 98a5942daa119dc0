package com.synovia.yiconnect.im.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The type Yi customer info config.
 */
public class YICustomerInfoConfig {
    /**
     * A raw Map; every setcXxx setter below writes one fixed key into it.
     */
    private Map cExtends;

    /**
     * Gets c extends.
     *
     * @return the c extends
     */
    public Map getcExtends() {
        // Returns the live map, so changes made through it reach this config.
        return cExtends;
    }

    /**
     * Instantiates a new Yi customer info config.
     */
    public YICustomerInfoConfig() {
        // The map is created here and never replaced, so getcExtends never returns null.
        cExtends = new HashMap();
    }

    /**
     * Set email.
     *
     * @param cEmail the c email
     */
    public void setcEmail(String cEmail) {
        cExtends.put("cEmail", cEmail);
    }

    /**
     * Set customer extends.
     *
     * @param cExtends the c extends
     */
    public void setcExtends(Map cExtends) {
        // Merges the entries into the existing map instead of replacing it; for the same key, a
        // later call wins over an earlier setter.
        this.cExtends.putAll(cExtends);
    }


    /**
     * Set customer id.
     *
     * @param cID the c id
     */
    public void setcID(String cID) {
        cExtends.put("cID", cID);
    }

    /**
     * Set link.
     *
     * @param cLink the c link
     */
    public void setcLink(String cLink) {
        cExtends.put("cLink", cLink);

    }

    /**
     * Set customer name.
     *
     * @param cName the c name
     */
    public void setcName(String cName) {
        cExtends.put("cName", cName);
    }

    /**
     * Set phone.
     *
     * @param cPhone the c phone
     */
    public void setcPhone(String cPhone) {
        cExtends.put("cPhone", cPhone);
    }

    /**
     * Set remark.
     *
     * @param cReMark the c re mark
     */
    public void setcReMark(String cReMark) {
        // The key is "cRemark", with a lower-case m, even though the parameter is cReMark.
        cExtends.put("cRemark", cReMark);
    }

}
