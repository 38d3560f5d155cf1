/*
 * Serializable holder pairing a message array with a counter marking the last message the server
 * processed.
 */
package s;

import java.io.Serializable;

public class ServerToClientPackage implements Serializable
{
	private static final long serialVersionUID = 18107L;
	
	private long lastServerProcessedMessage;
	private Message[] messages;
	
	public final long getLastServerProcessedMessage()
	{
		return this.lastServerProcessedMessage;
	}
	
	public final Message[] getMessages()
	{
		// Returns the stored array itself, so callers share it.
		return this.messages;
	}
}
