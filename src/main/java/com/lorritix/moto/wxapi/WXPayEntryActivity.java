/*
 * Receives the WeChat Pay result sent back by the WeChat app and reports it to the payment manager
 * as complete, cancelled or failed, then closes. paymentInfo and orderId are static, and the code
 * that starts the payment must set them before the result arrives, because onResp passes them on
 * unchanged. The launch intent and any later intent both go through the same api object.
 */
package com.lorritix.moto.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.selteto.common.model.PaymentError;
import com.selteto.payment.Payment;
import com.selteto.payment.PaymentInfo;
import com.selteto.payment.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	/**
	 * Shared across instances and read only in onResp.
	 */
	public static PaymentInfo paymentInfo;
	public static String orderId;
	private static String TAG = "MicroMsg.WXEntryActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 把微信支付标识置为 TRUE
		Payment.getInstance().getManager().isCallback = true;
        // Handlers passed to handleIntent are this activity, so a request or response ends up in
        // onReq or onResp, and both of these finish the activity.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

		try {
			Intent intent = getIntent();
			api.handleIntent(intent, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Bundle bundle = this.getIntent().getExtras();
		Log.e(TAG, "onResume: " + bundle);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in onResume in step with the newest
		// delivery.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		Log.e(TAG, "onReq: " + baseReq);
        baseReq.getType();
        finish();
	}

	@Override
	public void onResp(BaseResp baseResp) {
		Log.e(TAG, "onResp: " + baseResp.errCode + "  " + baseResp.errStr + "  " + baseResp.transaction);
		
		// Auth denied reports code 101 and unsupported reports code 15, both with the same message
		// string. Any other code reports nothing to the manager, and the activity still finishes.
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Payment.getInstance().getManager().payFail(paymentInfo, orderId, new PaymentError(101, getString(R.string.renralix_game_sdk_pay_auth_err)));
			break;
		case BaseResp.ErrCode.ERR_OK:
			Payment.getInstance().getManager().payComplete(paymentInfo, orderId);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Payment.getInstance().getManager().payCancel(paymentInfo, orderId);
			break;
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			Payment.getInstance().getManager().payFail(paymentInfo, orderId, new PaymentError(15, getString(R.string.renralix_game_sdk_pay_auth_err)));
			break;
		}
		finish();
	}
}
