// Stand-in backend (stubs/server): the endpoints the app calls, answered from an in-memory store seeded from stubs/seed.json.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers {"res":"success","msg":…,"data":…} or {"res":"fail","msg":…}; where a user is needed and the "sesstoken"
 * header names none, {"res":"not_login",…}. The host is ignored: every placeholder host shares this one store.
 * To add an endpoint: a line in ROUTES ("path/{placeholder}", handler) and a method {@code Object handler(Req r)}.
 */
public class Api
{
	static final String[][] ROUTES = {
			{ "stub/ping", "ping" }, // GET: "stand-in" (the start waits for it)
			{ "stub/verifycode", "verifyCode" }, // GET ?mobile=: the last code made for that number
			{ "stub/reset", "reset" }, // the store back to the seed (tests start from it)
			{ "stub/version", "version" }, // POST version, level, info: the current app version record (user/{id}/fansnum)
			{ "user/verify", "verify" },
			{ "user/register", "register" },
			{ "user/forget", "forget" },
			{ "user/login", "login" },
			{ "user/expert/login", "login" },
			{ "user/thirdregister2", "thirdRegister" },
			{ "user/logout", "logout" },
			{ "user/update", "update" },
			{ "user/{id}/fansnum", "fansNum" },
			{ "uploadtoken", "uploadToken" },
			{ "", "qiniuUpload" }, // upload.qiniu.example: multipart key, token, file
			{ "voice/expert/index", "voiceIndex" }, // AppConstant.VOICEEXPERTINDEX
			{ "meeting/index", "meetingIndex" }, // AppConstant.MEETINGINDEX
			{ "event/index", "eventIndex" },
			{ "event/log", "eventLog" }, };

	static final String CDN = "http://cdn.example/";

	private final List<Pattern> patterns = new ArrayList<Pattern>();

	private final List<Method> handlers = new ArrayList<Method>();

	private final List<Object> targets = new ArrayList<Object>();

	/** The classes holding endpoints: each has ROUTES and handler methods, and (but Api) a constructor taking the Api. */
	static final Class<?>[] AREAS = { Api.class, AccountApi.class, ClassesApi.class, EventsApi.class, ExpertsApi.class,
			WorkspaceApi.class, HostApi.class };

	final JSONObject db;

	final Map<String, String> codes = new HashMap<String, String>();

	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	final List<String> uploadTokens = new ArrayList<String>();

	final Random random = new Random();

	/** The paths of the seed's pictures (its .png urls and its image courseware), answered with stubs/placeholder.png. */
	final Set<String> pictures = new HashSet<String>();

	final byte[] placeholder;

	final File seed;

	public Api(File seed) throws Exception
	{
		this.seed = seed;
		String text = new String(Files.readAllBytes(seed.toPath()), "UTF-8");
		db = JSON.parseObject(text, Feature.OrderedField);
		placeholder = Files.readAllBytes(new File(seed.getParentFile(), "placeholder.png").toPath());
		for (Matcher m = Pattern.compile("\"https?://[^/\"]+/([^\"]+\\.png)\"").matcher(text); m.find();)
		{
			pictures.add(m.group(1));
		}
		for (JSONObject s : where("sources", "tp", "1"))
		{
			pictures.add(s.getString("url").replaceFirst("https?://[^/]+/", ""));
		}
		// every city of the app's own list (src/main/assets/city_list.json) beside the seed's
		File cityList = new File(seed.getParentFile().getParentFile(), "src/main/assets/city_list.json");
		for (Object p : JSON.parseArray(new String(Files.readAllBytes(cityList.toPath()), "UTF-8")))
		{
			JSONObject province = (JSONObject) p;
			for (Object c : province.getJSONArray("cities"))
			{
				String id = ((JSONObject) c).getString("city_id");
				if (find("cities", "city_id", id) == null)
				{
					db.getJSONArray("cities").add(obj("city_id", id, "city_name", ((JSONObject) c).getString("name"), "province_id",
							province.getString("province_id"), "province_name", province.getString("name")));
				}
			}
		}
		for (Class<?> area : AREAS)
		{
			Object target = area == Api.class ? this : area.getDeclaredConstructor(Api.class).newInstance(this);
			for (String[] route : (String[][]) area.getDeclaredField("ROUTES").get(null))
			{
				patterns.add(Pattern.compile(route[0].replaceAll("\\{\\w+\\}", "([^/]+)")));
				Method handler = area.getDeclaredMethod(route[1], Req.class);
				handler.setAccessible(true);
				handlers.add(handler);
				targets.add(target);
			}
		}
	}

