/*
 * Pins down DirectionIcons' mapping from a heading in degrees to one of eight 45-degree sectors,
 * and from that sector to a name, a plain icon and an icon from a per-status-type set. The first
 * test walks every sector bound and checks that all the lookups agree on the sector. The second
 * fixes which set each status type selects, using only the east icon.
 */
package com.fw.gps.util;

import static org.junit.Assert.assertEquals;

import com.fw.xc.xkhl.R;

import org.junit.Test;

public class DirectionIconsTest {

    // Icon sets in sector order N, NE, E, SE, S, SW, W, NW.
    private static final int[][] SETS = {
            {R.drawable.direction_main_n, R.drawable.direction_main_ne, R.drawable.direction_main_e, R.drawable.direction_main_se,
                    R.drawable.direction_main_s, R.drawable.direction_main_sw, R.drawable.direction_main_w, R.drawable.direction_main_nw},
            {R.drawable.direction_gt06_n, R.drawable.direction_gt06_ne, R.drawable.direction_gt06_e, R.drawable.direction_gt06_se,
                    R.drawable.direction_gt06_s, R.drawable.direction_gt06_sw, R.drawable.direction_gt06_w, R.drawable.direction_gt06_nw},
            {R.drawable.direction_gps103_n, R.drawable.direction_gps103_ne, R.drawable.direction_gps103_e, R.drawable.direction_gps103_se,
                    R.drawable.direction_gps103_s, R.drawable.direction_gps103_sw, R.drawable.direction_gps103_w, R.drawable.direction_gps103_nw}};

    @Test
    public void namesAndIconsShareTheEightSectors() {
        int[] names = {R.string.course_N, R.string.course_EN, R.string.course_E, R.string.course_ES,
                R.string.course_S, R.string.course_WS, R.string.course_W, R.string.course_WN};
        // Indexed by sector like names, so index 4, south, expects direct_1.
        int[] plain = {R.drawable.direct_16, R.drawable.direct_8, R.drawable.direct_4, R.drawable.direct_2,
                R.drawable.direct_1, R.drawable.direct_128, R.drawable.direct_64, R.drawable.direct_32};
        // Heading and its sector at each bound; 360 and more is north, a negative heading north-west.
        int[][] headings = {{0, 0}, {22, 0}, {23, 1}, {67, 1}, {68, 2}, {112, 2}, {113, 3}, {157, 3}, {158, 4}, {202, 4},
                {203, 5}, {247, 5}, {248, 6}, {292, 6}, {293, 7}, {337, 7}, {338, 0}, {360, 0}, {405, 0}, {-1, 7}, {-90, 7}};
        // For headings 0 to 359 the expected sector is (heading + 22) / 45 in integer division,
        // taken mod 8: 67 gives 89 / 45 = 1, 68 gives 2, and 338 gives 8, which wraps to north.
        for (int[] heading : headings) {
            String at = "heading " + heading[0];
            assertEquals(at, names[heading[1]], DirectionIcons.getDirectionName(heading[0]));
            assertEquals(at, plain[heading[1]], DirectionIcons.getDirectionIcon(heading[0]));
            // Status types 0, 1 and 2 take the three sets in order.
            for (int type = 0; type < SETS.length; type++) {
                assertEquals(at, SETS[type][heading[1]], DirectionIcons.getDirectionIconForType(heading[0], type));
            }
        }
    }

    @Test
    public void statusTypePicksTheIconSet() {
        // Status types 0, 3 and 4 take the main set, 1 the gt06 set, any other the gps103 set.
        int[][] types = {{0, 0}, {3, 0}, {4, 0}, {1, 1}, {2, 2}, {5, 2}, {-1, 2}};
        for (int[] type : types) {
            // Column 2 of every set is east, the sector of heading 90, so only the choice of set
            // varies.
            assertEquals("type " + type[0], SETS[type[1]][2], DirectionIcons.getDirectionIconForType(90, type[0]));
        }
    }
}
