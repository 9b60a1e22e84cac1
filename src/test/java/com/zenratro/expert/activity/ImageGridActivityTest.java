/*
 * Puts two real PNG files into the media store, opens the photo grid with a limit, and checks
 * picking, previewing and the result handed back. In the first test both photos are picked, the
 * preview removes the one it shows, and the preview's result fed back to the grid leaves the grid
 * returning only the other photo. In the second test, with a limit of one, a second pick is
 * refused with a toast and finishing returns the first pick alone. photo reads a cell's path from
 * the adapter, so expected lists come from the grid itself.
 */
package com.zenratro.expert.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.zenratro.expert.utils.photo.ImageItem;
import com.zenratro.killer.whale.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Picking album photos (opened as IntentUtils.selectPhoto opens it: "size" picked before, "maxNum"), with the preview. */
@RunWith(RobolectricTestRunner.class)
public class ImageGridActivityTest {

	/**
	 * Application context used for intents and the content resolver.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Two photos in the album (the media store), their files written where it keeps them. */
	@Before
	public void setUp() throws Exception {
		for (int i = 1; i <= 2; i++) {
			ContentValues photo = new ContentValues();
			photo.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + i + ".png");
			photo.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			// The insert returns the new row's URI, and its DATA column gives the file path the
			// media store assigned, which is where the image must be written.
			Cursor row = app.getContentResolver().query(app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			row.moveToNext();
			File file = new File(row.getString(0));
			row.close();
			// The assigned directory may not exist yet, so it is created before the file is
			// opened.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// A 40 by 30 bitmap is enough to give the grid a decodable image at each path.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}

	/**
	 * "size" 0 means no photos were picked before, so the whole maxNum is available to pick.
	 */
	private ImageGridActivity open(int maxNum) {
		return Robolectric.buildActivity(ImageGridActivity.class,
				new Intent(app, ImageGridActivity.class).putExtra("size", 0).putExtra("maxNum", maxNum)).setup().get();
	}

	private String photo(ImageGridActivity grid, int position) {
		return ((ImageItem) ((GridView) grid.findViewById(R.id.gridview)).getAdapter().getItem(position)).imagePath;
	}

	private void tap(ImageGridActivity grid, int position) {
		GridView photos = (GridView) grid.findViewById(R.id.gridview);
		photos.getAdapter().getView(position, null, photos).performClick();
		// Idling lets any work posted by the click run before the finish label or toast is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void picksPhotosAndThePreviewCanDropOne() {
		ImageGridActivity grid = open(9);
		tap(grid, 0);
		tap(grid, 1);
		assertEquals("完成(2)", ((TextView) grid.findViewById(R.id.mTVFinish)).getText().toString());
		grid.findViewById(R.id.mTVScan).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(grid).getNextStartedActivityForResult();
		// The preview receives the picked paths in tap order: photo 0, then photo 1.
		assertEquals(Arrays.asList(photo(grid, 0), photo(grid, 1)), asked.intent.getStringArrayListExtra("datalist"));
		PhotoActivity preview = Robolectric.buildActivity(PhotoActivity.class, asked.intent).setup().get();
		assertEquals("1/2", ((TextView) preview.findViewById(R.id.mTVtitle)).getText().toString());
		// The preview starts at "1/2", so delete removes the first pick, and the finish count
		// drops from 2 to 1.
		preview.findViewById(R.id.mTVDelete).performClick();
		assertEquals("完成(1)", ((TextView) preview.findViewById(R.id.mTVFinish)).getText().toString());
		preview.findViewById(R.id.mTVFinish).performClick();
		assertEquals(9001, shadowOf(preview).getResultCode());
		// Returning code 9001 to the grid makes it finish with code 10001 and only photo 1, the
		// pick that survived the preview.
		shadowOf(grid).receiveResult(asked.intent, 9001, shadowOf(preview).getResultIntent());
		assertEquals(10001, shadowOf(grid).getResultCode());
		assertEquals(Arrays.asList(photo(grid, 1)), shadowOf(grid).getResultIntent().getStringArrayListExtra("datalist"));
	}

	@Test
	public void finishingReturnsThePicksWithinTheLimit() {
		// A limit of 1 makes the second tap fail.
		ImageGridActivity grid = open(1);
		tap(grid, 1);
		tap(grid, 0);
		// The refused tap is photo 0, so the earlier pick of photo 1 stays and is the only one
		// returned.
		assertEquals("最多选择1张照片", ShadowToast.getTextOfLatestToast());
		grid.findViewById(R.id.mTVFinish).performClick();
		assertEquals(10001, shadowOf(grid).getResultCode());
		assertEquals(Arrays.asList(photo(grid, 1)), shadowOf(grid).getResultIntent().getStringArrayListExtra("datalist"));
	}
}
