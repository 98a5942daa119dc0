/*
 * Checks the toBizType mapping, reached through BizTypeKtKt, from each BusinessType object to a
 * statistics BizType.
 */
package com.zallerex.mobikeapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zallerex.common.proto.FrontEnd.BizType;
import com.zallerex.modeladx.data.BusinessType;

import org.junit.Test;

public class BizTypeTest {

    @Test
    public void businessLinesMapToTheirStatisticsBizType() {
        assertEquals(BizType.SPOCK, BizTypeKtKt.toBizType(BusinessType.Spock.INSTANCE));
        assertEquals(BizType.BIKE, BizTypeKtKt.toBizType(BusinessType.Bike.INSTANCE));
        // Car maps to LIMO, so the names on the two sides need not match.
        assertEquals(BizType.LIMO, BizTypeKtKt.toBizType(BusinessType.Car.INSTANCE));
    }

    @Test
    public void businessLinesWithoutBizTypeGiveNull() {
        // These lines have no statistics counterpart and get null, so callers must handle a null
        // result.
        assertNull(BizTypeKtKt.toBizType(BusinessType.EScooter.INSTANCE));
        assertNull(BizTypeKtKt.toBizType(BusinessType.Zallerex.INSTANCE));
    }
}
