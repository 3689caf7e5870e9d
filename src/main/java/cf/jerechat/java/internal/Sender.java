package cf.jerechat.java.internal;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class Sender {
	public static HashMap<String, String[]> MainMessages = new LinkedHashMap<String, String[]>();
	public static HashMap<String, String[]> SurrogateMessages = new LinkedHashMap<String, String[]>();
	public static long id = 0;

	public static void MainSenderDaemon(){
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while(Messages.DeamonsRun){
					
					// The queue is swapped for a fresh map so producers add to the new one while
					// this batch is sent; the lock keeps a producer from adding to the old one.
					HashMap<String, String[]> MessagesC;
					synchronized(Sender.class) {
						MessagesC = MainMessages;//taking the queued messages
						MainMessages = new LinkedHashMap<String, String[]>();//starting a fresh queue
					}
					
					for(String e: MessagesC.keySet()){
						
						String[] message = MessagesC.get(e);
						
						// Anything not marked a is sent as a normal message.
						if(!message[0].equals("a")){
							Messages.mainSend(message[1], message[2]);//0 = f, 1 = content, 2 = windowID
						}else{
							Messages.mainAction(message[1], message[2]);//0 = a, 1 = content, 2 = windowID
						}
						
			
					}
		
					try {
						// The short sleep keeps the loop from spinning when the queue is empty.
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
					
				}
			}
		});
		thread.start();
	}
	
	public static void SurrogateSenderDaemon(){
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while(Messages.DeamonsRun){
					HashMap<String, String[]> MessagesC;
					synchronized(Sender.class) {
						MessagesC = SurrogateMessages;//taking the queued messages
						SurrogateMessages = new LinkedHashMap<String, String[]>();//starting a fresh queue
					}
					
					for(String e: MessagesC.keySet()){
						
						String[] message = MessagesC.get(e);
						
						if(!message[0].equals("a")){
							Surrogate.send(message[1], message[2], message[3]);//0 = f, 1 = content, 2 = windowID, 3 = username
						}else{
							Surrogate.action(message[1], message[2], message[3]);//0 = a, 1 = content, 2 = windowID, 3 = username
						}
						
			
					}
		
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
					
				}
			}

		});
		thread.start();
		
	}

}
