// Stand-in for the Tencent WeChat SDK: WeChat's answer to a request (errCode 0: done, -2: cancelled,
// -4: denied).
package com.tencent.mm.sdk.openapi;

public class BaseResp {

	public int errCode;
	public String transaction;
}
