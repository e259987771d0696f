// Stand-in for the game's plug-in host (com.ct108.plugin): hands the plug-in's result codes to the
// listener that the game set.
package com.ct108.plugin;

import java.util.Hashtable;

public class TcyListenerWrapper {

    public interface TcyListener {
        void onCallback(int code, String msg, Hashtable<String, String> data);
    }

    private static final TcyListenerWrapper instance = new TcyListenerWrapper();
    private TcyListener listener;

    public static TcyListenerWrapper getInstance() {
        return instance;
    }

    public void setListener(TcyListener listener) {
        this.listener = listener;
    }

    public void onCallback(int code, String msg, Hashtable<String, String> data) {
        if (listener != null) {
            listener.onCallback(code, msg, data);
        }
    }
}
