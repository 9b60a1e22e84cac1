// Stand-in backend (stubs/server): the endpoints of the expert workspace (com.alvatra.open): radio, bookings, consults, income.
package stub.server;

import static stub.server.Api.*;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Tables: "workspace" (an expert's class price price_v, radio price_r, radio_name, has_radio; the consult price is
 * consult_price of "experts"), "radio_episodes", "voice_questions" (state 0 waiting, 1 answered, 2 refused), "bookings"
 * (state 0 waiting, 2 set up as class cid of ctp 1 voice or 2 meeting, 4 refused), "withdrawals"; revenues from
 * "incomes". Prices in fen.
 */
class WorkspaceApi
{
	static final String[][] ROUTES = { { "user/info", "info" }, // AppConstant.USERINFO
			{ "user/update/price", "updatePrice" }, // AppConstant.USERUPDATEPRICE
			{ "user/qv/num", "qvNum" },
			{ "agree/expert/radio/create", "radioCreate" },
			{ "agree/radio/expert", "radioList" },
			{ "agree/radio/delete", "radioDelete" },
			{ "agree/radio/commit", "radioCommit" },
			{ "voice/question/expert/index", "questions" }, // "voice/" + AppConstant.QUESTIONEXPERTINDEX
			{ "voice/question/refuse/{qid}", "questionRefuse" },
			{ "voice/answer/commit", "answerCommit" },
			{ "voice/agree/expert/index", "bookings" }, // "voice/" + AppConstant.AGREEERPERTINDEX
			{ "voice/agree/refuse/{aid}", "bookingRefuse" },
			{ "agree/create_agree", "createAgree" },
			{ "agree/search_user", "searchUser" },
			{ "voice/expert/v6/all", "myClasses" },
			{ "wxpay/revenues2", "revenues2" } };

	static final int PAGE_SIZE = 10;

	final Api api;

	WorkspaceApi(Api api)
	{
		this.api = api;
	}

	private static String now(String pattern)
	{
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static String cdn(String key)
	{
		return key == null || key.isEmpty() || key.startsWith("http") ? key : CDN + key;
	}

	/** The expert's row of "workspace", made on first use. */
	private JSONObject ws(JSONObject me)
	{
		JSONObject w = api.find("workspace", "user_id", me.getString("user_id"));
		if (w == null)
		{
			w = obj("user_id", me.getString("user_id"), "price_v", 0, "price_r", 0, "radio_name", "", "has_radio", 0);
			api.db.getJSONArray("workspace").add(w);
		}
		return w;
	}

	/** The expert's waiting rows of a table (state 0). */
	private int waitingCount(String table, JSONObject me)
	{
		int n = 0;
		for (JSONObject o : api.where(table, "tid", me.getString("user_id")))
		{
			n += o.getIntValue("state") == 0 ? 1 : 0;
		}
		return n;
	}

	/** data: the expert's name, avatar, fans, prices, waiting questions (q_num) and bookings (v_num), radio. */
	Object info(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		JSONObject w = ws(me), e = api.find("experts", "user_id", me.getString("user_id"));
		return ok("", obj("name", me.getString("name"), "avatar", me.getString("avatar"), "follow_num",
				api.where("follows", "focus_id", me.getString("user_id")).size(), "price_q", e == null ? 0 : e.getIntValue("consult_price"),
				"price_v", w.getIntValue("price_v"), "price_r", w.getIntValue("price_r"), "q_num", waitingCount("voice_questions", me),
				"v_num", waitingCount("bookings", me), "has_radio", w.getIntValue("has_radio"), "radio_name", w.getString("radio_name")));
	}

	/** price_q (the consult price, kept as the expert's consult_price), price_v. */
	Object updatePrice(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		int q = r.num("price_q", -1), v = r.num("price_v", -1);
		if (q < 0 || v < 0)
		{
			return fail("价格不正确");
		}
		ws(me).put("price_v", v);
		JSONObject e = api.find("experts", "user_id", me.getString("user_id"));
		if (e != null)
		{
			e.put("consult_price", "" + q);
		}
		return ok("设置成功", null);
	}

	Object qvNum(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		return ok("", obj("q_num", waitingCount("voice_questions", me), "v_num", waitingCount("bookings", me)));
	}

	// ---- radio

	Object radioCreate(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		String name = r.p("radio_name");
		int price = r.num("radio_price", -1);
		if (name == null || name.trim().isEmpty() || price < 0)
		{
			return fail("电台名称或价格不正确");
		}
		JSONObject w = ws(me);
		w.put("radio_name", name.trim());
		w.put("price_r", price);
		w.put("has_radio", 1);
		return ok("设置成功", null);
	}

	/** The episodes of radio tid (the caller's by default), newest first; radio_data.avatar is its owner's. */
	Object radioList(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		String tid = r.p("tid") == null ? me.getString("user_id") : r.p("tid");
		JSONObject owner = api.find("users", "user_id", tid);
		if (owner == null)
		{
			return fail("电台不存在");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : api.where("radio_episodes", "tid", tid))
		{
			list.add(copy(o, "tid"));
		}
		sort(list, "id", true);
		return ok("", page(r, obj("page_size", PAGE_SIZE, "radio_data", obj("avatar", owner.getString("avatar"))), "radio_list", list));
	}

	Object radioDelete(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		JSONObject o = api.find("radio_episodes", "id", r.p("id"));
		if (o == null || !me.getString("user_id").equals(o.getString("tid")))
		{
			return fail("没有这条电台");
		}
		api.db.getJSONArray("radio_episodes").remove(o);
		return ok("删除成功", null);
	}

	/** url (an upload key), duration (ms), title: a new episode of the caller's radio. */
	Object radioCommit(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		if (r.p("url") == null || r.p("title") == null || r.num("duration", -1) < 0)
		{
			return fail("发布失败");
		}
		api.db.getJSONArray("radio_episodes").add(obj("id", Integer.parseInt(api.nextId("radio_episodes", "id")), "tid",
				me.getString("user_id"), "title", r.p("title"), "url", cdn(r.p("url")), "duration", "" + r.num("duration", 0),
				"created_at", now("yyyy-MM-dd"), "tp", 0));
		return ok("发布成功", null);
	}

	// ---- voice consults

	/** A question as the inbox shows it: the asker's name and avatar, the expert's avatar, shareSign (JSON text). */
	private JSONObject question(JSONObject q, JSONObject me)
	{
		JSONObject o = copy(q, "uid", "tid"), asker = api.find("users", "user_id", q.getString("uid"));
		String name = asker == null ? "" : asker.getString("name");
		o.put("u_name", name);
		o.put("u_avatar", asker == null ? "" : asker.getString("avatar"));
		o.put("t_avatar", me.getString("avatar"));
		o.put("shareSign", obj("title", q.getString("title"), "desc", name, "imgUrl", me.getString("avatar"), "shareUrl",
				"http://app.example/answer/" + q.getString("qid"), "durl", q.getString("url")).toJSONString());
		return o;
	}

	/** The caller's waiting and answered questions, newest first. */
	Object questions(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject q : api.where("voice_questions", "tid", me.getString("user_id")))
		{
			if (q.getIntValue("state") != 2)
			{
				list.add(question(q, me));
			}
		}
		sort(list, "question_at", true);
		return ok("", page(r, obj("page_size", PAGE_SIZE), "ql", list));
	}

