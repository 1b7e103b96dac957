package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat SDK's factory: WeChat is not part of this build. The handle it makes
 * keeps the app id it was registered with and a copy of every request sent, so a run can read
 * what was shared.
 */
public class WXAPIFactory {
	public static String registeredAppId;
	public static final List<SendMessageToWX.Req> sentReqs = new ArrayList<SendMessageToWX.Req>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				SendMessageToWX.Req copy = new SendMessageToWX.Req();
				copy.transaction = req.transaction;
				copy.message = req.message;
				copy.scene = req.scene;
				sentReqs.add(copy);
				return true;
			}
		};
	}
}
