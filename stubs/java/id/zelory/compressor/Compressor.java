// Stand-in for compressor 1.x: scales an image down to at most 612x816 and writes it as a JPEG (quality 80) in the app cache dir.
package id.zelory.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import rx.Observable;

public class Compressor {
	private final Context context;

	private Compressor(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static Compressor getDefault(Context context) {
		return new Compressor(context);
	}

	public Observable<File> compressToFileAsObservable(final File file) {
		return Observable.fromCallable(new Callable<File>() {
			@Override
			public File call() throws Exception {
				return compressToFile(file);
			}
		});
	}

	private File compressToFile(File file) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= 612 && options.outHeight / (sample * 2) >= 816) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap == null) {
			throw new IOException("cannot decode " + file);
		}
		// Only sampling and scaling are applied; compressor also rotates the image by its EXIF
		// orientation.
		float scale = Math.min(1f, Math.min(612f / bitmap.getWidth(), 816f / bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		File dir = new File(context.getCacheDir(), "images");
		dir.mkdirs();
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		File out = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + "_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream os = new FileOutputStream(out);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
		} finally {
			os.close();
		}
		return out;
	}
}
