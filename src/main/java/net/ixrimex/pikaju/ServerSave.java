/*
 * Holds the Server handle in a static field that constructing this class sets.
 */
package net.ixrimex.pikaju;

import org.bukkit.Server;

public class ServerSave {
	static Server server;
	
	public ServerSave(Server server) {
		ServerSave.server = server;
	}
}
