// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. The IWXAPI it creates talks
// to no WeChat app: it keeps the registered app id and the last request sent, for tests to read, and
// prints what a share would post.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {
	/** The last request any created IWXAPI was asked to send. */
	public static BaseReq lastReq;
	/** The app id last registered through any created IWXAPI. */
	public static String registeredAppId;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				if (req instanceof SendMessageToWX.Req && registeredAppId != null) {
					SendMessageToWX.Req share = (SendMessageToWX.Req) req;
					System.out.println("(WeChat " + (share.scene == 1 ? "Moments" : "chat") + ") " + share.message.title
							+ " | " + share.message.description + " | " + ((WXWebpageObject) share.message.mediaObject).webpageUrl);
				}
				return registeredAppId != null;
			}
		};
	}
}
