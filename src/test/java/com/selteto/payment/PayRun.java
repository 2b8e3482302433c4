/*
 * Sets up one complete pay run for the payment tests and records what the SDK reports back. The
 * constructor resets the singletons, starts and clears GameServer, initialises Common, launches
 * the game activity and initialises Payment. It then logs in a guest and fills a PaymentInfo for
 * 600 of gems. Later steps read the config, device id and user id that earlier steps set, so this
 * order matters. Tests drive the pop-up with pay, choose and payAtCashier, then read reports and
 * results, which the OnPayCallback methods append to.
 */
package com.selteto.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lorritix.moto.Singletons;
import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.OnPayCallback;
import com.selteto.common.helper.JSONHelper;
import com.selteto.common.model.PaymentError;
import com.selteto.common.model.PaymentResult;
import com.selteto.common.net.HttpBuilder;
import com.selteto.common.net.HttpCallback;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unity3d.player.UnityPlayerActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.GameServer;

/**
 * One pay run as the game makes it: the stand-in server, a logged-in user, the game activity, and
 * the game's OnPayCallback writing each report to {@link #reports}.
 */
public class PayRun implements OnPayCallback {
    /**
     * Copy-on-write lists let the test thread read while the callbacks add entries from whatever
     * thread they run on.
     */
    public final List<String> reports = new CopyOnWriteArrayList<>();
    public final List<PaymentResult> results = new CopyOnWriteArrayList<>();
    public final Application app;
    public final Activity game;
    public final PaymentInfo info = new PaymentInfo();

    public PayRun() {
        // Sends Android log output to stdout so the SDK's logs appear in the test output.
        ShadowLog.stream = System.out;
        Singletons.reset();
        GameServer.start();
        GameServer.reset();
        app = RuntimeEnvironment.getApplication();
        Common.get().init(app);
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Payment.getInstance().init(app);
        // The config holds the channel app id as a string and PaymentInfo takes an int, so a value
        // that is not a number throws here.
        info.setAppId(Integer.parseInt(AppConfig.getInstance().getChannelAppId()));
        info.setUserId(loginGuest());
        info.setDeviceId(Common.get().getDeviceId());
        // nanoTime gives each run its own cp order id.
        info.setCpOrderId("cp-" + System.nanoTime());
        // The amount is in hundredths: 600 shows as ¥6.00 in the pay list.
        info.setMoney(600);
        info.setNum(1);
        info.setItem("gems");
        info.setItemId("gem6");
        info.setCustom("c=1");
        info.setRoleId("r1");
        info.setServerId("s1");
    }

    private int loginGuest() {
        StringBuilder json = new StringBuilder();
        // Logs in as a visitor with this device id. The synchronous call fills json before it is
        // parsed, and any failure aborts the run.
        HttpBuilder.newBuilder().setUrl(AppConfig.getInstance().getRenralixUrl() + "/login/visitor")
                .putArgs("device_id", Common.get().getDeviceId()).doPost(new HttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        json.append(data);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        throw new AssertionError(code + " " + msg);
                    }
                }).callHttp(false);
        // user_id arrives as a string inside data and is parsed into the int that PaymentInfo
        // needs.
        return Integer.parseInt(new JSONHelper(json.toString()).getJSONObject("data").getString("user_id"));
    }

    public void pay() {
        Payment.getInstance().pay(game, info, this);
        // The list gets its adapter only once the channels arrive, so waiting for it means the
        // channels have loaded.
        waitFor(() -> payList().getAdapter() != null);
    }

    public View payWindow() {
        // The latest popup window the app showed is taken as the pay window; its content view
        // holds the list and the buttons.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    public ListView payList() {
        return payWindow().findViewById(R.id.game_sdk_pay_list_lv);
    }

    /** Taps the channel with this name in the pay list. */
    public void choose(String channel) {
        ListView list = payList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (channel.equals(((PayChannel) list.getAdapter().getItem(i)).getName())) {
                // performItemClick at position i fires the list's item listener as a tap would;
                // the view argument is passed as null.
                list.performItemClick(null, i, 0);
                return;
            }
        }
        // Throwing here keeps a missing channel from passing as a silent no-op.
        throw new AssertionError("no channel " + channel);
    }

    /**
     * Pays on the H5 channel and returns the intent that opens its cashier page.
     */
    public Intent payAtCashier() {
        pay();
        choose("h5_cashier");
        // The cashier activity is started asynchronously, so this waits until one is queued and
        // then takes it off the queue.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return shadowOf(game).getNextStartedActivity();
    }

    public List<PaymentResult> stored() {
        // These are the orders still held in the local database, which the checks below treat as
        // not yet settled.
        return Payment.getInstance().getManager().getDbHelper(app).getOrders();
    }

    /**
     * The intent WeChat starts WXPayEntryActivity with after a payment, carrying this result code.
     */
    public static Intent wechatResult(int errCode) {
        // The PayResp fields are written into the bundle first. The extras that follow form the
        // message envelope that goes with them.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        int sdkVersion = 0x28000000;
        Intent intent = new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", 5)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, "com.tencent.mm"));
        return intent;
    }

    /** Runs the main looper, its clock included, until the condition holds (at most 20 s). */
    public static void waitFor(BooleanSupplier condition) {
        // Each pass moves the looper clock forward 100 ms, which runs delayed posts, then sleeps
        // 50 ms so background threads can post their results. The 400 passes cap the real wait at
        // 20 s, while the looper clock moves by up to 40 s.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs anything posted after the last check, and then the condition is judged
        // one more time.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public void waitForReport() {
        waitFor(() -> !reports.isEmpty());
    }

    @Override
    public void onComplete(PaymentResult result) {
        results.add(result);
        // Reports are plain strings so tests can compare a whole sequence. An empty order id
        // leaves a trailing space, as in "cancel " when no order exists yet.
        reports.add("complete " + result.getOrderId());
    }

    @Override
    public void onFail(PaymentResult result, PaymentError error) {
        results.add(result);
        // The code and the message follow the order id, as in "fail <id> 99 <msg>".
        reports.add("fail " + result.getOrderId() + " " + error.getCode() + " " + error.getMsg());
    }

    @Override
    public void onCancel(PaymentResult result) {
        results.add(result);
        reports.add("cancel " + result.getOrderId());
    }
}
