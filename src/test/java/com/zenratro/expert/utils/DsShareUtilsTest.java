package com.zenratro.expert.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.data.VersionDownLoad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DsShareUtilsTest {

	private final DsShareUtils share = new DsShareUtils(RuntimeEnvironment.getApplication());

	@Test
	public void entriesAreKeptByNameUntilClearedOrSetToNull() {
		UserInfo user = new UserInfo();
		user.user_id = "10001";
		user.sesstoken = "t";
		share.setShareForEntry("Userinfo", user);
		VersionDownLoad download = new VersionDownLoad();
		download.level = "2";
		share.setShareForEntry("download", download);
		assertEquals("t", new DsShareUtils(RuntimeEnvironment.getApplication()).getEntryForShare("Userinfo", UserInfo.class).sesstoken);
		share.clearShare("Userinfo");
		assertNull(share.getEntryForShare("Userinfo", UserInfo.class));
		assertEquals("2", share.getEntryForShare("download", VersionDownLoad.class).level);
		share.setShareForEntry("download", null);
		assertNull(share.getEntryForShare("download", VersionDownLoad.class));
	}

	@Test
	public void countsAreZeroUntilSet() {
		assertEquals(0, share.getIntForShare("q_num", "q_num"));
		share.setIntForShare("q_num", "q_num", 3);
		assertEquals(3, share.getIntForShare("q_num", "q_num"));
		assertNull(share.getStringForShare("leafs", "leafs"));
	}
}
