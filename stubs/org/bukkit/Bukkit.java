// Stand-in for the Bukkit/CraftBukkit server (no registry serves it): only what the plug-in calls.
package org.bukkit;

import org.bukkit.entity.Player;

public class Bukkit {
	/**
	 * Tests assign this freely; Bukkit's setServer refuses a second server.
	 */
	public static Server server;

	public static Server getServer() {
		return server;
	}

	public static Player[] getOnlinePlayers() {
		return server.getOnlinePlayers();
	}

	public static Player getPlayer(String name) {
		return server.getPlayer(name);
	}
}
