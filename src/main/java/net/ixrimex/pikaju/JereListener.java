/*
 * Forwards Bukkit player events to the JereChat plugin instance: chat lines go to the network,
 * joins register the player, and quits and kicks both log the player out.
 */
package net.ixrimex.pikaju;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class JereListener implements Listener {

	private JereChat chat;
	
	public JereListener(JereChat convo) {
		chat = convo;
	}
	
	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent e) {
		// Forwarded before any cancel, so the network still receives the line when local chat is
		// suppressed.
		chat.sendMessage(e.getMessage(), e.getPlayer().getName());
		if (Data.dominant) {
			// Cancels the chat event if TakeOverChat is enabled in the config.
			e.setCancelled(true);
		}
	}
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		chat.playerJoin(e.getPlayer().getName());
	}
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e) {
		chat.playerDisconnect(e.getPlayer().getName());
	}
	@EventHandler
	public void onPlayerKick(PlayerKickEvent e) {
		chat.playerDisconnect(e.getPlayer().getName());
	}
}
