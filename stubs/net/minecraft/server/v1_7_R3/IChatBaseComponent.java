// Stand-in for the Minecraft server inside CraftBukkit (no registry serves it): only what the plug-in calls.
// It keeps the JSON chat text as it is; nothing here renders it.
package net.minecraft.server.v1_7_R3;

public class IChatBaseComponent {
	private final String json;

	public IChatBaseComponent(String json) {
		this.json = json;
	}

	public String toString() {
		return json;
	}
}
