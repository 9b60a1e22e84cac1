// Stand-in backend (stubs/server): the endpoints of experts, consultations, circles and posts, books.
package stub.server;

import static stub.server.Api.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Serves the app's endpoints for user relations, experts, consultations, circles and posts, and
 * payment orders, reading and changing the JSON tables of api.db in place. ROUTES pairs each path
 * pattern with a handler name; handlers read a path id from r.vars[0] and form fields through r.p.
 * Most handlers that write look up the caller with api.user first and answer NOT_LOGIN when it is
 * null, and otherwise return fail(message) or ok(message, data). toggle, likeConsult and member
 * remove the caller's entry before adding it, so a repeated call does not add a second entry. Post
 * comments and sub-comments share one number sequence, found by scanning every post.
 */
class ExpertsApi
{
	static final String[][] ROUTES = {
			{ "user/profile/{id}", "profile" }, // also PersonInfomationActivity
			{ "user/focus/{id}", "focus" }, // also PersonInfomationActivity
			{ "user/notfocus/{id}", "notFocus" },
			{ "user/like/{id}", "like" },
			{ "user/notlike/{id}", "notLike" },
			{ "user/blacklist/{id}", "blacklist" },
			{ "report/new", "report" },
			{ "feedback/new", "feedback" },
			{ "expert/comment", "expertComment" },
			{ "expert/search", "search" },
			{ "expert/category/index/v3", "category" },
			{ "expert/consult/like/{id}", "consultLike" },
			{ "expert/consult/unlike/{id}", "consultUnlike" },
			{ "expert/consult/v2/commit", "consultCommit" },
			{ "expert/consult/v2/details", "consultDetails" },
			{ "expert/consult/v2/answer", "consultAnswer" },
			{ "expert/{id}/commentlist", "expertComments" },
			{ "expert/{id}/consultlist", "consultList" },
			{ "circle/all", "circleAll" },
			{ "circle/focus/{id}", "circleFocus" },
			{ "circle/notfocus/{id}", "circleNotFocus" },
			{ "circle/posts", "circlePosts" },
			{ "sns/notifications", "notifications" },
			{ "post/add", "postAdd" },
			{ "post/delete", "postDelete" },
			{ "post/comment", "postComment" },
			{ "post/sub_comment", "subComment" },
			{ "post/admin/del_sub_comment", "delSubComment" },
			{ "post/{id}", "post" },
			{ "wxpay/order", "order" }, // BookDetailActivity (book); PayMoreActivity (leaf), PayActivity (voice, meeting)
	};

	final Api api;

	ExpertsApi(Api api)
	{
		this.api = api;
	}

	static boolean empty(String s)
	{
		return s == null || s.trim().isEmpty();
	}

	/** A user as lists show one (user_id, name, avatar); "匿名用户" for a hidden asker. */
	JSONObject person(String userId, boolean hidden)
	{
		JSONObject u = hidden ? null : api.find("users", "user_id", userId);
		return obj("user_id", hidden ? "" : userId, "name", u == null ? "匿名用户" : u.getString("name"), "avatar",
				u == null ? "" : u.getString("avatar"));
	}

	boolean has(String table, String key1, String value1, String key2, String value2)
	{
		for (JSONObject o : api.where(table, key1, value1))
		{
			if (value2.equals(o.getString(key2)))
			{
				return true;
			}
		}
		return false;
	}

