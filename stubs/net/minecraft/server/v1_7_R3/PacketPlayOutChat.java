// Stand-in for the Minecraft server inside CraftBukkit (no registry serves it): only what the plug-in calls.
package net.minecraft.server.v1_7_R3;

public class PacketPlayOutChat {
	private final IChatBaseComponent component;

	public PacketPlayOutChat(IChatBaseComponent component, boolean chat) {
		this.component = component;
	}

	public String toString() {
		return component.toString();
	}
}
