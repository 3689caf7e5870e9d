// Stand-in for the Minecraft server inside CraftBukkit (no registry serves it): only what the plug-in calls.
package net.minecraft.server.v1_7_R3;

public class PlayerConnection {
	private final String name;

	public PlayerConnection(String name) {
		this.name = name;
	}

	/**
	 * Prints the packet, where the server sends it to the player's client.
	 */
	public void sendPacket(PacketPlayOutChat packet) {
		System.out.println("[" + name + "] chat packet: " + packet);
	}
}
