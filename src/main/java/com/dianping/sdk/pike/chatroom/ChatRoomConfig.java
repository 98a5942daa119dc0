/*
 * Holds chat room settings: the app id and app key, which ChatRoomClient turns into the Pike bizId
 * and alias, and the count and timeout it uses when polling. Instances come only from
 * ChatRoomConfigBuilder, since the constructor and the id and key setters are private.
 */
package com.dianping.sdk.pike.chatroom;

public class ChatRoomConfig {

    private String appId;
    private String appKey;

    private int fetchCount;

    /**
     * In seconds: ChatRoomClient multiplies it by 1000 to get the pull timeout in milliseconds.
     */
    private long fetchTimeout;

    private ChatRoomConfig() {
    }

    public String getAppId() {
        return appId;
    }

    private void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    private void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getFetchCount() {
        return fetchCount;
    }

    public void setFetchCount(int fetchCount) {
        this.fetchCount = fetchCount;
    }

    public long getFetchTimeout() {
        return fetchTimeout;
    }

    public void setFetchTimeout(long fetchTimeout) {
        this.fetchTimeout = fetchTimeout;
    }

    public final static class ChatRoomConfigBuilder {
        private String appId;
        private String appKey;
        /**
         * Defaults of 10 messages per pull and a 1-second fetch timeout; the builder offers no
         * setters for these two.
         */
        private int fetchCount = 10;
        private long fetchTimeout = 1;

        public ChatRoomConfigBuilder() {
        }

        public ChatRoomConfigBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public ChatRoomConfigBuilder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public ChatRoomConfig build() {
            ChatRoomConfig chatRoomConfig = new ChatRoomConfig();
            chatRoomConfig.setAppId(appId);
            chatRoomConfig.setAppKey(appKey);
            chatRoomConfig.setFetchCount(fetchCount);
            chatRoomConfig.setFetchTimeout(fetchTimeout);
            return chatRoomConfig;
        }

    }
}
