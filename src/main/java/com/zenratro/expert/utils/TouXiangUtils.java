/*
 * Starts the three system activities used to get an avatar: a gallery pick, a camera capture and a
 * crop. Each uses its own request code, so the caller's onActivityResult can tell the results
 * apart. The capture is written to the static tempFile when external storage is mounted.
 * Bitmap2Bytes turns a resulting bitmap into PNG bytes.
 */
package com.zenratro.expert.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 头像：相册（请求码 10002）、拍照（10003，照片存在 tempFile）、裁剪（10004，结果在 "data" 中）
 */
public class TouXiangUtils {

	public static final int PHOTO_REQUEST_GALLERY = 10002;
	public static final int PHOTO_REQUEST_CAMERA = 10003;
	public static final int PHOTO_REQUEST_CUT = 10004;

	public static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/** 拍照的照片 */
	public static File tempFile;

	public static void gallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	public static void camera(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (isSdcardExisting()) {
			// tempFile is static and replaced on each call; when storage is not mounted, no
			// EXTRA_OUTPUT is set and tempFile keeps its earlier value, null if it was never set.
			tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		}
		activity.startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/** 裁成 1:1 的 250x250，位图放在返回的 "data" 中 */
	public static void crop(Uri uri, Activity activity) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Aspect 1:1 and an output of 250x250 give a square result.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		// return-data asks the cropper to put the bitmap in the result intent instead of writing a
		// file.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	public static boolean isSdcardExisting() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** PNG 的字节 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect.
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
