// Stand-in for the Skymobi SMS pay SDK (com.skymobi.pay.sdk.normal.zimon), which no registry
// serves: its application object, which must be started before EpsEntry can pay.
package com.skymobi.pay.sdk.normal.zimon;

import android.content.Context;

public class EpsApplication {
    private static boolean started;

    public EpsApplication() {
    }

    public void onStart(Context context) {
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }
}
