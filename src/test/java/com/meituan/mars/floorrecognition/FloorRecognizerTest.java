/*
 * Checks that a FloorRecognizer reference taken before the singleton was dropped still accepts and
 * reports a floor.
 */
package com.meituan.mars.floorrecognition;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FloorRecognizerTest {

    @Test
    public void aHeldRecognizerStillAnswersAfterASampleWhileOff() {
        FloorRecognizer recognizer = FloorRecognizer.getInstance();
        // off by default, so the sample drops the singleton
        recognizer.addSample(12.5, 1000L);

        recognizer.setCurrentFloor(3);
        assertEquals(3, recognizer.getFloor());
        // The trend stays 0 after a floor is set directly.
        assertEquals(0, recognizer.getTrend());
    }
}
