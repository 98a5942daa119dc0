/*
 * A single-field bean; for JsonCodec the member must be spelled "sessionID", with a capital ID.
 */
package com.synovia.yiconnect.im.bean;

/**
 * Payload of an "option" command from the server.
 */
public class YIOptionData {
    private String sessionID;

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }
}
