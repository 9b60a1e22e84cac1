// Stand-in backend (stubs/server): the endpoints of events (trees): lists, details, comments, nearby.
package stub.server;

import static stub.server.Api.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An event (table events) holds its images (posters) and comments (newest first); follows are rows {user_id,
 * event_id} of event_follows, the organiser's "联系" taps rows of event_dialogs. Prices in yuan. The headers latitude,
 * longitude give each event its "distance". event/index and event/log are in Api.
 */
class EventsApi
{
	static final String[][] ROUTES = { { "event/search", "search" }, // SearchActivity
			{ "event/autocomplete", "autocomplete" },
			{ "event/nearby", "nearby" }, // NearByActionActivity
			{ "event/comment", "comment" }, // ActionPingLunActivity
			{ "event/dialog", "dialog" }, // ActionDetailActivity's 联系
			{ "event/focus/{id}", "focus" },
			{ "event/notfocus/{id}", "notFocus" },
			{ "event/{id}/posters", "posters" },
			{ "event/{id}/commentlist", "comments" },
			{ "event/{id}/intro", "intro" }, // the page of intro_link and share_link
			{ "event/{id}", "detail" }, };

	final Api api;

	EventsApi(Api api)
	{
		this.api = api;
	}

	/** An event as the lists show it (Tree: event_id, etype, jump_url, title, cover, price, event_time, distance), and "km". */
	static JSONObject listOut(Req r, JSONObject e)
	{
		double km = distance(parse(r.header("latitude")), parse(r.header("longitude")), e.getDoubleValue("lat"), e.getDoubleValue("lng"));
		return obj("event_id", e.getString("event_id"), "etype", e.getString("etype"), "jump_url", e.getString("jump_url"), "title",
				e.getString("title"), "cover", e.getString("cover"), "price", e.getString("price"), "event_time", e.getString("event_time"),
				"distance", Double.isNaN(km) ? "" : String.format("%.1fkm", km), "km", Double.isNaN(km) ? 0 : km);
	}

	static List<JSONObject> strip(List<JSONObject> list)
	{
		for (JSONObject o : list)
		{
			o.remove("km");
		}
		return list;
	}

