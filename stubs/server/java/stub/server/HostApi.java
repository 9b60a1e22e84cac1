// Stand-in backend (stubs/server): the host side of live classes and meetings: courseware, start and stop, selections, the microphone.
package stub.server;

import static stub.server.Api.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The teacher of a voice class streams it to Icecast (the source from voice/{id}/source) and puts questions, images
 * and videos on stage; each choice is pushed to the class's websocket room as the listeners read it. A meeting's
 * speakers are its meeting_members: the host (its owner) gives the microphone to a guest, a guest asks for it; he
 * uploads courseware (sources with mid) and puts it on stage as the teacher does.
 */
class HostApi
{
	static final String[][] ROUTES = { { "voice/{id}/source", "source" }, // VoiceRecordExpertActivity
			{ "voice/state/tec/{id}", "state" },
			{ "voice/start/{id}", "state" },
			{ "voice/stop/{id}", "state" },
			{ "voice/get_voice_time/", "voiceTime" },
			{ "voice/que/select/{id}", "selectQuestion" }, // GetClassHttp
			{ "meeting/que/select/{id}", "selectQuestion" }, // GetMeetingHttp
			{ "voice/image/select/{id}", "selectSource" },
			{ "voice/video/select/{id}", "selectSource" },
			{ "voice/{id}/upload", "upload" }, // UploadImageAdapter
			{ "voice/{id}/outline/edit", "edit" }, // VoiceEditInfoActivity
			{ "voice/{id}/intro/edit", "edit" },
			{ "meeting/{id}/source", "room" }, // VoiceMeetingSWNewActivity
			{ "meeting/get_microphone", "mic" },
			{ "meeting/set_microphone", "giveMic" },
			{ "meeting/mic/rush/{id}", "rushMic" },
			{ "meeting/start2/{id}", "startMeeting" },
			{ "meeting/stop2/{id}", "startMeeting" },
			{ "meeting/countdown/{id}", "countdown" },
			{ "meeting/add_user/{id}", "addUser" }, // SearchClassActivity, the host's invitation
			{ "meeting/{id}/upload", "upload" }, // UploadImageAdapter (type 1)
			{ "meeting/image/select/{id}", "selectSource" }, // GetMeetingHttp
			{ "meeting/video/select/{id}", "selectSource" },
	};

	final Api api;

	final ClassesApi classes;

	HostApi(Api api)
	{
		this.api = api;
		classes = new ClassesApi(api);
	}

	/** NOT_LOGIN or a failure unless the caller owns the class; null when he does. */
	static JSONObject refuse(JSONObject me, JSONObject c)
	{
		return me == null ? NOT_LOGIN : c == null ? fail("课程不存在") : !me.getString("user_id").equals(c.getString("owner")) ? fail("你不是本课程的老师") : null;
	}

	/** A message to the class's room, as Websocket {vid, uid, act, type, body}. */
	static void push(boolean meeting, String id, String uid, String act, String type, String body)
	{
		Rooms rooms = meeting ? Main.meetingRooms : Main.voiceRooms;
		if (rooms != null)
		{
			rooms.push(id, obj("vid", id, "uid", uid, "act", act, "type", type, "body", body).toJSONString());
		}
	}

	// ---- voice classes

	/**
	 * POST page (sesstoken), the teacher: on page 1 data.outline, data.shareSign, data.server (the Icecast source, the
	 * room's token, total_listeners); on each page data.source (the courseware: sid, url, tp) and data.next.
	 */
	Object source(Req r)
	{
		JSONObject me = api.user(r), c = classes.klass(false, r.vars[0]), no = refuse(me, c);
		if (no != null)
		{
			return no;
		}
		JSONObject data = new JSONObject(true);
		if (r.num("page", 1) == 1)
		{
			data.put("outline", c.containsKey("outline") ? c.getString("outline") : "");
			data.put("shareSign", obj("imgUrl", c.getString("cover"), "shareUrl", "http://app.example/share/voice/" + r.vars[0], "title",
					c.getString("title"), "desc", c.containsKey("intro") ? c.getString("intro") : c.getString("title"), "durl", ""));
			JSONObject server = copy(c.getJSONObject("server"));
			server.put("total_listeners", c.getString("total_listeners"));
			data.put("server", server);
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject s : api.where("sources", "vid", r.vars[0]))
		{
			list.add(copy(s, "vid"));
		}
		return ok("", page(r, data, "source", list));
	}

