// Stand-in for the Weibo SDK's WeiboMultiMessage: the text and media of one post.
package com.sina.weibo.sdk.api;

public final class WeiboMultiMessage {
	public TextObject textObject;
	public BaseMediaObject mediaObject;
}
