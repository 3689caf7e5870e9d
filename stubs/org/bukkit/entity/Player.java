// Stand-in for the Bukkit/CraftBukkit server (no registry serves it): only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	public boolean isOnline();

	public boolean isOp();
}
