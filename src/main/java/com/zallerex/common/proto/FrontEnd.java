/*
 * Protobuf messages for event statistics, encoded on CodedOutputStream and CodedInputStream. Each
 * message class lists its schema in a static FIELDS table of Field descriptors, and the shared
 * Message and Builder do all reading and writing by field number through that table. A caller
 * fills a type's Builder with its typed setters, build() takes a frozen snapshot, and toByteArray
 * writes each set value; AppActionEvent.parseFrom runs the same tables backwards through parse,
 * making nested messages through each Field's Maker. Getters on either side turn an unset field
 * into its default, so they never return null.
 */
package com.zallerex.common.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The front-end statistics protocol: an app action event with the page, entity, user, location and
 * device it happened on, in protobuf wire format. Field numbers follow the order of each message's
 * FIELDS; an enum is written as its ordinal.
 */
public final class FrontEnd {

    private FrontEnd() {
    }

    /**
     * Enums go on the wire as ordinals, so a constant's position is its number: adding one in the
     * middle or reordering shifts every later value and changes how stored data reads back. The
     * first constant, ADD_PAYMENT_PAGE_INTL, is 0 and is also what an unset page name reads as.
     */
    public enum PageName {
        ADD_PAYMENT_PAGE_INTL, AUTO_RENEW_PAGE, BIKE_SLEEP_PAGE, BLUETOOTH_GUIDE_PAGE,
        BUY_NONDEPOSIT_MONTHCARD_PAGE, CARD_MANAGEMENT_PAGE_INTL, CHANGE_MOBILE_NO_PAGE, CHECK_PASS_PAGE,
        CREATE_PASSWORD_PAGE_INTL, CREDIT_SCORE_PAGE, CRM_PUSH_PAGE, CUSTOMER_FOUND_ILL_BIKES,
        CUSTOMER_FOUND_PROBLEM_PAGE, CUSTOMER_ILLEGAL_PARKING, CUSTOMER_RIDING_PAGE, CUSTOMER_SERVICE,
        CUSTOMER_UNLOCK, DR_MEMBERSHIP_BUY_SUCCESS_PAGE, EMAIL_PAGE_INTL, ENTER_PASSWORD_PAGE_INTL,
        ENTER_PIN_PAGE_INTL, ESCOOTER_ARRIVED_PARKING_LOT_PAGE, ESCOOTER_MAIN_PAGE,
        ESCOOTER_NOT_IN_PARKING_LOT_PAGE, ESCOOTER_NO_PARKING_PAGE, ESCOOTER_OUTSIDE_OPERATION_AREA_PAGE,
        ESCOOTER_RIDING_PAGE, ESCOOTER_UNLOCK_CONFIRM_PAGE, ESCOOTER_UNLOCK_LOADING_PAGE, FACE_CHECK_PAGE,
        FACE_RECOGNITION_PAGE, FORCE_LOCK_CHECK_SUCCESS_PAGE, HEAD_PORTRAIT_PAGE, LOADING_PAGE,
        LOCATION_GUIDE_PAGE, LOCK_CHECK_FAILED_PAGE, LOCK_CHECK_SUCCESS_PAGE, MAIN_PAGE, MEMBER_BENEFITS_PAGE,
        MESSAGELIST_PAGE, MESSAGE_ACTIVITY_PAGE, MY_INFO_PAGE, MY_RED_PACKET, MY_RIDE_PAGE, MY_TRIPS_PAGE,
        MY_WALLET_PAGE, NONDEPOIST_PAYG_SUCCESS_PAGE, NOTICE_POP_PAGE, OB_PAGE_INTL, ONE_CLICK_LOGIN_FAIL_PAGE,
        ONE_CLICK_LOGIN_PAGE, OPEN_BLUETOOTH_PAGE, ORDER_BILLING_PAGE, OUTSIDE_PARKING_AREA_CONFIRMATION_PAGE,
        OUTSIDE_PARKING_AREA_PROMPT_PAGE, PASS_PAGE_INTL, PAYMENT_PAGE_INTL, PERSONAL_INFO_PAGE,
        PHONE_LOGIN_PAGE_INTL, PROFILE_SUB_PAGE, RECHARGE_BALANCE_PAGE, REGISTER_PAGE, RENEW_CANCEL_PAEG_INTL,
        RETURN_BIKE_PAGE, SCAN_PAGE, SERVICE_TERMS_PAGE_INTL, SHARE_POP_PAGE, SHORTRIDE_ILL_CONFIRM_PAGE,
        SPOCK_FINDSTOP_RESULT_PAGE, SPOCK_LOCK_PAGE, SPOCK_MAIN_PAGE, SPOCK_RIDING_PAGE, SPOCK_TEACHING_PAGE,
        SPOCK_UNLOCK_PAGE, START_UP_PAGE, THIRD_PAYMENT_PAGE_INTL, UNLOCK_RE_CONFIRM_PAGE, USER_AGREEMENT_PAGE,
        VEHICLE_SHARE_COUPON_PAGE, WX_NOAUTH_PAGE, ZALLEREX_COIN_LIST
    }