	Object handle(Req r) throws Exception
	{
		if ("GET".equals(r.method) && uploads.containsKey(r.path))
		{
			return uploads.get(r.path);
		}
		if ("GET".equals(r.method) && pictures.contains(r.path))
		{
			return placeholder;
		}
		for (int i = 0; i < patterns.size(); i++)
		{
			Matcher m = patterns.get(i).matcher(r.path);
			if (m.matches())
			{
				r.vars = new String[m.groupCount()];
				for (int g = 0; g < r.vars.length; g++)
				{
					r.vars[g] = m.group(g + 1);
				}
				try
				{
					return handlers.get(i).invoke(targets.get(i), r);
				} catch (InvocationTargetException e)
				{
					throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
				}
			}
		}
		return null;
	}

	// ---- answers and store helpers

	static JSONObject ok(String msg, Object data)
	{
		JSONObject o = new JSONObject(true);
		o.put("res", "success");
		o.put("msg", msg);
		o.put("data", data == null ? new JSONObject() : data);
		return o;
	}

	static JSONObject fail(String msg)
	{
		JSONObject o = new JSONObject(true);
		o.put("res", "fail");
		o.put("msg", msg);
		return o;
	}

	static final JSONObject NOT_LOGIN = obj("res", "not_login", "msg", "请先登录");

	/** The time as the app shows it. */
	static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static JSONObject obj(Object... keysAndValues)
	{
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	List<JSONObject> all(String table)
	{
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : db.getJSONArray(table))
		{
			list.add((JSONObject) o);
		}
		return list;
	}

