/*
 * Holds one meeting session's fields as received, with participants, room and share settings kept
 * as JSON strings. setList parses avatar into list and the two share strings into ShareData, and
 * setSWRoom parses room. Methods that walk list need setList called first, and methods that call
 * notifyDataSetChanged need setAdapter called first; otherwise they throw NullPointerException.
 * Each mutator finds participants by uid, rewrites their string flags and then refreshes the
 * adapter.
 */
package com.zenratro.expert.data;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenratro.expert.adapter.MeetingGroupAdapter;
import com.zenratro.expert.utils.FileUtils;
import com.zenratro.expert.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Title: 大咖
 * @Description: 服务器
 */
public class MeetingServer implements Serializable {

	private final static long serialVersionUID = 1L;

	/**
	 * Passed as the second argument to every FileUtils.writeF call in this class.
	 */
	private static String LOGPATH = "shengwang";

	public String name;

	public String share;

	public String server;

	public String pwd;

	public String port;
	/** 头像 **/
	public String avatar;

	public String uname;

	public String role;

	public String room;

	public String token;

	public String state;

	public String uid;

	public String shareSign;

	public String total_listeners;
	public List<MeetingExpert> list;

	public SWRoom mSWRoom;

	public String shareInviteSwitch;

	private MeetingGroupAdapter mAllProAdapter;

	public ShareData mShareData;

	public String shareInvite;

	public ShareData shareInviteData;

	private Context mContext = null; // 上下文

	public void setContext(Context context) {
		mContext = context;
	}

	public void setSWRoom() {
		mSWRoom = JSONObject.parseObject(room, SWRoom.class);
	}

	public List<MeetingExpert> getList() {
		return list;
	}

	public ShareData getShareData() {
		return mShareData;
	}

	public ShareData getShareInvite() {
		return shareInviteData;
	}

	public void setAdapter(MeetingGroupAdapter adapter) {
		mAllProAdapter = adapter;
	}

	/**
	 * Each call replaces list with a freshly parsed one, so flags set by earlier calls are lost.
	 * An empty avatar gives an empty list.
	 */
	public void setList() {
		FileUtils.writeF("MeetingServer getList called", LOGPATH);
		List<MeetingExpert> plist = new ArrayList<>();
		if (!StringUtils.isNullOrEmpty(avatar)) {
			plist = JSONArray.parseArray(avatar, MeetingExpert.class);
		}
		list = plist;
		mShareData = JSONObject.parseObject(shareSign, ShareData.class);
		shareInviteData = JSONObject.parseObject(shareInvite, ShareData.class);
	}

	/**
	 * Parses avatar again, separately from list, so flag changes are not seen here. An empty
	 * avatar makes get(-1) throw IndexOutOfBoundsException.
	 */
	public MeetingExpert getAddLast() {
		List<MeetingExpert> plist = new ArrayList<>();
		if (!StringUtils.isNullOrEmpty(avatar)) {
			plist = JSONArray.parseArray(avatar, MeetingExpert.class);
		}
		return plist.get(plist.size() - 1);
	}

	/**
	 * The guard checks avatar, not list. Each uid is parsed with Integer.valueOf, so a non-numeric
	 * uid throws. For example, myuid 42 with status false sets online "0" and isVolume "0" on uid
	 * "42".
	 */
	public void getMian(int myuid, boolean status) {
		FileUtils.writeF(String.format("getMian uid: %d online %s", myuid, status?"true":"false"), LOGPATH);
		if (!StringUtils.isNullOrEmpty(avatar)) {
			for (MeetingExpert yy : list) {
				if (myuid == Integer.valueOf(yy.uid)) {
					if (status) {
						yy.online = "1";
						FileUtils.writeF("Show avatar uid: " + yy.uid, LOGPATH);
					}
					else {
						yy.online = "0";
						yy.isVolume = "0";
						FileUtils.writeF("Don't how avatar uid: " + yy.uid, LOGPATH);
					}
				}
			}
		}
		mAllProAdapter.notifyDataSetChanged();
	}

	/**
	 * Compares uid strings. Unlike updateMay, it leaves other participants unchanged.
	 */
	public void setselfmute(String myuid, boolean mute) {
		for (MeetingExpert yy : list) {
			if (myuid.equals(yy.uid)) {
				if (mute) {
					yy.isVolume = "0";
				}
				else {
					yy.isVolume = "1";
					yy.isqianmai = "0";
				}
			}
		}
		mAllProAdapter.notifyDataSetChanged();
	}

