// Stand-in backend (stubs/server): the websocket of the voice class (/voice/<vid>) or of the meeting (/meeting/<vid>), one room per path.
package stub.server;

import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;

/**
 * Every text a member sends goes to every member of its room; the backend pushes to a room through {@link #push}.
 * A voice room hears the number of its members as act "3" (the class's "在线人数") when one comes or goes.
 */
public class Rooms extends WebSocketServer
{
	private final String prefix;

	public Rooms(String address, String prefix)
	{
		super(new InetSocketAddress(address, 80));
		this.prefix = prefix;
		setReuseAddr(true);
	}

	public void push(String id, String text)
	{
		for (WebSocket c : getConnections())
		{
			if ((prefix + id).equals(c.getAttachment()) && c.isOpen())
			{
				c.send(text);
			}
		}
	}

	private void count(String room)
	{
		if (!"/voice/".equals(prefix) || !room.startsWith(prefix))
		{
			return;
		}
		int n = 0;
		for (WebSocket c : getConnections())
		{
			n += room.equals(c.getAttachment()) && c.isOpen() ? 1 : 0;
		}
		String vid = room.substring(prefix.length());
		JSONObject m = new JSONObject(true);
		m.put("vid", vid);
		m.put("act", "3");
		m.put("body", "" + n);
		push(vid, m.toJSONString());
	}

	@Override
	public void onOpen(WebSocket c, ClientHandshake h)
	{
		c.setAttachment(h.getResourceDescriptor());
		Main.log.println("ws open " + h.getResourceDescriptor());
		count(h.getResourceDescriptor());
	}

	@Override
	public void onClose(WebSocket c, int code, String reason, boolean remote)
	{
		String room = c.getAttachment();
		count(room == null ? "" : room);
	}

	@Override
	public void onMessage(WebSocket c, String text)
	{
		String room = c.getAttachment();
		Main.log.println("ws " + room + " <- " + text);
		if (room.startsWith(prefix))
		{
			push(room.substring(prefix.length()), text);
		}
	}

	@Override
	public void onError(WebSocket c, Exception e)
	{
		e.printStackTrace(Main.log);
	}

	@Override
	public void onStart()
	{
	}
}
