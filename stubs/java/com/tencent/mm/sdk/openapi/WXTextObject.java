// Stand-in for the Tencent WeChat SDK: shared text.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;
}
