// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq: the base of every request
// handed to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