	/** The row of table whose key is id, if it is the caller's and still waiting. */
	private JSONObject waiting(JSONObject me, String table, String key, String id)
	{
		JSONObject o = api.find(table, key, id);
		return o != null && me.getString("user_id").equals(o.getString("tid")) && o.getIntValue("state") == 0 ? o : null;
	}

	Object questionRefuse(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		JSONObject q = waiting(me, "voice_questions", "qid", r.vars[0]);
		if (q == null)
		{
			return fail("该问题已处理");
		}
		q.put("state", 2);
		return ok("已拒绝", null);
	}

	/** url (an upload key), duration (ms), qid: the answer; data is the answered question. */
	Object answerCommit(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		JSONObject q = waiting(me, "voice_questions", "qid", r.p("qid"));
		if (q == null || r.p("url") == null || r.num("duration", -1) < 0)
		{
			return fail("该问题已处理");
		}
		q.put("state", 1);
		q.put("url", cdn(r.p("url")));
		q.put("duration", "" + r.num("duration", 0));
		q.put("answer_at", now("yyyy-MM-dd HH:mm"));
		return ok("回答成功", question(q, me));
	}

	// ---- bookings (约课)

	/** The class a booking was set up as (ctp 1 a voice class, 2 a meeting), or null. */
	private JSONObject linked(JSONObject b)
	{
		return b.getString("cid") == null ? null : b.getIntValue("ctp") == 2 ? api.find("meetings", "mid", b.getString("cid"))
				: api.find("voices", "vid", b.getString("cid"));
	}

