/*
 * Describes the JSON payload that lists payment methods, mapped by Gson through the SerializedName
 * keys. The top-level list under "object" holds one GlobalPaymentMethodData per method. Its "data"
 * detail nests card summaries, issuers, logos in three sizes and a "sources" wrapper of
 * StripeSource entries. Every nested type implements Serializable so a parsed entry can be passed
 * on whole; the outer class does not declare Serializable itself.
 */
package com.zallerex.mobikeapp.data;

import com.google.gson.annotations.SerializedName;
import com.zallerex.common.model.api.CommonResponse;

import java.io.Serializable;
import java.util.List;

public class GlobalPaymentMethodResponse extends CommonResponse {

    /**
     * Filled from the "object" key, not "data"; it stays null when the key is absent.
     */
    @SerializedName("object")
    public List<GlobalPaymentMethodData> data;

    public static class GlobalPaymentMethodLogo implements Serializable {
        @SerializedName("normal")
        public String normal;
        @SerializedName("small")
        public String small;
        @SerializedName("tiny")
        public String tiny;
    }

    public static class GlobalPaymentMethodIssuer implements Serializable {
        @SerializedName("issuerId")
        public String id;
        @SerializedName("name")
        public String name;

        /**
         * Lets code build an issuer from an id and a display name, besides reading one from the
         * JSON keys "issuerId" and "name".
         */
        public GlobalPaymentMethodIssuer(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static class GlobalPaymentMethodCard implements Serializable {
        @SerializedName("expiryMonth")
        public String expiryMonth;
        @SerializedName("expiryYear")
        public String expiryYear;
        @SerializedName("reference")
        public String ref;
        @SerializedName("cardSummary")
        public String summary;
    }

    public static class StripeSource implements Serializable {
        @SerializedName("expMonth")
        public String expirationMonth;
        @SerializedName("expYear")
        public String expirationYear;
        @SerializedName("id")
        public String id;
        @SerializedName("last4")
        public String lastFour;
    }

    public static class StripeSourceData implements Serializable {
        /**
         * The list sits under a further "data" key, so the JSON path is sources.data[].
         */
        @SerializedName("data")
        public List<StripeSource> sources;
    }


    public static class GlobalPaymentMethodDetail implements Serializable {
        @SerializedName("brandCode")
        public String brandcode;
        @SerializedName("cardList")
        public List<GlobalPaymentMethodCard> cards;
        @SerializedName("description")
        public String description;
        /**
         * Boxed Boolean, so a missing key leaves it null rather than false, and unboxing it then
         * throws.
         */
        @SerializedName("isRecommend")
        public Boolean isRecommend;
        @SerializedName("issuers")
        public List<GlobalPaymentMethodIssuer> issuers;
        @SerializedName("publicKey")
        public String key;
        @SerializedName("logos")
        public GlobalPaymentMethodLogo logos;
        @SerializedName("name")
        public String name;
        @SerializedName("sources")
        public StripeSourceData stripe;
    }

    public static class GlobalPaymentMethodData implements Serializable {

        @SerializedName("availability")
        public String avail;
        @SerializedName("data")
        public GlobalPaymentMethodDetail data;
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
        /**
         * The JSON key "code" is read into an int named source; a missing key leaves 0.
         */
        @SerializedName("code")
        public int source;
        @SerializedName("title")
        public String title;
        @SerializedName("type")
        public String type;
    }
}
