/*
 * Checks GeoUtils.distanceMeters against spherical great-circle values, and
 * StringUtils.truncateWithEllipsis right at its limit.
 */
package com.fw.gps.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoAndTextRulesTest {

    @Test
    public void distanceIsTheGreatCircleDistanceInMeters() {
        assertEquals(0, GeoUtils.distanceMeters(22.5, 114.0, 22.5, 114.0), 1e-6);
        // One degree of latitude on a sphere of radius 6378.137 km.
        assertEquals(111319.5, GeoUtils.distanceMeters(22.0, 114.0, 23.0, 114.0), 1.0);
        // Along a parallel the distance shrinks with the cosine of the latitude.
        assertEquals(111319.5 * Math.cos(Math.toRadians(60)), GeoUtils.distanceMeters(60.0, 10.0, 60.0, 11.0), 50.0);
    }

    @Test
    public void truncationAddsAnEllipsisOnlyWhereItCuts() {
        assertEquals("abcde", StringUtils.truncateWithEllipsis(5, "abcde"));
        // One character over the limit keeps the first five and appends three dots, so the result
        // is longer than the limit itself.
        assertEquals("abcde...", StringUtils.truncateWithEllipsis(5, "abcdef"));
    }
}
