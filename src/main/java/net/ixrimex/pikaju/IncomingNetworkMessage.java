/*
 * Handles each message delivered from the chat network. It picks a JSON template by message kind
 * and sender rank, fills in the sender, protocol, escaped text and a clock timestamp, and sends
 * the result to online players through JereChat.brServer. Player lookups go through
 * ServerSave.server, which must be set before they can succeed.
 */
package net.ixrimex.pikaju;

import cf.jerechat.java.api.MessageListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IncomingNetworkMessage implements MessageListener {
	@Override
	public void receiveMessage(String message, String sender, long time, String protocol, boolean action, boolean external, String window) {
		String template="ENCHAT ERROR! PLEASE NOTIFY ADMIN!";
		try {
			sender = sender.replace("-MCBK","");
			// time is taken as seconds and scaled to milliseconds, so 90 becomes 90000 ms after
			// the epoch; the zone shown is the JVM default.
			Date date = new Date(time*1000);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss z");
			String timestamp = sdf.format(date);
			// The text goes into a JSON string, so its backslashes and quotes are escaped.
			String text = message.replace("\\", "\\\\").replace("\"", "\\\"");
			if (action) template = Data.messageAc;
			else {
				if (testop(sender) && Data.UseOpMessages) template = Data.messageOP;
				else template = Data.messageNor;
				
			}
		
			
			if (Data.dominant) {
				// With TakeOverChat on, local chat events are cancelled, so even messages from
				// this server's own players must be echoed here; this check only chooses the
				// console prefix.
				if(isOnHere(sender) && protocol.equalsIgnoreCase("CraftBukkit")) {
					if(Data.consolechat) System.out.println("[S] <"+sender+"> "+message);
				} else {
					if(Data.consolechat) System.out.println("[J] <"+sender+"> "+message);
				}
				JereChat.brServer(template.replace("$$username$$", sender).replace("$$protocol$$", protocol).replace("$$message$$", text).replace("$$timestamp$$", timestamp));
			} else {
				if(isOnHere(sender) && protocol.equalsIgnoreCase("CraftBukkit")) {
					// sent by a player on this server; the normal chat already shows it
				} else {
					JereChat.brServer(template.replace("$$username$$", sender).replace("$$protocol$$", protocol).replace("$$message$$", text).replace("$$timestamp$$", timestamp));
					if(Data.consolechat) System.out.println("[W] <"+sender+"> "+message);
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Bukkit's getPlayer gives null for a name that is not online, so the exception path returns
	 * false for it.
	 */
	public static boolean isOnHere(String name) {
		try {
			return ServerSave.server.getPlayer(name).isOnline();
		} catch (Exception e) {
			return false;
		}
	}
	public static boolean testop(String name) {
		try {
			return ServerSave.server.getPlayer(name).isOp();
		} catch (Exception e) {
			return false;
		}
	}
}
