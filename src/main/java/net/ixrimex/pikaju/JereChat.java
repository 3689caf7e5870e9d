/*
 * Plugin entry point that connects the server to the chat network on enable, mirrors player joins,
 * leaves and chat into it as per-player surrogates, and shows network messages to players as raw
 * JSON chat packets. onEnable must succeed before the rest works, because it loads Data from the
 * config, sets ServerSave.server and registers JereListener and IncomingNetworkMessage. It also
 * serves the me, chatpair and empfg commands.
 */
package net.ixrimex.pikaju;

import cf.jerechat.java.api.ChatTask;
import cf.jerechat.java.api.NetTask;

import java.util.logging.Level;

import net.minecraft.server.v1_7_R3.ChatSerializer;
import net.minecraft.server.v1_7_R3.IChatBaseComponent;
import net.minecraft.server.v1_7_R3.PacketPlayOutChat;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_7_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class JereChat extends JavaPlugin implements Listener {

	
	/**
	 * Returns true for every command handled here, so Bukkit prints no usage text; false only for
	 * names not listed.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel,
			String[] args) {
		if (cmd.getName().equalsIgnoreCase("me")) {
			 if(sender instanceof Player){
				String mesg = "";
					// Each argument is joined with a leading space and the first space is then
					// dropped, so ["waves", "hi"] becomes "waves hi"; text that is empty or all
					// spaces is not sent.
					for (String s : args) mesg+=" "+s;
					mesg = mesg.replaceFirst(" ", "");
				if(!mesg.replace(" ", "").equalsIgnoreCase("")) ChatTask.ChannelActionSurrogate(mesg, "PlayerWindow",sender.getName());
			    return true;
			 }else {
			    sender.sendMessage("This command doesn't need to be run by the console. For console authentication options see the EnChat config.yml");
			    return true;
			 }
		} else if (cmd.getName().equalsIgnoreCase("chatpair")) {
			if(!(sender instanceof Player)) {
				sender.sendMessage("This command mustn't to be run by the console. For console authentication options see the EnChat config.yml");
				return true;
			} else {
				// Two arguments pair a named account with a key; one argument pairs the sender's
				// own name with the key.
				if (args.length==2) {
					if(NetTask.newUserAuth(args[0], args[1])) {
						sender.sendMessage("You have been successfully authenticated.");
						return true;
					} else {
						sender.sendMessage("Invalid key or username.");
						return true;
					}
				} else if (args.length==1) {
					if(NetTask.newUserAuth(sender.getName(), args[0])) {
						sender.sendMessage("You have been successfully authenticated.");
						return true;
					} else {
						sender.sendMessage("Invalid key.");
						return true;
					}	
				} else {
					sender.sendMessage("Invalid Syntax. Usage: /chatpair [optional: username] <key>");
					return true;
				}
			}
		} else if (cmd.getName().equalsIgnoreCase("empfg")) {
			// Players get no reply; only the console sees the text.
			if (!(sender instanceof Player)) {
				sender.sendMessage("EnChat");
			}
			return true;
		}
		return false;
	}
	@Override
	public void onEnable() {
		// copyDefaults plus saveConfig writes any missing keys from the bundled defaults into the
		// config file before they are read.
		getConfig().options().copyDefaults(true);
		saveConfig();
		Data.config=getConfig();
		// verboseBoot is read first so the verbose startup logs below can use it.
		Data.verbose	= Data.config.getBoolean("verboseBoot");
		getLogger().log(Level.INFO, "intialising.");
		NetTask.setApiUrl(Data.config.getString("ApiUrl"));
		if(NetTask.Initialise("MCBK", "950f21546744839", "OwnUser")) {
			getServer().getPluginManager().registerEvents(new JereListener(this), this);
			if(Data.config.getBoolean("Authenticate"))  NetTask.masterLogin(Data.config.getString("AgentName"), Data.config.getString("AgentPass"));
			else NetTask.masterUser(Data.config.getString("AgentName"));
			ChatTask.JoinChannel(Data.config.getString("ServerChannel"), "ServerWindow");
			if(Data.verbose) getLogger().log(Level.INFO, "beginning to listen.");
			ChatTask.addListener(new IncomingNetworkMessage());
			ChatTask.startListening("ServerWindow");
			if(Data.verbose) getLogger().log(Level.INFO, "Done.");
			// Must run before isOnHere or testop can find players; until then ServerSave.server is
			// null and both return false.
			new ServerSave(getServer());
			if (Data.config.getBoolean("AnnounceServerstatus")) ChatTask.ChannelAction(Data.config.getString("StartMessage"), "ServerWindow");
			Data.dominant	= Data.config.getBoolean("TakeOverChat");
			Data.anncouncejoins = Data.config.getBoolean("AnnounceJoins");
			Data.JoinMessage = Data.config.getString("JoinMessage");
			Data.QuitMessage = Data.config.getString("LeaveMessage");
			Data.greetPlayers = Data.config.getBoolean("GreetPlayers");
			Data.motd = Data.config.getString("PlayerGreeting");
			Data.UseOpMessages = Data.config.getBoolean("UseOpMessages");
			Data.messageAc = Data.config.getString("ActionMessage");
			Data.messageNor = Data.config.getString("NormalMessage");
			Data.messageOP = Data.config.getString("OpMessage");
			Data.consolechat = Data.config.getBoolean("consoleChat");
			// Players already online when the plugin enables are registered on the network as
			// playerJoin does, but without a greeting or join announcement.
			for (Player player : Bukkit.getServer().getOnlinePlayers()) {
				String playername = player.getName();
				boolean joins = NetTask.newUser(playername);
				if(!joins) Bukkit.getPlayer(playername).sendMessage("EnChat: It looks like you have a JereNet account!\nIf you would like to use the account,\nplease use the following command\n-----> /chatpair <key>\nYou can find (or generate) your unique key in your\nprofile settings ( http://chatnetwork.example )\nHave a nice day");
				ChatTask.JoinChannelSurrogate(Data.config.getString("ServerChannel"), "PlayerWindow", playername);
			}
			getLogger().log(Level.INFO, "Loaded.");
		} else {
			System.err.println("EnChat: failed to connect! Retrying..");
			if (Data.verbose) getLogger().log(Level.SEVERE, "failed to start!");
			// The post-increment compares the old count, so counts 0 to 4 pass: at most five
			// retries, each after a 5 second wait.
			if (Data.retries++ < 5) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {}
				onEnable();
			}
		}
	}
	
	@Override
	public void onDisable() {
		getLogger().log(Level.INFO, "stopping...");
		if (Data.config.getBoolean("AnnounceServerstatus")) ChatTask.ChannelAction(Data.config.getString("StopMessage"), "ServerWindow");
		ChatTask.stopListening();
		// Logs out each player still online on the network.
		for(Player player : Bukkit.getServer().getOnlinePlayers()) {
			String playername = player.getName();
			NetTask.logoutSurrogate(playername);
		}
		getLogger().log(Level.INFO, "disabled!");
	}
	/**
	 * Called from the async chat event; relays a player's chat line to the network under that
	 * player's name.
	 */
	public void sendMessage(String message, String player) {
		ChatTask.ChannelMessageSurrogate(message, "PlayerWindow", player);
	}
	public void playerJoin(String playername) {
		// The greeting is PlayerGreeting with $$username$$ replaced by the player's name.
		if(Data.greetPlayers) Bukkit.getPlayer(playername).sendMessage(Data.motd.replace("$$username$$", playername));
		// When newUser returns false, the player is told how to pair an existing account with
		// /chatpair.
		boolean joins = NetTask.newUser(playername);
		if(!joins) Bukkit.getPlayer(playername).sendMessage("EnChat: It looks like you have a JereNet account!\nIf you would like to use the account,\nplease use the following command\n-----> /chatpair <key>\nYou can find (or generate) your unique key in your\nprofile settings ( http://chatnetwork.example )\nHave a nice day");
		ChatTask.JoinChannelSurrogate(Data.config.getString("ServerChannel"), "PlayerWindow", playername);
		if(Data.anncouncejoins) ChatTask.ChannelActionSurrogate(Data.JoinMessage, "PlayerWindow", playername);
	}
	public void playerDisconnect(String playername) {
		if(Data.anncouncejoins) ChatTask.ChannelActionSurrogate(Data.QuitMessage, "PlayerWindow", playername);
		NetTask.logoutSurrogate(playername);
	}
	/**
	 * msg must be a JSON chat component; it is parsed and sent as a raw packet to each online
	 * player, which bypasses the server's broadcast path and its chat events.
	 */
	public static void brServer(String msg) {
		for(Player p : Bukkit.getOnlinePlayers()) {
		    IChatBaseComponent comp = ChatSerializer.a(msg);
		    PacketPlayOutChat packet = new PacketPlayOutChat(comp, true);
		    ((CraftPlayer)p).getHandle().playerConnection.sendPacket(packet);
		}
	}
	/**
	 * Plain-text broadcast through the server saved in ServerSave, unlike brServer, which takes
	 * JSON.
	 */
	public static void bserver(String message) {
		ServerSave.server.broadcastMessage(message);
	}
}
