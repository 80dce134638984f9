/*
 * Data holder that pairs a click listener with label and icon ints.
 */
package com.fw.gps.model;

import android.view.View;

public class MenuItem {
   public View.OnClickListener clickListener;

    public int labelRes;
    public int iconRes;

}
