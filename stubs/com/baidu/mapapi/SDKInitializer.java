// Stand-in for the Baidu map SDK's SDKInitializer: the maps here need no engine or key, so it accepts the call.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
