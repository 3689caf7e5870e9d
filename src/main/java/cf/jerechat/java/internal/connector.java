/*
 * Builds every request to the chat API as a POST to the configured URL, with the protocol name and
 * key in the body. A background thread pings the registered sessions. pingloop gives each new
 * session a numeric id, stored both ways in Sesids and Sessions, and starts the ping thread on its
 * first registration only.
 */
package cf.jerechat.java.internal;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class connector {


	public static Map<String, String> Sessions = Collections.synchronizedMap(new HashMap<String, String>());
	public static HashMap<String, String> Sesids = new HashMap<String, String>();
	public static String jci;
	public static long sesid = 0;
	public static boolean lr = false;
	public static long wait = 0;

	/**
	 * Any exception is swallowed and yields an empty string, or whatever was read before it
	 * failed; response lines are rejoined with \n, without a trailing one.
	 */
	private static String post(String parm, String post){
		String out = "";
		try
	      {
	         URL url = new URL(Data.apiUrl+"?"+parm);
	         URLConnection conn = url.openConnection();
	         conn.setDoOutput(true);
	         OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());

	         writer.write("prt="+Data.protocolName+"&key="+ Data.apiKey +"&"+post);
	         writer.flush();

	         String line;
	         BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	         boolean notFirst = false;
	         while ((line = reader.readLine()) != null)
	         {
	            if(notFirst){out+="\n";}
	            out+=line;
	            notFirst=true;
	         }
	         writer.close();
	         reader.close();
	      }
	      catch (Exception e)
	      {
	         
	      }
		return out;
	}

	public static String newsession(){
		return post("api=net&prot=tosess", "");
	}
	public static String netrequest(String prot, String dat, String sess){
		return post("api=net&prot="+prot, "JerX_Sess="+sess+"&"+dat);
	}
	public static String chrequest(String dat, String sess) {
		return post("api=chat", "JerX_Sess="+sess+"&"+dat);
	}
	public static String sessioncheck(String sessionKey) {
		return netrequest("tosess","", sessionKey);
	}
	public static void pingloop(String clientsession) {
		// A session already registered is ignored, so repeated sign-ins do not create duplicate
		// ids; for example, the first two new sessions get ids 1 and 2.
		if(!Sesids.containsKey(clientsession)){
			sesid++;
			Sesids.put(clientsession, ""+sesid);
			Sessions.put(""+sesid, clientsession);
			if(!lr) {
				lr = true;
				startloop();
			}
		}
	}
	private static void startloop() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while(Messages.DeamonsRun){
					
					// The sessions are copied under the map's lock, so joins and logouts may change it
					// while they are pinged.
					String[] sessions;
					synchronized(Sessions) {
						sessions = Sessions.values().toArray(new String[0]);
					}
					for(String session: sessions){
						ping(session);
					}
					
					// wait resets to 0 and counts 1000 sleeps of 500 ms, so a round of pings comes
					// about every 500 seconds, and DeamonsRun is only rechecked after that.
					wait = 0;
					while(wait<1000){
					wait++;
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {}
					}
				}
			}
			
			private void ping(String session) {
				
				if(!netrequest("ping", "", session).equalsIgnoreCase("pong")) {
					System.err.println("[JereChat] //TODO error: session expired");
				}
				
			}
		});
		thread.start();
	}

}
