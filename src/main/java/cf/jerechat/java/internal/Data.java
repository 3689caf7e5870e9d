/*
 * Shared static state: API location, client session, mode and init stage, plus maps of channel ids
 * and of surrogate user sessions with the last check time for each session key.
 */
package cf.jerechat.java.internal;

import java.util.HashMap;

public class Data {

	public static String apiUrl = "https://chat-api.example/api/";
	public static String clientsession = "";
	
	public static int usermode;
	public static int init = 0;
	public static String protocolName;
	public static String apiKey;
	public static boolean ownurl = false;
	
	public static HashMap<String, String> channelnames = new HashMap<String, String>();
	public static HashMap<String, String> surroUserSession = new HashMap<String, String>();
	public static HashMap<String, String> surroUserSessionLastCheck = new HashMap<String, String>();
	
}
