// Stand-in for the Baidu panorama SDK's BMapManager: the panoramas here need no engine or key, so init accepts the call.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
    public BMapManager(Context context) {
    }

    public boolean init(MKGeneralListener listener) {
        return true;
    }
}
