/*
 * Drives the client library in Login mode against an in-memory chat network on a free local port.
 * The Telnet mode is refused and Login accepted, and sign-in works with the account's password
 * only. A listener then records what window w delivers, so the test can check that text with %, &,
 * ^, + and ; arrives intact, that queued messages keep their order and that only the request still
 * open after stopListening delivers.
 */
package cf.jerechat.java.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.ixrimex.pikaju.JereChatTest;
import network.ChatNetwork;

import org.junit.Test;

public class LoginModeTest {
	/**
	 * Filled by the listener while the test polls it, hence synchronized; entries look like "erin:
	 * text [Java]", or "erin * text [Java]" for an action.
	 */
	final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

	@Test
	public void loginModeUserChatsInAChannel() throws Exception {
		// Port 0 picks a free port; protocol JAVA gets key javakey and name Java, and account erin
		// gets password erinpass and pair key erinkey.
		NetTask.setApiUrl("http://127.0.0.1:" + ChatNetwork.start(new String[] { "0", "protocol:JAVA:javakey:Java", "account:erin:erinpass:erinkey" }).getAddress().getPort() + "/");
		assertFalse(NetTask.Initialise("JAVA", "javakey", "Telnet"));
		assertTrue(NetTask.Initialise("JAVA", "javakey", "Login"));
		assertFalse(NetTask.masterUser("erin"));
		assertFalse(NetTask.login("erin", "erinkey"));
		assertTrue(NetTask.login("erin", "erinpass"));
		assertTrue(NetTask.checkLogin());
		ChatTask.JoinChannel("lobby", "w");
		ChatTask.addListener(new MessageListener() {
			public void receiveMessage(String msg, String user, long time, String protocol, boolean isAction, boolean external, String windowID) {
				heard.add(user + (isAction ? " * " : ": ") + msg + " [" + protocol + "]");
			}
		});
		ChatTask.startListening("w");
		ChatTask.startListening("v"); // started at once, it must not take over w's listener
		ChatTask.ChannelMessage("100% + a&b ^ c;d", "w");
		ChatTask.ChannelAction("waves; 50% & more^+", "w");
		JereChatTest.await(heard, "erin: 100% + a&b ^ c;d [Java]");
		JereChatTest.await(heard, "erin * waves; 50% & more^+ [Java]");

		// messages queued together leave in their order
		for (int i = 0; i < 12; i++) ChatTask.ChannelMessage("m" + i, "w");
		for (int i = 0; i < 12; i++) JereChatTest.await(heard, "erin: m" + i + " [");
		for (int i = 1; i < 12; i++) assertTrue(heard.indexOf("erin: m" + (i - 1) + " [Java]") < heard.indexOf("erin: m" + i + " [Java]"));

		// the loop ends after the request it has open
		ChatTask.stopListening();
		ChatTask.ChannelMessage("taken by the open request", "w");
		for (int i = 0; i < 50 && !heard.contains("erin: taken by the open request [Java]"); i++) Thread.sleep(100);
		ChatTask.ChannelMessage("never taken", "w");
		Thread.sleep(1000);
		assertFalse(heard.contains("erin: never taken [Java]"));

		NetTask.logout();
		assertFalse(NetTask.checkLogin());
	}
}