	/** Waiting bookings and those whose class has not ended (state 2 coming, 3 live), newest first. */
	Object bookings(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject b : api.where("bookings", "tid", me.getString("user_id")))
		{
			JSONObject c = linked(b), u = api.find("users", "user_id", b.getString("uid")), o = copy(b, "uid", "tid", "uids");
			o.put("u_name", u == null ? "" : u.getString("name"));
			o.put("u_avatar", u == null ? "" : u.getString("avatar"));
			if (c != null && !"2".equals(c.getString("state")))
			{
				o.putAll(obj("state", "1".equals(c.getString("state")) ? 3 : 2, "image", c.getString("cover"), "t_name", me.getString("name"),
						"title2", c.getString("title"), "start_at", c.getString("stime"), "audit_num", c.getIntValue("total_listeners")));
				list.add(o);
			} else if (b.getIntValue("state") == 0)
			{
				list.add(o);
			}
		}
		sort(list, "question_at", true);
		return ok("", page(r, obj("page_size", PAGE_SIZE), "ql", list));
	}

	Object bookingRefuse(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		JSONObject b = waiting(me, "bookings", "aid", r.vars[0]);
		if (b == null)
		{
			return fail("该约课已处理");
		}
		b.put("state", 4);
		return ok("已拒绝", null);
	}

	/** aid, image, uids (partners, comma-joined), title, stime: sets the booking up as a new voice class of the caller. */
	Object createAgree(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		JSONObject b = waiting(me, "bookings", "aid", r.p("aid"));
		String title = r.p("title"), stime = r.p("stime");
		if (b == null)
		{
			return fail("该约课已处理");
		}
		if (title == null || title.trim().isEmpty() || stime == null || stime.trim().isEmpty())
		{
			return fail("请填写标题和开课时间");
		}
		String vid = api.nextId("voices", "vid");
		api.db.getJSONArray("voices").add(obj("vid", vid, "mtype", "voice", "title", title.trim(), "owner", me.getString("user_id"),
				"state", "0", "price", "0", "price2", "0", "stime", stime.trim(), "total_listeners", "0", "cover",
				r.p("image") == null ? "" : cdn(r.p("image")), "intro", b.getString("question"), "outline", "", "server",
				obj("server", "stream.voiceclass.example", "port", "8000", "point", "/voice" + vid + ".mp3", "name", "source", "pwd",
						"srcpass", "auth", "", "token", "ws" + vid)));
		b.putAll(obj("state", 2, "cid", vid, "ctp", 1, "uids", r.p("uids") == null ? "" : r.p("uids")));
		return ok("建课成功", null);
	}

	/** Users whose name or phone number holds the keyword (not the caller): data.users[uid, name, avatar]. */
	Object searchUser(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		String key = r.p("keyword") == null ? "" : r.p("keyword").trim();
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject u : api.all("users"))
		{
			if (!key.isEmpty() && !u.getString("user_id").equals(me.getString("user_id"))
					&& (u.getString("name").contains(key) || u.getString("mobile").contains(key)))
			{
				list.add(obj("uid", u.getIntValue("user_id"), "name", u.getString("name"), "avatar", u.getString("avatar")));
			}
		}
		return ok("", page(r, new JSONObject(true), "users", list));
	}

	/** The caller's voice classes, meetings and video classes, newest first, with who booked each. */
	Object myClasses(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String table : new String[] { "voices", "meetings", "videos" })
		{
			for (JSONObject c : api.where(table, "owner", me.getString("user_id")))
			{
				String cid = c.getString("voices".equals(table) ? "vid" : "mid"), uname = "";
				for (JSONObject b : api.where("bookings", "cid", cid))
				{
					JSONObject u = linked(b) == c ? api.find("users", "user_id", b.getString("uid")) : null;
					uname = u == null ? uname : u.getString("name");
				}
				list.add(obj("title", c.getString("title"), "tname", me.getString("name"), "uname", uname, "audit_num",
						c.getIntValue("total_listeners"), "image", c.getString("cover"), "ctp", c.getString("mtype"), "state",
						c.getString("state"), "cid", Integer.parseInt(cid), "stime", c.getString("stime")));
			}
		}
		sort(list, "stime", true);
		for (JSONObject o : list)
		{
			o.remove("stime");
		}
		return ok("", page(r, obj("page_size", PAGE_SIZE), "l_voice_video_meeting", list));
	}

	/** Total revenue and withdrawn (fen), and the caller's incomes summed per product, by kind. */
	Object revenues2(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		List<JSONObject> rows = new ArrayList<JSONObject>(), incomes = api.where("incomes", "user_id", me.getString("user_id"));
		sort(incomes, "time", true);
		long total = 0, withdraw = 0;
		for (JSONObject i : incomes)
		{
			String kind = i.getString("product_type"), type = "meeting".equals(kind) ? "voice" : kind;
			String field = "voice".equals(type) ? "audit" : kind, product = kind + i.getString("product_id");
			JSONObject row = null;
			for (JSONObject o : rows)
			{
				row = product.equals(o.getString("product")) ? o : row;
			}
			if (row == null)
			{
				row = obj("product", product, "type", type, "title", i.getString("title"));
				rows.add(row);
			}
			row.put(field + "_revenues", row.getIntValue(field + "_revenues") + i.getIntValue("income"));
			if (!"question".equals(field))
			{
				row.put(field + "_count", row.getIntValue(field + "_count") + 1);
			}
			total += i.getIntValue("income");
		}
		for (JSONObject o : rows)
		{
			o.remove("product");
		}
		for (JSONObject w : api.where("withdrawals", "user_id", me.getString("user_id")))
		{
			withdraw += w.getIntValue("amount");
		}
		return ok("", page(r, obj("page_size", PAGE_SIZE, "total_revenues", total, "withdraw", withdraw), "revenues_list", rows));
	}
}
