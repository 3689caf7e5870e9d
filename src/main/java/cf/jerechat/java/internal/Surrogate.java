package cf.jerechat.java.internal;

import cf.jerechat.java.api.NetTask;

public class Surrogate {

	public static boolean send(String message, String windowID, String username) {
		
		//checking for error
		String error = connector.chrequest("putmsg=true&win="+windowID+"&msg="+message.replace(" ", "%20").replace("&", "AMP"), getSession(username));
		if(error.equalsIgnoreCase("E:0")){return true;}else{return false;}
		
	}
	public static boolean action(String action, String windowID, String username) {
		
		//checking for error
		String error = connector.chrequest("putmsg=true&a=t&win="+windowID+"&msg="+action.replace(" ", "%20").replace("&", "AMP")+"&a=true", getSession(username));
		if(error.equalsIgnoreCase("E:0")){return true;}else{return false;}
		
	}

	public static String getSession(String userName){
		
		if(Data.surroUserSession.containsKey(userName)){
			
			String SessionKey = Data.surroUserSession.get(userName);
			long now = System.currentTimeMillis();
			long checkDue = Long.parseLong(Data.surroUserSessionLastCheck.get(SessionKey));
			// A session is rechecked once more than 5,000,000 ms (about 83 minutes) have passed
			// since its last check.
			checkDue+=5000000;
			String s = "";
			if(now>checkDue){
				s = connector.sessioncheck(SessionKey);
				// No reply keeps the key until the next check.
				if(s.equals("")) s = SessionKey;
				// The check time is set for the key handed back, and that key stored, before
				// reconnecting; newUser calls back into this method and signs in the stored key.
				Data.surroUserSessionLastCheck.put(s, ""+System.currentTimeMillis());
				
				if(!s.equals(SessionKey)){
					Data.surroUserSession.put(userName, s);
					System.err.println("JereNet: Connection for user "+userName+" interrupted. Reconnecting..");
					NetTask.newUser(userName);
					System.err.println("JereNet: Done.");
				}
				
			}else{
				s = SessionKey;
			}
			
			// When the server hands back a different key, it replaces the stored key for this
			// user.
			if(!s.equals(SessionKey)){
				SessionKey = s;
				Data.surroUserSession.put(userName, SessionKey);
			}
			
			return SessionKey;
		}else{
			// New users get a fresh session with the check time set to now.
			String SessionKey = connector.newsession();
			Data.surroUserSession.put(userName, SessionKey);
			Data.surroUserSessionLastCheck.put(SessionKey, ""+System.currentTimeMillis());
			return SessionKey;
		}
		
	}

}
