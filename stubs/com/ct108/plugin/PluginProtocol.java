// Stand-in for the game's plug-in host (com.ct108.plugin): the base class of a plug-in, with the
// calls that the host makes on it and the game's settings that it hands over (pluginContext).
package com.ct108.plugin;

import android.app.Activity;
import android.content.Context;

import com.ct108.plugin.callback.LogoutCallback;

import java.util.Hashtable;

/**
 * Only the two callback interfaces and the setter that keeps the host's settings in pluginContext
 * for subclasses carry code; every call the host makes on a plug-in is left abstract.
 */
public abstract class PluginProtocol {

    public interface RealNameRegisterCallback {
        void onCompleted(int status, String msg);
    }

    public interface AntiQueryCallback {
        void onCompleted(int status, String msg);
    }

    protected ConfigInfo pluginContext;

    public void setPluginContext(ConfigInfo pluginContext) {
        this.pluginContext = pluginContext;
    }

    public abstract void InitInApplication(Context context);

    public abstract void InitInStartActivity(Activity context, ConfigInfo configInfo);

    public abstract void InitInActivity(Context context, ConfigInfo configInfo);

    public abstract String getUserId();

    public abstract String getUserName();

    public abstract boolean isLogined();

    public abstract void login();

    public abstract void logout();

    public abstract void accountSwitch();

    public abstract void destroy();

    public abstract String getSessionID();

    public abstract boolean isMusicEnabled();

    public abstract void OnPayOrder(Hashtable<String, String> payOrder);

    public abstract void enterPlatform();

    public abstract void modifyName();

    public abstract void modifyPassword();

    public abstract void bindunbindPhone();

    public abstract void unbindPhone();

    public abstract void modifySex();

    public abstract void moreGame();

    public abstract void realNameRegister(RealNameRegisterCallback callback);

    public abstract void antiAddictionQuery(AntiQueryCallback callback);

    public abstract void waitingForExit(LogoutCallback callback);
}