    /**
     * FULL_PAGE is 0 and the default of an unset page type; POP_PAGE goes out as 2.
     */
    public enum PageType { FULL_PAGE, SUB_PAGE, POP_PAGE }

    /**
     * OPEN_PAGE, at 0, is what an unset action type reads as; AB_TEST goes out as 11.
     */
    public enum ActionType {
        OPEN_PAGE, LEAVE_PAGE, CLICK, REQUEST, RESPONSE, LOADING, SCAN_QR, PUSH_ARRIVED, OPEN_PUSH,
        TURN_BACKEND, RETURN_FRONTEND, AB_TEST
    }

    /**
     * OTHER_ENTITY_TYPE is 0 and the default; H5_PAGE goes out as 6.
     */
    public enum EntityType { OTHER_ENTITY_TYPE, BUTTON, ICON, BANNER, CARD, POP_WINDOW, H5_PAGE }

    /**
     * The first constant is 0 and the default of an unset biz type; PUBLIC_TRANSIT goes out as 9.
     */
    public enum BizType { ZALLEREX_APP, BIKE, SPOCK, ESCOOTER, MOCAR, TAXI, CARPOOL, MINIBUS, LIMO, PUBLIC_TRANSIT }

    /**
     * UNKOWN_TEST_TYPE is 0 and the default; ABTEST_METRIC goes out as 2.
     */
    public enum TestType { UNKOWN_TEST_TYPE, ABTEST_TRIGGER, ABTEST_METRIC }

    /** UNRECOGNIZED: a network whose type the app does not tell apart. */
    public enum NetworkType { UNRECOGNIZED, NET_OFFLINE, NET_WIFI, NET_CELLULAR }

    /**
     * Its one constant is ordinal 0, so setting ANDROID writes a 0 and an unset os also reads as
     * ANDROID; getters cannot tell the two apart.
     */
    public enum OS { ANDROID }

    /**
     * As with OS, APP is both the only value and the default.
     */
    public enum Platform { APP }

    /** What a field holds and so how it goes on the wire. */
    private enum Kind { STRING, INT32, INT64, DOUBLE, ENUM, MESSAGE, MESSAGES, STRING_MAP }

    /** Makes a message of one type from its field values. */
    private interface Maker {
        /**
         * Each message type passes its constructor, as in Network::new, which keeps the array as
         * the message's values; parse hands it a freshly read array and valueOrDefault an all-null
         * one of the type's FIELDS length.
         */
        Message make(Object[] values);
    }

    /**
     * A schema entry for one field. Only what its kind needs is set: enumType for ENUM, fields and
     * maker for MESSAGE and MESSAGES, nothing for the scalar kinds, which is why one STRING or
     * INT32 instance can be shared by every table.
     */
    private static final class Field {
        final Kind kind;
        final Class<? extends Enum<?>> enumType;
        final Field[] fields;
        final Maker maker;

        Field(Kind kind, Class<? extends Enum<?>> enumType, Field[] fields, Maker maker) {
            this.kind = kind;
            this.enumType = enumType;
            this.fields = fields;
            this.maker = maker;
        }
    }

    /**
     * Shared descriptors; a table lists one entry per field, so {STRING, INT32} means field 1
     * holds a string and field 2 an int32.
     */
    private static final Field STRING = new Field(Kind.STRING, null, null, null);
    private static final Field INT32 = new Field(Kind.INT32, null, null, null);
    private static final Field INT64 = new Field(Kind.INT64, null, null, null);
    private static final Field DOUBLE = new Field(Kind.DOUBLE, null, null, null);
    private static final Field STRING_MAP = new Field(Kind.STRING_MAP, null, null, null);

    /**
     * The class lets parse turn an ordinal back into a constant and lets an unset field default to
     * the first constant.
     */
    private static Field enumField(Class<? extends Enum<?>> type) {
        return new Field(Kind.ENUM, type, null, null);
    }

    /**
     * One nested message: fields is the nested type's table and maker its constructor, both needed
     * to parse the bytes and to make the empty default.
     */
    private static Field message(Field[] fields, Maker maker) {
        return new Field(Kind.MESSAGE, null, fields, maker);
    }

    /**
     * A repeated nested message: the value is a List, written as one length-delimited entry per
     * item under the same field number.
     */
    private static Field messages(Field[] fields, Maker maker) {
        return new Field(Kind.MESSAGES, null, fields, maker);
    }

    /** A built message: its values by field number (index + 1); unset fields hold null. */
    public abstract static class Message {
        private final Field[] fields;
        /**
         * Taken from a builder's snapshot or a fresh parse, and not handed out by this class, so a
         * built message keeps its values.
         */
        private final Object[] values;

        Message(Field[] fields, Object[] values) {
            this.fields = fields;
            this.values = values;
        }

        /**
         * Number 1 reads values[0]; a null there comes back as the field's default, so an
         * AppAction with no name gives an empty string from getActionName.
         */
        Object get(int number) {
            return valueOrDefault(fields[number - 1], values[number - 1]);
        }

