/*
 * Checks DoubleUtils on fen amounts: dealprice gives yuan text with two decimals (1250 gives
 * 12.50), and getAllPrice multiplies a unit price by a count.
 */
package com.zenratro.expert.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DoubleUtilsTest {

	@Test
	public void pricesInFenAreShownInYuanWithTwoDecimals() {
		assertEquals("12.50", DoubleUtils.dealprice(1250));
		assertEquals("0.00", DoubleUtils.dealprice(0));
	}

	@Test
	public void totalPriceIsCutNotRoundedToTwoDecimals() {
		// 3.33 yuan x 3 = 9.99; 0.333 yuan would be cut to 0.33 each
		assertEquals(9.99, DoubleUtils.getAllPrice(333, 3), 0);
		assertEquals(0.99, DoubleUtils.getAllPrice(33.3, 3), 0);
	}
}