	/** POST keyword, page, pagesize: the events whose title or address holds the keyword. */
	Object search(Req r)
	{
		String keyword = r.p("keyword") == null ? "" : r.p("keyword").trim();
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject e : api.all("events"))
		{
			if (!keyword.isEmpty() && (e.getString("title").contains(keyword) || e.getString("address").contains(keyword)))
			{
				list.add(listOut(r, e));
			}
		}
		return ok("", page(r, new JSONObject(true), "events", strip(list)));
	}

	/** POST keyword: data.auto_complete, the titles holding it. */
	Object autocomplete(Req r)
	{
		String keyword = r.p("keyword") == null ? "" : r.p("keyword").trim();
		JSONArray words = new JSONArray();
		for (JSONObject e : api.all("events"))
		{
			if (!keyword.isEmpty() && e.getString("title").contains(keyword))
			{
				words.add(e.getString("title"));
			}
		}
		return ok("", obj("auto_complete", words));
	}

	/** POST page, pagesize: every event, the nearest first. */
	Object nearby(Req r)
	{
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject e : api.all("events"))
		{
			list.add(listOut(r, e));
		}
		sort(list, "km", false);
		return ok("", page(r, new JSONObject(true), "events", strip(list)));
	}

	JSONObject event(Req r)
	{
		return api.find("events", "event_id", r.vars[0]);
	}

	boolean follows(JSONObject me, String eventId)
	{
		for (JSONObject f : api.where("event_follows", "event_id", eventId))
		{
			if (me != null && me.getString("user_id").equals(f.getString("user_id")))
			{
				return true;
			}
		}
		return false;
	}

	/** POST (sesstoken if stored): data.event as ActionDetailActivity reads it (Tree). */
	Object detail(Req r)
	{
		JSONObject me = api.user(r), e = event(r);
		if (me == null && r.header("sesstoken") != null && !r.header("sesstoken").isEmpty())
		{
			return NOT_LOGIN;
		}
		if (e == null)
		{
			return fail("活动不存在");
		}
		String link = "http://app.example/event/" + e.getString("event_id") + "/intro";
		JSONObject d = listOut(r, e);
		d.remove("km");
		d.putAll(obj("introduction", e.getString("intro"), "intro_link", link, "share_link", link, "share_image", e.getString("cover"),
				"event_address", e.getString("address"), "latitude", e.getString("lat"), "longitude", e.getString("lng"), "contact",
				e.getString("contact"), "comment_count", "" + e.getJSONArray("comments").size(), "is_focused",
				follows(me, e.getString("event_id")) ? "1" : "0"));
		return ok("", obj("event", d));
	}

	/** The event's page (intro_link): its introduction. */
	Object intro(Req r)
	{
		JSONObject e = event(r);
		return e == null ? fail("活动不存在") : e.getString("intro");
	}

	/** data.posters: [{url}] of the event's images. */
	Object posters(Req r)
	{
		JSONObject e = event(r);
		if (e == null)
		{
			return fail("活动不存在");
		}
		JSONArray posters = new JSONArray();
		for (Object url : e.getJSONArray("images"))
		{
			posters.add(obj("url", url));
		}
		return ok("", obj("posters", posters));
	}

	/** A comment as ProfessorPinglun: author {user_id, name, avatar}, content, friendly_time. */
	JSONObject commentOut(JSONObject c)
	{
		JSONObject u = api.find("users", "user_id", c.getString("user_id"));
		return obj("author", obj("user_id", u.getString("user_id"), "name", u.getString("name"), "avatar", u.getString("avatar")), "content",
				c.getString("content"), "friendly_time", c.getString("time"));
	}

	/** POST page, pagesize: data.comments, newest first. */
	Object comments(Req r)
	{
		JSONObject e = event(r);
		if (e == null)
		{
			return fail("活动不存在");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object c : e.getJSONArray("comments"))
		{
			list.add(commentOut((JSONObject) c));
		}
		return ok("", page(r, new JSONObject(true), "comments", list));
	}

	/** POST event_id, content (sesstoken): data.event_comment. */
	Object comment(Req r)
	{
		JSONObject me = api.user(r), e = api.find("events", "event_id", r.p("event_id"));
		String content = r.p("content") == null ? "" : r.p("content").trim();
		if (me == null)
		{
			return NOT_LOGIN;
		}
		if (e == null)
		{
			return fail("活动不存在");
		}
		if (content.isEmpty())
		{
			return fail("评论不能为空");
		}
		JSONArray comments = e.getJSONArray("comments");
		JSONObject c = obj("comment_id", "" + (comments.size() + 1), "user_id", me.getString("user_id"), "content", content, "time",
				now());
		comments.add(0, c);
		return ok("评论成功", obj("event_comment", commentOut(c)));
	}

	/** POST (sesstoken): the caller follows the event. */
	Object focus(Req r)
	{
		JSONObject me = api.user(r), e = event(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		if (e == null)
		{
			return fail("活动不存在");
		}
		if (!follows(me, r.vars[0]))
		{
			api.db.getJSONArray("event_follows").add(obj("user_id", me.getString("user_id"), "event_id", r.vars[0]));
		}
		return ok("关注成功", null);
	}

	/** POST (sesstoken): the caller no longer follows the event. */
	Object notFocus(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		for (JSONObject f : api.where("event_follows", "event_id", r.vars[0]))
		{
			if (me.getString("user_id").equals(f.getString("user_id")))
			{
				api.db.getJSONArray("event_follows").remove(f);
			}
		}
		return ok("取消关注成功", null);
	}

	/** POST event_id, mobile (if the phone tells it): a request to contact the organiser, kept with the caller if any. */
	Object dialog(Req r)
	{
		if (api.find("events", "event_id", r.p("event_id")) == null)
		{
			return fail("活动不存在");
		}
		JSONObject me = api.user(r);
		api.db.getJSONArray("event_dialogs").add(obj("event_id", r.p("event_id"), "mobile", r.p("mobile"), "user_id",
				me == null ? null : me.getString("user_id"), "time", now()));
		return ok("", null);
	}
}
