/*
 * Process-wide static settings shared by the plugin classes: onEnable fills them from the loaded
 * config, and the chat listener and the incoming-message handler read them on every event.
 */
package net.ixrimex.pikaju;

import org.bukkit.configuration.file.FileConfiguration;

public class Data {
	public static FileConfiguration config;
	
	// general configuration
	public static boolean verbose		= false;
	public static boolean anncouncejoins	= false;
	public static String QuitMessage;
	public static String JoinMessage;
	public static boolean greetPlayers	= false;
	public static String motd;
	public static boolean dominant		= false;
	public static boolean UseOpMessages	= false;
	public static String messageAc;
	public static String messageOP;
	public static String messageNor;
	/**
	 * Counts failed startup attempts; onEnable retries only while the value before incrementing is
	 * below 5.
	 */
	public static int retries		= 0;
	
	// debugging configuration
	public static boolean consolechat	= false;
}
