// Stand-in for the Minecraft server inside CraftBukkit (no registry serves it): only what the plug-in calls.
package net.minecraft.server.v1_7_R3;

public class EntityPlayer {
	public final PlayerConnection playerConnection;

	public EntityPlayer(String name) {
		playerConnection = new PlayerConnection(name);
	}
}
