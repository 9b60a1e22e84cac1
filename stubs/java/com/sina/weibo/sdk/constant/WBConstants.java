// Stand-in for the Weibo SDK's WBConstants: answer codes.
package com.sina.weibo.sdk.constant;

public interface WBConstants {
	interface ErrorCode {
		int ERR_OK = 0;
		int ERR_CANCEL = 1;
		int ERR_FAIL = 2;
	}
}