	/** Adds or removes the row {user_id: the caller, key: the user in the path} of the table. */
	Object toggle(Req r, String table, String key, boolean on)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		String id = r.vars[0], uid = me.getString("user_id");
		if (api.find("users", "user_id", id) == null)
		{
			return fail("用户不存在");
		}
		if (uid.equals(id))
		{
			return fail("不能对自己操作");
		}
		for (JSONObject o : api.where(table, "user_id", uid))
		{
			if (id.equals(o.getString(key)))
			{
				api.db.getJSONArray(table).remove(o);
			}
		}
		if (on)
		{
			api.db.getJSONArray(table).add(obj("user_id", uid, key, id));
		}
		return ok(on ? "操作成功" : "已取消", null);
	}

	// ---- experts and users

	/** data.user: the user, the caller's is_focused and is_like, the counts, and an expert's page. */
	Object profile(Req r)
	{
		JSONObject u = api.find("users", "user_id", r.vars[0]), me = api.user(r);
		if (u == null)
		{
			return fail("用户不存在");
		}
		String id = r.vars[0], uid = me == null ? "" : me.getString("user_id");
		JSONObject o = copy(u, "password", "open_ids", "badges", "sesstoken", "mobile");
		o.put("is_focused", has("follows", "user_id", uid, "focus_id", id) ? "1" : "0");
		o.put("is_like", has("likes", "user_id", uid, "like_id", id) ? "1" : "0");
		o.put("fans_num", "" + api.where("follows", "focus_id", id).size());
		o.put("like_num", "" + api.where("likes", "like_id", id).size());
		o.put("comments_num", "" + api.where("expert_comments", "expert_id", id).size());
		JSONObject e = api.find("experts", "user_id", id);
		if (e != null)
		{
			o.put("introduction", e.getString("intro"));
			o.put("tags", e.getString("tags"));
			o.put("expert_type", e.getString("expert_type"));
			o.put("share_image", u.getString("avatar"));
			o.put("share_link", "http://app.example/expert/" + id);
			for (String key : new String[] { "lectures", "articles", "books" })
			{
				o.put(key, e.getJSONArray(key));
			}
		}
		return ok("", obj("user", o));
	}

	Object focus(Req r)
	{
		return toggle(r, "follows", "focus_id", true);
	}

	Object notFocus(Req r)
	{
		return toggle(r, "follows", "focus_id", false);
	}

	Object like(Req r)
	{
		return toggle(r, "likes", "like_id", true);
	}

	Object notLike(Req r)
	{
		return toggle(r, "likes", "like_id", false);
	}

	Object blacklist(Req r)
	{
		return toggle(r, "blacklists", "black_id", true);
	}

	/** report_type 1 ad, 2 sexual, 3 harassment; be_reported. */
	Object report(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		if (api.find("users", "user_id", r.p("be_reported")) == null || !"123".contains(String.valueOf(r.p("report_type"))))
		{
			return fail("举报失败");
		}
		api.db.getJSONArray("reports").add(obj("user_id", me.getString("user_id"), "be_reported", r.p("be_reported"), "report_type",
				r.p("report_type"), "time", now()));
		return ok("举报成功", null);
	}

	Object feedback(Req r)
	{
		if (empty(r.p("content")))
		{
			return fail("反馈内容不能为空");
		}
		JSONObject me = api.user(r);
		api.db.getJSONArray("feedbacks").add(obj("user_id", me == null ? "" : me.getString("user_id"), "content", r.p("content"), "time", now()));
		return ok("反馈成功", null);
	}

	/** An expert row of the lists (ExpertEntity). */
	JSONObject expertOut(JSONObject e)
	{
		JSONObject u = api.find("users", "user_id", e.getString("user_id"));
		return obj("user_id", e.getString("user_id"), "name", u.getString("name"), "avatar", u.getString("avatar"), "cover",
				u.getString("background"), "tags", e.getString("tags"), "expert_type", e.getString("expert_type"));
	}

	/** keyword (in the name, title or tags), page: data.user_list. */
	Object search(Req r)
	{
		String k = r.p("keyword") == null ? "" : r.p("keyword").trim();
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject e : api.all("experts"))
		{
			JSONObject o = expertOut(e);
			if (!k.isEmpty() && (o.getString("name") + e.getString("title") + e.getString("tags")).contains(k))
			{
				list.add(o);
			}
		}
		return ok("", page(r, new JSONObject(true), "user_list", list));
	}

	/** category (category_id), page: data.experts. */
	Object category(Req r)
	{
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject e : api.where("experts", "category_id", r.p("category")))
		{
			list.add(expertOut(e));
		}
		return ok("", page(r, new JSONObject(true), "experts", list));
	}

	JSONObject expertCommentOut(JSONObject c)
	{
		return obj("author", person(c.getString("user_id"), false), "content", c.getString("content"), "friendly_time", c.getString("time"));
	}

	/** user_id (the expert), content: data.expert_comment. */
	Object expertComment(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		if (api.find("experts", "user_id", r.p("user_id")) == null || empty(r.p("content")))
		{
			return fail("评论失败");
		}
		JSONObject c = obj("comment_id", api.nextId("expert_comments", "comment_id"), "expert_id", r.p("user_id"), "user_id",
				me.getString("user_id"), "content", r.p("content"), "time", now());
		api.db.getJSONArray("expert_comments").add(c);
		return ok("评论成功", obj("expert_comment", expertCommentOut(c)));
	}

	/** page, pagesize: data.comments, newest first. */
	Object expertComments(Req r)
	{
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : api.where("expert_comments", "expert_id", r.vars[0]))
		{
			list.add(0, expertCommentOut(c));
		}
		return ok("", page(r, new JSONObject(true), "comments", list));
	}

	// ---- consultations

	/** page, pagesize: the expert's answered consultations (data.consults), and consults_total (all asked). */
	Object consultList(Req r)
	{
		JSONObject me = api.user(r);
		List<JSONObject> all = api.where("consults", "expert_id", r.vars[0]), list = new ArrayList<JSONObject>();
		for (JSONObject c : all)
		{
			if (!empty(c.getString("answer")))
			{
				JSONArray likes = c.getJSONArray("likes");
				list.add(0, obj("consult_id", c.getString("consult_id"), "title", c.getString("title"), "issue", c.getString("issue"),
						"issue_at", c.getString("issue_at"), "answer", c.getString("answer"), "author",
						person(c.getString("user_id"), "1".equals(c.getString("anm"))), "is_like",
						me != null && likes.contains(me.getString("user_id")) ? "1" : "0", "like_num", "" + likes.size()));
			}
		}
		return ok("", page(r, obj("consults_total", "" + all.size()), "consults", list));
	}

	Object consultLike(Req r)
	{
		return likeConsult(r, true);
	}

	Object consultUnlike(Req r)
	{
		return likeConsult(r, false);
	}

	Object likeConsult(Req r, boolean on)
	{
		JSONObject me = api.user(r), c = api.find("consults", "consult_id", r.vars[0]);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		if (c == null)
		{
			return fail("咨询不存在");
		}
		JSONArray likes = c.getJSONArray("likes");
		likes.remove(me.getString("user_id"));
		if (on)
		{
			likes.add(me.getString("user_id"));
		}
		return ok("", null);
	}

	/** title, issue (100 characters or more), user_id (the expert), anm "1" hides the asker. */
	Object consultCommit(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		String expert = r.p("user_id");
		if (api.find("experts", "user_id", expert) == null)
		{
			return fail("专家不存在");
		}
		if (empty(r.p("title")) || r.p("issue") == null || r.p("issue").length() < 100)
		{
			return fail("咨询内容必须在100字以上");
		}
		if (me.getString("user_id").equals(expert))
		{
			return fail("不能咨询自己");
		}
		String id = api.nextId("consults", "consult_id");
		api.db.getJSONArray("consults").add(obj("consult_id", id, "user_id", me.getString("user_id"), "expert_id", expert, "title",
				r.p("title"), "issue", r.p("issue"), "anm", "1".equals(r.p("anm")) ? "1" : "0", "issue_at", now(), "answer", "",
				"answer_at", "", "likes", new JSONArray()));
		return ok("提交成功", obj("consult_id", id));
	}

	/** consult_id: data.consults, for its asker or its expert. */
	Object consultDetails(Req r)
	{
		JSONObject me = api.user(r), c = api.find("consults", "consult_id", r.p("consult_id"));
		if (me == null)
		{
			return NOT_LOGIN;
		}
		String uid = me.getString("user_id");
		if (c == null || !uid.equals(c.getString("user_id")) && !uid.equals(c.getString("expert_id")))
		{
			return fail("咨询不存在");
		}
		JSONObject expert = api.find("users", "user_id", c.getString("expert_id"));
		String tags = api.find("experts", "user_id", c.getString("expert_id")).getString("tags");
		return ok("", obj("consults", obj("title", c.getString("title"), "issue", c.getString("issue"), "issue_at", c.getString("issue_at"),
				"is_answer", empty(c.getString("answer")) ? "false" : "true", "answer", c.getString("answer"), "answer_at",
				c.getString("answer_at"), "author", person(c.getString("user_id"), "1".equals(c.getString("anm"))), "expert",
				obj("expert_name", expert.getString("name"), "expert_avatar", expert.getString("avatar"), "tags", tags))));
	}

	/** answer, consult_id: by the consultation's expert, once. */
	Object consultAnswer(Req r)
	{
		JSONObject me = api.user(r), c = api.find("consults", "consult_id", r.p("consult_id"));
		if (me == null)
		{
			return NOT_LOGIN;
		}
		if (c == null || !me.getString("user_id").equals(c.getString("expert_id")))
		{
			return fail("咨询不存在");
		}
		if (!empty(c.getString("answer")))
		{
			return fail("已经回答过了");
		}
		if (empty(r.p("answer")))
		{
			return fail("回复内容不能为空");
		}
		c.put("answer", r.p("answer"));
		c.put("answer_at", now());
		return ok("回复成功", null);
	}

	// ---- circles and posts

	/** data.circles with the caller's is_focused, data.slides. */
	Object circleAll(Req r)
	{
		JSONObject me = api.user(r);
		JSONArray circles = new JSONArray();
		for (JSONObject c : api.all("circles"))
		{
			circles.add(obj("circle_id", c.getString("circle_id"), "name", c.getString("name"), "has_voice", c.getString("has_voice"),
					"is_focused", me != null && c.getJSONArray("members").contains(me.getString("user_id")) ? "1" : "0"));
		}
		return ok("", obj("circles", circles, "slides", new JSONArray()));
	}

	Object circleFocus(Req r)
	{
		return member(r, true);
	}

	Object circleNotFocus(Req r)
	{
		return member(r, false);
	}

	Object member(Req r, boolean on)
	{
		JSONObject me = api.user(r), c = api.find("circles", "circle_id", r.vars[0]);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		if (c == null)
		{
			return fail("圈子不存在");
		}
		JSONArray members = c.getJSONArray("members");
		members.remove(me.getString("user_id"));
		if (on)
		{
			members.add(me.getString("user_id"));
		}
		return ok("", null);
	}

	/** A post as lists hold it: post_id, circle_id, title, author {user_id, name, avatar}. */
	JSONObject postOut(JSONObject p)
	{
		return obj("post_id", p.getString("post_id"), "circle_id", p.getString("circle_id"), "title", p.getString("title"), "author",
				person(p.getString("user_id"), false));
	}

	/** circle_id, page, pagesize: data.posts (post, is_readed), data.circle. */
	Object circlePosts(Req r)
	{
		JSONObject c = api.find("circles", "circle_id", r.p("circle_id"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : api.where("posts", "circle_id", r.p("circle_id")))
		{
			list.add(0, obj("post", postOut(p), "is_readed", "1"));
		}
		JSONObject data = obj("circle", c == null ? null : obj("circle_id", c.getString("circle_id"), "name", c.getString("name"), "has_voice",
				c.getString("has_voice")));
		return ok("", page(r, data, "posts", list));
	}

	/** Posts by others in the caller's circles, newest first: data.sns_notifications. */
	Object notifications(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		String uid = me.getString("user_id");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : api.all("posts"))
		{
			JSONObject c = api.find("circles", "circle_id", p.getString("circle_id"));
			if (!uid.equals(p.getString("user_id")) && c != null && c.getJSONArray("members").contains(uid))
			{
				list.add(0, obj("post", postOut(p), "is_readed", "0"));
			}
		}
		return ok("", page(r, new JSONObject(true), "sns_notifications", list));
	}

	/** circle_id, title, content: a new post. */
	Object postAdd(Req r)
	{
		JSONObject me = api.user(r), c = api.find("circles", "circle_id", r.p("circle_id"));
		if (me == null)
		{
			return NOT_LOGIN;
		}
		if (c == null || empty(r.p("title")) || empty(r.p("content")))
		{
			return fail("发布失败");
		}
		String id = api.nextId("posts", "post_id");
		api.db.getJSONArray("posts").add(obj("post_id", id, "circle_id", c.getString("circle_id"), "user_id", me.getString("user_id"),
				"title", r.p("title"), "content", r.p("content"), "images", new JSONArray(), "time", now(), "comments", new JSONArray()));
		return ok("发布成功", obj("post_id", id));
	}

	/** post_id: the caller's own post. */
	Object postDelete(Req r)
	{
		JSONObject me = api.user(r), p = api.find("posts", "post_id", r.p("post_id"));
		if (me == null)
		{
			return NOT_LOGIN;
		}
		if (p == null || !me.getString("user_id").equals(p.getString("user_id")))
		{
			return fail("删除失败");
		}
		api.db.getJSONArray("posts").remove(p);
		return ok("删除成功", null);
	}

	JSONObject subOut(JSONObject s)
	{
		JSONObject u = api.find("users", "user_id", s.getString("user_id")), to = api.find("users", "user_id", s.getString("reply_user_id"));
		return obj("post_subcomment_id", s.getString("sub_comment_id"), "content", s.getString("content"), "friendly_time",
				s.getString("time"), "subcomment_user_id", s.getString("user_id"), "subcomment_user_name", u.getString("name"),
				"reply_user_id", to == null ? "" : to.getString("user_id"), "reply_user_name", to == null ? "" : to.getString("name"));
	}

	JSONObject commentOut(JSONObject c)
	{
		JSONObject u = api.find("users", "user_id", c.getString("user_id"));
		JSONArray list = new JSONArray();
		for (Object s : c.getJSONArray("sub_comments"))
		{
			list.add(subOut((JSONObject) s));
		}
		return obj("post_comment_id", c.getString("comment_id"), "comment_user_name", u.getString("name"), "comment_user_avatar",
				u.getString("avatar"), "content", c.getString("content"), "friendly_time", c.getString("time"), "subcomments", list);
	}

	/** data.post (author {head_photo, name, type}), data.comments (subcomments). */
	Object post(Req r)
	{
		JSONObject p = api.find("posts", "post_id", r.vars[0]);
		if (p == null)
		{
			return fail("帖子不存在");
		}
		JSONObject u = api.find("users", "user_id", p.getString("user_id"));
		JSONArray comments = new JSONArray();
		for (Object c : p.getJSONArray("comments"))
		{
			comments.add(commentOut((JSONObject) c));
		}
		String type = "1".equals(u.getString("is_expert")) ? "2" : "1".equals(u.getString("is_pro")) ? "1" : "0";
		return ok("", obj("post", obj("post_id", p.getString("post_id"), "circle_id", p.getString("circle_id"), "title", p.getString("title"),
				"content", p.getString("content"), "friendly_time", p.getString("time"), "author",
				obj("user_id", u.getString("user_id"), "head_photo", u.getString("avatar"), "name", u.getString("name"), "type", type)),
				"comments", comments));
	}

	JSONObject comment(JSONObject p, String id)
	{
		for (Object c : p.getJSONArray("comments"))
		{
			if (((JSONObject) c).getString("comment_id").equals(id))
			{
				return (JSONObject) c;
			}
		}
		return null;
	}

	/** One numbering for comments and sub-comments of all posts. */
	long nextCommentId()
	{
		long max = 0;
		for (JSONObject p : api.all("posts"))
		{
			for (Object c : p.getJSONArray("comments"))
			{
				max = Math.max(max, ((JSONObject) c).getLongValue("comment_id"));
				for (Object s : ((JSONObject) c).getJSONArray("sub_comments"))
				{
					max = Math.max(max, ((JSONObject) s).getLongValue("sub_comment_id"));
				}
			}
		}
		return max + 1;
	}

	/** post_id, content: data.comment. */
	Object postComment(Req r)
	{
		JSONObject me = api.user(r), p = api.find("posts", "post_id", r.p("post_id"));
		if (me == null)
		{
			return NOT_LOGIN;
		}
		if (p == null || empty(r.p("content")))
		{
			return fail("评论失败");
		}
		JSONObject c = obj("comment_id", "" + nextCommentId(), "user_id", me.getString("user_id"), "content", r.p("content"), "time", now(),
				"sub_comments", new JSONArray());
		p.getJSONArray("comments").add(0, c);
		return ok("评论成功", obj("comment", commentOut(c)));
	}

	/** post_id, comment_id, content, reply_user_id (answering a sub-comment): data.subcomment. */
	Object subComment(Req r)
	{
		JSONObject me = api.user(r), p = api.find("posts", "post_id", r.p("post_id"));
		if (me == null)
		{
			return NOT_LOGIN;
		}
		JSONObject c = p == null ? null : comment(p, r.p("comment_id"));
		if (c == null || empty(r.p("content")))
		{
			return fail("回复失败");
		}
		JSONObject s = obj("sub_comment_id", "" + nextCommentId(), "user_id", me.getString("user_id"), "content", r.p("content"), "time",
				now());
		if (api.find("users", "user_id", r.p("reply_user_id")) != null)
		{
			s.put("reply_user_id", r.p("reply_user_id"));
		}
		c.getJSONArray("sub_comments").add(s);
		return ok("回复成功", obj("subcomment", subOut(s)));
	}

	/** post_id, comment_id, sub_comment_id: by a post master (PostMaster "1"). */
	Object delSubComment(Req r)
	{
		JSONObject me = api.user(r), p = api.find("posts", "post_id", r.p("post_id"));
		if (me == null)
		{
			return NOT_LOGIN;
		}
		JSONObject c = p == null ? null : comment(p, r.p("comment_id"));
		if (!"1".equals(me.getString("PostMaster")) || c == null)
		{
			return fail("删除失败");
		}
		for (Object s : c.getJSONArray("sub_comments"))
		{
			if (((JSONObject) s).getString("sub_comment_id").equals(r.p("sub_comment_id")))
			{
				c.getJSONArray("sub_comments").remove(s);
				return ok("删除成功", null);
			}
		}
		return fail("删除失败");
	}

	// ---- orders (WeChat's answer goes to the app; the order stays unpaid here until paid)

	/**
	 * product_type book (product_id bid; product_num, or bnum of the package pid; uname, uaddr, uphone), leaf
	 * (product_id leaf_id), voice (vid) or meeting (mid), times product_num: data PayInfo, total_fee in fen. The order
	 * (state "unpaid") keeps prepay_id and the request's fields for wxpay/notify (ClassesApi).
	 */
	Object order(Req r)
	{
		JSONObject me = api.user(r);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		String type = String.valueOf(r.p("product_type")), id = r.p("product_id");
		int num = Math.max(r.num("product_num", 1), 1);
		long total;
		if ("book".equals(type))
		{
			JSONObject b = api.find("books", "bid", id), d = null;
			if (b == null || empty(r.p("uname")) || empty(r.p("uaddr")) || empty(r.p("uphone")))
			{
				return fail("订单信息不全");
			}
			for (Object o : b.getJSONArray("discount"))
			{
				d = ((JSONObject) o).getString("pid").equals(r.p("pid")) ? (JSONObject) o : d;
			}
			if (d == null && !"0".equals(r.p("pid")) || r.num(d == null ? "product_num" : "bnum", 0) < 1)
			{
				return fail("订单信息不全");
			}
			total = (d == null ? b.getLongValue("price") * num : d.getLongValue("price") * r.num("bnum", 0)) + b.getLongValue("postage");
		} else
		{
			JSONObject p = "leaf".equals(type) ? api.find("leaves", "leaf_id", id) : "voice".equals(type) ? api.find("voices", "vid", id) : null;
			if ("meeting".equals(type))
			{
				p = api.find("meetings", "mid", id) != null ? api.find("meetings", "mid", id) : api.find("videos", "mid", id);
			}
			if (p == null)
			{
				return fail("商品不存在");
			}
			// a class in replay (state "2") sells at price2; a package (discount: num, value) at its rate
			String price = "2".equals(p.getString("state")) && !empty(p.getString("price2")) ? p.getString("price2") : p.getString("price");
			double rate = 1;
			for (Object o : p.containsKey("discount") ? p.getJSONArray("discount") : new JSONArray())
			{
				rate = ("" + num).equals(((JSONObject) o).getString("num")) ? ((JSONObject) o).getDoubleValue("value") : rate;
			}
			total = Math.round(Long.parseLong(price) * num * rate);
		}
		JSONObject pay = obj("mch_id", "1900000109", "prepay_id", "wx" + UUID.randomUUID().toString().replace("-", ""), "nonce_str",
				UUID.randomUUID().toString().replace("-", ""), "timestamp", "" + System.currentTimeMillis() / 1000, "total_fee", "" + total,
				"out_trade_no", "P" + System.currentTimeMillis() + api.random.nextInt(10));
		JSONObject order = copy(pay);
		order.putAll(r.params);
		order.put("user_id", me.getString("user_id"));
		order.put("state", "unpaid");
		api.db.getJSONArray("orders").add(order);
		return ok("", pay);
	}
}
