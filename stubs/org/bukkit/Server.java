// Stand-in for the Bukkit/CraftBukkit server (no registry serves it): only what the plug-in calls.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public synchronized Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	/**
	 * An exact name, any case; Bukkit's getPlayer also matches a name's start.
	 */
	public synchronized Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}

	public void broadcastMessage(String message) {
		for (Player player : getOnlinePlayers()) player.sendMessage(message);
	}

	// the host's part: players come and go
	public synchronized void addPlayer(Player player) {
		players.put(player.getName().toLowerCase(), player);
	}

	public synchronized void removePlayer(Player player) {
		players.remove(player.getName().toLowerCase());
	}
}
