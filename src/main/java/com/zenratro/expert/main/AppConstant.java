/*
 * Global constants shared across the app: third-party platform ids, API path fragments, the two
 * server URL builders and the emoji table. TOKEN is the only non-final static field, so any code
 * can replace it at runtime.
 */
package com.zenratro.expert.main;

import android.net.Uri;
import android.os.Environment;

import com.zenratro.killer.whale.R;

/**
 * 应用常量：第三方平台的 id/key、接口路径、表情表
 */
public class AppConstant {

	/** 第三方平台（占位值） */
	public static final String WX_APP_ID = "wx_app_id_placeholder";
	public static final String QQ_APP_ID = "qq_app_id_placeholder";
	public static final String SINA_APP_KEY = "sina_app_key_placeholder";
	/** 声网 app id */
	public static final String SHENGWANG_KEY = "shengwang_key_placeholder";

	/** 登录后的 sesstoken */
	public static String TOKEN = "";

	/** 录音文件的根目录，文件在其下的 /zenratro/ 中 */
	public static final String DASHUVOICEPATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	/** 接口路径（接在各自的主机之后） */
	public static final String USERINFO = "user/info";
	public static final String USERUPDATEPRICE = "user/update/price";
	public static final String VOICEEXPERTINDEX = "voice/expert/index";
	public static final String MEETINGINDEX = "meeting/index";
	/** 接在 ".../voice/" 之后；OPEN/REFUSE 后面再接 aid */
	public static final String AGREEERPERTINDEX = "agree/expert/index";
	public static final String AGREEOPEN = "agree/open/";
	public static final String AGREEREFUSE = "agree/refuse/";
	/** 接在 ".../voice/" 之后；REFUSE 后面再接 qid */
	public static final String QUESTIONEXPERTINDEX = "question/expert/index";
	public static final String QUESTIONREFUSE = "question/refuse/";
	/** 接在 "voice/" 之后 */
	public static final String ANSWERCOMMIT = "answer/commit";

	/**
	 * Both getUrl overloads use this as their prefix; it ends with a slash, so the path segments
	 * join directly.
	 */
	private static final String HOST = "http://api.example/";

	/** 课堂接口：voice/{id}{suffix}，如 getUrl("12", "/detail") */
	public static String getUrl(String id, String suffix) {
		// Only id is percent-encoded and suffix is appended raw, so suffix must already be a valid
		// path piece; for example getUrl("a b", "/detail") ends in voice/a%20b/detail.
		return HOST + "voice/" + Uri.encode(id) + suffix;
	}

	/** type 1 为会议（meeting/{id}{suffix}），其余同 getUrl(id, suffix) */
	public static String getUrl(String id, String suffix, int type) {
		// Any type other than 1, including 0 and negative values, falls back to the voice path.
		if (type == 1) {
			return HOST + "meeting/" + Uri.encode(id) + suffix;
		}
		return getUrl(id, suffix);
	}

	/** 表情文字，与 mThumbIds 一一对应；每页 ZenraTroApplication.NUM 个 */
	public static final String[] faceTextArray = { "[微笑]", "[大笑]", "[可爱]", "[害羞]", "[得意]",
			"[鼓掌]", "[点赞]", "[爱心]", "[亲亲]", "[惊讶]", "[疑问]", "[流泪]", "[生气]", "[睡觉]",
			"[再见]", "[加油]", "[玫瑰]" };

	/**
	 * Index i here is the image for faceTextArray[i], and both arrays hold 17 entries, so a new
	 * face has to be appended to both arrays at the same position.
	 */
	public static final int[] mThumbIds = { R.drawable.face_01, R.drawable.face_02,
			R.drawable.face_03, R.drawable.face_04, R.drawable.face_05, R.drawable.face_06,
			R.drawable.face_07, R.drawable.face_08, R.drawable.face_09, R.drawable.face_10,
			R.drawable.face_11, R.drawable.face_12, R.drawable.face_13, R.drawable.face_14,
			R.drawable.face_15, R.drawable.face_16, R.drawable.face_17 };
}
