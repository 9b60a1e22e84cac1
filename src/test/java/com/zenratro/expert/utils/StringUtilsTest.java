package com.zenratro.expert.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenratro.killer.whale.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

	@Test
	public void blankTextCountsAsEmpty() {
		assertTrue(StringUtils.isNullOrEmpty(null));
		assertTrue(StringUtils.isNullOrEmpty(""));
		assertTrue(StringUtils.isNullOrEmpty("  "));
		assertFalse(StringUtils.isNullOrEmpty("0"));
	}

	@Test
	public void theVersionIsTheInstalledOnesName() {
		// the "new version" dots compare the stored version with this
		assertEquals(BuildConfig.VERSION_NAME, StringUtils.getVersionName(RuntimeEnvironment.getApplication()));
	}
}
