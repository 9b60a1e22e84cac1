/*
 * Static helpers used across screens: a blank-string test, emoticon and styled spans,
 * soft-keyboard control, version and file lookups, and down-sampled bitmap loading. The emoticon
 * helpers work as a pair. handleBiaoQing edits an EditText's text for a tap on the face panel and
 * re-renders the whole text through addStringLight. addStringLight swaps each bracketed token
 * found in the application's face map for a drawable. isNullOrEmpty is the shared blank check for
 * the other helpers here and in sibling utilities.
 */
package com.zenratro.expert.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zenratro.expert.data.VersionDownLoad;
import com.zenratro.expert.main.ZenraTroApplication;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串、表情、键盘等工具
 */
public class StringUtils {

	/** 新版本的下载页 */
	private static final String DOWNLOAD_PAGE = "http://app.example/";

	/**
	 * Matches one bracketed token with no nested brackets or whitespace, non-greedily; in
	 * "a[smile]b[x y]" only "[smile]" matches.
	 */
	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]\\s]+?\\]");

	/** null、空串或只有空白 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 把文字中的表情文字（如 "[微笑]"）换成表情图片 */
	public static SpannableString addStringLight(Context context, String text) {
		// A null text becomes empty, so the result is never null.
		if (text == null) {
			text = "";
		}
		SpannableString span = new SpannableString(text);
		// With no application instance or no face map, the text is returned without any images.
		Map<String, Integer> faces = ZenraTroApplication.getInstance() == null ? null
				: ZenraTroApplication.getInstance().getFaceMap();
		if (faces == null) {
			return span;
		}
		// Icons are 20dp squares, so density 3.0 gives 60 px sides.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		Matcher m = FACE.matcher(text);
		while (m.find()) {
			Integer id = faces.get(m.group());
			// Tokens that are not keys of the face map stay as plain text.
			if (id == null) {
				continue;
			}
			Drawable d = context.getResources().getDrawable(id);
			d.setBounds(0, 0, size, size);
			span.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/** 表情页的点击：每页 ZenraTroApplication.NUM 个表情，第 NUM 格是删除键 */
	public static void handleBiaoQing(EditText editText, int position, int emotionPage,
			Context context, List<String> faceKeys) {
		int selectionStart = editText.getSelectionStart();
		String content = editText.getText().toString();
		// Position NUM is the delete key. If the text before the cursor ends with "]", it deletes
		// back to the last "[", removing a whole token; otherwise it deletes one character. For
		// example, "ab[smile]" with the cursor at 9 finds "[" at 2, deletes 2..9 and leaves "ab".
		if (position == ZenraTroApplication.NUM) {
			// With the cursor at 0 there is nothing before it to delete.
			if (selectionStart > 0) {
				String before = content.substring(0, selectionStart);
				int index = before.lastIndexOf("[");
				if (before.endsWith("]") && index >= 0) {
					editText.getText().delete(index, selectionStart);
				} else {
					editText.getText().delete(selectionStart - 1, selectionStart);
				}
			}
			return;
		}
		// The flat index into faceKeys is page * NUM + position, so page 2, position 5 gives 2 *
		// NUM + 5.
		int count = emotionPage * ZenraTroApplication.NUM + position;
		// Taps beyond the key list, such as empty cells on the last page, are ignored.
		if (faceKeys == null || count < 0 || count >= faceKeys.size()) {
			return;
		}
		String face = faceKeys.get(count);
		// Inserts the token at the cursor and rebuilds the whole text, so every token becomes an
		// image again. The cursor then moves past the insert: "hi" with the cursor at 1 and face
		// "[a]" becomes "h[a]i" with the cursor at 4.
		String string = content.substring(0, selectionStart) + face
				+ content.substring(selectionStart);
		editText.setText(addStringLight(context, string));
		editText.setSelection(selectionStart + face.length());
	}

	/** word 中 [start, end) 一段用 size 像素字号、着 color 色、用 style 字形（Typeface 常量） */
	public static SpannableString getSizeStyle(SpannableString word, Context context, String text, int size,
			int start, int end, int color, int style) {
		// The spans are added to word in place, and that same object is returned; start and end
		// must lie within word. The exclusive flags keep text typed at either boundary from taking
		// on the style.
		word.setSpan(new AbsoluteSizeSpan(size), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		word.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		word.setSpan(new StyleSpan(style), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return word;
	}

	/** text 中 [start, end) 一段按 sizeRatio 缩放、着 color 色、用 style 字形（Typeface 常量） */
	public static SpannableString getMoreStyle(Context context, String text, double sizeRatio,
			int start, int end, int color, int style) {
		// Unlike getSizeStyle, this builds a new span from text; a sizeRatio of 1.5 makes the
		// range 50% larger than the surrounding text.
		SpannableString span = new SpannableString(text);
		span.setSpan(new RelativeSizeSpan((float) sizeRatio), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new StyleSpan(style), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	public static void openKeybord(EditText editText, Context context) {
		// Focus is requested first because showSoftInput acts on the view that has focus.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void closeInputSoftState(Activity activity) {
		hideSoftKeyBoard(activity);
	}

	public static void hideSoftKeyBoard(Activity activity) {
		View view = activity.getCurrentFocus();
		// Falls back to the decor view so a window token is available even when no view has focus.
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string rather than null when the package lookup fails.
			return "";
		}
	}

	public static boolean fileIsExists(String path) {
		// A blank path gives false without touching the file system.
		return !isNullOrEmpty(path) && new File(path).exists();
	}

	/** 在浏览器中打开新版本的下载页 */
	public static void download(VersionDownLoad version, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_PAGE));
		// NEW_TASK lets the browser be started from a non-activity context, such as the
		// application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static int getStatusBarHeight(Context context) {
		// Looks up the platform's status_bar_height dimension by name and returns 0 when it is not
		// found.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** 读取图片，长边大于 1600 像素时按 2 的倍数缩小；读不出时为 null */
	public static Bitmap getBitMapFromFile(String path) {
		if (isNullOrEmpty(path)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the image bounds and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int max = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// For 4000x3000 the longer side is 4000, so the sample goes 1 to 2 to 4, where 4000/4 =
		// 1000 stops the loop, and the image decodes at about 1000x750. If the bounds cannot be
		// read, the sample stays 1 and the second decode returns null.
		while (max / sample > 1600) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
