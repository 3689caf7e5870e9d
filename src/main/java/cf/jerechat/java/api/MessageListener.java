/*
 * Callback that the listener thread in Messages calls for each received message.
 */
package cf.jerechat.java.api;

public interface MessageListener {
	public void receiveMessage(String msg, String user, long time, String protocol, boolean isAction, boolean external, String windowID);
}
