/*
 * Receives WeChat's callback intent, lets the WeChat API parse it and call back onReq or onResp on
 * this same activity, and turns a pay response into a single broadcast.
 */
package com.fw.xc.xkhl.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fw.gps.util.AppSettings;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat opens this after a payment. The result goes on to RechargeView as the <package>.recharge
 * broadcast, Result 1 when paid, and the screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API is built with the app's WeChat id; finish follows at once, so the screen does
		// not stay open whatever the intent held.
		WXAPIFactory.createWXAPI(this, AppSettings.wechatAppId).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Intent intent = new Intent(getPackageName() + ".recharge");
			// Any error code other than ERR_OK, a cancel included, sends 0.
			intent.putExtra("Result", resp.errCode == BaseResp.ErrCode.ERR_OK ? 1 : 0);
			sendBroadcast(intent);
		}
	}
}
