/*
 * Turns dp into whole pixels using the system density, rounded: 10 dp at density 1.5 gives 15.
 */
package com.fenvabex.utils;

import android.content.res.Resources;

public class ConvertUtils {
    public static int dip2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
