package cf.jerechat.java.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cf.jerechat.java.internal.Channel;
import cf.jerechat.java.internal.Data;
import cf.jerechat.java.internal.Surrogate;

import java.net.ServerSocket;

import network.ChatNetwork;

import org.junit.BeforeClass;
import org.junit.Test;

public class OwnUserModeTest {
	@BeforeClass
	public static void network() throws Exception {
		NetTask.setApiUrl("http://127.0.0.1:" + ChatNetwork.start(new String[] { "0", "protocol:MCBK:mckey:CraftBukkit", "account:dave:davepass:davekey" }).getAddress().getPort() + "/");
		// Initialised once for the class; gatesAnswerFalse relies on this being the first
		// Initialise.
		assertTrue(NetTask.Initialise("MCBK", "mckey", "OwnUser"));
	}

	// Login mode's calls, a second Initialise, an account's name as an own user and wrong secrets answer false
	@Test
	public void gatesAnswerFalse() {
		assertFalse(NetTask.Initialise("MCBK", "mckey", "Login"));
		assertFalse(NetTask.login("dave", "davepass"));
		assertFalse(NetTask.checkLogin());
		assertFalse(NetTask.masterLogin("dave", "davekey"));
		assertFalse(NetTask.newUser("dave"));
		assertFalse(NetTask.newUserAuth("dave", "davepass"));
		// davekey is dave's pair key, so this pairing succeeds where the password failed.
		assertTrue(NetTask.newUserAuth("dave", "davekey"));
	}

	// a name is asked once and then cached; a reply that is not a number gives 1
	@Test
	public void channelIdsAreCached() throws Exception {
		assertEquals(1, Channel.getID("first"));
		assertEquals(2, Channel.getID("second"));
		String url = Data.apiUrl;
		// A port just freed: nothing listens there, so every request to it fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		NetTask.setApiUrl("http://127.0.0.1:" + closed.getLocalPort() + "/");
		try {
			// Cached by the call above, so no request is made.
			assertEquals(2, Channel.getID("second"));
			// third was never asked, so the failed request decides: 1, not 3.
			assertEquals(1, Channel.getID("third"));
		} finally {
			// Restored so that the other tests of the class reach the network.
			NetTask.setApiUrl(url);
		}
	}

	// a session that the network dropped is replaced at its check, and the new one is signed in
	@Test
	public void anExpiredSessionIsRenewed() {
		assertTrue(NetTask.newUser("bob"));
		String key = Data.surroUserSession.get("bob");
		// A last check at time 0 makes the session due for its check at the next getSession.
		Data.surroUserSessionLastCheck.put(key, "0");
		// ChatNetwork.answer is static synchronized, so the sessions map is guarded by this
		// monitor.
		synchronized (ChatNetwork.class) {
			ChatNetwork.sessions.remove(key);
		}
		String renewed = Surrogate.getSession("bob");
		// The same key on the second call shows the renewed session was stored.
		assertEquals(renewed, Surrogate.getSession("bob"));
		// Own users are named with "-" and the protocol code, so bob signs in as bob-MCBK.
		assertEquals("bob-MCBK", ChatNetwork.sessions.get(renewed).user);
	}
}
