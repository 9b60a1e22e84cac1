// Stand-in backend (stubs/server): the endpoints of account and "mine": users, follows, fans, payments.
package stub.server;

import static stub.server.Api.*;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class AccountApi
{
	static final String[][] ROUTES = { { "user/{id}/focuslist", "focusList" }, // user/profile, user/focus, user/notfocus: ExpertsApi
			{ "user/{id}/fans", "fans" },
			{ "user/focusexperts", "focusExperts" },
			{ "user/focusevents", "focusEvents" }, // the events a user follows: table event_follows {user_id, event_id}
			{ "user/postsmoments", "postsMoments" },
			{ "wxpay/payments", "payments" },
			{ "wxpay/revenues", "revenues" },
			{ "tj/hb", "heartbeat" } };

	final Api api;

	AccountApi(Api api)
	{
		this.api = api;
	}

	/** A user as the fans and follow lists show one (NearByTree; babies as JSON text). */
	private JSONObject tree(String id)
	{
		JSONObject u = api.find("users", "user_id", id);
		return u == null ? null : obj("user_id", id, "name", u.getString("name"), "avatar", u.getString("avatar"), "location",
				u.getString("location"), "babies", u.getJSONArray("babies").toJSONString(), "is_pro", u.getString("is_pro"),
				"is_expert", u.getString("is_expert"));
	}

	/** The users one follows (key "focus_id" of the follows where key "user_id" is the user), or one's fans. */
	private List<JSONObject> trees(String key, String id, String other)
	{
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject f : api.where("follows", key, id))
		{
			JSONObject t = tree(f.getString(other));
			if (t != null)
			{
				list.add(t);
			}
		}
		return list;
	}

	Object focusList(Req r)
	{
		if (api.user(r) == null)
		{
			return NOT_LOGIN;
		}
		return ok("", page(r, new JSONObject(true), "focus", trees("user_id", r.vars[0], "focus_id")));
	}

	Object fans(Req r)
	{
		return ok("", page(r, new JSONObject(true), "fans", trees("focus_id", r.vars[0], "user_id")));
	}

	/** A moment (ProfessorAction): its item as JSON text under key. */
	private static JSONObject moment(String type, String time, String key, JSONObject item)
	{
		return obj("moment_type", type, "moment_friendly_time", time == null ? "" : time, "post_isupdata", "0", key,
				item.toJSONString());
	}

	/** expert_type 1: the experts one follows, 2: the 达人 (is_pro). */
	Object focusExperts(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		String flag = "2".equals(r.p("expert_type")) ? "is_pro" : "is_expert";
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject f : api.where("follows", "user_id", me.getString("user_id")))
		{
			JSONObject u = api.find("users", "user_id", f.getString("focus_id")), e = api.find("experts", "user_id", f.getString("focus_id"));
			if (u != null && "1".equals(u.getString(flag)))
			{
				list.add(moment("4", "", "expert", obj("user_id", u.getString("user_id"), "name", u.getString("name"), "avatar",
						u.getString("avatar"), "tags", e == null ? "" : e.getString("tags"), "expert_type", "is_pro".equals(flag) ? "2" : "1")));
			}
		}
		return ok("", page(r, new JSONObject(true), "experts_moments", list));
	}

	Object focusEvents(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject f : api.where("event_follows", "user_id", me.getString("user_id")))
		{
			JSONObject e = api.find("events", "event_id", f.getString("event_id"));
			if (e != null)
			{
				list.add(moment("2", e.getString("event_time"), "event", obj("event_id", e.getString("event_id"), "title",
						e.getString("title"), "cover", e.getString("cover"), "introduction", e.getString("address"))));
			}
		}
		return ok("", page(r, new JSONObject(true), "events_moments", list));
	}

	/** The posts one wrote ("发表的帖子", moment_type 5), newest first. */
	Object postsMoments(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		List<JSONObject> posts = api.where("posts", "user_id", me.getString("user_id")), list = new ArrayList<JSONObject>();
		sort(posts, "time", true);
		JSONObject author = obj("user_id", me.getString("user_id"), "name", me.getString("name"), "avatar", me.getString("avatar"));
		for (JSONObject p : posts)
		{
			list.add(moment("5", p.getString("time"), "post", obj("post_id", p.getString("post_id"), "circle_id",
					p.getString("circle_id"), "title", p.getString("title"), "author", author.toJSONString())));
		}
		return ok("", page(r, new JSONObject(true), "posts_moments", list));
	}

	/** data.total_<key> (fen) and the page of rows under list: title, the amount under amountKey, created_at. */
	private Object money(Req r, String table, String key, String list, String amountKey, String amountField)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		List<JSONObject> rows = api.where(table, "user_id", me.getString("user_id")), out = new ArrayList<JSONObject>();
		sort(rows, "time", true);
		long total = 0;
		for (JSONObject p : rows)
		{
			total += p.getLongValue(amountField);
			out.add(obj("title", p.getString("title"), amountKey, p.getString(amountField), "created_at", p.getString("time")));
		}
		return ok("", page(r, obj("total_" + key, "" + total), list, out));
	}

	Object payments(Req r)
	{
		return money(r, "payments", "payments", "payments", "total_fee", "price");
	}

	Object revenues(Req r)
	{
		return money(r, "incomes", "revenues", "voices", "revenues", "income");
	}

	/** The heartbeat (StatisticService): the user's waiting questions (q_num) and bookings (v_num), as user/qv/num counts them. */
	Object heartbeat(Req r)
	{
		return api.user(r) == null ? ok("", obj("q_num", 0, "v_num", 0)) : new WorkspaceApi(api).qvNum(r);
	}
}
