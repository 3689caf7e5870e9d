// Stand-in for the Bukkit/CraftBukkit server (no registry serves it): only what the plug-in calls.
package org.bukkit.command;

public interface CommandSender {
	public void sendMessage(String message);

	public String getName();
}
