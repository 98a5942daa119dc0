/*
 * Tests parsing of a domain-map location response: a full JSON body, a serialize-and-parse round
 * trip, and a data value that is not an object.
 */
package zallerex.android.mustang.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DomainMapLocationResponseTest {

    @Test
    public void readsTheRegionAndItsDomainsAndWritesThemBack() throws Exception {
        String json = "{\"code\":0,\"message\":\"ok\",\"data\":{\"crossRegion\":true,\"regionName\":\"EU\","
                + "\"regionId\":3,\"countryCode\":\"DE\",\"domainInfos\":[{\"domain\":\"api.example\",\"ttl\":600,"
                + "\"ip\":\"10.0.0.1\",\"rawDomain\":\"api\"},{\"domain\":\"img.example\"}]}}";

        DomainMapLocationResponse response = DomainMapLocationResponse.Companion.parse(json);

        DomainMapLocationData data = response.getData();
        assertTrue(data.crossRegion);
        assertEquals("DE", data.countryCode);
        assertEquals(2, data.domainInfos.size());
        assertEquals(600L, data.domainInfos.get(0).getTtl());
        // The second domain has only its domain key, so its ip must read as an empty string, not
        // null.
        assertEquals("", data.domainInfos.get(1).getIp());
        // Passes only if serialize writes back every value that parse read, so a field dropped in
        // either direction fails here.
        assertEquals(response, DomainMapLocationResponse.Companion.parse(DomainMapLocationResponse.Companion.serialize(response)));
    }

    @Test
    public void dataThatIsNoObjectReadsAsEmpty() throws Exception {
        DomainMapLocationResponse response = DomainMapLocationResponse.Companion.parse("{\"code\":5,\"data\":\"x\"}");
        assertEquals(5, response.getCode());
        // assertSame, not assertEquals: a string in data must yield the one shared empty instance,
        // while code 5 is still read.
        assertSame(DomainMapLocationData.Companion.getEmpty(), response.getData());
    }
}
