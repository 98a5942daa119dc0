/*
 * Holds one request code's server answer and the listener of its flow, and reads the verification
 * type groups from that answer on demand. groupCount and getGroup both parse the current result
 * again on every call, so a result swapped in later is seen at the next call.
 */
package com.meituan.android.yoda.data;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.ActionCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The page data of one request code and the listener of its flow. The verification types
 * offered are read from the data's "type": groups of type ids split by '|', the ids of a group
 * (all of which must pass) by ','.
 */
public class ResultHolder {

    public ActionCallback listener;
    public YodaResult result;
    public final VerifyTypes verifyTypes = new VerifyTypes();

    public final class VerifyTypes {

        public int groupCount() {
            return groups().size();
        }

        /**
         * An index outside 0 to groupCount() - 1 makes List.get throw IndexOutOfBoundsException.
         */
        public List<Integer> getGroup(int index) {
            return groups().get(index);
        }

        private List<List<Integer>> groups() {
            // A missing result, data map or "type" entry all read as no groups.
            Object type = result == null || result.data == null ? null : result.data.get("type");
            if (type == null || type.toString().trim().isEmpty()) {
                return Collections.emptyList();
            }
            List<List<Integer>> groups = new ArrayList<>();
            // Example: "4,18|71" gives [[4, 18], [71]], and "4,,18||" gives [[4, 18]], since blank
            // ids and empty groups are dropped.
            for (String group : type.toString().split("\\|")) {
                List<Integer> ids = new ArrayList<>();
                for (String id : group.split(",")) {
                    if (!id.trim().isEmpty()) {
                        // A non-numeric id makes parseInt throw NumberFormatException out of
                        // groupCount or getGroup.
                        ids.add(Integer.parseInt(id.trim()));
                    }
                }
                if (!ids.isEmpty()) {
                    groups.add(ids);
                }
            }
            return groups;
        }
    }
}