	/**
	 * Leaves myuid as the only participant with isVolume "1". For example, updateMay(2) on uids 1,
	 * 2, 3 gives 0, 1, 0; isqianmai is cleared only for uid 2.
	 */
	public void updateMay(int myuid) {
		FileUtils.writeF("MeetingServer updateMay called, uid:" + myuid, LOGPATH);
		for (MeetingExpert yy : list) {
			if (myuid == Integer.valueOf(yy.uid)) {
				yy.isVolume = "1";
				yy.isqianmai = "0";
			}
			else {
				yy.isVolume = "0";
			}
		}
		mAllProAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns false at the first participant with isVolume "1" whose trimmed uid equals the
	 * trimmed user_id, so " 7 " matches "7". Otherwise, including an empty list, it returns true.
	 */
	public boolean isChangeMic(String user_id) {
		boolean flag = true;
		for (int i = 0; i < list.size(); i++) {
			if (!StringUtils.isNullOrEmpty(list.get(i).isVolume)) {
				if (list.get(i).isVolume.equals("1")) {
					if (user_id.trim().equals(list.get(i).uid.trim())) {
						flag = false;
						return flag;
					}
				}
			}
		}
		return flag;
	}

	public void setBooleanIsMine(int myuid) {
		FileUtils.writeF("MeetingServer updateMay called, uid:" + myuid, LOGPATH);
		for (MeetingExpert yy : list) {
			if (myuid == Integer.valueOf(yy.uid)) {
				yy.isMine = true;
			}
			else {
				yy.isMine = false;
			}
		}
		mAllProAdapter.notifyDataSetChanged();
	}

	/**
	 * For the matching uid, isVolume "1" or online "0" gives isqianmai "0". Anything else,
	 * including a null online, gives "1".
	 */
	public void qianMai(int myuid) {
		FileUtils.writeF("MeetingServer qianMai called, and uid:" + myuid, LOGPATH);
		if (!StringUtils.isNullOrEmpty(avatar)) {
			for (MeetingExpert yy : list) {
				if (myuid == Integer.valueOf(yy.uid)) {
					if ("1".equals(yy.isVolume))
					{
						yy.isqianmai = "0";
					} else {
						if ("0".equals(yy.online))
						{
							yy.isqianmai = "0";
						} else {
							yy.isqianmai = "1";
						}
					}
				}
			}
		}
		mAllProAdapter.notifyDataSetChanged();
	}

	/**
	 * Marks a participant only when mUid equals both myId and that participant's uid; if mUid
	 * differs from myId, every participant gets false. The adapter is not refreshed.
	 */
	public void setBooleanMine(String mUid, String myId) {
		int i = 0;
		while (i < list.size()) {
			if (mUid.equals(myId) && mUid.equals(list.get(i).uid)) {
				list.get(i).isMine = true;
				i++;
			}
			else {
				list.get(i).isMine = false;
				i++;
			}
		}
	}

	public void stopAnim(String myuid) {
		FileUtils.writeF("MeetingServer giveMai called", LOGPATH);
		for (MeetingExpert yy : list) {
			if (myuid.equals(yy.uid)) {
				yy.isClick = "0";
				yy.isqianmai = "0";
			}
		}
		mAllProAdapter.notifyDataSetChanged();
	}

	public void giveMai() {
		FileUtils.writeF("MeetingServer giveMai called", LOGPATH);
		for (MeetingExpert yy : list) {
			yy.isClick = "0";
			yy.isqianmai = "0";
		}
		mAllProAdapter.notifyDataSetChanged();
	}

	/**
	 * Values other than "1" are left as they are.
	 */
	public void removeClick() {
		for (MeetingExpert yy : list) {
			if ("1".equals(yy.isClick)) {
				yy.isClick = "0";
			}
		}
		mAllProAdapter.notifyDataSetChanged();
	}

	/**
	 * Stops at the first participant with isVolume "1"; isOpenMaiVolume gives the same result.
	 */
	public boolean hasvoice() {
		boolean flag = false;
		for (int i = 0; i < list.size(); i++) {
			if ("1".equals(list.get(i).isVolume)) {
				flag = true;
				return flag;
			}
		}
		return flag;
	}

	/**
	 * Counts by parsing avatar again rather than reading list, and returns 0 when avatar is empty.
	 */
	public int getSize() {
		int size = 0;
		if (!StringUtils.isNullOrEmpty(avatar)) {
			List<MeetingExpert> plist = JSONArray.parseArray(avatar, MeetingExpert.class);
			size = plist.size();
		}
		return size;
	}

	public boolean isOpenMaiVolume() {
		boolean flag = false;
		for (int i = 0; i < list.size(); i++) {
			if (!StringUtils.isNullOrEmpty(list.get(i).isVolume) && list.get(i).isVolume.equals("1")) {
				flag = true;
				return flag;
			}
		}
		return flag;
	}

	@Override
	public String toString() {
		return "MeetingServer{" + "name='" + name + '\'' + ", share='" + share + '\'' + ", server='" + server + '\'' + ", pwd='" + pwd + '\'' + ", port='" + port + '\'' + ", avatar='" + avatar
				+ '\'' + ", uname='" + uname + '\'' + ", role='" + role + '\'' + ", room='" + room + '\'' + ", token='" + token + '\'' + ", state='" + state + '\'' + ", uid='" + uid
				+ '\'' + ", shareSign='" + shareSign + '\'' + ", total_listeners='" + total_listeners + '\'' + ", list=" + list + ", mSWRoom=" + mSWRoom + ", shareInviteSwitch=" + shareInviteSwitch
				+ '}';
	}
}
