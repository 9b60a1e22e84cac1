/*
 * Robolectric test of picking a phone video as courseware for a live class. setUp writes a small
 * temporary file and registers Videos under the MediaStore authority, so media queries see one
 * clip backed by that file. The test enters the teacher's classroom through
 * VoiceRecordExpertActivityTest and follows the upload dialog into VoiceAllVideosActivity. It
 * picks the single row and replays the picker's result into the classroom. It then polls the
 * class's source list with the teacher's token until a third entry appears, and downloads that
 * entry to compare its bytes.
 */
package com.zenratro.expert.activity;

import static com.zenratro.expert.StandIn.post;
import static com.zenratro.expert.activity.VoiceRecordExpertActivityTest.token;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenratro.expert.StandIn;
import com.zenratro.killer.whale.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VoiceAllVideosActivityTest {

	/**
	 * Created fresh in each setUp and deleted in tearDown; its path and size are what Videos
	 * reports.
	 */
	private File video;

	/**
	 * Kept in a field so tearDown can close the classroom even when an assertion fails partway.
	 */
	private ActivityController<VoiceRecordExpertActivity> classroom;

	/** The phone's videos (MediaStore): one clip. */
	public static class Videos extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; setUp fills it before
		 * registering.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Ignores the uri, selection and order, and returns one row whose values are matched
			// by position to the requested projection: a number 7, the file path, the file length,
			// the number 8000 and a display name. MatrixCursor rejects the row if the projection
			// does not have exactly five columns.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { 7, path, new File(path).length(), 8000L, "clip.mp4" });
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports that the provider loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// This method and the write methods below answer only with null or zero.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		StandIn.reset();
		video = File.createTempFile("clip", ".mp4");
		// Known contents let the last assertion compare what was uploaded with what was written.
		Files.write(video.toPath(), "a short clip".getBytes("UTF-8"));
		Videos.path = video.getAbsolutePath();
		// Registering under MediaStore's authority makes the picker's queries reach Videos.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(Videos.class));
	}

	@After
	public void tearDown() {
		// leave accepts null, so teardown still works when the test failed before entering.
		VoiceRecordExpertActivityTest.leave(classroom);
		video.delete();
	}

	@Test
	public void aPickedVideoIsUploadedAsCourseware() throws Exception {
		classroom = VoiceRecordExpertActivityTest.enter("1001");
		final VoiceRecordExpertActivity host = classroom.get();
		// Opens the upload dialog and taps its mBtnCarmera button, which must start the picker for
		// a result.
		host.findViewById(R.id.iv_upsource).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mBtnCarmera).performClick();

		Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
		VoiceAllVideosActivity a = Robolectric.buildActivity(VoiceAllVideosActivity.class, pick).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		assertEquals(1, grid.getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// The pick must end the picker with code 10002; that code and the picker's result intent
		// are then handed to the classroom as its activity result.
		assertEquals(10002, shadowOf(a).getResultCode());
		shadowOf(host).receiveResult(pick, 10002, shadowOf(a).getResultIntent());

		final String teacher = token("13800000002", "123456");
		// The class has two sources to begin with here, so a count of 3 means the upload arrived;
		// the new one is at index 2.
		StandIn.waitUntil(() -> sources(teacher).size() == 3);
		JSONObject added = sources(teacher).getJSONObject(2);
		assertEquals("2", added.getString("tp"));
		// The entry's url must serve exactly the bytes written in setUp.
		assertEquals("a short clip", StandIn.read((HttpURLConnection) new URL(added.getString("url")).openConnection()));
	}

	static JSONArray sources(String token) throws Exception {
		// Posts page=1 with the token and walks data.source; if either key is missing, fastjson's
		// getJSONObject returns null and the chained call throws inside the poll.
		return JSONObject.parseObject(post("https://api.example/voice/1001/source", "page=1", token)).getJSONObject("data").getJSONArray("source");
	}
}
