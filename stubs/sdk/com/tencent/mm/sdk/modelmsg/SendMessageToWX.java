// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.SendMessageToWX: the share request.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public WXMediaMessage message;
		/** 0 = a chat with a friend, 1 = Moments. */
		public int scene;
	}
}
