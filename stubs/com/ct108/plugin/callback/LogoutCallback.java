// Stand-in for the game's plug-in host (com.ct108.plugin): the game's answer to the exit dialog.
package com.ct108.plugin.callback;

public interface LogoutCallback {
    void onConfirm();

    void onCancel();
}
