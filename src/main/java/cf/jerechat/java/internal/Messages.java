/*
 * Sends main-session messages and actions, and runs polling threads that pass received message
 * rows to the registered listeners. The listener list is copy-on-write, so listeners can be added
 * while a poll thread iterates over it.
 */
package cf.jerechat.java.internal;

import cf.jerechat.java.api.MessageListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Messages {

	public static List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();
	/**
	 * Generation counter: each poll thread exits once it no longer matches the value it saw at
	 * start; it is volatile so the change is seen across threads.
	 */
	public static volatile int running = 0;
	public static boolean DeamonsRun = true;

	public static boolean mainSend(String message, String windowID) {
		
		//checking for error
		String error = connector.chrequest("putmsg=true&win="+windowID+"&msg="+message.replace(" ", "%20").replace("&", "AMP"), Data.clientsession);
		if(error.equalsIgnoreCase("E:0")){return true;}else{return false;}
		
	}
	public static boolean mainAction(String action, String windowID) {
		
		//checking for error
		String error = connector.chrequest("putmsg=true&a=t&win="+windowID+"&msg="+action.replace(" ", "%20").replace("&", "AMP")+"&a=true", Data.clientsession);
		if(error.equalsIgnoreCase("E:0")){return true;}else{return false;}
		
	}

	public static void startListenerDaemon(final String windowID) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Captured once, so a later stopListening ends this thread but not the ones
				// started after it.
				int runningAtStart = running;
				
				while(running == runningAtStart)
				{
					
					String response = connector.chrequest("getmsg=true&jpush=true&win="+windowID, Data.clientsession);
					
					// An empty reply or a bare pair of quotes means no new messages, so JSON.get
					// is not called for it.
					if(!response.equalsIgnoreCase("") && !response.equalsIgnoreCase("\"\"")) {
						String[][] json = JSON.get(response);
						for(String[] row: json){
							for(MessageListener l: listeners) {
							// Row fields are user, time, message, protocol, action flag and external
							// flag, in that order.
							l.receiveMessage(row[2], row[0], Long.parseLong(row[1]),
								row[3], Boolean.parseBoolean(row[4]), Boolean.parseBoolean(row[5]), windowID);
							}
						}
					}
					
				}
				
				
			}
			
			
		});
		thread.start();
	}

}
