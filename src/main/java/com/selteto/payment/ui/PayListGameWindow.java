/*
 * Shows the payment-method picker for one order. The window displays the amount, fetches the
 * available channels from the server each time it resumes, and lists them. Picking a row asks the
 * server to place the order for that channel, and the reply is routed to Pay, to a direct
 * completion, or to the web checkout. mPaymentInfo is the order passed to every request and every
 * PaymentManager outcome. mPayChannels, filled from the channel-list reply, backs both the adapter
 * rows and the item-click lookup.
 */
package com.selteto.payment.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selteto.common.AppConfig;
import com.selteto.common.exception.ErrorReporter;
import com.selteto.common.helper.CommonHelper;
import com.selteto.common.net.HttpCallback;
import com.selteto.payment.Pay;
import com.selteto.payment.PayChannel;
import com.selteto.payment.Payment;
import com.selteto.payment.PaymentHelper;
import com.selteto.payment.PaymentInfo;
import com.selteto.payment.PaymentManager;
import com.selteto.payment.R;
import com.selteto.payment.net.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayListGameWindow extends GameWindow {

    private PaymentInfo mPaymentInfo;
    private List<PayChannel> mPayChannels;

    public PayListGameWindow(GameWindowManager windowManager) {
        super(windowManager);
    }

    /**
     * Use this constructor for any window that will be shown: onShow, both requests and every
     * reported outcome read mPaymentInfo, which the one-argument constructor leaves null.
     */
    public PayListGameWindow(GameWindowManager windowManager, PaymentInfo paymentInfo) {
        super(windowManager);
        mPaymentInfo = paymentInfo;
    }

    @Override
    View onShow(HashMap<String, Object> windowDataMap, LayoutInflater layoutInflater, ViewGroup root) {

        View view = layoutInflater.inflate(R.layout.renralix_payment_sdk_pay_list, root);
        view.findViewById(R.id.game_sdk_reg_close).setOnClickListener(this);

        TextView payMoney = view.findViewById(R.id.game_sdk_pay_money);
        // getMoney() is divided by 100f, so an amount of 650 reaches the format string as 6.5.
        // Float division keeps the fraction that integer division would drop.
        payMoney.setText(String.format(PaymentHelper.getString(R.string.renralix_game_sdk_confirm_pay_money), mPaymentInfo.getMoney() / 100f));

        return view;
    }

    @Override
    void onResume(View rootView) {
        // Channels are fetched again on every resume, before the base class resumes, so the list
        // is always rebuilt from a fresh server reply.
        getPayChannel();
        super.onResume(rootView);
    }

    @Override
    void onClose() {

    }

    @Override
    boolean onOutsideClick(View view, MotionEvent motionEvent) {
        return true;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.game_sdk_reg_close) {
            // No order id is known from this window at this point, so the cancel is reported with
            // an empty one.
            Payment.getInstance().getManager().payCancel(mPaymentInfo, "");
            dismiss();
        }
    }

    private void showPayChannel() {

        ListView listview = getView().findViewById(R.id.game_sdk_pay_list_lv);

        listview.setDivider(new ColorDrawable(Color.parseColor("#F8F8F8")));
        listview.setDividerHeight(CommonHelper.dpToPx(1));

        listview.setAdapter(new PayListArrayAdapter());
        // position indexes mPayChannels directly, which works because the adapter draws its rows
        // from the same list in the same order. The progress bar stays up until
        // PayListHttpCallback hides it.
        listview.setOnItemClickListener((parent, view, position, id) -> {
            PayChannel payChannel = mPayChannels.get(position);
            showProgressBar();
            HttpClient client = new HttpClient();
            client.getPayUrl(payChannel, mPaymentInfo, new PayListHttpCallback(payChannel));
        });
    }


    private void getPayChannel() {

        showProgressBar();
        HttpClient client = new HttpClient();
        client.getPayChannelList(mPaymentInfo, new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                hideProgressBar();

                // The reply can arrive after the window was closed. In that case the list is not
                // built. The progress bar is hidden first either way.
                if (isDismiss()) {
                    return;
                }

                // A null result from an empty or malformed reply still reaches showPayChannel, and
                // the adapter then reports zero rows.
                mPayChannels = parserPayChannel(response);
                showPayChannel();
            }

            @Override
            public void onFail(int code, String message) {
                hideProgressBar();

                if (!isDismiss()) {
                    showBadToast(message);
                }
            }
        });
    }


    /**
     * Expects an object whose "data" object holds a "list" array, and each entry supplies icon,
     * name and title. optString gives an empty string for a missing key. Returns null, after
     * reporting through ErrorReporter, when "data" or "list" is absent or the text is not JSON. An
     * empty array yields an empty list.
     */
    public List<PayChannel> parserPayChannel(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            jsonObject = jsonObject.optJSONObject("data");

            if (jsonObject != null && jsonObject.optJSONArray("list") != null) {
                JSONArray list = jsonObject.optJSONArray("list");
                List<PayChannel> payChannelList = new ArrayList<>(list.length());
                for (int i = 0; i < list.length(); i++) {
                    jsonObject = list.optJSONObject(i);
                    PayChannel channel = new PayChannel();
                    channel.setIcon(jsonObject.optString("icon"));
                    channel.setName(jsonObject.optString("name"));
                    channel.setTitle(jsonObject.optString("title"));
                    payChannelList.add(channel);
                }
                return payChannelList;
            } else {
                ErrorReporter.reportError(Payment.MODULE, "parserPayChannel", "支付渠道为空  " + json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.reportError(Payment.MODULE, "parserPayChannel", "支付渠道为空  " + json);
        }

        return null;
    }


    class PayListArrayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // no channels could be parsed from the response
            if (mPayChannels == null) {
                return 0;
            }
            return mPayChannels.size();
        }

        @Override
        public Object getItem(int position) {
            return mPayChannels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call.
            PayChannel payChannel = mPayChannels.get(position);
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.renralix_payment_sdk_pay_list_item, parent, false);

            TextView title = view.findViewById(R.id.game_sdk_pay_list_title);
            ImageView icon = view.findViewById(R.id.game_sdk_pay_list_icon);
            title.setText(payChannel.getTitle());
            // The icon string selects a bundled drawable. Any other value leaves whatever image
            // the item layout defines.
            if ("icon-wpay".equals(payChannel.getIcon())) {
                icon.setImageDrawable(parent.getResources().getDrawable(R.drawable.renralix_game_sdk_pay_wechat));
            } else if ("icon-alipay".equals(payChannel.getIcon())) {
                icon.setImageDrawable(parent.getResources().getDrawable(R.drawable.renralix_game_sdk_pay_aipay));
            }

            return view;
        }
    }


    /**
     * Handles the order-placement reply for the channel the user tapped, which is kept so the
     * reply can be routed by channel name.
     */
    class PayListHttpCallback implements HttpCallback {

        PayChannel payChannel;

        PayListHttpCallback(PayChannel payChannel) {
            this.payChannel = payChannel;
        }

        @Override
        public void onSuccess(String response) {
            hideProgressBar();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);
                jsonObject = jsonObject.optJSONObject("data");
                // A reply that has "data" always ends with a hand-off and a dismiss. A missing
                // "data" or unparsable text falls through to payFail with ERROR_PLACE_ORDER_FAIL.
                if (jsonObject != null) {
                    String orderId = jsonObject.optString("order_id");
                    String url = jsonObject.optString("rsp");

                    // For "wxpay_app" and "alipay_app" the order id and "rsp" value go to Pay. For
                    // any other channel an "rsp" of "success" completes the order at once, and
                    // anything else is opened as a page in the web checkout.
                    if ("wxpay_app".equals(payChannel.getName())) {
                        Pay pay = new Pay();
                        pay.wxPay(mPaymentInfo, orderId, url);
                    } else if ("alipay_app".equals(payChannel.getName())) {
                        Pay pay = new Pay();
                        pay.aliPay(mPaymentInfo, orderId, url);
                    } else {
                        if (url.equals("success")) {
                            Payment.getInstance().getManager().payComplete(mPaymentInfo, orderId);
                        } else {
                            getWindowManager().showWebViewActivity(url, mPaymentInfo, orderId);
                        }
                    }
                    dismiss();

                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Payment.getInstance().getManager().payFail(mPaymentInfo, "", PaymentManager.ERROR_PLACE_ORDER_FAIL);
            dismiss();
        }

        @Override
        public void onFail(int code, String message) {
            hideProgressBar();

            if (!isDismiss()) {
                showBadToast(message);
            }

            // On failure the window normally stays open so another channel can be tried. Only the
            // pay-test configuration dismisses it.
            if (AppConfig.getInstance().isPayTest()) {
                dismiss();
            }
        }
    }
}
