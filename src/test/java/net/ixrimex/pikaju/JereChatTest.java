/*
 * Starts the in-memory network once, with two protocols and three accounts, and keeps erin
 * listening in channel main. Each test writes a config into a fresh temporary folder and launches
 * ServerHost as a child Java process. It then feeds the child console lines through send and
 * collects the child's output in shown from a reader thread. await polls either list, and session
 * and awaitLoggedOut read the network's sessions directly.
 */
package net.ixrimex.pikaju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cf.jerechat.java.api.ChatTask;
import cf.jerechat.java.api.MessageListener;
import cf.jerechat.java.api.NetTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import network.ChatNetwork;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// The plug-in's jobs, each through the server stand-in's start in a process of its own, against the network
// replacement; erin, a Login-mode user of another protocol, listens in the plug-in's channel.
public class JereChatTest {
	/**
	 * Static because its listener is registered once for all tests; entries are "user: msg", or
	 * "user * msg" for an action, with no protocol.
	 */
	static final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Base address of the network, written into each config as ApiUrl.
	 */
	static String url;
	/**
	 * Per test: every line the child process printed, added by the reader thread.
	 */
	final List<String> shown = Collections.synchronizedList(new ArrayList<String>());
	File folder;
	Process server;

	@BeforeClass
	public static void network() throws Exception {
		// Port 0 picks a free port; the network names own users of protocol MCBK as NAME-MCBK,
		// which is the suffix the tests expect from the plug-in's players.
		url = "http://127.0.0.1:" + ChatNetwork.start(new String[] { "0", "protocol:MCBK:950f21546744839:CraftBukkit", "protocol:JAVA:javakey:Java",
				"account:erin:erinpass:erinkey", "account:dave:davepass:davekey", "account:relay:relaypass:relaykey" }).getAddress().getPort() + "/";
		NetTask.setApiUrl(url);
		assertTrue(NetTask.Initialise("JAVA", "javakey", "Login") && NetTask.login("erin", "erinpass"));
		ChatTask.JoinChannel("main", "erinWindow");
		ChatTask.addListener(new MessageListener() {
			public void receiveMessage(String msg, String user, long time, String protocol, boolean isAction, boolean external, String windowID) {
				heard.add(user + (isAction ? " * " : ": ") + msg);
			}
		});
		ChatTask.startListening("erinWindow");
	}

