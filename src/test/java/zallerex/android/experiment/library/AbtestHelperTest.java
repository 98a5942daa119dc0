/*
 * Tests the A/B test helper against an in-memory config map and a list of reports. Each config
 * holds experiment 7 in layer 3, with one or more groups and an optional JSON selector. Every
 * group carries a white list, a bucket list and a single color strategy. The cases cover a
 * white-listed id picking its group with one report, control assignment by bucket, defaults for a
 * missing config or an untargeted crowd, and a partition decoded from base64.
 */
package zallerex.android.experiment.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class AbtestHelperTest {
    /**
     * Configs keyed by factor tag; the source ignores the exact flag and looks keys up directly.
     */
    private final Map<String, AbtestConfig> configs = new HashMap<>();
    private final List<AbtestEvent> reported = new ArrayList<>();
    private AbtestHelper helper;

    @Before
    public void setUp() {
        // The record of reports already sent is shared across helpers, so it is cleared before
        // each test; otherwise an earlier test's report could suppress one here.
        AbtestInfo.Companion.getReported().clear();
        ConfigSource source = new ConfigSource() {
            @Override
            public AbtestConfig find(String key, boolean exact) {
                return configs.get(key);
            }
        };
        ReportHandler handler = new ReportHandler() {
            @Override
            public void report(AbtestEvent data) {
                reported.add(data);
            }
        };
        helper = new AbtestHelper(source, Collections.<String, String>emptyMap(), handler, AbtestUtils.INSTANCE);
    }

    private AbtestGroup group(int groupId, GroupType type, List<String> whiteList, List<Integer> buckets, String weight) {
        // Every group belongs to experiment 7, with its fifth argument left empty; the last test
        // fills that position with an encoded partition. The strategy maps the key color to the
        // given value.
        return new AbtestGroup(7, groupId, type, buckets, "", false, 1,
                Collections.singletonList(new Strategy("color", weight)), whiteList);
    }

    private void addExp(String tag, String selector, AbtestGroup... groups) throws Exception {
        AbtestExp exp = new AbtestExp();
        exp.setExpId(7);
        exp.setLayerId(3);
        exp.setFactorTag(tag);
        exp.setAbtestGroups(Arrays.asList(groups));
        // The selector is parsed into a Jackson tree only when one is given. With no selector, the
        // cases below still assign groups.
        if (selector != null) {
            exp.setSelector(new ObjectMapper().readTree(selector));
        }
        configs.put(tag, new AbtestConfig(tag, exp));
    }

    @Test
    public void whiteListedIdGetsItsGroupAndIsReportedOncePerDay() throws Exception {
        addExp("exp", null,
                group(1, GroupType.CONTROL_GROUP, Collections.<String>emptyList(), Collections.<Integer>emptyList(), "red"),
                group(2, GroupType.TEST_GROUP, Collections.singletonList("user-1"), Collections.<Integer>emptyList(), "blue"));

        AbtestInfo info = helper.get("exp", "user-1");
        // The same id asks again, so no second report may be added.
        helper.get("exp", "user-1");

        assertTrue(info.isTest());
        assertEquals(Integer.valueOf(2), info.getGroupId());
        assertEquals("blue", info.getString("color", "none"));
        assertEquals(1, reported.size());
        AbtestEvent event = reported.get(0);
        assertEquals(7, event.getExpId());
        assertEquals(2, event.getGroupId());
        assertEquals("user-1", event.getGroupFieldValue());
        assertEquals("a", event.getVariation());
        assertEquals("ABTEST_TRIGGER", event.getTestType());
    }

    @Test
    public void bucketDecidesWhenNotWhiteListed() throws Exception {
        List<Integer> all = new ArrayList<>();
        // All 1000 buckets, 0 to 999, belong to the control group.
        for (int i = 0; i < 1000; i++) all.add(i);
        addExp("exp", null,
                group(1, GroupType.CONTROL_GROUP, Collections.<String>emptyList(), all, "red"));

        AbtestInfo info = helper.test("exp", "someone");

        assertTrue(info.isControl());
        assertEquals("red", info.find("color"));
    }

    @Test
    public void missingConfigAndUntargetedCrowdGiveDefaults() throws Exception {
        assertTrue(helper.test("nothing", "user-1").isDefault());

        // The selector admits only the city Beijing, so the attributes passed with each call
        // decide whether user-1 is in the crowd.
        addExp("city", "{\"city\": {\"$in\": [\"Beijing\"]}}",
                group(2, GroupType.TEST_GROUP, Collections.singletonList("user-1"), Collections.<Integer>emptyList(), "blue"));
        AbtestInfo outside = helper.test("city", "user-1", Collections.singletonMap("city", "Paris"));
        AbtestInfo inside = helper.test("city", "user-1", Collections.singletonMap("city", "Beijing"));

        assertTrue(outside.isDefault());
        // A default result returns the caller's fallback for a key it lacks.
        assertEquals(5, outside.getInt("missing", 5));
        assertTrue(inside.isTest());
        // test assigns groups without reporting anything, even for a white-listed id in a test
        // group.
        assertTrue(reported.isEmpty());
    }

    @Test
    public void base64PartitionsDecodeToBucketNumbers() {
        AbtestGroup group = new AbtestGroup(1, 1, GroupType.TEST_GROUP, null, "AAU=", true, 1,
                Collections.<Strategy>emptyList(), Collections.<String>emptyList());

        // The bucket list here is null, so the buckets come from the encoded string. The expected
        // set is exactly 8 and 10.
        assertEquals(new java.util.HashSet<>(Arrays.asList(8, 10)), group.getPartitionSerial());
        assertFalse(group.getPartitionSerial().contains(0));
    }
}
