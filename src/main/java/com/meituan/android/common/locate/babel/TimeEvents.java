/*
 * Groups the name constants for timed events by logical section. Each EventKeys holds one prefix
 * and builds the start, end and cost key names from it by adding a suffix. The nested subclasses
 * hold the static event keys for each section. An instance of a subclass gives the key names for
 * the section as a whole.
 */
package com.meituan.android.common.locate.babel;

public class TimeEvents {

    /**
     * Indicating a logical section, the definition of the name constants for a set of events,
     * including start/end/cost.
     */
    public static class EventKeys {
        private final String prefix;

        /**
         * Package-private, so new prefixes are defined only within this package.
         */
        EventKeys(String prefix) {
            this.prefix = prefix;
        }

        /**
         * For example, the prefix "net_io" gives "net_io_start"; endName and costName add "_end"
         * and "_cost" to the same prefix.
         */
        public String startName() {
            return prefix + "_start";
        }

        public String endName() {
            return prefix + "_end";
        }

        public String costName() {
            return prefix + "_cost";
        }

    }

    public static class InitEvents extends EventKeys {
        /**
         * Each of these static fields is a plain EventKeys, not an InitEvents. Only the prefix
         * string sets its key names.
         */
        public static EventKeys applistInit = new EventKeys("applistprvd_init");
        public static EventKeys addApplist = new EventKeys("addapplist_do");
        public static EventKeys wifiRadioBleInit = new EventKeys("wifiradiobleprvd_init");
        public static EventKeys globalSpInit = new EventKeys("globalsp_init");
        public static EventKeys sysLocatorInit = new EventKeys("syslocator_init");
        public static EventKeys megrezStart = new EventKeys("megrez_start");
        public static EventKeys naviTrackInit = new EventKeys("navitrack_init");
        public static EventKeys megrezInit = new EventKeys("megrez_init");

        /**
         * An InitEvents instance gives the section keys "init_start", "init_end" and "init_cost".
         */
        public InitEvents() {
            super("init");
        }
    }

    public static class FirstEvents extends EventKeys {

        public static EventKeys gpsLocate = new EventKeys("gps_locate");
        public static EventKeys bznizLocate = new EventKeys("bzniz_locate");
        public static EventKeys bznizInit = new EventKeys("bzniz_init");
        public static EventKeys bznizloaderInit = new EventKeys("bznizloader_init");

        /**
         * The whole first-locate section uses the keys "first_start", "first_end" and
         * "first_cost".
         */
        public FirstEvents() {
            super("first");
        }
    }

    public static class GearsEvents extends EventKeys {

        public static EventKeys cacheLocate = new EventKeys("cache_locate");
        public static EventKeys jsonBuild = new EventKeys("json_build");
        public static EventKeys netIo = new EventKeys("net_io");
        public static EventKeys jsonParse = new EventKeys("json_parse");
        public static EventKeys cacheTrackUpdate = new EventKeys("cachetrack_update");

        /**
         * The whole section uses the prefix "gears_locate", so its cost key is
         * "gears_locate_cost".
         */
        public GearsEvents() {
            super("gears_locate");
        }
    }
}
