/*
 * Runs the payment flows end to end through PayRun. It covers the pay list, the WeChat, Alipay and
 * H5 cashier channels, the cashier page's JavaScript bridge, and checkOrder's confirmation of
 * stored orders. Each test builds a fresh PayRun, which resets the singletons and GameServer, and
 * GameServer.setOrderState decides the state the server reports for an order. The assertions read
 * the report strings, the PaymentResult list and the orders still stored locally.
 */
package com.selteto.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lorritix.moto.wxapi.WXPayEntryActivity;
import com.selteto.common.Common;
import com.selteto.common.model.PaymentResult;
import com.selteto.payment.ui.GameWindowManager;
import com.selteto.payment.ui.PayListGameWindow;
import com.selteto.payment.ui.WebViewActivity;
import com.unity3d.player.UnityPlayerActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

/**
 * The pay jobs from the game's Payment.pay / checkOrder call, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @After
    public void unpaidAlipay() {
        // PayTask's result status is static, so it is set back to 6001 after every test, which is
        // the unpaid answer the other tests expect.
        PayTask.setResultStatus("6001");
    }

    private String orderIdOf(PayRun run) {
        // The first callback's result holds the order id that the SDK created.
        return run.results.get(0).getOrderId();
    }

    private WebViewActivity openCashier(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private WebView pageOf(WebViewActivity cashier) {
        // The WebView is taken as the first child of the content frame, which relies on the
        // activity making it the content view.
        return (WebView) ((ViewGroup) cashier.findViewById(android.R.id.content)).getChildAt(0);
    }

    private WebViewActivity.InjectedObject bridgeOf(WebViewActivity cashier) {
        // The bridge object is registered on the WebView under the name InjectedObject, so calling
        // its methods directly acts as the page's script calls would.
        return (WebViewActivity.InjectedObject) shadowOf(pageOf(cashier)).getJavascriptInterface("InjectedObject");
    }

    @Test
    public void payListShowsServerChannelsWithAmountAndCloseCancels() {
        PayRun run = new PayRun();
        run.pay();

        assertEquals("支付金额：¥6.00", ((TextView) run.payWindow().findViewById(R.id.game_sdk_pay_money)).getText().toString());
        ListView list = run.payList();
        // The server offers three channels, with WeChat first.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("微信支付", ((PayChannel) list.getAdapter().getItem(0)).getTitle());

        // Closing before a channel is chosen reports a cancel with an empty order id, but the
        // result still carries the game's cp order id.
        run.payWindow().findViewById(R.id.game_sdk_reg_close).performClick();
        assertEquals("[cancel ]", run.reports.toString());
        assertEquals(run.info.getCpOrderId(), run.results.get(0).getCpOrderId());
        assertFalse(shadowOf(run.app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void payListClosesWhenDestroyedOffTheMainThreadAndTakesAnAnswerWithoutList() throws Exception {
        PayRun run = new PayRun();
        // A separate window manager is driven directly, without Payment.pay, to show the list.
        GameWindowManager manager = new GameWindowManager(run.app);
        manager.showPayList(run.info, run);
        // destroy runs on a thread other than the main one, and the window must still close once
        // the main looper has run what was posted.
        Thread destroyer = new Thread(manager::destroy);
        destroyer.start();
        destroyer.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(run.app).getLatestPopupWindow().isShowing());

        // An answer with code 0 but no channel list inside data parses to null instead of
        // throwing.
        assertNull(new PayListGameWindow(manager).parserPayChannel("{\"code\":0,\"data\":{}}"));
    }

    @Test
    public void weChatPayCreatesOrderAndFailsWith15WhenWeChatIsMissing() {
        PayRun run = new PayRun();
        run.pay();
        // The order is created, then the payment fails with code 15 and an empty message because
        // WeChat is missing.
        run.choose("wxpay_app");
        run.waitForReport();

        // The order id is all digits, so the pattern checks the shape of the whole report.
        assertTrue(run.reports.get(0), run.reports.get(0).matches("fail \\d+ 15 "));
        // The result repeats the amount and adds CNY as the currency.
        assertEquals(600, run.results.get(0).getMoney());
        assertEquals("CNY", run.results.get(0).getCurrency());
    }

    @Test
    public void alipayStoresOrderAndUnpaidAnswerFails() {
        PayRun run = new PayRun();
        run.pay();
        run.choose("alipay_app");
        run.waitForReport();

        // PayTask answers 6001 here. That is reported as code 15 with the status at the start of
        // the message, and the order stays stored with its custom data and amount for a later
        // check.
        assertTrue(run.reports.get(0), run.reports.get(0).startsWith("fail " + orderIdOf(run) + " 15 6001"));
        assertEquals(1, run.stored().size());
        PaymentResult stored = run.stored().get(0);
        assertEquals(orderIdOf(run), stored.getOrderId());
        assertEquals("c=1", stored.getCustom());
        assertEquals(600, stored.getMoney());
    }

    @Test
    public void h5ChannelOpensCashierPageAndPaidCallbackCompletes() {
        PayRun run = new PayRun();
        // By this point the order is already created and stored, and the intent carries its id as
        // OrderId.
        Intent intent = run.payAtCashier();
        String orderId = intent.getStringExtra("OrderId");
        assertEquals(1, run.stored().size());

        WebViewActivity cashier = openCashier(intent);
        WebView page = pageOf(cashier);
        // The page loads the server's cashier URL for this order.
        assertEquals("http://127.0.0.1:18765/pay/cashier?order_id=" + orderId, shadowOf(page).getLastLoadedUrl());

        // The order is marked paid on the server before the page reports it. The completion then
        // removes the order from the store and finishes the activity.
        GameServer.setOrderState(orderId, GameServer.ORDER_PAID);
        bridgeOf(cashier).pay_callback("{\"is_pay\":1,\"status\":2,\"order_id\":\"" + orderId + "\"}");
        assertEquals("[complete " + orderId + "]", run.reports.toString());
        assertTrue(cashier.isFinishing());
        assertEquals(0, run.stored().size());
    }

    @Test
    public void itemNameWithSpaceAndAmpersandReachesTheOrderWhole() throws Exception {
        PayRun run = new PayRun();
        run.info.setItem("gems & more=1");
        // The data extra is the cashier URL, and fetching that page shows the item text the server
        // received for the order.
        URL cashier = new URL(run.payAtCashier().getStringExtra("data"));
        String page = new String(cashier.openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The server HTML-escapes the item, so &amp; here shows that & and = arrived intact and
        // did not split the order's parameters.
        assertTrue(page, page.contains("商品: gems &amp; more=1</p>"));
    }

    @Test
    public void cashierBridgeReloadsFailsOrClosesAsThePageSays() {
        PayRun run = new PayRun();
        Intent intent = run.payAtCashier();
        String orderId = intent.getStringExtra("OrderId");

        WebViewActivity cashier = openCashier(intent);
        // A callback with is_pay 0 and no order id neither finishes the page nor reports anything;
        // close ends the page and still reports nothing.
        bridgeOf(cashier).pay_callback("{\"is_pay\":0,\"status\":1}");
        assertFalse(cashier.isFinishing());
        bridgeOf(cashier).close();
        assertTrue(cashier.isFinishing());
        assertTrue(run.reports.isEmpty());

        // Each new activity built from the same intent tests another bridge path: status 0 reports
        // fail 99, and one_auth_login reports fail 101. The order stays stored both times.
        bridgeOf(openCashier(intent)).pay_callback("{\"is_pay\":0,\"status\":0,\"order_id\":\"" + orderId + "\"}");
        bridgeOf(openCashier(intent)).one_auth_login("");
        assertEquals("fail " + orderId + " 99 支付失败", run.reports.get(0));
        assertEquals("fail " + orderId + " 101 未成年人支付受限", run.reports.get(1));
        assertEquals(1, run.stored().size());
    }

    @Test
    public void cashierOpensWithoutPaymentInfoAndBlocksInsecureSubresources() {
        // An intent that carries only the data URL, with no PaymentInfo, must still open and load
        // the page.
        String url = "http://127.0.0.1:18765/pay/cashier?order_id=none";
        WebView page = pageOf(openCashier(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("data", url)));
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // MIXED_CONTENT_NEVER_ALLOW means the page never loads an http subresource on an https
        // page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
    }

    @Test
    public void checkOrderReportsStoredOrderPaidOnTheServer() {
        PayRun run = new PayRun();
        run.pay();
        run.choose("alipay_app");
        run.waitForReport();
        String orderId = orderIdOf(run);
        // Clearing the reports leaves only what checkOrder adds.
        run.reports.clear();

        GameServer.setOrderState(orderId, GameServer.ORDER_PAID);
        // checkOrder asks the server about each stored order; this one is now paid, so it
        // completes and leaves the store.
        Payment.getInstance().checkOrder(run.game, run);
        run.waitForReport();
        assertEquals("[complete " + orderId + "]", run.reports.toString());
        assertEquals(0, run.stored().size());
    }

    @Test
    public void orderQueryStatesDecideReportAndWhatStaysStored() {
        PayRun run = new PayRun();
        String[] ids = new String[3];
        for (int i = 0; i < ids.length; i++) {
            run.reports.clear();
            run.info.setCpOrderId("cp-state-" + i);
            run.pay();
            run.choose("alipay_app");
            run.waitForReport();
            ids[i] = run.results.get(run.results.size() - 1).getOrderId();
        }
        // State 7 ends up reported as complete, just as ORDER_PAID does, while ids[2] is left as
        // the server created it.
        GameServer.setOrderState(ids[0], 7);
        GameServer.setOrderState(ids[1], GameServer.ORDER_UNPAID);
        // An order the server never made is inserted straight into the store.
        Payment.getInstance().getManager().getDbHelper(run.app).insert(run.info, "unknown-order");
        run.reports.clear();

        Payment.getInstance().checkOrder(run.game, run);
        // Four stored orders give four reports, in whatever order the answers arrive. Only the
        // unknown order, reported as 2004, stays stored.
        PayRun.waitFor(() -> run.reports.size() == 4);
        assertTrue(run.reports.contains("complete " + ids[0]));
        assertTrue(run.reports.contains("fail " + ids[1] + " 99 支付失败"));
        assertTrue(run.reports.contains("fail " + ids[2] + " 99 支付失败"));
        assertTrue(run.reports.contains("fail unknown-order 2004 订单不存在"));
        assertEquals(1, run.stored().size());
        assertEquals("unknown-order", run.stored().get(0).getOrderId());
    }

    @Test
    public void newPayReportsPolledAlipayResultAfterAWeChatResult() {
        PayRun run = new PayRun();
        run.pay();
        // WXPayEntryActivity reads the pay info from this static field, and launching it with
        // errCode 0 plays a finished WeChat payment.
        WXPayEntryActivity.paymentInfo = run.info;
        Robolectric.buildActivity(WXPayEntryActivity.class, PayRun.wechatResult(0)).setup();
        run.reports.clear();

        // The next Alipay call answers 9000, and the first report after clearing must be a
        // completion.
        PayTask.setResultStatus("9000");
        run.info.setCpOrderId("cp-after-wechat");
        run.pay();
        run.choose("alipay_app");
        // waitFor repeats setOrderState until it returns true for the cp id used above.
        PayRun.waitFor(() -> GameServer.setOrderState("cp-after-wechat", GameServer.ORDER_PAID));
        run.waitForReport();
        assertTrue(run.reports.get(0), run.reports.get(0).startsWith("complete "));
    }

    @Test
    public void weChatPollStartsWhenTheGameResumes() {
        PayRun run = new PayRun();
        run.pay();
        run.choose("wxpay_app");
        run.waitForReport();
        String orderId = orderIdOf(run);
        run.reports.clear();

        // As Pay.wxPay does once WeChat took the request.
        Common.get().registerLifecycleCallback(new Pay().new WxPayLifecycleCallback(run.info, orderId));
        GameServer.setOrderState(orderId, GameServer.ORDER_PAID);
        // Launching another game activity resumes it, which runs the registered callback; the
        // callback then polls the server and reports the order as paid.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        run.waitForReport();
        assertEquals("[complete " + orderId + "]", run.reports.toString());
    }
}
