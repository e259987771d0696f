// Stand-in for the sign-in SDK (com.ct108.sdk.usercenter): each screen reports to the callback
// with its action id, status 0 only while UserData holds a signed-in account.
package com.ct108.sdk.usercenter;

/**
 * No screen is shown: each call reports at once, on the caller's thread, to the callback from
 * init, or to nobody before init. AutoLogin and ShowLoginDialog ignore the game id and extra info.
 */
public class Ct108UserSdk {
    private static ActionCallback callback;

    public static void init(ActionCallback actionCallback) {
        callback = actionCallback;
    }

    public static String GetUserId() {
        return String.valueOf(UserData.getInstance().getUserId());
    }

    public static String GetUserName() {
        return UserData.getInstance().getUserName();
    }

    private static void report(int actionId) {
        if (callback == null) {
            return;
        }
        String name = UserData.getInstance().getUserName();
        if (name != null && !name.isEmpty()) {
            callback.onCompleted(actionId, 0, "成功");
        } else {
            callback.onCompleted(actionId, 1, "未登录");
        }
    }

    public static void AutoLogin(int gameId, String extInfo) {
        report(1);
    }

    public static void ShowUserCenter() {
        report(2);
    }

    public static void ShowLoginDialog(int gameId, String extInfo) {
        report(3);
    }

    public static void ShowModifyNameDialog() {
        report(4);
    }

    public static void ShowModifyPasswordDialog() {
        report(5);
    }

    public static void ShowModifySexDialog() {
        report(6);
    }

    public static void ShowBindUnbindPhoneDialog() {
        report(10);
    }

    public static void ShowUnbindPhoneDialog() {
        report(11);
    }
}
