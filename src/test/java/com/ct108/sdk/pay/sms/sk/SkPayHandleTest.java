/*
 * Feeds SkPayHandle with SMS SDK answers as Message objects and checks the result codes and
 * messages that come out.
 */
package com.ct108.sdk.pay.sms.sk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.ct108.sdk.PayTestBase;
import com.ct108.sdk.common.UnicodeHelper;

import java.util.Arrays;

import org.junit.Test;

public class SkPayHandleTest extends PayTestBase {

    private void handle(int what, String answer) {
        // A new handle is built for each message, but all of them report through the same game and
        // response, so results accumulate in order.
        new SkPayHandle(new SkPayMethod(game, response), null).handleMessage(Message.obtain(null, what, answer));
    }

    @Test
    public void smsAnswersBecomeResults() {
        handle(1000, "msg_code=100&pay_status=102&pay_price=650");
        handle(1000, "msg_code=100&pay_status=101&pay_price=650&error_code=5");
        handle(1000, "msg_code=100&pay_price=650");
        handle(1000, "msg_code=101&error_code=503");
        handle(1000, "msg_code=101&error_code=7");
        handle(2, null);
        // Status 103 adds nothing, so seven messages yield six results.
        handle(1000, "msg_code=100&pay_status=103&pay_price=650");
        assertEquals(Arrays.asList(0, -1, -1, -1, -1, -1), results);
        assertEquals(Arrays.asList("支付成功", "支付失败,错误号：5", "支付失败", "支付取消", "支付失败,错误号：7", "支付失败,err:2"), messages);
        assertEquals("650", data.get(0).get("pay_price"));
    }

    @Test
    public void cardInputMustBeWellFormedUtf8() throws Exception {
        assertTrue(UnicodeHelper.isUTF8("卡号123".getBytes("utf-8")));
        // A lone 0xC3 is a cut-off two-byte lead, and 0xE4 followed by 0x41 lacks continuation
        // bytes, so both fail.
        assertFalse(UnicodeHelper.isUTF8(new byte[] { (byte) 0xC3 }));
        assertFalse(UnicodeHelper.isUTF8(new byte[] { (byte) 0xE4, 0x41, 0x41 }));
    }
}
