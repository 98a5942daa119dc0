/*
 * Checks the mapper bound to one business type and placement. It turns a response into its first
 * ad only when the response's business and spot match. It yields None when they do not match, or
 * when the ad list is empty.
 */
package com.zallerex.modeladx.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.gojuno.koptional.None;
import com.gojuno.koptional.Optional;
import com.zallerex.modeladx.data.BusinessType;
import com.zallerex.modeladx.data.Placement;
import com.zallerex.modeladx.http.AdxInfo;
import com.zallerex.modeladx.http.AdxResponse;

import org.junit.Test;

public class AdxDataSourceTest {

    @Test
    public void onlyTheAnswerForTheSourcesBusinessAndSpotGivesItsFirstAd() throws Exception {
        AdxDataSource.AdxInfoMapper mapper = new AdxDataSource.AdxInfoMapper(BusinessType.Zallerex.INSTANCE,
                Placement.UnlockConfirmBanner.INSTANCE);

        // This response matches the mapper's business and spot; of its two ads, only the first
        // one, 42, is returned.
        Optional<AdxInfo> ad = mapper.apply(AdxResponse.Companion.parse(
                "{\"data\":{\"businessId\":100,\"spotId\":18,\"infos\":[{\"id\":42},{\"id\":43}]}}"));
        assertEquals(42L, ad.toNullable().getId());

        // The same business with a different spot gives None, and so does a matching spot with no
        // ads.
        assertSame(None.INSTANCE, mapper.apply(AdxResponse.Companion.parse(
                "{\"data\":{\"businessId\":100,\"spotId\":7,\"infos\":[{\"id\":42}]}}")));
        assertSame(None.INSTANCE, mapper.apply(AdxResponse.Companion.parse(
                "{\"data\":{\"businessId\":100,\"spotId\":18,\"infos\":[]}}")));
    }
}
