/*
 * Public entry points that queue outgoing chat text and start or stop message listening. Messages
 * and actions are percent-escaped for a few reserved characters, tagged "f" or "a", and put into
 * Sender's main or surrogate queue. The sender threads started by NetTask.Initialise drain those
 * queues. Joins go straight to Channel, and listening goes to Messages. The boolean methods always
 * return true, whatever later happens to the request.
 */
package cf.jerechat.java.api;

import cf.jerechat.java.internal.Channel;
import cf.jerechat.java.internal.Messages;
import cf.jerechat.java.internal.Sender;

public class ChatTask {
	
	public static boolean JoinChannel(String ChannelName, String windowID){
		Channel.join(windowID, ChannelName);
		return true;
	}
	
	public static boolean JoinChannelSurrogate(String ChannelName, String windowID, String Username){
		Channel.joinSurrogate(windowID, ChannelName, Username);
		return true;
	}
	
	public static boolean ChannelMessage(String MessageContent, String windowID){
		// Percent is escaped first, so the % signs added by the later replaces are not escaped
		// again; for example "50%+1" becomes "50%25%2B1".
		String[] ms = {"f", MessageContent.replace("%", "%25").replace("+", "%2B").replace("&", "%26").replace("^", "%5E").replace(";", "%3B"), windowID};
		// The incremented id becomes the queue key, so each queued message gets a distinct key
		// until the counter is reset; the lock makes the increment and the put one step.
		synchronized(Sender.class) {
			Sender.id++;
			Sender.MainMessages.put(""+Sender.id, ms);
		}
		return true;
	}
	
	public static boolean ChannelAction(String ActionDescription, String windowID){
		String[] ms = {"a", ActionDescription.replace("%", "%25").replace("+", "%2B").replace("&", "%26").replace("^", "%5E").replace(";", "%3B"), windowID};
		synchronized(Sender.class) {
			Sender.id++;
			Sender.MainMessages.put(""+Sender.id, ms);
		}
		return true;
	}
	
	public static boolean ChannelMessageSurrogate(String MessageContent, String windowID, String username){
		String[] ms = {"f", MessageContent.replace("%", "%25").replace("+", "%2B").replace("&", "%26").replace("^", "%5E").replace(";", "%3B"), windowID, username};
		synchronized(Sender.class) {
			Sender.id++;
			Sender.SurrogateMessages.put(""+Sender.id, ms);
		}
		return true;
	}
	
	public static boolean ChannelActionSurrogate(String ActionDescription, String windowID, String username){
		String[] ms = {"a", ActionDescription.replace("%", "%25").replace("+", "%2B").replace("&", "%26").replace("^", "%5E").replace(";", "%3B"), windowID, username};
		synchronized(Sender.class) {
			Sender.id++;
			Sender.SurrogateMessages.put(""+Sender.id, ms);
		}
		return true;
	}

	public static void startListening(String windowID) {
		Messages.startListenerDaemon(windowID);
	}
	public static void stopListening(){
		// Bumping the counter ends every listener loop started before this call once its current
		// poll returns; loops started afterwards keep running.
		Messages.running++;
	}

	public static void addListener(MessageListener listener) {
		Messages.listeners.add(listener);
	}

}
