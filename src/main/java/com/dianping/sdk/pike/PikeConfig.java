/*
 * Holds the biz id and alias for a client. The setters are private, so values only arrive through
 * Builder.build, which copies the builder's fields into a new config. Either field stays null if
 * never set.
 */
package com.dianping.sdk.pike;

public class PikeConfig {
    private String bizId;
    private String alias;

    private void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getBizId() {
        return bizId;
    }

    private PikeConfig() {

    }

    public String getAlias() {
        return alias;
    }

    private void setAlias(String alias) {
        this.alias = alias;
    }

    public static final class Builder {
        private String bizId;
        private String alias;

        public Builder setBizId(String bizId) {
            this.bizId = bizId;
            return this;
        }

        public Builder setAlias(String alias) {
            this.alias = alias;
            return this;
        }

        /**
         * Each call returns a new config, so one builder can produce several independent
         * instances.
         */
        public PikeConfig build() {
            PikeConfig config = new PikeConfig();
            config.setBizId(this.bizId);
            config.setAlias(this.alias);
            return config;
        }
    }
}
