// Stand-in for the Qiniu upload SDK's UploadOptions: mime type and progress handler of one upload (params, CRC check and cancel signal are ignored).
package com.qiniu.android.storage;

import java.util.Map;

public final class UploadOptions {
	final String mimeType;
	final UpProgressHandler progressHandler;

	public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
			UpProgressHandler progressHandler, Object cancellationSignal) {
		this.mimeType = mimeType;
		this.progressHandler = progressHandler;
	}
}
