/*
 * Pins the symbol each ObservationHelper encoder gives for sample readings: single-signal encoders
 * first, then combined ones.
 */
package com.telrelia.hmm.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ObservationHelperTest {

    @Test
    void singleReadingsFallInTheirBucketsAndClamp() {
        // Readings far outside the usual range still get a bucket: speed 200 gives 12 and
        // temperature -10 gives 1.
        assertEquals(5, ObservationHelper.speedObservation(57));
        assertEquals(12, ObservationHelper.speedObservation(200));
        assertEquals(1, ObservationHelper.tempObservation(-10));
        assertEquals(5, ObservationHelper.tempObservation(85));
        assertEquals(5, ObservationHelper.rpmObservation(2600));
        assertEquals(2, ObservationHelper.percentObservation(45));
    }

    @Test
    void combinedEncodersMixTheirBuckets() {
        assertEquals(202, ObservationHelper.engineObservation(2600, 85, 45));
        assertEquals(55, ObservationHelper.anomalousObservation(57, 2600));
        assertEquals(12, ObservationHelper.catalystObservation(450, 120));
        assertEquals(7, ObservationHelper.oxygenObservation(60, 50));
        assertEquals(12, ObservationHelper.injectorObservation(25, 310));
    }
}