        /**
         * Writes into an in-memory buffer and turns the checked IOException of the stream API into
         * an unchecked one, so callers of toByteArray need no try block.
         */
        public byte[] toByteArray() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                write(out);
                // CodedOutputStream holds bytes in its own buffer; without flush the tail of the
                // message would be missing from the array.
                out.flush();
                return bytes.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException("writing to a byte array failed", e);
            }
        }

        /**
         * Fields go out in table order, which is ascending number. A null value was never set and
         * writes nothing; a set value is written even when it equals the default, so
         * setLatencyMs(0) still costs tag 16 and a zero byte.
         */
        @SuppressWarnings("unchecked")
        private void write(CodedOutputStream out) throws IOException {
            for (int i = 0; i < fields.length; i++) {
                Object value = values[i];
                if (value == null) {
                    continue;
                }
                int number = i + 1;
                switch (fields[i].kind) {
                    case STRING:
                        // A user id of "ab" as field 1 gives four bytes: tag 10 (1 << 3 | 2,
                        // length-delimited), length 2, then the two characters in UTF-8.
                        out.writeString(number, (String) value);
                        break;
                    case INT32:
                        out.writeInt32(number, (Integer) value);
                        break;
                    case INT64:
                        out.writeInt64(number, (Long) value);
                        break;
                    case DOUBLE:
                        out.writeDouble(number, (Double) value);
                        break;
                    case ENUM:
                        // The ordinal goes out as a varint: PageType.POP_PAGE as Page field 2
                        // writes tag 16 and then 2.
                        out.writeEnum(number, ((Enum<?>) value).ordinal());
                        break;
                    case MESSAGE:
                        // The nested message is encoded on its own and written length-delimited,
                        // the protobuf encoding of an embedded message, so the bytes of a deep
                        // child are copied once at each level above it.
                        out.writeByteArray(number, ((Message) value).toByteArray());
                        break;
                    case MESSAGES:
                        // One entry per item under the same number, in list order; an empty list
                        // writes nothing. An InstalledAppInfo item, having no fields, goes out in
                        // AppCommon as tag 42 and length 0.
                        for (Message item : (List<Message>) value) {
                            out.writeByteArray(number, item.toByteArray());
                        }
                        break;
                    case STRING_MAP:
                        // Each entry becomes a small message with the key as field 1 and the value
                        // as field 2, protobuf's map encoding: putExtends("k", "v") on EntityInfo
                        // gives 0A 01 6B 12 01 76, written after tag 82 and length 6.
                        for (Map.Entry<String, String> entry : ((Map<String, String>) value).entrySet()) {
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            CodedOutputStream pair = CodedOutputStream.newInstance(bytes);
                            pair.writeString(1, entry.getKey());
                            pair.writeString(2, entry.getValue());
                            pair.flush();
                            out.writeByteArray(number, bytes.toByteArray());
                        }
                        break;
                }
            }
        }
    }

    /**
     * Gives what protobuf getters give for a field never set: an empty string, 0, 0L, 0.0, the
     * enum's first constant, an all-unset nested message, or an empty unmodifiable list or map.
     */
    private static Object valueOrDefault(Field field, Object value) {
        if (value != null) {
            return value;
        }
        switch (field.kind) {
            case STRING:
                return "";
            case INT32:
                return 0;
            case INT64:
                return 0L;
            case DOUBLE:
                return 0.0;
            case ENUM:
                return field.enumType.getEnumConstants()[0];
            case MESSAGE:
                // The array is all null, so each field of this message reads as its own default in
                // turn, to any depth. A new instance is made on every call, so two reads of an
                // unset message field give separate objects with the same defaults.
                return field.maker.make(new Object[field.fields.length]);
            case MESSAGES:
                return Collections.emptyList();
            // Only STRING_MAP is left by here.
            default:
                return Collections.emptyMap();
        }
    }

    /** Reads the values of a message with the given fields; unknown fields and enum numbers are skipped. */
    private static Object[] parse(Field[] fields, byte[] data) throws IOException {
        // Starts all null, so a field absent from the bytes stays unset and reads as its default.
        Object[] values = new Object[fields.length];
        CodedInputStream in = CodedInputStream.newInstance(data);
        while (true) {
            // readTag gives 0 once the data is used up, which is the normal way out of the loop.
            int tag = in.readTag();
            if (tag == 0) {
                return values;
            }
            // The low three bits, the wire type, are not consulted: the table's kind alone decides
            // how to read, so the writer must use the same table. Tag 26 is field 3 (26 >>> 3),
            // read for a Location as a string into values[2].
            int number = tag >>> 3;
            // Numbers outside the table, such as field 7 inside a User, go to skipField, which
            // uses the wire type to step over the value; for InstalledAppInfo, with an empty
            // table, every field goes this way.
            if (number < 1 || number > fields.length) {
                in.skipField(tag);
                continue;
            }
            Field field = fields[number - 1];
            int i = number - 1;
            switch (field.kind) {
                case STRING:
                    values[i] = in.readString();
                    break;
                case INT32:
                    values[i] = in.readInt32();
                    break;
                case INT64:
                    values[i] = in.readInt64();
                    break;
                case DOUBLE:
                    values[i] = in.readDouble();
                    break;
                case ENUM:
                    int ordinal = in.readEnum();
                    Enum<?>[] constants = field.enumType.getEnumConstants();
                    // An ordinal outside the enum, such as 5 for the three PageType constants or a
                    // negative one, leaves the slot as it was, so it reads as FULL_PAGE unless set
                    // earlier in the data.
                    if (ordinal >= 0 && ordinal < constants.length) {
                        values[i] = constants[ordinal];
                    }
                    break;
                case MESSAGE:
                    // Reads the nested bytes with the nested type's table; a second occurrence of
                    // the field replaces the first message.
                    values[i] = field.maker.make(parse(field.fields, in.readByteArray()));
                    break;
                case MESSAGES:
                    // Each occurrence appends one item, so items come back in the order they were
                    // written.
                    listOf(values, i).add(field.maker.make(parse(field.fields, in.readByteArray())));
                    break;
                case STRING_MAP:
                    // Each entry is read from its own stream: a missing key or value stays empty,
                    // and a key seen again replaces its value while keeping its first position in
                    // the LinkedHashMap.
                    CodedInputStream pair = CodedInputStream.newInstance(in.readByteArray());
                    String key = "";
                    String value = "";
                    for (int pairTag = pair.readTag(); pairTag != 0; pairTag = pair.readTag()) {
                        if (pairTag >>> 3 == 1) {
                            key = pair.readString();
                        } else if (pairTag >>> 3 == 2) {
                            value = pair.readString();
                        } else {
                            pair.skipField(pairTag);
                        }
                    }
                    mapOf(values, i).put(key, value);
                    break;
            }
        }
    }

    /**
     * Creates the list on first use, so a repeated field nobody added to stays null and writes
     * nothing; parse and Builder.add both go through here.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> listOf(Object[] values, int i) {
        if (values[i] == null) {
            values[i] = new ArrayList<>();
        }
        return (List<Object>) values[i];
    }

    /**
     * The same for maps, used by parse and Builder.putAll; a LinkedHashMap keeps entries in
     * insertion order, which is the order they are written.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, String> mapOf(Object[] values, int i) {
        if (values[i] == null) {
            values[i] = new LinkedHashMap<>();
        }
        return (Map<String, String>) values[i];
    }

    /** Collects field values; setters refuse null as protobuf's do. */
    public abstract static class Builder<B extends Builder<B, M>, M extends Message> {
        private final Field[] fields;
        private final Object[] values;

        /**
         * Sized from the type's table, so a Builder and the Message it builds index the same
         * fields.
         */
        Builder(Field[] fields) {
            this.fields = fields;
            this.values = new Object[fields.length];
        }

        /**
         * B is the concrete builder, so the cast lets chained calls keep the typed setters.
         * setLat(1.5) boxes to a Double at values[0]; setting again replaces it.
         */
        @SuppressWarnings("unchecked")
        B set(int number, Object value) {
            if (value == null) {
                throw new NullPointerException();
            }
            values[number - 1] = value;
            return (B) this;
        }

        /**
         * Appends instead of replacing: two calls to addResourceSystem give two items, in call
         * order.
         */
        @SuppressWarnings("unchecked")
        B add(int number, Object value) {
            if (value == null) {
                throw new NullPointerException();
            }
            listOf(values, number - 1).add(value);
            return (B) this;
        }

        /**
         * Every entry is checked before any is stored, so a map with one null key or value throws
         * and leaves the builder unchanged. Entries merge into those already held, a repeated key
         * taking the new value; an empty map still creates the field's map, which then writes
         * nothing.
         */
        @SuppressWarnings("unchecked")
        B putAll(int number, Map<String, String> entries) {
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    throw new NullPointerException();
                }
            }
            mapOf(values, number - 1).putAll(entries);
            return (B) this;
        }

        /**
         * An unset getTimestampMs gives 0L and an unset getCommon a new empty AppCommon; neither
         * is stored, so reading never changes what build() produces.
         */
        Object get(int number) {
            return valueOrDefault(fields[number - 1], values[number - 1]);
        }

        /** A copy of the values, so that later changes to this builder leave the message as built. */
        Object[] snapshot() {
            // clone copies only the array. Strings, boxed numbers, enums and built messages do not
            // change afterwards, so sharing them is enough; the lists and maps the builder keeps
            // adding to are copied and wrapped unmodifiable.
            Object[] copy = values.clone();
            for (int i = 0; i < copy.length; i++) {
                if (copy[i] instanceof List) {
                    copy[i] = Collections.unmodifiableList(new ArrayList<>((List<?>) copy[i]));
                } else if (copy[i] instanceof Map) {
                    copy[i] = Collections.unmodifiableMap(new LinkedHashMap<>((Map<?, ?>) copy[i]));
                }
            }
            return copy;
        }

        /**
         * Each type's build wraps snapshot() in its Message subclass, so one builder can build
         * again after further changes and every message keeps its own values.
         */
        public abstract M build();
    }

    public static final class InstalledAppInfo extends Message {
        /**
         * An empty table: such a message encodes to zero bytes, and anything read inside it is
         * skipped.
         */
        static final Field[] FIELDS = {};

        InstalledAppInfo(Object[] values) {
            super(FIELDS, values);
        }
    }

    public static final class User extends Message {
        /**
         * One string, field 1, the user id; a user with it unset encodes to nothing.
         */
        static final Field[] FIELDS = {STRING};

        User(Object[] values) {
            super(FIELDS, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends FrontEnd.Builder<Builder, User> {
            Builder() {
                super(FIELDS);
            }

            public String getUserId() { return (String) get(1); }
            public Builder setUserId(String value) { return set(1, value); }

            @Override
            public User build() {
                return new User(snapshot());
            }
        }
    }

    public static final class Location extends Message {
        /**
         * Index i is field i + 1: lat 1 and lng 2 as doubles, then citycode, countryCode, adcode
         * and eregionid as strings 3 to 6. The setters below use the same numbers, so a change to
         * this table must change them too.
         */
        static final Field[] FIELDS = {DOUBLE, DOUBLE, STRING, STRING, STRING, STRING};

        Location(Object[] values) {
            super(FIELDS, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends FrontEnd.Builder<Builder, Location> {
            Builder() {
                super(FIELDS);
            }

            /**
             * get(1) gives 0.0 when unset, so the unboxing cast never meets null.
             */
            public double getLat() { return (Double) get(1); }
            public Builder setLat(double value) { return set(1, value); }
            public double getLng() { return (Double) get(2); }
            public Builder setLng(double value) { return set(2, value); }
            public String getCitycode() { return (String) get(3); }
            public Builder setCitycode(String value) { return set(3, value); }
            public String getCountryCode() { return (String) get(4); }
            public Builder setCountryCode(String value) { return set(4, value); }
            public String getAdcode() { return (String) get(5); }
            public Builder setAdcode(String value) { return set(5, value); }
            public String getEregionid() { return (String) get(6); }
            public Builder setEregionid(String value) { return set(6, value); }

            @Override
            public Location build() {
                return new Location(snapshot());
            }
        }
    }

    public static final class Network extends Message {
        /**
         * Field 1 is the network type, so an unset type reads as UNRECOGNIZED, ordinal 0; fields 2
         * to 6 are the carrier strings and the IP text.
         */
        static final Field[] FIELDS = {enumField(NetworkType.class), STRING, STRING, STRING, STRING, STRING};

        Network(Object[] values) {
            super(FIELDS, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends FrontEnd.Builder<Builder, Network> {
            Builder() {
                super(FIELDS);
            }

            public NetworkType getNetworkType() { return (NetworkType) get(1); }
            public Builder setNetworkType(NetworkType value) { return set(1, value); }
            public String getCarrierName() { return (String) get(2); }
            public Builder setCarrierName(String value) { return set(2, value); }
            public String getCarrierCountrycode() { return (String) get(3); }
            public Builder setCarrierCountrycode(String value) { return set(3, value); }
            public String getCarrierMobileNetworkCode() { return (String) get(4); }
            public Builder setCarrierMobileNetworkCode(String value) { return set(4, value); }
            public String getCarrierMobileCountryCode() { return (String) get(5); }
            public Builder setCarrierMobileCountryCode(String value) { return set(5, value); }
            public String getIp() { return (String) get(6); }
            public Builder setIp(String value) { return set(6, value); }

            @Override
            public Network build() {
                return new Network(snapshot());
            }
        }
    }

    public static final class Device extends Message {
        /**
         * Thirteen fields: os (1) and platform (4) are enums, the rest strings up to brand at 13,
         * so setOs(OS.ANDROID) writes tag 8 and a 0.
         */
        static final Field[] FIELDS = {enumField(OS.class), STRING, STRING, enumField(Platform.class), STRING, STRING,
                STRING, STRING, STRING, STRING, STRING, STRING, STRING};

        Device(Object[] values) {
            super(FIELDS, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends FrontEnd.Builder<Builder, Device> {
            Builder() {
                super(FIELDS);
            }

            public OS getOs() { return (OS) get(1); }
            public Builder setOs(OS value) { return set(1, value); }
            public String getOsVersion() { return (String) get(2); }
            public Builder setOsVersion(String value) { return set(2, value); }
            public String getDeviceType() { return (String) get(3); }
            public Builder setDeviceType(String value) { return set(3, value); }
            public Platform getPlatform() { return (Platform) get(4); }
            public Builder setPlatform(Platform value) { return set(4, value); }
            public String getClientVersion() { return (String) get(5); }
            public Builder setClientVersion(String value) { return set(5, value); }
            public String getClientName() { return (String) get(6); }
            public Builder setClientName(String value) { return set(6, value); }
            public String getImei() { return (String) get(7); }
            public Builder setImei(String value) { return set(7, value); }
            public String getMac() { return (String) get(8); }
            public Builder setMac(String value) { return set(8, value); }
            public String getSystemLanguage() { return (String) get(9); }
            public Builder setSystemLanguage(String value) { return set(9, value); }
            public String getTimeZone() { return (String) get(10); }
            public Builder setTimeZone(String value) { return set(10, value); }
            public String getUnionId() { return (String) get(11); }
            public Builder setUnionId(String value) { return set(11, value); }
            public String getManufacter() { return (String) get(12); }
            public Builder setManufacter(String value) { return set(12, value); }
            public String getBrand() { return (String) get(13); }
            public Builder setBrand(String value) { return set(13, value); }

            @Override
            public Device build() {
                return new Device(snapshot());
            }
        }
    }

    public static final class AppCommon extends Message {
        /**
         * Referring to Network.FIELDS and Device.FIELDS here runs those classes' static setup
         * first; the tables only nest downward, from the event to its parts, so that setup always
         * completes before the table that uses it.
         */
        static final Field[] FIELDS = {message(Network.FIELDS, Network::new), message(Device.FIELDS, Device::new),
                STRING, STRING, messages(InstalledAppInfo.FIELDS, InstalledAppInfo::new)};

        AppCommon(Object[] values) {
            super(FIELDS, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends FrontEnd.Builder<Builder, AppCommon> {
            Builder() {
                super(FIELDS);
            }

            /**
             * Unset, this gives a new empty Network rather than null.
             */
            public Network getNetwork() { return (Network) get(1); }
            public Builder setNetwork(Network value) { return set(1, value); }
            public Device getDevice() { return (Device) get(2); }
            public Builder setDevice(Device value) { return set(2, value); }
            public String getChannel() { return (String) get(3); }
            public Builder setChannel(String value) { return set(3, value); }
            public String getTraceId() { return (String) get(4); }
            public Builder setTraceId(String value) { return set(4, value); }
            /**
             * Repeated field 5 has no getter; its items only go out through toByteArray.
             */
            public Builder addUserInstalledApp(InstalledAppInfo value) { return add(5, value); }

            @Override
            public AppCommon build() {
                return new AppCommon(snapshot());
            }
        }
    }

    public static final class Order extends Message {
        /**
         * Order and Bike have a single string field each; their builders are set-only.
         */
        static final Field[] FIELDS = {STRING};

        Order(Object[] values) {
            super(FIELDS, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends FrontEnd.Builder<Builder, Order> {
            Builder() {
                super(FIELDS);
            }

            public Builder setOrderId(String value) { return set(1, value); }

            @Override
            public Order build() {
                return new Order(snapshot());
            }
        }
    }

    public static final class Bike extends Message {
        static final Field[] FIELDS = {STRING};

        Bike(Object[] values) {
            super(FIELDS, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends FrontEnd.Builder<Builder, Bike> {
            Builder() {
                super(FIELDS);
            }

            public Builder setBikeId(String value) { return set(1, value); }

            @Override
            public Bike build() {
                return new Bike(snapshot());
            }
        }
    }

    public static final class NetworkRequest extends Message {
        /**
         * latencyMs (2) and responseSize (3) are int32 varints: setLatencyMs(150) writes tag 16,
         * then 0x96 0x01, and a negative value takes ten bytes. The other six fields are strings,
         * statuscode among them.
         */
        static final Field[] FIELDS = {STRING, INT32, INT32, STRING, STRING, STRING, STRING, STRING};

        NetworkRequest(Object[] values) {
            super(FIELDS, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends FrontEnd.Builder<Builder, NetworkRequest> {
            Builder() {
                super(FIELDS);
            }

            public Builder setApiPath(String value) { return set(1, value); }
            public Builder setLatencyMs(int value) { return set(2, value); }
            public Builder setResponseSize(int value) { return set(3, value); }
            public Builder setMqttIsEnabled(String value) { return set(4, value); }
            public Builder setTransportType(String value) { return set(5, value); }
            public Builder setCommunicationType(String value) { return set(6, value); }
            public Builder setStatuscode(String value) { return set(7, value); }
            public Builder setRequestid(String value) { return set(8, value); }

            @Override
            public NetworkRequest build() {
                return new NetworkRequest(snapshot());
            }
        }
    }

    public static final class ResourceSystem extends Message {
        /**
         * Twenty-two string fields, numbered in the order of the setters below, from eventId at 1
         * to docId at 22.
         */
        static final Field[] FIELDS = {STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING,
                STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING, STRING};

        ResourceSystem(Object[] values) {
            super(FIELDS, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends FrontEnd.Builder<Builder, ResourceSystem> {
            Builder() {
                super(FIELDS);
            }

            public String getEventId() { return (String) get(1); }
            public Builder setEventId(String value) { return set(1, value); }
            public String getDocType() { return (String) get(2); }
            public Builder setDocType(String value) { return set(2, value); }
            public String getDocName() { return (String) get(3); }
            public Builder setDocName(String value) { return set(3, value); }
            public Builder setDocContent(String value) { return set(4, value); }
            public String getKeyWord() { return (String) get(5); }
            public Builder setKeyWord(String value) { return set(5, value); }
            public String getResourceUsage() { return (String) get(6); }
            public Builder setResourceUsage(String value) { return set(6, value); }
            public Builder setIsGreytest(String value) { return set(7, value); }
            public String getPriorityLevel() { return (String) get(8); }
            public Builder setPriorityLevel(String value) { return set(8, value); }
            public Builder setIsBudgetcontrol(String value) { return set(9, value); }
            public Builder setBudgetAmount(String value) { return set(10, value); }
            public Builder setAxisX(String value) { return set(11, value); }
            public Builder setAxisY(String value) { return set(12, value); }
            public Builder setPoiId(String value) { return set(13, value); }
            public Builder setPoiName(String value) { return set(14, value); }
            public Builder setPoiGroup(String value) { return set(15, value); }
            public Builder setPrizeType(String value) { return set(16, value); }
            public Builder setPrizeId(String value) { return set(17, value); }
            public Builder setPrizeName(String value) { return set(18, value); }
            public Builder setPrizeMoney(String value) { return set(19, value); }
            public Builder setPoiLat(String value) { return set(20, value); }
            public Builder setPoiLng(String value) { return set(21, value); }
            public Builder setDocId(String value) { return set(22, value); }

            @Override
            public ResourceSystem build() {
                return new ResourceSystem(snapshot());
            }
        }
    }

    public static final class ABTest extends Message {
        /**
         * sdkVersion (1), groupId (4) and groupFieldType (5) are int32, testType (8) an enum
         * defaulting to UNKOWN_TEST_TYPE, the rest strings.
         */
        static final Field[] FIELDS = {INT32, STRING, STRING, INT32, INT32, STRING, STRING, enumField(TestType.class),
                STRING, STRING};

        ABTest(Object[] values) {
            super(FIELDS, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends FrontEnd.Builder<Builder, ABTest> {
            Builder() {
                super(FIELDS);
            }

            public Builder setSdkVersion(int value) { return set(1, value); }
            public Builder setTestId(String value) { return set(2, value); }
            public Builder setExpId(String value) { return set(3, value); }
            public Builder setGroupId(int value) { return set(4, value); }
            public Builder setGroupFieldType(int value) { return set(5, value); }
            public Builder setGroupFieldValue(String value) { return set(6, value); }
            public Builder setVariation(String value) { return set(7, value); }
            public Builder setTestType(TestType value) { return set(8, value); }
            public Builder setMetricName(String value) { return set(9, value); }
            public Builder setMetricValueStr(String value) { return set(10, value); }

            @Override
            public ABTest build() {
                return new ABTest(snapshot());
            }
        }
    }

    public static final class EntityInfo extends Message {
        /**
         * Fields 1 to 4 are strings (name, id, url, status), 5 and 6 enums, 7 to 9 and 12 nested
         * messages, 10 the extends map and 11 a repeated ResourceSystem.
         */
        static final Field[] FIELDS = {STRING, STRING, STRING, STRING, enumField(EntityType.class),
                enumField(BizType.class), message(Order.FIELDS, Order::new), message(Bike.FIELDS, Bike::new),
                message(NetworkRequest.FIELDS, NetworkRequest::new), STRING_MAP,
                messages(ResourceSystem.FIELDS, ResourceSystem::new), message(ABTest.FIELDS, ABTest::new)};

        EntityInfo(Object[] values) {
            super(FIELDS, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends FrontEnd.Builder<Builder, EntityInfo> {
            Builder() {
                super(FIELDS);
            }

            public String getEntityName() { return (String) get(1); }
            public Builder setEntityName(String value) { return set(1, value); }
            public Builder setEntityId(String value) { return set(2, value); }
            public String getEntityUrl() { return (String) get(3); }
            public Builder setEntityUrl(String value) { return set(3, value); }
            public String getEntityStatus() { return (String) get(4); }
            public Builder setEntityStatus(String value) { return set(4, value); }
            public Builder setEntityType(EntityType value) { return set(5, value); }
            public Builder setBizType(BizType value) { return set(6, value); }
            public Builder setOrder(Order value) { return set(7, value); }
            public Builder setBike(Bike value) { return set(8, value); }
            public Builder setNetworkRequest(NetworkRequest value) { return set(9, value); }
            /**
             * singletonMap takes a null key or value, so such a call still reaches putAll's check
             * and throws.
             */
            public Builder putExtends(String key, String value) { return putAll(10, Collections.singletonMap(key, value)); }
            public Builder putAllExtends(Map<String, String> values) { return putAll(10, values); }
            public Builder addResourceSystem(ResourceSystem value) { return add(11, value); }
            public Builder setAbTest(ABTest value) { return set(12, value); }

            @Override
            public EntityInfo build() {
                return new EntityInfo(snapshot());
            }
        }
    }

    public static final class Page extends Message {
        /**
         * Here the extends map is field 5, after the two enums and the status and source strings.
         */
        static final Field[] FIELDS = {enumField(PageName.class), enumField(PageType.class), STRING, STRING,
                STRING_MAP};

        Page(Object[] values) {
            super(FIELDS, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends FrontEnd.Builder<Builder, Page> {
            Builder() {
                super(FIELDS);
            }

            public PageName getPageName() { return (PageName) get(1); }
            public Builder setPageName(PageName value) { return set(1, value); }
            public PageType getPageType() { return (PageType) get(2); }
            public Builder setPageType(PageType value) { return set(2, value); }
            public String getPageStatus() { return (String) get(3); }
            public Builder setPageStatus(String value) { return set(3, value); }
            public String getPageSource() { return (String) get(4); }
            public Builder setPageSource(String value) { return set(4, value); }
            public Builder putAllExtends(Map<String, String> values) { return putAll(5, values); }

            @Override
            public Page build() {
                return new Page(snapshot());
            }
        }
    }

    public static final class AppAction extends Message {
        /**
         * Type is field 1 (an enum), actionName 2, and the entity 3, a nested EntityInfo.
         */
        static final Field[] FIELDS = {enumField(ActionType.class), STRING, message(EntityInfo.FIELDS, EntityInfo::new)};

        AppAction(Object[] values) {
            super(FIELDS, values);
        }

        /**
         * The only getter on the built message besides AppActionEvent.getAction; unset, it gives
         * an empty string.
         */
        public String getActionName() {
            return (String) get(2);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends FrontEnd.Builder<Builder, AppAction> {
            Builder() {
                super(FIELDS);
            }

            public ActionType getType() { return (ActionType) get(1); }
            public Builder setType(ActionType value) { return set(1, value); }
            public String getActionName() { return (String) get(2); }
            public Builder setActionName(String value) { return set(2, value); }
            public EntityInfo getEntityInfo() { return (EntityInfo) get(3); }
            public Builder setEntityInfo(EntityInfo value) { return set(3, value); }

            @Override
            public AppAction build() {
                return new AppAction(snapshot());
            }
        }
    }

    public static final class AppActionEvent extends Message {
        /**
         * common 1, action 2, atPage 3, user 4 and location 5 are nested messages, timestampMs 6
         * an int64.
         */
        static final Field[] FIELDS = {message(AppCommon.FIELDS, AppCommon::new),
                message(AppAction.FIELDS, AppAction::new), message(Page.FIELDS, Page::new),
                message(User.FIELDS, User::new), message(Location.FIELDS, Location::new), INT64};

        AppActionEvent(Object[] values) {
            super(FIELDS, values);
        }

        /**
         * Unset, this gives a new AppAction with every field at its default, never null.
         */
        public AppAction getAction() {
            return (AppAction) get(2);
        }

        /**
         * Reads the whole tree at once, down through every nested message; malformed bytes raise
         * InvalidProtocolBufferException, a subclass of IOException.
         */
        public static AppActionEvent parseFrom(byte[] data) throws IOException {
            return new AppActionEvent(parse(FIELDS, data));
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends FrontEnd.Builder<Builder, AppActionEvent> {
            Builder() {
                super(FIELDS);
            }

            public AppCommon getCommon() { return (AppCommon) get(1); }
            public Builder setCommon(AppCommon value) { return set(1, value); }
            public AppAction getAction() { return (AppAction) get(2); }
            public Builder setAction(AppAction value) { return set(2, value); }
            public Page getAtPage() { return (Page) get(3); }
            public Builder setAtPage(Page value) { return set(3, value); }
            public User getUser() { return (User) get(4); }
            public Builder setUser(User value) { return set(4, value); }
            public Location getLocation() { return (Location) get(5); }
            public Builder setLocation(Location value) { return set(5, value); }
            /**
             * get(6) gives 0L when unset, so the cast to Long never unboxes null.
             */
            public long getTimestampMs() { return (Long) get(6); }
            public Builder setTimestampMs(long value) { return set(6, value); }

            @Override
            public AppActionEvent build() {
                return new AppActionEvent(snapshot());
            }
        }
    }

    /** The batch that the uploader sends: the events in the order they were added. */
    public static final class MultiAppActionEvent extends Message {
        /**
         * One repeated field: each event is written as tag 10, its length and its bytes, so a
         * batch is the events' encodings back to back.
         */
        static final Field[] FIELDS = {messages(AppActionEvent.FIELDS, AppActionEvent::new)};

        MultiAppActionEvent(Object[] values) {
            super(FIELDS, values);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder extends FrontEnd.Builder<Builder, MultiAppActionEvent> {
            Builder() {
                super(FIELDS);
            }

            /**
             * Rejects null like every setter; each call adds one event.
             */
            public Builder addAppActionEvents(AppActionEvent value) { return add(1, value); }

            @Override
            public MultiAppActionEvent build() {
                return new MultiAppActionEvent(snapshot());
            }
        }
    }
}
