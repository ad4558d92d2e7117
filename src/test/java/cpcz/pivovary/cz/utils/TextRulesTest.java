/*
 * Pins down two text rules: how GPS.getDistanceWithMetric formats the distance between two points,
 * and what StringHelper treats as empty text or as a valid email address.
 */
package cpcz.pivovary.cz.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextRulesTest {

    @Test
    public void distanceIsInMetresBelowOneKilometreElseTruncatedKilometres() {
        assertEquals("0 m", GPS.getDistanceWithMetric(50.0, 14.0, 50.0, 14.0));
        // 0.005 degree of latitude is about 555.9 m, which stays in whole metres and rounds to
        // 556.
        assertEquals("556 m", GPS.getDistanceWithMetric(50.0, 14.0, 50.005, 14.0));
        // 1 degree of latitude is about 111171 m on the app's sphere: the last digit is dropped
        assertEquals("111,17 km", GPS.getDistanceWithMetric(50.0, 14.0, 51.0, 14.0));
        // 0.009 degree is about 1000.5 m, just over a kilometre, so the output switches to
        // kilometres with two decimals and a comma.
        assertEquals("1,00 km", GPS.getDistanceWithMetric(50.0, 14.0, 50.009, 14.0));
    }

    @Test
    public void emptyTextsAndEmails() {
        assertTrue(StringHelper.isStrEmpty(null));
        // The word null with surrounding spaces counts as empty, as does whitespace alone, while
        // "nul" does not.
        assertTrue(StringHelper.isStrEmpty(" null "));
        assertTrue(StringHelper.isStrEmpty(" \t"));
        assertFalse(StringHelper.isStrEmpty("nul"));

        assertTrue(StringHelper.isValidEmail("jan.novak@pivo.example.CZ"));
        // Each rejected address breaks one rule: a two-letter local part, a one-letter or
        // four-letter final label, or a space.
        assertFalse(StringHelper.isValidEmail("ja@pivo.cz"));
        assertFalse(StringHelper.isValidEmail("jan@pivo.c"));
        assertFalse(StringHelper.isValidEmail("jan@pivo.czech"));
        assertFalse(StringHelper.isValidEmail("jan novak@pivo.cz"));
    }
}