	List<JSONObject> where(String table, String key, String value)
	{
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : all(table))
		{
			if (value != null && value.equals(o.getString(key)))
			{
				list.add(o);
			}
		}
		return list;
	}

	JSONObject find(String table, String key, String value)
	{
		List<JSONObject> list = where(table, key, value);
		return list.isEmpty() ? null : list.get(0);
	}

	String nextId(String table, String key)
	{
		long max = 0;
		for (JSONObject o : all(table))
		{
			max = Math.max(max, o.getLongValue(key));
		}
		return "" + (max + 1);
	}

	/** The user whose token the "sesstoken" header carries, or null. */
	JSONObject user(Req r)
	{
		String token = r.header("sesstoken");
		return token == null || token.isEmpty() ? null : find("users", "sesstoken", token);
	}

	/** Puts one page ("page" from 1, "pagesize" or "size", 10 by default) of the list under key, and "next". */
	static JSONObject page(Req r, JSONObject data, String key, List<?> list)
	{
		int size = r.num("pagesize", r.num("size", 10)), from = Math.min(list.size(), Math.max(0, (r.num("page", 1) - 1) * size));
		int to = Math.min(list.size(), from + size);
		data.put(key, new JSONArray(new ArrayList<Object>(list.subList(from, to))));
		data.put("next", to < list.size());
		return data;
	}

	static JSONObject copy(JSONObject o, String... drop)
	{
		JSONObject c = new JSONObject(true);
		c.putAll(o);
		for (String key : drop)
		{
			c.remove(key);
		}
		return c;
	}

	// ---- stand-in's own

	Object ping(Req r)
	{
		return "stand-in";
	}

	Object reset(Req r) throws Exception
	{
		Main.api = new Api(seed);
		return "reset";
	}

	Object version(Req r)
	{
		db.put("version", obj("version", r.p("version"), "level", r.p("level"), "info", r.p("info")));
		return ok("", db.get("version"));
	}

	Object verifyCode(Req r)
	{
		String mobile = r.p("mobile");
		return codes.containsKey(mobile) ? ok("", obj("mobile", mobile, "verify_code", codes.get(mobile))) : fail("没有验证码");
	}

	// ---- account

	JSONObject userOut(JSONObject u)
	{
		return obj("user", copy(u, "password", "open_ids", "badges"));
	}

	/** A 4-digit code for the number, kept for user/register, user/forget and user/thirdregister2 (and stub/verifycode). */
	Object verify(Req r)
	{
		String mobile = r.p("mobile");
		if (mobile == null || !mobile.matches("1[0-9]{10}"))
		{
			return fail("请输入正确的电话号码");
		}
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(mobile, code);
		Main.log.println("verify code for " + mobile + ": " + code);
		return ok("验证码已发送", null);
	}

	private boolean codeOk(Req r)
	{
		String code = codes.get(r.p("mobile"));
		if (code == null || !code.equals(r.p("verify_code")))
		{
			return false;
		}
		codes.remove(r.p("mobile"));
		return true;
	}

	/** Gives the user a session token (kept until user/logout) and answers data.user with it. */
	private JSONObject signIn(JSONObject u, String msg)
	{
		if (u.getString("sesstoken") == null)
		{
			u.put("sesstoken", UUID.randomUUID().toString().replace("-", ""));
		}
		return ok(msg, userOut(u));
	}

	/** babies[i]['gender'|'birthday'|'friendly_birthday'], the name also sent URL-encoded (UserActivity). */
	private static JSONArray babies(Req r) throws Exception
	{
		Map<Integer, JSONObject> babies = new LinkedHashMap<Integer, JSONObject>();
		for (Map.Entry<String, String> e : r.params.entrySet())
		{
			Matcher m = Pattern.compile("babies\\[(\\d+)\\]\\['?(\\w+)'?\\]").matcher(URLDecoder.decode(e.getKey(), "UTF-8"));
			if (m.matches())
			{
				Integer i = Integer.valueOf(m.group(1));
				if (!babies.containsKey(i))
				{
					babies.put(i, new JSONObject(true));
				}
				babies.get(i).put(m.group(2), e.getValue());
			}
		}
		return new JSONArray(new ArrayList<Object>(babies.values()));
	}

	private JSONObject newUser(String mobile, String name, String gender, String avatar)
	{
		JSONObject u = obj("user_id", nextId("users", "user_id"), "mobile", mobile, "password", "", "name", name, "avatar",
				avatar == null ? "" : avatar, "background", "", "gender", gender == null ? "0" : gender, "is_pro", "0", "is_expert", "0",
				"province_id", "", "province_name", "", "city_id", "", "city_name", "", "location", "", "babies", new JSONArray());
		db.getJSONArray("users").add(u);
		return u;
	}

	Object register(Req r) throws Exception
	{
		String mobile = r.p("mobile"), password = r.p("password");
		if (!codeOk(r))
		{
			return fail("验证码错误");
		}
		if (find("users", "mobile", mobile) != null)
		{
			return fail("该手机号已注册");
		}
		if (password == null || password.length() < 6)
		{
			return fail("请输入6-18位的密码");
		}
		JSONObject u = newUser(mobile, "用户" + mobile.substring(mobile.length() - 4), null, null);
		u.put("password", password);
		u.put("babies", babies(r));
		return signIn(u, "注册成功");
	}

	Object forget(Req r)
	{
		JSONObject u = find("users", "mobile", r.p("mobile"));
		if (!codeOk(r))
		{
			return fail("验证码错误");
		}
		if (u == null)
		{
			return fail("该手机号未注册");
		}
		u.put("password", r.p("new_password"));
		return signIn(u, "密码已重置");
	}

	/** POST mobile, password: the login of LoginActivity (and RegisterActivity's unused expert login). */
	Object login(Req r)
	{
		JSONObject u = find("users", "mobile", r.p("mobile"));
		if (u == null || r.p("password") == null || !r.p("password").equals(u.getString("password")))
		{
			return fail("手机号或密码错误");
		}
		return signIn(u, "登录成功");
	}

	/** A WeChat/QQ/Weibo login (login_type, open_id, name, gender, avatar) bound to a phone number. */
	Object thirdRegister(Req r) throws Exception
	{
		if (!codeOk(r))
		{
			return fail("验证码错误");
		}
		JSONObject u = find("users", "mobile", r.p("mobile"));
		if (u == null)
		{
			u = newUser(r.p("mobile"), r.p("name"), r.p("gender"), r.p("avatar"));
			u.put("babies", babies(r));
		}
		if (u.getJSONObject("open_ids") == null)
		{
			u.put("open_ids", new JSONObject(true));
		}
		u.getJSONObject("open_ids").put(r.p("login_type"), r.p("open_id"));
		return signIn(u, "登录成功");
	}

	Object logout(Req r)
	{
		JSONObject u = user(r);
		if (u != null)
		{
			u.remove("sesstoken");
		}
		return ok("退出成功", obj("badges", badges(null)));
	}

	/** name, gender, avatar (an upload key or a URL), city_id (a known city, or a province for its first city), babies; answers data.user. */
	Object update(Req r) throws Exception
	{
		JSONObject u = user(r);
		if (u == null)
		{
			return NOT_LOGIN;
		}
		JSONObject city = r.p("city_id") == null ? null : find("cities", "city_id", r.p("city_id"));
		city = city != null || r.p("city_id") == null ? city : find("cities", "province_id", r.p("city_id"));
		if (city == null && r.p("city_id") != null && !r.p("city_id").isEmpty())
		{
			return fail("没有这个城市");
		}
		for (String key : new String[] { "name", "gender" })
		{
			if (r.p(key) != null)
			{
				u.put(key, r.p(key));
			}
		}
		String avatar = r.p("avatar");
		if (avatar != null && !avatar.isEmpty())
		{
			u.put("avatar", avatar.startsWith("http") ? avatar : CDN + avatar);
		}
		if (city != null)
		{
			u.putAll(city);
			u.put("location", city.getString("province_name") + " " + city.getString("city_name"));
		}
		JSONArray babies = babies(r);
		if (!babies.isEmpty())
		{
			u.put("babies", babies);
		}
		return ok("保存成功", userOut(u));
	}

	JSONObject badges(JSONObject u)
	{
		JSONObject b = obj("dialog_badge", 0, "sns_badge", 0, "consult2_badge", 0, "message_badge", 0, "consult_badge", 0);
		if (u != null && u.getJSONObject("badges") != null)
		{
			b.putAll(u.getJSONObject("badges"));
		}
		return b;
	}

	/** data.fans_num of the user in the path, data.badges of the caller, data.version: the current app version record. */
	Object fansNum(Req r)
	{
		JSONObject me = user(r), u = find("users", "user_id", r.vars[0]);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		if (u == null)
		{
			return fail("用户不存在");
		}
		return ok("", obj("fans_num", "" + where("follows", "focus_id", r.vars[0]).size(), "badges", badges(me), "version", db.get("version")));
	}

	// ---- uploads (the Qiniu stand-in posts to upload.qiniu.example; files come back from cdn.example/<key>)

	Object uploadToken(Req r)
	{
		if (user(r) == null)
		{
			return NOT_LOGIN;
		}
		String token = UUID.randomUUID().toString();
		uploadTokens.add(token);
		return ok("", obj("upload_token", token, "qiniu_key", "upload/" + UUID.randomUUID().toString().replace("-", "")));
	}

	Object qiniuUpload(Req r) throws Exception
	{
		byte[] file = r.files.get("file");
		if (!"POST".equals(r.method) || file == null || !uploadTokens.contains(r.p("token")))
		{
			return obj("error", "bad token or no file");
		}
		StringBuilder hash = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(file))
		{
			hash.append(String.format("%02x", b));
		}
		String key = r.p("key") != null ? r.p("key") : hash.toString();
		uploads.put(key, file);
		return obj("key", key, "hash", hash.toString());
	}

	// ---- classes (XueTanFragment)

	/** A class or meeting as the lists show it: the owner's name and avatar as "expert" and "avatar". */
	JSONObject classOut(JSONObject c)
	{
		JSONObject o = copy(c, "server", "intro", "outline", "url", "tl", "discount");
		JSONObject owner = find("users", "user_id", c.getString("owner"));
		if (owner != null)
		{
			o.put("expert", owner.getString("name"));
			o.put("avatar", owner.getString("avatar"));
		}
		return o;
	}

	/** Live/coming ones (state "0", "1") on page 1 under live, the recorded (state "2") paged under recorded. */
	JSONObject classLists(Req r, List<JSONObject> classes, String live, String recorded)
	{
		List<JSONObject> now = new ArrayList<JSONObject>(), past = new ArrayList<JSONObject>();
		for (JSONObject c : classes)
		{
			(c.getString("state").equals("2") ? past : now).add(classOut(c));
		}
		sort(now, "stime", false);
		sort(past, "stime", true);
		return ok("", page(r, obj(live, r.num("page", 1) == 1 ? now : new JSONArray()), recorded, past));
	}

	Object voiceIndex(Req r)
	{
		return classLists(r, all("voices"), "voice_list1", "voice_list2");
	}

	Object meetingIndex(Req r)
	{
		List<JSONObject> list = all("meetings");
		list.addAll(all("videos"));
		return classLists(r, list, "meeting_list", "meeting_list2");
	}

	static void sort(List<JSONObject> list, final String key, final boolean descending)
	{
		Collections.sort(list, new Comparator<JSONObject>()
		{
			@Override
			public int compare(JSONObject a, JSONObject b)
			{
				Object x = a.get(key), y = b.get(key);
				int c = x instanceof Number && y instanceof Number ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
						: String.valueOf(x).compareTo(String.valueOf(y));
				return descending ? -c : c;
			}
		});
	}

	// ---- events (TreeActivity)

	/**
	 * orderby distance|price|start_time, ordertype "0" ascending else descending, city, page, pagesize; headers
	 * latitude, longitude give each event its "distance". Page 1 also carries the city's top events (top "1").
	 */
	Object eventIndex(Req r)
	{
		String city = r.p("city") == null ? "" : r.p("city").replaceFirst("市$", "");
		double lat = parse(r.header("latitude")), lng = parse(r.header("longitude"));
		List<JSONObject> events = new ArrayList<JSONObject>(), top = new ArrayList<JSONObject>();
		for (JSONObject e : all("events"))
		{
			if (city.isEmpty() || city.equals("null") || city.equals(e.getString("city")))
			{
				JSONObject o = copy(e, "intro", "comments", "images");
				double km = distance(lat, lng, e.getDoubleValue("lat"), e.getDoubleValue("lng"));
				o.put("distance", Double.isNaN(km) ? "" : String.format("%.1fkm", km));
				o.put("km", Double.isNaN(km) ? 0 : km);
				o.put("price_value", parse(e.getString("price")));
				("1".equals(e.getString("top")) ? top : events).add(o);
			}
		}
		String by = r.p("orderby");
		sort(events, "price".equals(by) ? "price_value" : "start_time".equals(by) ? "start_time" : "km", !"0".equals(r.p("ordertype")));
		for (List<JSONObject> list : java.util.Arrays.asList(events, top))
		{
			for (JSONObject o : list)
			{
				o.remove("km");
				o.remove("price_value");
			}
		}
		return ok("", page(r, obj("top_events", r.num("page", 1) == 1 ? top : new JSONArray()), "events", events));
	}

	Object eventLog(Req r)
	{
		return ok("", null);
	}

	static double parse(String s)
	{
		try
		{
			return Double.parseDouble(s);
		} catch (Exception e)
		{
			return Double.NaN;
		}
	}

	static double distance(double lat1, double lng1, double lat2, double lng2)
	{
		double p = Math.PI / 180, a = Math.sin((lat2 - lat1) * p / 2), b = Math.sin((lng2 - lng1) * p / 2);
		return 2 * 6371 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * p) * Math.cos(lat2 * p) * b * b));
	}
}
