// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), which no registry serves: no payment
// is made; pay() answers cancelled (6001) unless a test sets another result status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String resultStatus = "6001";

    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={" + resultStatus + "};memo={};result={" + orderInfo + "}";
    }

    /**
     * Fixed false here; the Alipay SDK checks for an account.
     */
    public boolean checkAccountIfExist() {
        return false;
    }
}
