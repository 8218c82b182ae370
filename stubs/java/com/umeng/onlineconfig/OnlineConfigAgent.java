package com.umeng.onlineconfig;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng online config (a hosted service that is not served): there is no server to
 * ask here, so an update keeps the parameters the app already has and says so in debug mode.
 */
public class OnlineConfigAgent {
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();
    private boolean debugMode;

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * No request is made and no listener is told; debug mode only adds the log line.
     */
    public void updateOnlineConfig(Context context) {
        if (debugMode) {
            Log.d("OnlineConfigAgent", "online config is not reachable here");
        }
    }
}
