/*
 * Reads values out of JSON responses by following a key path with fastjson. Every public method
 * goes through walk, which parses the text, descends one key at a time, parses string values that
 * hold objects, and returns null as soon as a step cannot continue. The public methods then bind
 * the resulting node to a class or read it as text. hasNext and getString always look inside the
 * top-level data object.
 */
package com.zenratro.expert.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 按键路径取 JSON 中的对象：path 依次进入各层（某层的值也可以是 JSON 字符串），
 * key 为空时取路径末端本身，否则再取其中的 key
 */
public class JsonUtils {

	/** 例：getBean(json, ["data","user"], "", UserInfo.class)；path 为 null 时解析整个字符串 */
	public static <T> T getBean(String json, List<String> path, String key, Class<T> cls) {
		Object node = walk(json, path, key);
		if (node == null) {
			return null;
		}
		if (node instanceof String) {
			return JSON.parseObject((String) node, cls);
		}
		return JSON.toJavaObject((JSON) node, cls);
	}

	/** 例：getBeanList(json, ["data"], "circles", Circle.class)；取不到时为空表 */
	public static <T> ArrayList<T> getBeanList(String json, List<String> path, String key,
			Class<T> cls) {
		Object node = walk(json, path, key);
		ArrayList<T> list = new ArrayList<T>();
		if (node == null) {
			return list;
		}
		// A node that is not already an array is turned back into text and parsed as one.
		JSONArray array = node instanceof JSONArray ? (JSONArray) node
				: JSON.parseArray(node.toString());
		for (int i = 0; i < array.size(); i++) {
			Object item = array.get(i);
			// Each element is bound according to its type: nested JSON values convert directly,
			// and any other value goes through its text.
			list.add(item instanceof JSON ? JSON.toJavaObject((JSON) item, cls)
					: JSON.parseObject(String.valueOf(item), cls));
		}
		return list;
	}

	/** 分页标志 data.next */
	public static boolean hasNext(String json) {
		Object next = walk(json, java.util.Arrays.asList("data"), "next");
		if (next == null) {
			return false;
		}
		String s = next.toString();
		// Accepts boolean true or the value 1; anything else, including "false" or a missing key,
		// means there are no more pages.
		return "true".equals(s) || "1".equals(s);
	}

	/** data 中 key 的值（如 "total_payments"），没有时为 null */
	public static String getString(String json, String key) {
		Object value = walk(json, java.util.Arrays.asList("data"), key);
		return value == null ? null : value.toString();
	}

	private static Object walk(String json, List<String> path, String key) {
		// Null, empty or whitespace-only input gives null instead of a parse error.
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		Object node = JSON.parse(json);
		// key is just a final path step, so getBean(json, ["data"], "user", ...) and getBean(json,
		// ["data","user"], "", ...) reach the same node.
		List<String> keys = new ArrayList<String>();
		if (path != null) {
			keys.addAll(path);
		}
		if (key != null && key.length() > 0) {
			keys.add(key);
		}
		for (String k : keys) {
			// A level can be an embedded JSON string; for example "data":"{\"user\":{}}" is parsed
			// before the walk goes down into user.
			if (node instanceof String) {
				String s = ((String) node).trim();
				if (!s.startsWith("{")) {
					return null;
				}
				node = JSON.parse(s);
			}
			// An array, a number or a missing key ends the walk with null, because path steps
			// cannot index into arrays.
			if (!(node instanceof JSONObject)) {
				return null;
			}
			node = ((JSONObject) node).get(k);
		}
		// The final value is also parsed if it is JSON text, so callers get an object or an array
		// instead of a string.
		if (node instanceof String) {
			String s = ((String) node).trim();
			if (s.startsWith("{") || s.startsWith("[")) {
				return JSON.parse(s);
			}
		}
		return node;
	}
}
