/*
 * Serializable batch of messages sent from client to server, tagged with the username, the
 * connection string, the last processed message sequence and the connection order. It exposes no
 * getters, so its fields matter only in serialized form.
 */
package s;

import java.io.Serializable;

public class ClientToServerPackage implements Serializable {

  private static final long serialVersionUID = 18107L;

  private final String username, uniqueConnectionString;

  private final long lastClientProcessedWHYWHYMessageSequence, connectionOrder;

  private final Message[] messages;

  public ClientToServerPackage(String username, String uniqueConnectionString, long lastClientProcessedMessageSequence, long connectionOrder, Message[] messages) {
    this.username = username;
    this.uniqueConnectionString = uniqueConnectionString;
    this.lastClientProcessedWHYWHYMessageSequence = lastClientProcessedMessageSequence;
    this.connectionOrder = connectionOrder;
    this.messages = messages;
  }

}
