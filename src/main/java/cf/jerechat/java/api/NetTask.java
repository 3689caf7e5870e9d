/*
 * Drives session setup and sign-in against the chat service, keeping its state in the static
 * fields of Data. Initialise must run first: it opens the client session, sets usermode 1 for
 * Login or 2 for OwnUser, and starts the sender threads. Mode 1 then uses login and checkLogin,
 * while mode 2 uses masterUser, masterLogin, newUser and newUserAuth. Each of these counts as
 * success only on a reply of E:0, ignoring case. The mode 2 calls register the session they used
 * with connector.pingloop so that it is pinged periodically.
 */
package cf.jerechat.java.api;

import cf.jerechat.java.internal.Data;
import cf.jerechat.java.internal.Messages;
import cf.jerechat.java.internal.Sender;
import cf.jerechat.java.internal.Surrogate;
import cf.jerechat.java.internal.connector;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NetTask {
	
	
	public static void setApiUrl(String url){
		Data.ownurl = true;
		Data.apiUrl = url;
		
	}

	/**
	 * Form-encodes credentials and user names as UTF-8; every JVM supports UTF-8, so the checked
	 * exception is rewrapped as unchecked.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Only the first call while init is 0 sets up state, opens the session and starts sender
	 * threads; without a session it answers false and init stays 0.
	 */
	public static boolean Initialise(String protocolCode, String apiKey, String authMode) {
		if(Data.init==0) {
			Data.apiKey = apiKey;
			Data.protocolName = protocolCode;
			Data.clientsession = connector.newsession();
			if(Data.clientsession.equals("")) return false;
			// An authMode other than Login or OwnUser leaves init at 0 but keeps the opened
			// session in Data.clientsession, so a later call opens a new one.
			if(authMode.equalsIgnoreCase("Login")) {
				Data.usermode = 1;
				Data.init = 1;
				Sender.MainSenderDaemon();
				return true;
			}
			if(authMode.equalsIgnoreCase("OwnUser")) {
				Data.usermode = 2;
				Data.init = 1;
				Sender.MainSenderDaemon();
				Sender.SurrogateSenderDaemon();
				return true;
			}
		}
		return false;
	}

	public static boolean login(String username, String password) {
		if(Data.usermode==1 && Data.init==1) {
			String response = connector.netrequest("tologin", "username="+encode(username)+"&password="+encode(password), Data.clientsession);
			if(response.equalsIgnoreCase("E:0")){
				Data.init = 2;
				return true;
			}
		}
		return false;
	}
	
	public static boolean checkLogin(){
		// Only valid after a successful login (init above 1); it rechecks the existing session
		// rather than signing in again.
		if(Data.usermode == 1 && Data.init>1) {
			String response = connector.netrequest("tochl", "", Data.clientsession);
			if(response.equalsIgnoreCase("E:0")) {
				Data.init = 2;
				return true;
			}
		}
		return false;
	}

	public static boolean masterUser(String username) {
		if(Data.usermode == 2 && Data.init>=1) {
			
			String response = connector.netrequest("prtauth", "met=ownu&username="+encode(username), Data.clientsession);
			if(response.equalsIgnoreCase("E:0")) {
				Data.init = 2;
				connector.pingloop(Data.clientsession);
				return true;
			}
		}
		return false;
	}

	public static boolean masterLogin(String username, String password) {
		if(Data.usermode==2 && Data.init>=1) {
			String response = connector.netrequest("tologin", "username="+encode(username)+"&password="+encode(password), Data.clientsession);
			if(response.equalsIgnoreCase("E:0")){
				Data.init = 2;
				connector.pingloop(Data.clientsession);
				return true;
			}
		}
		return false;
	}
	public static boolean newUser(String username){
		if(Data.usermode==2 && Data.init>=1){
			// Surrogate.getSession opens a new session for an unknown user, so each surrogate
			// signs in on its own session, separate from the client session.
			String session = Surrogate.getSession(username);
			String response = connector.netrequest("prtauth", "met=ownu&username="+encode(username), session);
			if(response.equalsIgnoreCase("E:0")) {
				connector.pingloop(session);
				return true;
			}
		}
		return false;
	}
	public static boolean newUserAuth(String username, String key){
		if(Data.usermode == 2 && Data.init>=1){
			String session = Surrogate.getSession(username);
			String response = connector.netrequest("prtauth","met=assoc&username="+encode(username)+"&userkey="+encode(key) , session);
			if(response.equalsIgnoreCase("E:0")) {
				connector.pingloop(session);
				return true;
			}
		}
		return false;
	}

	public static boolean logoutSurrogate(String username) {
		if(Data.surroUserSession.containsKey(username) == false){
			return false;
		}else{
			// Waits 800 ms, then removes the session from the ping map before logging it out, so
			// later ping rounds no longer include it.
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {}
			connector.Sessions.remove(connector.Sesids.get(Surrogate.getSession(username)));
			connector.netrequest("logout", "", Surrogate.getSession(username));
			Data.surroUserSession.remove(username);
			return true;
		}
	}

	public static boolean logout() {
		try {
			Thread.sleep(800);
		} catch (InterruptedException e) {}
		connector.netrequest("logout", "", Data.clientsession);
		// Stops the sender and ping threads after their current pass; listener threads check
		// Messages.running instead and keep polling.
		Messages.DeamonsRun = false;
		return true;
	}


}
