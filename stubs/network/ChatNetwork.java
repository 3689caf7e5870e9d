// Replacement for the chat network's HTTP API, which is not public: a small working server, written from the
// client library's calls, that keeps protocols, accounts, sessions, channels and waiting messages in memory.
// java -cp target/EnChat-server.jar network.ChatNetwork PORT protocol:CODE:KEY:NAME ... account:NAME:PASSWORD:PAIRKEY ...
package network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ChatNetwork {
	public static class Session {
		String protocol;
		public String user;
		public Map<String, Integer> windows = new HashMap<String, Integer>();
		Map<String, List<String[]>> waiting = new HashMap<String, List<String[]>>();

		List<String[]> waiting(String window) {
			if (!waiting.containsKey(window)) waiting.put(window, new ArrayList<String[]>());
			return waiting.get(window);
		}
	}

	static final String[] FIELDS = { "user", "time", "msg", "info", "action", "flag" };
	static Map<String, String[]> protocols = new HashMap<String, String[]>();
	static Map<String, String[]> accounts = new HashMap<String, String[]>();
	public static Map<String, Session> sessions = new HashMap<String, Session>();
	static List<String> channels = new ArrayList<String>();

	public static void main(String[] args) throws IOException {
		System.out.println("Chat network at http://127.0.0.1:" + start(args).getAddress().getPort() + "/");
	}

	public static HttpServer start(String[] args) throws IOException {
		for (int i = 1; i < args.length; i++) {
			String[] part = args[i].split(":", 4);
			(part[0].equals("protocol") ? protocols : accounts).put(part[1], new String[] { part[2], part[3] });
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] reply;
				try {
					reply = answer(parse(exchange.getRequestURI().getRawQuery() + "&" + read(exchange.getRequestBody()))).getBytes("UTF-8");
				} catch (Exception e) {
					reply = ("E:9 " + e).getBytes("UTF-8");
				}
				exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
		return out.toString("UTF-8");
	}

	static Map<String, String> parse(String form) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) fields.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
		return fields;
	}

	static synchronized String answer(Map<String, String> form) throws InterruptedException {
		String[] protocol = protocols.get(form.get("prt"));
		if (protocol == null || !protocol[0].equals(form.get("key"))) return "E:1";
		String key = form.get("JerX_Sess");
		Session session = sessions.get(key);
		String prot = form.get("prot");
		if ("tosess".equals(prot)) {
			if (session != null) return key;
			key = UUID.randomUUID().toString().replace("-", "");
			session = new Session();
			session.protocol = form.get("prt");
			sessions.put(key, session);
			return key;
		}
		if (form.containsKey("chan")) {
			if (!channels.contains(form.get("chan"))) channels.add(form.get("chan"));
			return "" + (channels.indexOf(form.get("chan")) + 1);
		}
		if (form.containsKey("getmsg")) return take(session == null ? new ArrayList<String[]>() : session.waiting(form.get("win")));
		if (session == null) return "E:2";
		String name = form.get("username");
		if ("tologin".equals(prot)) return signIn(session, name, 0, form.get("password"));
		if ("prtauth".equals(prot) && "assoc".equals(form.get("met"))) return signIn(session, name, 1, form.get("userkey"));
		if ("prtauth".equals(prot)) return accounts.containsKey(name) ? "E:3" : signIn(session, name + "-" + session.protocol);
		if ("tochl".equals(prot)) return session.user != null ? "E:0" : "E:4";
		if ("ping".equals(prot)) return "pong";
		if ("logout".equals(prot)) {
			System.out.println(session.user + " logged out");
			sessions.remove(key);
			return "E:0";
		}
		if (form.containsKey("chid")) {
			int channel = Integer.parseInt(form.get("chid"));
			if (channel < 1 || channel > channels.size()) return "E:5";
			session.windows.put(form.get("win"), channel);
			return "";
		}
		Integer channel = session.windows.get(form.get("win"));
		if (!form.containsKey("putmsg")) return "E:6";
		if (session.user == null || channel == null) return "E:7";
		String time = "" + System.currentTimeMillis() / 1000;
		for (Session to : sessions.values()) {
			for (Map.Entry<String, Integer> window : to.windows.entrySet()) {
				if (window.getValue().equals(channel)) to.waiting(window.getKey()).add(new String[] { session.user, time, form.get("msg"),
						protocols.get(session.protocol)[1], "" + form.containsKey("a"), "" + !to.protocol.equals(session.protocol) });
			}
		}
		ChatNetwork.class.notifyAll();
		return "E:0";
	}

	static String signIn(Session session, String name, int field, String secret) {
		String[] account = accounts.get(name);
		return account == null || !account[field].equals(secret) ? "E:3" : signIn(session, name);
	}

	static String signIn(Session session, String user) {
		System.out.println(user + " signed in");
		session.user = user;
		return "E:0";
	}

	// waits a few seconds for a message, so that the client's listener loop, which asks again at once, does not spin
	static String take(List<String[]> waiting) throws InterruptedException {
		long end = System.currentTimeMillis() + 3000;
		while (waiting.isEmpty() && System.currentTimeMillis() < end) ChatNetwork.class.wait(Math.max(1, end - System.currentTimeMillis()));
		StringBuilder json = new StringBuilder();
		for (int i = 0; i < waiting.size(); i++) {
			json.append(i == 0 ? "{\"" : ",\"").append(i + 1).append("\":{");
			for (int f = 0; f < FIELDS.length; f++) {
				json.append(f == 0 ? "\"" : ",\"").append(FIELDS[f]).append("\":\"").append(waiting.get(i)[f].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			}
			json.append('}');
		}
		waiting.clear();
		return json.length() == 0 ? "" : json.append('}').toString();
	}
}
