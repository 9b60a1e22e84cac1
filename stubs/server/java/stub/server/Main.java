// Stand-in for the app's backend (the placeholder hosts of stubs/hosts): http on 127.0.0.1:80, https on :443, the websockets and Icecast.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Started once per Maven run before the tests (pom.xml, exec-maven-plugin, async) as
 * {@code stub.server.Main <project dir> <build dir>}; it ends with that run (Maven destroys it, and it exits when its
 * parent process ends). {@code stub.server.Main <project dir> <build dir> wait} waits until the stand-in answers and
 * adds its certificate to {@code <build dir>/stub-trust.p12}, so a stand-in started by another run is trusted too.
 * A second start while a stand-in already holds the ports does nothing. The log is {@code <build dir>/stub-server.log}.
 */
public class Main
{
	static final char[] PASSWORD = "changeit".toCharArray();

	static PrintStream log;

	static Api api;

	static Rooms voiceRooms, meetingRooms;

	public static void main(String[] args) throws Exception
	{
		File base = new File(args[0]), build = new File(args[1]);
		if (args.length > 2 && "wait".equals(args[2]))
		{
			waitReady(build);
			return;
		}
		HttpServer http;
		try
		{
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		} catch (BindException e)
		{
			boolean running = ping();
			System.out.println("stand-in: port 80 taken, " + (running ? "a stand-in is running already" : "not by a stand-in"));
			System.exit(running ? 0 : 1);
			return;
		}
		log = new PrintStream(new FileOutputStream(new File(build, "stub-server.log"), true), true, "UTF-8");
		api = new Api(new File(base, "stubs/seed.json"));
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(build, "stub-key.p12"))));
		voiceRooms = new Rooms("127.0.0.2", "/voice/");
		meetingRooms = new Rooms("127.0.0.3", "/meeting/");
		voiceRooms.start();
		meetingRooms.start();
		final Process icecast = icecast(base, build);
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			@Override
			public void run()
			{
				if (icecast != null)
				{
					icecast.destroy();
					try
					{
						icecast.waitFor(5, TimeUnit.SECONDS);
					} catch (InterruptedException e)
					{
					}
				}
			}
		});
		// Ends with the process that started it (Maven), also when that one is killed.
		ProcessHandle parent = ProcessHandle.current().parent().orElse(null);
		if (parent != null)
		{
			parent.onExit().thenRun(new Runnable()
			{
				@Override
				public void run()
				{
					System.exit(0);
				}
			});
		}
		HttpHandler handler = new HttpHandler()
		{
			@Override
			public void handle(HttpExchange x) throws IOException
			{
				serve(x);
			}
		};
		for (HttpServer s : new HttpServer[] { https, http })
		{
			s.createContext("/", handler);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		System.out.println("stand-in: http 127.0.0.1:80, https 127.0.0.1:443, websockets 127.0.0.2:80 and 127.0.0.3:80"
				+ (icecast != null ? ", icecast 127.0.0.4:8000" : "") + "; log " + new File(build, "stub-server.log"));
	}

	static void serve(HttpExchange x) throws IOException
	{
		Object out;
		Req r = null;
		try
		{
			r = new Req(x);
			synchronized (api)
			{
				out = api.handle(r);
			}
		} catch (Exception e)
		{
			e.printStackTrace(log);
			out = Api.fail("服务器错误");
		}
		int status = out == null ? 404 : 200;
		out = out == null ? Api.fail("没有这个接口") : out;
		byte[] body = out instanceof byte[] ? (byte[]) out : String.valueOf(out).getBytes("UTF-8");
		x.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
		x.sendResponseHeaders(status, body.length);
		OutputStream os = x.getResponseBody();
		os.write(body);
		os.close();
		String text = out instanceof byte[] ? body.length + " bytes" : String.valueOf(out);
		log.println(x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Host") + x.getRequestURI()
				+ (r != null ? " " + r.params : "") + " -> " + status + " " + (text.length() > 300 ? text.substring(0, 300) + "…" : text));
	}

	static SSLContext sslContext(File keystore) throws Exception
	{
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore))
		{
			ks.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD);
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(kmf.getKeyManagers(), null, null);
		return c;
	}

	/** Debian's icecast2 on 127.0.0.4:8000 with stubs/icecast.xml, writing into <build dir>/icecast; none if not installed. */
	static Process icecast(File base, File build) throws IOException
	{
		if (!new File("/usr/bin/icecast2").canExecute())
		{
			return null;
		}
		File dir = new File(build, "icecast");
		dir.mkdirs();
		dir.setWritable(true, false); // icecast2 started as root writes as its own user
		return new ProcessBuilder("/usr/bin/icecast2", "-c", new File(base, "stubs/icecast.xml").getAbsolutePath()).directory(dir)
				.redirectErrorStream(true).redirectOutput(new File(dir, "icecast.out")).start();
	}

	static boolean ping()
	{
		try
		{
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/stub/ping").openConnection();
			c.setConnectTimeout(1000);
			c.setReadTimeout(3000);
			return new String(read(c.getInputStream()), "UTF-8").contains("stand-in");
		} catch (IOException e)
		{
			return false;
		}
	}

	static void waitReady(File build) throws Exception
	{
		long end = System.currentTimeMillis() + 30000;
		while (!ping())
		{
			if (System.currentTimeMillis() > end)
			{
				// Not fatal: only the tests that call the backend fail.
				System.out.println("stand-in: no answer on 127.0.0.1:80, see " + new File(build, "stub-server.log"));
				return;
			}
			Thread.sleep(200);
		}
		// Trust the certificate of the stand-in that runs, also when another build directory made it.
		final Certificate[][] chain = new Certificate[1][];
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(null, new TrustManager[] { new X509TrustManager()
		{
			@Override
			public void checkClientTrusted(X509Certificate[] certs, String type)
			{
			}

			@Override
			public void checkServerTrusted(X509Certificate[] certs, String type)
			{
				chain[0] = certs;
			}

			@Override
			public X509Certificate[] getAcceptedIssuers()
			{
				return new X509Certificate[0];
			}
		} }, null);
		SSLSocket s = (SSLSocket) c.getSocketFactory().createSocket("127.0.0.1", 443);
		s.startHandshake();
		s.close();
		File f = new File(build, "stub-trust.p12");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(f))
		{
			ks.load(in, PASSWORD);
		}
		if (ks.getCertificateAlias(chain[0][0]) == null)
		{
			ks.setCertificateEntry("stub-" + System.currentTimeMillis(), chain[0][0]);
			try (OutputStream out = new FileOutputStream(f))
			{
				ks.store(out, PASSWORD);
			}
		}
		System.out.println("stand-in: ready");
	}

	static byte[] read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
		{
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
