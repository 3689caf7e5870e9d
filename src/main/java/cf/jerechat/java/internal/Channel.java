/*
 * Maps channel names to numeric ids, caching them in Data.channelnames, and joins a window to a
 * channel on the client session or on a surrogate user's session.
 */
package cf.jerechat.java.internal;

import java.net.URLEncoder;

public class Channel {

	public static int resolve(String name){
		
		try{
			return Integer.parseInt(connector.chrequest("chan="+URLEncoder.encode(name, "UTF-8"), Data.clientsession));
			
		}catch(Exception e){
			e.printStackTrace();
			// Any failure, including a reply that is not an integer, resolves to channel 1, and
			// getID caches that value too.
			return 1;
		}
		
	}
	
	public static int getID(String name){
		if(Data.channelnames.containsKey(name)){
			return Integer.parseInt(Data.channelnames.get(name));
		}else{
			Data.channelnames.put(name, ""+resolve(name));
			return Integer.parseInt(Data.channelnames.get(name));
		}
	}
	
	public static boolean join(String windowID, String ChannelName){
		String error = connector.chrequest("chid="+getID(ChannelName)+"&win="+windowID, Data.clientsession);
		// Here an empty reply counts as success.
		if(error.equalsIgnoreCase("")){return true;}else{return false;}
		
	}

	public static boolean joinSurrogate(String windowID, String ChannelName, String UserName) {
		if(Data.surroUserSession.containsKey(UserName)){
			String error = connector.chrequest("chid="+getID(ChannelName)+"&win="+windowID, Surrogate.getSession(UserName));
			if(error.equalsIgnoreCase("")){return true;}else{return false;}
			
		}else{return false;}
		
	}

}