	/**
	 * Each call makes a new folder whose config.yml begins with ApiUrl for this network, followed
	 * by the test's own lines. The child runs host.ServerHost with this JVM's class path, the
	 * compiled classes directory as the plug-in and online as players already on. The call returns
	 * only once "Loaded." is printed.
	 */
	void start(String config, String... online) throws Exception {
		folder = Files.createTempDirectory("server").toFile();
		new File(folder, "plugins/EnChat").mkdirs();
		Files.write(new File(folder, "plugins/EnChat/config.yml").toPath(), ("ApiUrl: " + url + "\n" + config).getBytes("UTF-8"));
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "host.ServerHost", new File("target/classes").getAbsolutePath()));
		command.addAll(Arrays.asList(online));
		// Errors are merged into the same stream, so stack traces also land in shown.
		server = new ProcessBuilder(command).directory(folder).redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
		new Thread() {
			public void run() {
				try {
					for (String line; (line = out.readLine()) != null;) shown.add(line);
				} catch (IOException e) {
				}
			}
		}.start();
		await(shown, "Loaded.");
	}

	/**
	 * The flush makes ServerHost's readLine see the line at once.
	 */
	void send(String line) throws IOException {
		server.getOutputStream().write((line + "\n").getBytes("UTF-8"));
		server.getOutputStream().flush();
	}

	@After
	public void stop() {
		// Ends the child even when a test failed; the network and erin's session stay for the next
		// test.
		server.destroy();
	}

	/**
	 * Iteration over a synchronized list must hold its lock by hand, because the reader threads
	 * keep adding; a line matches if it contains text anywhere.
	 */
	static boolean saw(List<String> lines, String text) {
		synchronized (lines) {
			for (String line : lines) if (line.contains(text)) return true;
		}
		return false;
	}

	public static void await(List<String> lines, String text) throws InterruptedException {
		// Up to 200 polls of 100 ms, about 20 seconds, then fails with everything seen so far.
		for (int i = 0; i < 200 && !saw(lines, text); i++) Thread.sleep(100);
		if (!saw(lines, text)) fail("never saw \"" + text + "\" in " + lines);
	}

	/**
	 * Locks ChatNetwork.class, as the network's synchronized answer does, so the map is not read
	 * while a request changes it; null when no session is signed in as user.
	 */
	static ChatNetwork.Session session(String user) {
		synchronized (ChatNetwork.class) {
			for (ChatNetwork.Session session : ChatNetwork.sessions.values()) if (user.equals(session.user)) return session;
		}
		return null;
	}

	/**
	 * Logout removes the session, so this waits up to about 20 seconds for it to disappear.
	 */
	static void awaitLoggedOut(String user) throws InterruptedException {
		for (int i = 0; i < 200 && session(user) != null; i++) Thread.sleep(100);
		assertEquals(null, session(user));
	}

	@Test
	public void enableSignsInTheAgentAndThePlayersOnline() throws Exception {
		// The agent signs in as the account relay, which announces the server; dave, already
		// online and holding an account, gets the notice, and olga gets a session with a
		// PlayerWindow. The saved file shows that the plug-in writes its config back, with
		// consoleChat: false although that was not given.
		start("Authenticate: true\nAgentName: relay\nAgentPass: relaypass\n", "olga", "dave");
		await(heard, "relay * Server is online.");
		await(shown, "[dave] EnChat: It looks like you have a JereNet account!");
		assertNotNull(session("olga-MCBK").windows.get("PlayerWindow"));
		String saved = new String(Files.readAllBytes(new File(folder, "plugins/EnChat/config.yml").toPath()), "UTF-8");
		assertTrue(saved.contains("AgentName: relay") && saved.contains("consoleChat: false"));
	}

	// a network that answers late is waited for, and the plug-in's listener is registered once
	@Test
	public void enableRetriesUntilTheNetworkAnswers() throws Exception {
		// A port just closed is free, so nothing answers there at first; the second network
		// started on it shares the static protocols, accounts and sessions, so it needs only the
		// port.
		final ServerSocket free = new ServerSocket(0);
		free.close();
		new Thread() {
			public void run() {
				try {
					await(shown, "Retrying..");
					ChatNetwork.start(new String[] { "" + free.getLocalPort() });
				} catch (Exception e) {
				}
			}
		}.start();
		// The second ApiUrl line names the free port; an AgentName without Authenticate appears on
		// the network as kay-MCBK.
		start("ApiUrl: http://127.0.0.1:" + free.getLocalPort() + "/\nAgentName: kay\n");
		await(heard, "kay-MCBK * Server is online.");
		send("join kim");
		send("/empfg");
		await(shown, "[console] EnChat");
		// ServerHost handles lines in order, so the console's /empfg answer shows the join was
		// processed; exactly one welcome means the retries left one join listener.
		assertEquals(1, Collections.frequency(shown, "[kim] Welcome, kim! Chat here is relayed to the chat network."));
	}

	// with TakeOverChat the local chat is cancelled, and the message comes back from the network without -MCBK
	@Test
	public void playerChatGoesToTheNetwork() throws Exception {
		start("TakeOverChat: true\n");
		send("join alice");
		send("chat alice 100% + a&b ^ c;d");
		await(heard, "alice-MCBK: 100% + a&b ^ c;d");
		await(shown, "[alice] chat packet: {\"text\":\"[CraftBukkit] <alice> 100% + a&b ^ c;d (");
		// ServerHost broadcasts the plain line only when the chat event was not cancelled.
		assertFalse(saw(shown, "[alice] <alice> 100%"));
	}

	@Test
	public void joiningPlayerIsGreetedAndAnnounced() throws Exception {
		start("");
		send("join bea");
		await(shown, "[bea] Welcome, bea!");
		await(heard, "bea-MCBK * joined the game.");
	}

	@Test
	public void leavingPlayersAreAnnouncedAndLoggedOut() throws Exception {
		start("");
		send("join cal");
		send("join cid");
		await(heard, "cid-MCBK * joined the game.");
		send("quit cal");
		// ServerHost fires only a kick event for kick, so both the quit path and the kick path
		// must announce and log out.
		send("kick cid");
		await(heard, "cal-MCBK * left the game.");
		await(heard, "cid-MCBK * left the game.");
		awaitLoggedOut("cal-MCBK");
		awaitLoggedOut("cid-MCBK");
	}

	@Test
	public void networkMessagesReachThePlayers() throws Exception {
		start("consoleChat: true\n");
		send("join gus");
		await(heard, "gus-MCBK * joined the game.");
		// erin's window is in channel main, so both reach the plug-in.
		ChatTask.ChannelMessage("hello gus", "erinWindow");
		ChatTask.ChannelAction("waves at gus", "erinWindow");
		await(shown, "[gus] chat packet: {\"text\":\"[Java] <erin> hello gus (");
		await(shown, "[gus] chat packet: {\"text\":\"[Java] * erin waves at gus (");
		await(shown, "[W] <erin> hello gus");
	}

	@Test
	public void meSendsThePlayersAction() throws Exception {
		start("");
		send("join hal");
		// The bare /me must send nothing, checked at the end by the exact entry "hal-MCBK * ", and
		// the console's /me is refused.
		send("chat hal /me");
		send("chat hal /me dances; 50% & more^+");
		send("/me dances");
		await(heard, "hal-MCBK * dances; 50% & more^+");
		await(shown, "[console] This command doesn't need to be run by the console.");
		assertFalse(heard.contains("hal-MCBK * "));
	}

	@Test
	public void chatpairPairsThePlayersAccount() throws Exception {
		start("");
		send("join dave");
		await(shown, "[dave] EnChat: It looks like you have a JereNet account!");
		// Pairing checks the pair key, not the password, so the first attempt fails; after
		// pairing, dave chats under his account name without -MCBK.
		send("chat dave /chatpair davepass");
		send("chat dave /chatpair davekey");
		send("chat dave paired now");
		await(shown, "[dave] Invalid key.");
		await(shown, "[dave] You have been successfully authenticated.");
		await(heard, "dave: paired now");
	}

	// two arguments name the account; another number gets the usage; the console is refused
	@Test
	public void chatpairTakesAnAccountName() throws Exception {
		start("");
		send("join eve");
		send("chat eve /chatpair dave davepass");
		send("chat eve /chatpair dave davekey");
		// Three arguments give the usage text; the console's /chatpair is refused.
		send("chat eve /chatpair a b c");
		send("/chatpair davekey");
		await(shown, "[eve] Invalid key or username.");
		await(shown, "[eve] You have been successfully authenticated.");
		await(shown, "[eve] Invalid Syntax. Usage: /chatpair [optional: username] <key>");
		await(shown, "[console] This command mustn't to be run by the console.");
	}

	@Test
	public void empfgAnswersTheConsoleAlone() throws Exception {
		start("");
		send("join ivy");
		send("chat ivy /empfg");
		send("/empfg");
		await(shown, "[console] EnChat");
		assertFalse(saw(shown, "[ivy] EnChat"));
	}

	@Test
	public void stopAnnouncesAndLogsThePlayersOut() throws Exception {
		start("");
		send("join jo");
		await(heard, "jo-MCBK * joined the game.");
		// stop ends ServerHost's loop, so onDisable runs and announces as Server-MCBK; the host
		// then waits a second and exits.
		send("stop");
		await(heard, "Server-MCBK * Server is going offline.");
		awaitLoggedOut("jo-MCBK");
		assertTrue(server.waitFor(20, TimeUnit.SECONDS));
	}
}
