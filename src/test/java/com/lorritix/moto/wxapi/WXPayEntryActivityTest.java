/*
 * Checks that WXPayEntryActivity turns each WeChat result code into the matching payment report.
 * ERR_OK becomes complete, user cancel becomes cancel, and auth denied and unsupported become
 * fail, with the code carried into the report. A communication error produces no report at all.
 * resultOf sets the activity's static order id and payment info, builds the activity from a PayRun
 * result intent, and returns the first report.
 */
package com.lorritix.moto.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selteto.payment.PayRun;
import com.selteto.payment.Payment;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    private String resultOf(PayRun run, int errCode) {
        // Reports from the previous code are cleared so get(0) is this run's; the statics are set
        // before building because the report carries the order id they hold.
        run.reports.clear();
        WXPayEntryActivity.orderId = "wx-order";
        WXPayEntryActivity.paymentInfo = run.info;
        WXPayEntryActivity screen = Robolectric.buildActivity(WXPayEntryActivity.class, PayRun.wechatResult(errCode)).setup().get();
        assertTrue(screen.isFinishing());
        // Every code, ERR_COMM included, finishes the screen and sets the manager's isCallback.
        assertTrue(Payment.getInstance().getManager().isCallback);
        return run.reports.isEmpty() ? "none" : run.reports.get(0);
    }

    @Test
    public void weChatResultCodesBecomeCompleteCancelOrFail() {
        PayRun run = new PayRun();
        run.pay();

        assertEquals("complete wx-order", resultOf(run, BaseResp.ErrCode.ERR_OK));
        assertEquals(run.info.getCpOrderId(), run.results.get(0).getCpOrderId());
        assertEquals("cancel wx-order", resultOf(run, BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("fail wx-order 101 微信支付授权失败", resultOf(run, BaseResp.ErrCode.ERR_AUTH_DENIED));
        assertEquals("fail wx-order 15 微信支付授权失败", resultOf(run, BaseResp.ErrCode.ERR_UNSUPPORT));
        assertEquals("none", resultOf(run, BaseResp.ErrCode.ERR_COMM));
    }
}
