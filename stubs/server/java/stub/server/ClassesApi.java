// Stand-in backend (stubs/server): the endpoints of classes: voice classes, meetings, video classes, questions, gifts.
package stub.server;

import static stub.server.Api.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A class is a voice class (table voices, id vid, path voice/…) or a meeting or video class (tables meetings and
 * videos, id mid, path meeting/…). It is heard by its owner, by everyone when the price of its stage is "0" (price
 * while coming or live, price2 recorded), and by whoever bought it (a payments row, written when WeChat's pay
 * notification comes); has_buy_* tell the app so, and only they get the audio "url". A voice entry may hold "url"
 * (the recording), "tl" ({cover, act: [{time in ms, act, type, body}]}, the host's timeline) and "discount".
 */
class ClassesApi
{
	static final String[][] ROUTES = { { "voice/focus/detail", "history" }, // VideoClassHistroyActivity, before voice/{id}/detail
			{ "voice/icourse", "pastClasses" },
			{ "voice/{id}/detail", "detail" }, // VoiceClassIntroActivity, ClientActivity
			{ "meeting/detail/{id}", "detail" }, // also VideoDetailActivity
			{ "voice/{id}/detail2", "lessons" }, // ClassDirActivity
			{ "voice/all3", "all" }, // AllVoicesActivity
			{ "voice/search", "search" }, // SearchClassActivity
			{ "voice/{id}/qa/index", "questions" }, // ClientActivity; also the host's console
			{ "meeting/{id}/qa/index", "questions" },
			{ "voice/que/send/{id}", "ask" },
			{ "meeting/que/send/{id}", "ask" },
			{ "voice/{id}/evaluate/index", "evaluations" },
			{ "meeting/{id}/evaluate/index", "evaluations" },
			{ "voice/{id}/evaluate", "evaluate" }, // ClientVoiceActivity
			{ "meeting/{id}/evaluate", "evaluate" },
			{ "voice/{id}/gift", "gift" },
			{ "meeting/{id}/gift", "gift" },
			{ "leaf/index", "leaves" },
			{ "wxpay/notify", "paid" }, // WeChat's pay notification (the WeChat stand-in sends it when a test made it pay)
	};

	final Api api;

	ClassesApi(Api api)
	{
		this.api = api;
	}

	static boolean isMeeting(Req r)
	{
		return r.path.startsWith("meeting");
	}

	/** A voice class by vid, or a meeting or video class by mid. */
	JSONObject klass(boolean meeting, String id)
	{
		if (!meeting)
		{
			return api.find("voices", "vid", id);
		}
		JSONObject c = api.find("meetings", "mid", id);
		return c != null ? c : api.find("videos", "mid", id);
	}

	static String id(JSONObject c)
	{
		return c.containsKey("vid") ? c.getString("vid") : c.getString("mid");
	}

	/** A token that names nobody (the app sends its stored one) is answered NOT_LOGIN; no token is a guest. */
	static boolean badToken(Req r, JSONObject me)
	{
		String token = r.header("sesstoken");
		return me == null && token != null && !token.isEmpty();
	}

	boolean bought(JSONObject me, JSONObject c)
	{
		if (me == null)
		{
			return false;
		}
		for (JSONObject p : api.where("payments", "user_id", me.getString("user_id")))
		{
			if (id(c).equals(p.getString("product_id")) && ("voice".equals(p.getString("product_type")) == c.containsKey("vid")))
			{
				return true;
			}
		}
		return false;
	}

	/** May hear the class at the stage given (recorded or not). */
	boolean hears(JSONObject me, JSONObject c, boolean recorded)
	{
		return me != null && me.getString("user_id").equals(c.getString("owner")) || "0".equals(c.getString(recorded ? "price2" : "price"))
				|| bought(me, c);
	}

	boolean hears(JSONObject me, JSONObject c)
	{
		return hears(me, c, "2".equals(c.getString("state")));
	}

	/** The detail of a class as VoiceClassIntroActivity, ClientActivity and VideoDetailActivity read it. */
	JSONObject detailOut(JSONObject c, JSONObject me)
	{
		JSONObject d = copy(c, "server", "tl", "discount", "url");
		JSONObject owner = api.find("users", "user_id", c.getString("owner"));
		String name = owner == null ? "" : owner.getString("name");
		d.put("expert", c.containsKey("vid") ? name : null);
		d.put("uname", name);
		d.put("uid", c.getString("owner"));
		d.put("avatar", owner == null ? "" : owner.getString("avatar"));
		d.put("image", c.getString("cover"));
		d.put("vtp", c.containsKey("vtp") ? c.getString("vtp") : "1");
		String live = hears(me, c, false) ? "1" : "0", replay = hears(me, c, true) ? "1" : "0";
		d.put("has_buy_live", live);
		d.put("has_buy_v2_live", live);
		d.put("has_buy_replay", replay);
		d.put("has_buy_v2_replay", replay);
		JSONObject server = c.getJSONObject("server");
		String url = !"2".equals(c.getString("state")) && server != null ? "http://" + server.getString("server") + ":" + server.getString("port")
				+ server.getString("point") : c.getString("url");
		d.put("url", hears(me, c) && url != null ? url : "");
		d.put("tl", c.containsKey("tl") ? c.getJSONObject("tl") : obj("cover", c.getString("cover"), "act", new JSONArray()));
		d.put("discount", c.containsKey("discount") ? c.getJSONArray("discount") : new JSONArray());
		return d;
	}

	/** POST (sesstoken): data.detail, data.shareSign; meeting/detail also data.about (the other meetings and videos). */
	Object detail(Req r)
	{
		JSONObject me = api.user(r), c = klass(isMeeting(r), r.vars[0]);
		if (badToken(r, me))
		{
			return NOT_LOGIN;
		}
		if (c == null)
		{
			return fail("课程不存在");
		}
		JSONObject data = obj("detail", detailOut(c, me), "shareSign", obj("imgurl", c.getString("cover"), "shareurl",
				"http://app.example/share/" + (isMeeting(r) ? "meeting/" : "voice/") + id(c), "title", c.getString("title"), "desc",
				c.containsKey("intro") ? c.getString("intro") : c.getString("title"), "durl", ""));
		if (isMeeting(r))
		{
			JSONArray about = new JSONArray();
			List<JSONObject> others = api.all("videos");
			others.addAll(api.all("meetings"));
			for (JSONObject o : others)
			{
				if (!id(o).equals(id(c)))
				{
					about.add(obj("cid", id(o), "ctp", o.getString("mtype"), "title", o.getString("title"), "cover", o.getString("cover"),
							"stime", o.getString("stime"), "state", o.getString("state")));
				}
			}
			data.put("about", about);
		}
		return ok("", data);
	}

	/** The lessons of a course (ClassDirActivity): the course is its own one lesson. */
	Object lessons(Req r)
	{
		JSONObject me = api.user(r), c = klass(false, r.vars[0]);
		if (badToken(r, me))
		{
			return NOT_LOGIN;
		}
		if (c == null)
		{
			return fail("课程不存在");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject d = detailOut(c, me);
		list.add(obj("vid", d.get("vid"), "title", d.get("title"), "stime", d.get("stime"), "state", d.get("state"), "owner", d.get("owner"),
				"price", d.get("price"), "has_buy_live", d.get("has_buy_live"), "has_buy_replay", d.get("has_buy_replay")));
		return ok("", page(r, new JSONObject(true), "info_list", list));
	}

	JSONObject slide(JSONObject c)
	{
		JSONObject o = api.classOut(c);
		o.put("jumptype", c.getString("mtype"));
		o.put("jumpto", id(c));
		o.put("vid", id(c));
		return o;
	}

	/** POST page, vtp: "voice" the coming and live classes and meetings, "voice2" the recorded ones and the videos. */
	Object all(Req r)
	{
		if (badToken(r, api.user(r)))
		{
			return NOT_LOGIN;
		}
		boolean recorded = "voice2".equals(r.p("vtp"));
		List<JSONObject> classes = api.all("voices"), list = new ArrayList<JSONObject>();
		classes.addAll(api.all("meetings"));
		classes.addAll(api.all("videos"));
		for (JSONObject c : classes)
		{
			if ("2".equals(c.getString("state")) == recorded)
			{
				list.add(slide(c));
			}
		}
		sort(list, "stime", recorded);
		return ok("", page(r, new JSONObject(true), "slides", list));
	}

	/** POST keyword, page, pagesize: the voice and video classes whose title or teacher holds the keyword. */
	Object search(Req r)
	{
		if (badToken(r, api.user(r)))
		{
			return NOT_LOGIN;
		}
		String keyword = r.p("keyword") == null ? "" : r.p("keyword").trim();
		List<JSONObject> classes = api.all("voices"), list = new ArrayList<JSONObject>();
		classes.addAll(api.all("videos"));
		for (JSONObject c : classes)
		{
			JSONObject o = slide(c);
			if (!keyword.isEmpty() && (o.getString("title").contains(keyword) || String.valueOf(o.getString("expert")).contains(keyword)))
			{
				list.add(o);
			}
		}
		return ok("", page(r, new JSONObject(true), "slides", list));
	}

	JSONObject questionOut(JSONObject q)
	{
		JSONObject u = api.find("users", "user_id", q.getString("user_id"));
		return obj("qid", q.getString("qid"), "vid", q.getString("vid"), "act", "2", "owner", q.getString("user_id"), "snm", u.getString("name"),
				"avatar", u.getString("avatar"), "que", q.getString("que"), "qat", q.getString("qat"));
	}

	List<JSONObject> of(String table, Req r)
	{
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : api.where(table, "vid", r.vars[0]))
		{
			if (isMeeting(r) == "meeting".equals(o.getString("type")))
			{
				list.add(o);
			}
		}
		sort(list, "t", true);
		return list;
	}

	/**
	 * POST page (sesstoken): data.qa (the questions, newest first), data.qa_count, data.next. Entering the classroom
	 * fetches them: a listener who hears a voice class is counted (total_listeners) and it goes into his history.
	 */
	Object questions(Req r)
	{
		JSONObject me = api.user(r), c = klass(isMeeting(r), r.vars[0]);
		if (badToken(r, me))
		{
			return NOT_LOGIN;
		}
		if (c == null)
		{
			return fail("课程不存在");
		}
		if (me != null && !isMeeting(r) && !me.getString("user_id").equals(c.getString("owner")) && hears(me, c))
		{
			JSONObject heard = null;
			for (JSONObject l : api.where("listens", "user_id", me.getString("user_id")))
			{
				heard = id(c).equals(l.getString("vid")) ? l : heard;
			}
			if (heard == null)
			{
				heard = obj("user_id", me.getString("user_id"), "vid", id(c));
				api.db.getJSONArray("listens").add(heard);
				c.put("total_listeners", "" + (c.getIntValue("total_listeners") + 1));
			}
			heard.put("time", now());
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject q : of("questions", r))
		{
			list.add(questionOut(q));
		}
		return ok("", page(r, obj("qa_count", list.size()), "qa", list));
	}

	/** Pushes to the class's websocket room as the host's console and the listeners read it (Websocket). */
	static void push(Req r, String id, String uid, String act, JSONObject body)
	{
		String text = obj("vid", id, "uid", uid, "act", act, "type", "0", "body", body.toJSONString()).toJSONString();
		Rooms rooms = isMeeting(r) ? Main.meetingRooms : Main.voiceRooms;
		if (rooms != null)
		{
			rooms.push(id, text);
		}
	}

	/** POST content (sesstoken): one who hears the class asks; data is the question, pushed to the room as act 2. */
	Object ask(Req r)
	{
		JSONObject me = api.user(r), c = klass(isMeeting(r), r.vars[0]);
		String content = r.p("content") == null ? "" : r.p("content").trim();
		if (me == null)
		{
			return NOT_LOGIN;
		}
		if (c == null)
		{
			return fail("课程不存在");
		}
		if (!hears(me, c))
		{
			return fail("请去购买此课程！");
		}
		if (content.isEmpty())
		{
			return fail("问题不能为空");
		}
		String t = now();
		JSONObject q = obj("qid", api.nextId("questions", "qid"), "type", isMeeting(r) ? "meeting" : "voice", "vid", id(c), "user_id",
				me.getString("user_id"), "que", content, "qat", t, "t", t);
		api.db.getJSONArray("questions").add(q);
		JSONObject out = questionOut(q);
		push(r, id(c), me.getString("user_id"), "2", out);
		return ok("提问成功", out);
	}

	JSONObject giftOut(JSONObject g)
	{
		JSONObject u = api.find("users", "user_id", g.getString("user_id")), leaf = api.find("leaves", "leaf_id", g.getString("leaf_id"));
		return obj("act", "6", "vid", g.getString("vid"), "name", u.getString("name"), "avatar", u.getString("avatar"), "lid",
				leaf.getString("leaf_id"), "lname", leaf.getString("name"), "lnum", g.getString("num"), "lurl", leaf.getString("image"), "t",
				g.getString("t"));
	}

	JSONObject evaluationOut(JSONObject e)
	{
		JSONObject u = api.find("users", "user_id", e.getString("user_id"));
		return obj("act", "7", "name", u.getString("name"), "avatar", u.getString("avatar"), "content", e.getString("content"), "star",
				e.getString("star"), "t", e.getString("t"));
	}

	/** POST page: data.evaluate, the ratings (act 7) and the gifts (act 6), newest first; data.next. */
	Object evaluations(Req r)
	{
		if (badToken(r, api.user(r)))
		{
			return NOT_LOGIN;
		}
		List<JSONObject> rows = of("evaluations", r), list = new ArrayList<JSONObject>();
		rows.addAll(of("gifts", r));
		sort(rows, "t", true);
		for (JSONObject o : rows)
		{
			list.add(o.containsKey("star") ? evaluationOut(o) : giftOut(o));
		}
		return ok("", page(r, new JSONObject(true), "evaluate", list));
	}

	/** POST content, star 1-5 (sesstoken): one who hears the class rates it; data is the rating (VoicePinglun). */
	Object evaluate(Req r)
	{
		JSONObject me = api.user(r), c = klass(isMeeting(r), r.vars[0]);
		int star = r.num("star", 0);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		if (c == null)
		{
			return fail("课程不存在");
		}
		if (!hears(me, c))
		{
			return fail("请去购买此课程！");
		}
		if (star < 1 || star > 5)
		{
			return fail("你还没有打星");
		}
		JSONObject e = obj("type", isMeeting(r) ? "meeting" : "voice", "vid", id(c), "user_id", me.getString("user_id"), "content",
				r.p("content") == null ? "" : r.p("content"), "star", "" + star, "t", now());
		api.db.getJSONArray("evaluations").add(e);
		return ok("评价成功", evaluationOut(e));
	}

	/**
	 * POST leaf_id, num, out_trade_no (sesstoken): the leaves of the caller's paid leaf order go to the class's teacher
	 * (once); data is the gift, pushed to the room as act 6.
	 */
	Object gift(Req r)
	{
		JSONObject me = api.user(r), c = klass(isMeeting(r), r.vars[0]), order = api.find("orders", "out_trade_no", r.p("out_trade_no"));
		if (me == null)
		{
			return NOT_LOGIN;
		}
		if (c == null)
		{
			return fail("课程不存在");
		}
		if (order == null || !"paid".equals(order.getString("state")) || !"leaf".equals(order.getString("product_type"))
				|| !me.getString("user_id").equals(order.getString("user_id")) || !order.getString("product_id").equals(r.p("leaf_id"))
				|| api.find("gifts", "out_trade_no", order.getString("out_trade_no")) != null)
		{
			return fail("订单未支付");
		}
		JSONObject g = obj("type", isMeeting(r) ? "meeting" : "voice", "vid", id(c), "user_id", me.getString("user_id"), "leaf_id",
				r.p("leaf_id"), "num", "" + Math.max(order.getIntValue("product_num"), 1), "out_trade_no", order.getString("out_trade_no"), "t",
				now());
		api.db.getJSONArray("gifts").add(g);
		JSONObject out = giftOut(g);
		push(r, id(c), me.getString("user_id"), "6", out);
		return ok("赠送成功", out);
	}

	/** data.detail: the leaves (树叶) that can be bought as gifts, price in fen. */
	Object leaves(Req r)
	{
		if (badToken(r, api.user(r)))
		{
			return NOT_LOGIN;
		}
		return ok("", obj("detail", api.all("leaves")));
	}

	/**
	 * WeChat's notification of a paid order (prepay_id, result_code SUCCESS): the order of wxpay/order becomes "paid",
	 * the buyer gets a payments row (a class so bought is heard) and the teacher or seller an incomes row.
	 */
	Object paid(Req r)
	{
		JSONObject order = api.find("orders", "prepay_id", r.p("prepay_id"));
		if (order == null || !"SUCCESS".equals(r.p("result_code")))
		{
			return obj("return_code", "FAIL");
		}
		if (!"paid".equals(order.getString("state")))
		{
			order.put("state", "paid");
			String type = order.getString("product_type"), id = order.getString("product_id"), title = "", owner = null;
			JSONObject p = "book".equals(type) ? api.find("books", "bid", id) : "leaf".equals(type) ? api.find("leaves", "leaf_id", id)
					: klass("meeting".equals(type), id);
			JSONObject c = "leaf".equals(type) ? klass("meeting".equals(order.getString("vtp")), order.getString("vid")) : p;
			if (p != null)
			{
				title = "book".equals(type) ? p.getString("name") : "leaf".equals(type) ? "打赏" + p.getString("name") : p.getString("title");
				owner = "book".equals(type) ? p.getString("uid") : c == null ? null : c.getString("owner");
			}
			long price = order.getLongValue("total_fee");
			String t = now();
			api.db.getJSONArray("payments").add(obj("user_id", order.getString("user_id"), "out_trade_no", order.getString("out_trade_no"),
					"title", title, "product_type", type, "product_id", id, "price", "" + price, "time", t));
			if (owner != null)
			{
				api.db.getJSONArray("incomes").add(obj("user_id", owner, "out_trade_no", order.getString("out_trade_no"), "title", title,
						"product_type", type, "product_id", id, "price", "" + price, "income", "" + price * 8 / 10, "time", t));
			}
		}
		return obj("return_code", "SUCCESS");
	}

	/** POST page (sesstoken): data.focus, the voice classes the caller listened to, last heard first. */
	Object history(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		List<JSONObject> heard = api.where("listens", "user_id", me.getString("user_id")), list = new ArrayList<JSONObject>();
		sort(heard, "time", true);
		for (JSONObject l : heard)
		{
			JSONObject c = klass(false, l.getString("vid"));
			if (c != null)
			{
				list.add(obj("vid", id(c), "title", c.getString("title"), "cover", c.getString("cover"), "stime", c.getString("stime")));
			}
		}
		return ok("", page(r, new JSONObject(true), "focus", list));
	}

	/** POST page (sesstoken): data.voices, the caller's recorded voice classes; data.gifts, leaves received by leaf_id. */
	Object pastClasses(Req r)
	{
		JSONObject me = api.user(r), gifts = new JSONObject(true);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : api.where("voices", "owner", me.getString("user_id")))
		{
			if ("2".equals(c.getString("state")))
			{
				list.add(obj("vid", id(c), "title", c.getString("title"), "cover", c.getString("cover"), "stime", c.getString("stime")));
			}
			for (JSONObject g : api.where("gifts", "vid", id(c)))
			{
				gifts.put(g.getString("leaf_id"), "" + (gifts.getIntValue(g.getString("leaf_id")) + g.getIntValue("num")));
			}
		}
		sort(list, "stime", true);
		return ok("", page(r, obj("gifts", gifts), "voices", list));
	}
}
