// Stand-in for the chart library (v3 API) that no reachable registry serves: it keeps what it is
// given so it can be read back, and draws nothing.
package com.github.mikephil.charting.utils;

import android.os.Build;

public final class Utils {
    private Utils() {}

    public static int getSDKInt() { return Build.VERSION.SDK_INT; }
}
