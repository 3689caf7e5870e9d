// Stand-in for the Bukkit/CraftBukkit server (no registry serves it): only what the plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
	private Server server;
	private Logger logger;
	private FileConfiguration config;

	// the host's part: what the server hands a plug-in before it enables it
	public final void init(Server server, String name, File dataFolder, URL defaults) throws IOException {
		this.server = server;
		logger = Logger.getLogger(name);
		// config.yml is read here at once; Bukkit loads it on the first getConfig call.
		config = new FileConfiguration(new File(dataFolder, "config.yml"), defaults);
	}

	public FileConfiguration getConfig() {
		return config;
	}

	public void saveConfig() {
		try {
			config.save();
		} catch (IOException e) {
			logger.severe("could not save config.yml: " + e);
		}
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return logger;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
