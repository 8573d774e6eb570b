// Adapter for universal-image-loader under the obfuscated names the code calls: why a load failed
// (UIL's FailReason).
package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class a_2 {

	public final FailReason reason;

	public a_2(FailReason reason) {
		this.reason = reason;
	}
}
