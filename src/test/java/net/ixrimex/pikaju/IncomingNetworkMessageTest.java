/*
 * Calls receiveMessage directly with a network message and compares what gets printed, because the
 * player connections, players and console all write to standard output, which each test captures
 * in out. Before each test a new server with ann and ben is made current in Bukkit and handed to
 * ServerSave. Data is set so that the letters N, O and A show which template was used.
 */
package net.ixrimex.pikaju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.craftbukkit.v1_7_R3.entity.CraftPlayer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// What players get for a network message, with ann an op here and ben not
public class IncomingNetworkMessageTest {
	/**
	 * Saved so that console() can put standard output back after each test.
	 */
	final PrintStream console = System.out;
	final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Before
	public void server() {
		Server server = new Server();
		server.addPlayer(new CraftPlayer("ann", true));
		server.addPlayer(new CraftPlayer("ben", false));
		Bukkit.server = server;
		new ServerSave(server);
		Data.dominant = false;
		Data.UseOpMessages = true;
		Data.consolechat = true;
		Data.messageNor = "N <$$username$$> $$message$$ $$protocol$$";
		Data.messageOP = "O <$$username$$> $$message$$";
		Data.messageAc = "A $$username$$ $$message$$";
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void console() {
		System.setOut(console);
	}

	/**
	 * Resets out first, so the result holds only what this one message printed.
	 */
	String receive(String sender, String protocol, boolean action) {
		out.reset();
		new IncomingNetworkMessage().receiveMessage("hi", sender, 0, protocol, action, true, "ServerWindow");
		return out.toString();
	}

	@Test
	public void withoutTakeOverChatOwnPlayersAreNotShownAgain() {
		// ben-MCBK is the network's name for this server's own player ben, so with dominant off
		// nothing is shown; zed from Java reaches each player through template N and also gives
		// one [W] line.
		assertEquals("", receive("ben-MCBK", "CraftBukkit", false));
		assertEquals("[ann] chat packet: N <zed> hi Java\n[ben] chat packet: N <zed> hi Java\n[W] <zed> hi\n", receive("zed", "Java", false));
	}

	@Test
	public void withTakeOverChatOwnPlayersAreShownWithoutTheirSuffix() {
		Data.dominant = true;
		assertEquals("[S] <ben> hi\n[ann] chat packet: N <ben> hi CraftBukkit\n[ben] chat packet: N <ben> hi CraftBukkit\n", receive("ben-MCBK", "CraftBukkit", false));
	}

	@Test
	public void opsAndActionsGetTheirOwnText() {
		assertEquals("[ann] chat packet: O <ann> hi", receive("ann", "Java", false).split("\n")[0]);
		assertEquals("[ann] chat packet: A ann hi", receive("ann", "Java", true).split("\n")[0]);
		Data.UseOpMessages = false;
		assertEquals("[ann] chat packet: N <ann> hi Java", receive("ann", "Java", false).split("\n")[0]);
	}

	@Test
	public void quotesAndBackslashesStayInsideTheJsonText() {
		for (boolean dominant : new boolean[] { false, true }) {
			Data.dominant = dominant;
			out.reset();
			new IncomingNetworkMessage().receiveMessage("say \"hi\" \\o/", "zed", 0, "Java", false, true, "ServerWindow");
			assertTrue(out.toString().contains("[ann] chat packet: N <zed> say \\\"hi\\\" \\\\o/ Java\n"));
		}
	}

	@Test
	public void bserverBroadcastsToEveryPlayer() {
		JereChat.bserver("Restart soon");
		assertEquals("[ann] Restart soon\n[ben] Restart soon\n", out.toString());
	}
}
