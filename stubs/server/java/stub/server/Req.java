// Stand-in backend (stubs/server): one request as the app's HTTP client sends it (query, form or multipart body, headers).
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class Req
{
	public final String method, path;

	public final Map<String, String> params = new LinkedHashMap<String, String>();

	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

	public final HttpExchange exchange;

	/** The parts of the path that the route's {name} placeholders matched. */
	public String[] vars = new String[0];

	public Req(HttpExchange x) throws IOException
	{
		exchange = x;
		method = x.getRequestMethod();
		path = URLDecoder.decode(x.getRequestURI().getRawPath(), "UTF-8").replaceFirst("^/", "");
		form(x.getRequestURI().getRawQuery());
		byte[] body = Main.read(x.getRequestBody());
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data"))
		{
			multipart(body, ("--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes("ISO-8859-1"));
		} else if (!type.contains("json"))
		{
			form(new String(body, "UTF-8"));
		}
	}

	/** A session token is taken only over TLS: one sent over plain http names nobody, as no token does. */
	public String header(String name)
	{
		if ("sesstoken".equals(name) && !(exchange instanceof HttpsExchange))
		{
			return null;
		}
		return exchange.getRequestHeaders().getFirst(name);
	}

	public String p(String name)
	{
		return params.get(name);
	}

	public int num(String name, int otherwise)
	{
		try
		{
			return Integer.parseInt(params.get(name).trim());
		} catch (Exception e)
		{
			return otherwise;
		}
	}

	private void form(String s) throws UnsupportedEncodingException
	{
		if (s == null || s.isEmpty())
		{
			return;
		}
		for (String pair : s.split("&"))
		{
			int i = pair.indexOf('=');
			if (i > 0)
			{
				params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
	}

	private void multipart(byte[] body, byte[] boundary) throws UnsupportedEncodingException
	{
		int at = indexOf(body, boundary, 0);
		while (at >= 0)
		{
			int start = at + boundary.length + 2, next = indexOf(body, boundary, start);
			if (next < 0)
			{
				break;
			}
			int head = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			String headers = new String(body, start, head - start, "UTF-8");
			byte[] content = Arrays.copyOfRange(body, head + 4, next - 2);
			String name = headers.replaceFirst("(?s).*?name=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename="))
			{
				files.put(name, content);
			} else
			{
				params.put(name, new String(content, "UTF-8"));
			}
			at = next;
		}
	}

	private static int indexOf(byte[] b, byte[] what, int from)
	{
		outer: for (int i = from; i <= b.length - what.length; i++)
		{
			for (int j = 0; j < what.length; j++)
			{
				if (b[i + j] != what[j])
				{
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