	/**
	 * GET (sesstoken), the teacher: data.state of the class ("0" coming, "1" live, "2" over). voice/start opens a live
	 * one (the room hears act 1 body "1"); voice/stop ends it (state "2", the room hears act 1 body "2") and answers "1",
	 * or "0" when it is not live.
	 */
	Object state(Req r)
	{
		JSONObject me = api.user(r), c = classes.klass(false, r.vars[0]), no = refuse(me, c);
		if (no != null)
		{
			return no;
		}
		String state = c.getString("state"), uid = me.getString("user_id");
		if (r.path.startsWith("voice/start/") && "1".equals(state))
		{
			push(false, r.vars[0], uid, "1", "0", "1");
		} else if (r.path.startsWith("voice/stop/"))
		{
			if ("1".equals(state))
			{
				c.put("state", "2");
				push(false, r.vars[0], uid, "1", "0", "2");
			}
			state = "1".equals(state) ? "1" : "0";
		}
		return ok("", obj("state", state));
	}

	Object voiceTime(Req r)
	{
		return ok("", null);
	}

	/** POST qid (sesstoken), the teacher of a live class or meeting: the question goes on stage, the room hears act 5. */
	Object selectQuestion(Req r)
	{
		boolean meeting = ClassesApi.isMeeting(r);
		JSONObject me = api.user(r), c = classes.klass(meeting, r.vars[0]), no = refuse(me, c);
		JSONObject q = api.find("questions", "qid", r.p("qid"));
		if (no != null)
		{
			return no;
		}
		if (!"1".equals(c.getString("state")))
		{
			return fail("课程不在直播中");
		}
		if (q == null || !r.vars[0].equals(q.getString("vid")) || meeting != "meeting".equals(q.getString("type")))
		{
			return fail("问题不存在");
		}
		push(meeting, r.vars[0], me.getString("user_id"), "5", "5", classes.questionOut(q).toJSONString());
		return ok("", null);
	}

	/**
	 * POST sid (sesstoken), the teacher of a live class or meeting: an image of the courseware goes on stage (act 1 type
	 * 2, its url); a video with stime and endtime (act 7, {stime, url, endtime}).
	 */
	Object selectSource(Req r)
	{
		boolean meeting = ClassesApi.isMeeting(r), video = r.path.contains("/video/");
		JSONObject me = api.user(r), c = classes.klass(meeting, r.vars[0]), no = refuse(me, c), s = api.find("sources", "sid", r.p("sid"));
		if (no != null)
		{
			return no;
		}
		if (!"1".equals(c.getString("state")))
		{
			return fail("课程不在直播中");
		}
		if (s == null || !r.vars[0].equals(s.getString(meeting ? "mid" : "vid")) || !(video ? "2" : "1").equals(s.getString("tp")))
		{
			return fail("课件不存在");
		}
		String uid = me.getString("user_id");
		if (video)
		{
			push(meeting, r.vars[0], uid, "7", "5", obj("stime", r.p("stime"), "url", s.getString("url"), "endtime", r.p("endtime")).toJSONString());
		} else
		{
			push(meeting, r.vars[0], uid, "1", "2", s.getString("url"));
		}
		return ok("", null);
	}

