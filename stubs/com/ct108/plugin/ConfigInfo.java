// Stand-in for the game's plug-in host (com.ct108.plugin), which this project does not hold:
// the game's settings that the host hands to its plug-in.
package com.ct108.plugin;

public class ConfigInfo {
    private final int gameId;
    private final String extInfo;

    public ConfigInfo(int gameId, String extInfo) {
        this.gameId = gameId;
        this.extInfo = extInfo;
    }

    public int getGameId() {
        return gameId;
    }

    public String getExtInfo() {
        return extInfo;
    }
}
