// Adapter for universal-image-loader under the obfuscated names the code calls: the task queue
// order (UIL's QueueProcessingType).
package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public enum j {
	FIFO(QueueProcessingType.FIFO), LIFO(QueueProcessingType.LIFO);

	public final QueueProcessingType type;

	j(QueueProcessingType type) {
		this.type = type;
	}
}
