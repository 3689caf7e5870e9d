// Stand-in for the Bukkit/CraftBukkit server's start: it does what the server does with a plug-in and no more.
// java -jar target/EnChat-server.jar PLUGIN_JAR [PLAYER_ALREADY_ONLINE ...], then console lines:
// join NAME [op] | chat NAME TEXT (TEXT may be a /command) | quit NAME | kick NAME | /command ARGS | stop
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_7_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class ServerHost {
	static JavaPlugin plugin;
	static Map<String, Command> commands = new HashMap<String, Command>();
	static CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			System.out.println("[console] " + message);
		}

		public String getName() {
			return "CONSOLE";
		}
	};

	public static void main(String[] args) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, ServerHost.class.getClassLoader());
		Map<String, Object> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
		String name = (String) description.get("name");
		for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) commands.put((String) command, new Command((String) command));
		Server server = new Server();
		Bukkit.server = server;
		for (int i = 1; i < args.length; i++) server.addPlayer(new CraftPlayer(args[i], false));
		plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).newInstance();
		plugin.init(server, name, new File("plugins", name), loader.findResource("config.yml"));
		plugin.onEnable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			String[] words = line.trim().split(" ", 3);
			Player player = words.length > 1 ? server.getPlayer(words[1]) : null;
			if (words[0].startsWith("/")) {
				command(console, line.trim());
			} else if (words[0].equals("join") && words.length > 1) {
				player = new CraftPlayer(words[1], words.length > 2 && words[2].equals("op"));
				server.addPlayer(player);
				server.getPluginManager().callEvent(new PlayerJoinEvent(player));
			} else if (player != null && words[0].equals("chat") && words.length > 2) {
				if (words[2].startsWith("/")) {
					command(player, words[2]);
				} else {
					// Unlike CraftBukkit, which sends the event's message in the event's format to
					// the event's recipients, this sends the typed text to every online player,
					// whatever a listener changed.
					AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, words[2]);
					server.getPluginManager().callEvent(event);
					if (!event.isCancelled()) server.broadcastMessage("<" + player.getName() + "> " + words[2]);
				}
			} else if (player != null && (words[0].equals("quit") || words[0].equals("kick"))) {
				// A kick fires only PlayerKickEvent and ignores its cancellation, whereas in
				// CraftBukkit a kick that goes ahead is followed by PlayerQuitEvent.
				server.getPluginManager().callEvent(words[0].equals("quit") ? new PlayerQuitEvent(player) : new PlayerKickEvent(player));
				server.removePlayer(player);
			} else {
				System.out.println("join NAME [op] | chat NAME TEXT | quit NAME | kick NAME | /command ARGS | stop");
			}
		}
		plugin.onDisable();
		// a server's own shutdown takes a while, in which what the plug-in queued is still sent
		Thread.sleep(1000);
		System.exit(0);
	}

	static void command(CommandSender sender, String line) {
		String[] words = line.substring(1).split(" ");
		Command command = commands.get(words[0].toLowerCase());
		if (command == null) sender.sendMessage("Unknown command.");
		else plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
	}
}
