/*
 * Checks that StringUtils.isNullOrEmpty treats null, empty and whitespace-only text as empty,
 * while text such as 0 is not.
 */
package com.zenratro.expert.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

	@Test
	public void blankTextCountsAsEmpty() {
		assertTrue(StringUtils.isNullOrEmpty(null));
		assertTrue(StringUtils.isNullOrEmpty(""));
		assertTrue(StringUtils.isNullOrEmpty("  "));
		assertFalse(StringUtils.isNullOrEmpty("0"));
	}
}
