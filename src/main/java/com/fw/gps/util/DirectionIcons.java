/*
 * Maps a heading in degrees to one of eight compass sectors and returns the matching drawable or
 * string resource id. Sectors are 45 degrees wide and centred on 0, 45, … 315; the north sector
 * covers 0 to 22.5 and everything above 337.5. getDirectionIconForType chooses one of three icon
 * sets by device type, using the same bounds.
 */
package com.fw.gps.util;

import com.fw.xc.xkhl.R;

public class DirectionIcons {

    // Negative directions fall through to the last (north-west) icon
    public static int getDirectionIcon(int dir) {
        // The input is an int, so 22 falls in north and 23 in the next sector, and 400 is above
        // 337.5 and also counts as north. Example: 100 fails the first two tests and matches 67.5
        // < 100 <= 112.5, giving direct_4.
        if ((dir >= 0 && Double.valueOf(dir) <= 22.5) || Double.valueOf(dir) > 337.5 ){
            return R.drawable.direct_16;
        } else if (Double.valueOf(dir) > 22.5 && Double.valueOf(dir) <= 67.5){
            return R.drawable.direct_8;
        } else if (Double.valueOf(dir) > 67.5 && Double.valueOf(dir) <= 112.5){
            return R.drawable.direct_4;
        } else if (Double.valueOf(dir) > 112.5 && Double.valueOf(dir) <= 157.5){
            return R.drawable.direct_2;
        } else if (Double.valueOf(dir) > 157.5 && Double.valueOf(dir) <= 202.5){
            return R.drawable.direct_1;
        } else if (Double.valueOf(dir) > 202.5 && Double.valueOf(dir) <= 247.5){
            return R.drawable.direct_128;
        } else if (Double.valueOf(dir) > 247.5 && Double.valueOf(dir) <= 292.5){
            return R.drawable.direct_64;
        } else {
            return R.drawable.direct_32;
        }
    }

    /**
     * The compass name (a string id) of the sector getDirectionIcon picks. Sector k is centred on
     * k * 45 degrees, so rounding dir / 45 gives the same bounds.
     */
    public static int getDirectionName(int dir) {
        int[] names = {R.string.course_N, R.string.course_EN, R.string.course_E, R.string.course_ES,
                R.string.course_S, R.string.course_WS, R.string.course_W, R.string.course_WN};
        // Example: 200 / 45.0 = 4.44 rounds to 4, which is course_S, the same sector where
        // getDirectionIcon returns direct_1. 338 gives 7.51, which rounds to 8, and % 8 wraps it
        // to north. min caps larger values at 360, which also wraps to 0.
        return dir < 0 ? names[7] : names[(int) Math.round(Math.min(dir, 360) / 45.0) % 8];
    }

    public static int getDirectionIconForType(int dir, int type) {


        // Types 0, 3 and 4 share the main set, type 1 uses gt06, and every other type, negative
        // ones included, uses gps103.
        if (type == 0 || type == 3||type==4) {
            // The bounds match getDirectionIcon, so a negative dir reaches the nw icon of
            // whichever set is chosen.
            if ((dir >= 0 && Double.valueOf(dir) <= 22.5) || Double.valueOf(dir) > 337.5 ){
                return R.drawable.direction_main_n;
            } else if (Double.valueOf(dir) > 22.5 && Double.valueOf(dir) <= 67.5){
                return R.drawable.direction_main_ne;
            } else if (Double.valueOf(dir) > 67.5 && Double.valueOf(dir) <= 112.5){
                return R.drawable.direction_main_e;
            } else if (Double.valueOf(dir) > 112.5 && Double.valueOf(dir) <= 157.5){
                return R.drawable.direction_main_se;
            } else if (Double.valueOf(dir) > 157.5 && Double.valueOf(dir) <= 202.5){
                return R.drawable.direction_main_s;
            } else if (Double.valueOf(dir) > 202.5 && Double.valueOf(dir) <= 247.5){
                return R.drawable.direction_main_sw;
            } else if (Double.valueOf(dir) > 247.5 && Double.valueOf(dir) <= 292.5){
                return R.drawable.direction_main_w;
            } else {
                return R.drawable.direction_main_nw;
            }
        } else if (type == 1) {
            if ((dir >= 0 && Double.valueOf(dir) <= 22.5) || Double.valueOf(dir) > 337.5 ){
                return R.drawable.direction_gt06_n;
            } else if (Double.valueOf(dir) > 22.5 && Double.valueOf(dir) <= 67.5){
                return R.drawable.direction_gt06_ne;
            } else if (Double.valueOf(dir) > 67.5 && Double.valueOf(dir) <= 112.5){
                return R.drawable.direction_gt06_e;
            } else if (Double.valueOf(dir) > 112.5 && Double.valueOf(dir) <= 157.5){
                return R.drawable.direction_gt06_se;
            } else if (Double.valueOf(dir) > 157.5 && Double.valueOf(dir) <= 202.5){
                return R.drawable.direction_gt06_s;
            } else if (Double.valueOf(dir) > 202.5 && Double.valueOf(dir) <= 247.5){
                return R.drawable.direction_gt06_sw;
            } else if (Double.valueOf(dir) > 247.5 && Double.valueOf(dir) <= 292.5){
                return R.drawable.direction_gt06_w;
            } else {
                return R.drawable.direction_gt06_nw;
            }


        } else {
            if ((dir >= 0 && Double.valueOf(dir) <= 22.5) || Double.valueOf(dir) > 337.5 ){
                return R.drawable.direction_gps103_n;
            } else if (Double.valueOf(dir) > 22.5 && Double.valueOf(dir) <= 67.5){
                return R.drawable.direction_gps103_ne;
            } else if (Double.valueOf(dir) > 67.5 && Double.valueOf(dir) <= 112.5){
                return R.drawable.direction_gps103_e;
            } else if (Double.valueOf(dir) > 112.5 && Double.valueOf(dir) <= 157.5){
                return R.drawable.direction_gps103_se;
            } else if (Double.valueOf(dir) > 157.5 && Double.valueOf(dir) <= 202.5){
                return R.drawable.direction_gps103_s;
            } else if (Double.valueOf(dir) > 202.5 && Double.valueOf(dir) <= 247.5){
                return R.drawable.direction_gps103_sw;
            } else if (Double.valueOf(dir) > 247.5 && Double.valueOf(dir) <= 292.5){
                return R.drawable.direction_gps103_w;
            } else {
                return R.drawable.direction_gps103_nw;
            }

        }
    }

}
