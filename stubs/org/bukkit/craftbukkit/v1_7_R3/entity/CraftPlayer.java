// Stand-in for the Bukkit/CraftBukkit server (no registry serves it): only what the plug-in calls.
// A player here is a name that the host's console acts for; what it receives is printed with its name.
package org.bukkit.craftbukkit.v1_7_R3.entity;

import net.minecraft.server.v1_7_R3.EntityPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class CraftPlayer implements Player {
	private final String name;
	private final boolean op;
	private final EntityPlayer handle;

	public CraftPlayer(String name, boolean op) {
		this.name = name;
		this.op = op;
		handle = new EntityPlayer(name);
	}

	public String getName() {
		return name;
	}

	public boolean isOnline() {
		return Bukkit.getPlayer(name) == this;
	}

	/**
	 * Fixed when the player is made; CraftBukkit reads the server's op list.
	 */
	public boolean isOp() {
		return op;
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	public EntityPlayer getHandle() {
		return handle;
	}
}