	/** POST url (an uploaded key), uid, tp 1 image or 2 video (sesstoken), the teacher or host: data is the new courseware. */
	Object upload(Req r)
	{
		boolean meeting = ClassesApi.isMeeting(r);
		JSONObject me = api.user(r), c = classes.klass(meeting, r.vars[0]), no = refuse(me, c);
		if (no != null)
		{
			return no;
		}
		if (r.p("url") == null || !api.uploads.containsKey(r.p("url")) || !"1".equals(r.p("tp")) && !"2".equals(r.p("tp")))
		{
			return fail("上传失败");
		}
		JSONObject s = obj("sid", api.nextId("sources", "sid"), meeting ? "mid" : "vid", r.vars[0], "uid", me.getString("user_id"), "url",
				CDN + r.p("url"), "tp", r.p("tp"));
		api.db.getJSONArray("sources").add(s);
		return ok("上传成功", copy(s, "vid", "mid"));
	}

	/** POST content (sesstoken), the teacher: the outline (or intro); data.outline (data.intro) is what was kept. */
	Object edit(Req r)
	{
		JSONObject me = api.user(r), c = classes.klass(false, r.vars[0]), no = refuse(me, c);
		String key = r.path.endsWith("/outline/edit") ? "outline" : "intro", content = r.p("content") == null ? "" : r.p("content").trim();
		if (no != null)
		{
			return no;
		}
		c.put(key, content);
		return ok("保存成功", obj(key, content));
	}

	// ---- meetings

	List<JSONObject> members(String mid)
	{
		return api.where("meeting_members", "mid", mid);
	}

	JSONObject member(String mid, String uid)
	{
		for (JSONObject m : members(mid))
		{
			if (m.getString("uid").equals(uid))
			{
				return m;
			}
		}
		return null;
	}

	/**
	 * POST (sesstoken), one who hears the meeting enters its room: data.server with role ("1" host, "2" guest, "0"
	 * listener), uid, state, total_listeners, avatar (the speakers, a JSON text; online "0" until the voice channel
	 * tells) and room (a JSON text: the voice channel's channel_name and agoraKey); data.source, the host's courseware.
	 */
	Object room(Req r)
	{
		JSONObject me = api.user(r), c = classes.klass(true, r.vars[0]);
		if (ClassesApi.badToken(r, me))
		{
			return NOT_LOGIN;
		}
		if (c == null)
		{
			return fail("会议不存在");
		}
		if (!classes.hears(me, c))
		{
			return fail("请去购买此课程！");
		}
		String uid = me == null ? "0" : me.getString("user_id"), role = uid.equals(c.getString("owner")) ? "1" : "0";
		JSONArray avatar = new JSONArray();
		for (JSONObject m : members(r.vars[0]))
		{
			JSONObject u = api.find("users", "user_id", m.getString("uid"));
			avatar.add(obj("uid", m.getString("uid"), "name", u.getString("name"), "avatar", u.getString("avatar"), "role", m.getString("role"),
					"online", "0", "isVolume", m.getString("mic")));
			role = uid.equals(m.getString("uid")) ? m.getString("role") : role;
		}
		List<JSONObject> source = new ArrayList<JSONObject>();
		for (JSONObject s : api.where("sources", "mid", r.vars[0]))
		{
			source.add(copy(s, "mid"));
		}
		return ok("", obj("server", obj("role", role, "uid", uid, "state", c.getString("state"), "total_listeners", c.getString("total_listeners"),
				"avatar", avatar.toJSONString(), "room", obj("channel_name", "meeting" + r.vars[0], "agoraKey", "").toJSONString()), "source", source));
	}

	/** POST mid: data.uid, the speaker holding the microphone (0 none). */
	Object mic(Req r)
	{
		if (ClassesApi.badToken(r, api.user(r)))
		{
			return NOT_LOGIN;
		}
		if (classes.klass(true, r.p("mid")) == null)
		{
			return fail("会议不存在");
		}
		int uid = 0;
		for (JSONObject m : members(r.p("mid")))
		{
			uid = "1".equals(m.getString("mic")) ? m.getIntValue("uid") : uid;
		}
		return ok("", obj("uid", uid));
	}

