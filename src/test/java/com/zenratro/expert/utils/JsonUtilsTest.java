/*
 * Checks JsonUtils reading beans, bean lists, a paging flag and a string from response JSON. A
 * path such as data then user picks the object, each level may be an object or a string holding
 * JSON, and a null path parses the whole text.
 */
package com.zenratro.expert.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenratro.expert.data.Baby;
import com.zenratro.expert.data.UserInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class JsonUtilsTest {

	private static final List<String> DATA_USER = Arrays.asList("data", "user");

	@Test
	public void aPathLevelMayBeAJsonString() {
		String nested = "{\"res\":\"success\",\"data\":{\"user\":{\"user_id\":\"7\",\"name\":\"a\"}}}";
		// Here data is a string holding the user JSON, and getBean must parse it and continue down
		// the path.
		String asText = "{\"res\":\"success\",\"data\":\"{\\\"user\\\":{\\\"user_id\\\":\\\"7\\\",\\\"name\\\":\\\"a\\\"}}\"}";
		assertEquals("a", JsonUtils.getBean(nested, DATA_USER, "", UserInfo.class).name);
		assertEquals("7", JsonUtils.getBean(asText, DATA_USER, null, UserInfo.class).user_id);
		// A failed response without data yields null rather than an exception.
		assertNull(JsonUtils.getBean("{\"res\":\"fail\",\"msg\":\"x\"}", DATA_USER, "", UserInfo.class));
		// a null path reads the whole text: the moments carry their items as JSON text
		assertEquals("7", JsonUtils.getBean("{\"user_id\":\"7\"}", null, null, UserInfo.class).user_id);
	}

	@Test
	public void beanListsComeFromAKeyUnderThePathOrFromAnArrayText() {
		String json = "{\"data\":{\"user\":{\"babies\":[{\"gender\":\"1\",\"birthday\":\"2020-1-2\"},{\"gender\":\"2\"}]}}}";
		List<Baby> babies = JsonUtils.getBeanList(json, DATA_USER, "babies", Baby.class);
		assertEquals(2, babies.size());
		assertEquals("2020-1-2", babies.get(0).birthday);
		assertEquals("2", JsonUtils.getBeanList("[{\"gender\":\"2\"}]", null, "", Baby.class).get(0).gender);
		// A key missing under the path gives an empty list, not null.
		assertTrue(JsonUtils.getBeanList(json, DATA_USER, "none", Baby.class).isEmpty());
	}

	@Test
	public void pagingAndTotalsAreReadUnderData() {
		assertTrue(JsonUtils.hasNext("{\"data\":{\"next\":true}}"));
		// next counts as true either as a boolean or as the text 1; a missing data object counts
		// as false.
		assertTrue(JsonUtils.hasNext("{\"data\":{\"next\":\"1\"}}"));
		assertFalse(JsonUtils.hasNext("{\"data\":{\"next\":false}}"));
		assertFalse(JsonUtils.hasNext("{\"res\":\"not_login\"}"));
		assertEquals("1990", JsonUtils.getString("{\"data\":{\"total_payments\":\"1990\"}}", "total_payments"));
		assertNull(JsonUtils.getString("{\"data\":{}}", "total_payments"));
	}
}
