// Stand-in for the game's plug-in host (com.ct108.plugin): knows the game's top activity and its
// game activity, which the game hands over.
package com.ct108.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class TcyPluginWrapper {
    private static Context topContext;
    private static Class<? extends Activity> gameActivity;

    public static void setTopContext(Context context) {
        topContext = context;
    }

    public static Context getTopContext() {
        return topContext;
    }

    public static void setGameActivity(Class<? extends Activity> activityClass) {
        gameActivity = activityClass;
    }

    /** Starts the game activity from the start activity, which then ends. */
    public static void SwitchToGameActivity(Activity from) {
        from.startActivity(new Intent(from, gameActivity));
        from.finish();
    }
}