	/** POST mid, uid (sesstoken), the host of a started meeting: the microphone goes to that speaker (his asking done). */
	Object giveMic(Req r)
	{
		JSONObject me = api.user(r), c = classes.klass(true, r.p("mid")), no = refuse(me, c), to = member(r.p("mid"), r.p("uid"));
		if (no != null)
		{
			return no;
		}
		if (!"1".equals(c.getString("state")))
		{
			return fail("会议还没有开始");
		}
		if (to == null)
		{
			return fail("不是本会议的嘉宾");
		}
		for (JSONObject m : members(r.p("mid")))
		{
			m.put("mic", m == to ? "1" : "0");
		}
		to.put("rush", "0");
		return ok("指麦成功", null);
	}

	/** POST speaker (sesstoken), a guest of a started meeting asks for the microphone: the room hears act 8 {uuid, name}. */
	Object rushMic(Req r)
	{
		JSONObject me = api.user(r), c = classes.klass(true, r.vars[0]);
		if (me == null)
		{
			return NOT_LOGIN;
		}
		JSONObject m = member(r.vars[0], me.getString("user_id"));
		if (c == null || m == null || !"2".equals(m.getString("role")) || !me.getString("user_id").equals(r.p("speaker")))
		{
			return fail("你不是本会议的嘉宾");
		}
		if (!"1".equals(c.getString("state")))
		{
			return fail("会议还没有开始");
		}
		m.put("rush", "1");
		push(true, r.vars[0], me.getString("user_id"), "8", "0", obj("uuid", me.getString("user_id"), "name", me.getString("name")).toJSONString());
		return ok("申请成功", null);
	}

	/** GET (sesstoken), the host: meeting/start2 opens a coming or live meeting, meeting/stop2 ends a live one; the room hears act 1 body "1" or "2". */
	Object startMeeting(Req r)
	{
		JSONObject me = api.user(r), c = classes.klass(true, r.vars[0]), no = refuse(me, c);
		boolean start = r.path.startsWith("meeting/start2/");
		if (no != null)
		{
			return no;
		}
		String state = c.getString("state");
		if (start ? "2".equals(state) : !"1".equals(state))
		{
			return fail(start ? "会议已结束" : "会议还没有开始");
		}
		c.put("state", start ? "1" : "2");
		for (JSONObject m : start ? new ArrayList<JSONObject>() : members(r.vars[0]))
		{
			m.put("mic", "0");
		}
		push(true, r.vars[0], me.getString("user_id"), "1", "0", start ? "1" : "2");
		return ok(start ? "会议已开始" : "会议已结束", null);
	}

	/** GET: data.state, data.countdown (seconds until it starts, while coming). */
	Object countdown(Req r) throws Exception
	{
		JSONObject c = classes.klass(true, r.vars[0]);
		if (c == null)
		{
			return fail("会议不存在");
		}
		long left = (new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(c.getString("stime")).getTime() - System.currentTimeMillis()) / 1000;
		return ok("", obj("state", c.getString("state"), "countdown", "0".equals(c.getString("state")) ? Math.max(0, left) : 0));
	}

	/** POST uid (sesstoken), the host invites a user: he becomes a guest of the meeting. */
	Object addUser(Req r)
	{
		JSONObject me = api.user(r), c = classes.klass(true, r.vars[0]), no = refuse(me, c);
		if (no != null)
		{
			return no;
		}
		if (api.find("users", "user_id", r.p("uid")) == null)
		{
			return fail("用户不存在");
		}
		if (member(r.vars[0], r.p("uid")) != null)
		{
			return fail("已经是本会议的嘉宾");
		}
		api.db.getJSONArray("meeting_members").add(obj("mid", r.vars[0], "uid", r.p("uid"), "role", "2", "mic", "0", "rush", "0"));
		return ok("添加成功", null);
	}
}
