// Stand-in for the Minecraft server inside CraftBukkit (no registry serves it): only what the plug-in calls.
package net.minecraft.server.v1_7_R3;

public class ChatSerializer {
	/**
	 * The JSON is neither parsed nor checked here, unlike the server's ChatSerializer.
	 */
	public static IChatBaseComponent a(String json) {
		return new IChatBaseComponent(json);
	}
}
