/*
 * Invitation to play in or watch a room. It copies all of the room's settings into RoomClient and
 * adds the sender, a playing flag and a settable invite time. Equality uses only the playing flag
 * and the room name, so a play invite and a watch invite to the same room are not equal but share
 * a hash code.
 */
package s;

public class Invite extends RoomClient {

  private static final long serialVersionUID = 18107L;

  private final boolean playing;
  private final PlayerBasic sender;
  private final boolean automated;
  private volatile long inviteTime;

  public Invite(final boolean playing, final PlayerBasic sender, final RoomClient room) {
    super(room.getRoomName(), room.getOwner(), room.isPrivate(), room.allowsGuests(), room.isRanked(), room.isTournament(), room.getTimeLimit(), room.getStake(), room.getMinRanking(), room.getMaxRanking(), room.getDesiredNumPlayers(), room.getOwnersRanking(), room.getGameTitle());
    this.playing = playing;
    this.sender = sender;
    this.automated = false;
  }


  public final PlayerBasic getSender() {return this.sender;}

  public final boolean isAutomated() {return this.automated;}

  public final void setInviteTime(final long inviteTime) {this.inviteTime = inviteTime;}

  public final long getInviteTime() {return this.inviteTime;}

  @Override public boolean equals(final Object obj) {
    if (obj == null) return false;
    else if (this == obj) return true;
    else if (getClass() != obj.getClass()) return false;
    else {
        final Invite invite = (Invite)obj;
        if (this.playing == invite.playing && this.roomName.equals(invite.roomName))
            return true;
    }
    return false;
  }

  public int hashCode() {
    // Equal invites share roomName, so hashing on it alone keeps hashCode consistent with equals.
    // A null roomName throws NullPointerException.
    return this.roomName.hashCode();
  }


  public final boolean isPlaying() {return this.playing; }

  public String toString() {
    return "Invite to " + (this.playing ? "play" : "watch") + " " + roomName;
  }
}
