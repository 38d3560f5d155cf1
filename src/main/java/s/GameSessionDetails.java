/*
 * Serializable description of a game session: room, privacy, ranking and tournament flags, title,
 * limits, comments, stake, and the seated players with their cue indexes. The constructor fills
 * only the title, players and cue indexes and leaves the rest at zero, false or null. Lookups
 * index straight into the players and cueIndexes arrays, and lacksPlayer asks the
 * GameMessageManager for the current player and checks it against the players array.
 */
package s;

import com.zalnevan.client.GameMessageManager;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class GameSessionDetails implements Serializable {

  private static final long serialVersionUID = 18107L;

  private final String roomName, gameSessionID;
  private final boolean isPrivate, isRanked, isTournament;
  private final long tournamentID;
  private final int tournamentRound;
  private final long gameSessionSequenceNo;
  private final String gameTitle;
  private final int shotTimeLimit;
  private final String serverComment, discrepencyComment;
  private final boolean sendStartGameClick;
  private final int desiredWinTotal, stake;
  /**
   * volatile makes a newly assigned array reference visible across threads. Writes to the array
   * elements are not covered by it.
   */
  private volatile PlayerBasic players[];
  private volatile int[] cueIndexes;
  private final int[] optionalDetails;

  /** Session without game-specific details; those fields keep their default values.
   */
  public GameSessionDetails(final String gameTitle, final PlayerBasic[] players, final int[] cueIndexes) {
    this.isPrivate = this.isTournament = this.isRanked = false;
    this.tournamentID = this.gameSessionSequenceNo = 0;
    this.roomName = null;
    this.gameSessionID = null;
    this.gameTitle = gameTitle;
    this.shotTimeLimit = 0;
    this.serverComment = null;
    this.discrepencyComment = null;
    this.sendStartGameClick = false;
    this.desiredWinTotal = 0;
    this.stake = 0;
    this.players = players;
    this.cueIndexes = cueIndexes;
    this.tournamentRound = 0;
    this.optionalDetails = null;
  }

  public final String getRoomName() {
    return this.roomName;
  }

  public final boolean isPrivate() {
    return this.isPrivate;
  }

  public final boolean isRanked() {
    return this.isRanked;
  }

  public final boolean isTournament() {
    return this.isTournament;
  }

  public final long getTournamentID() {
    return this.tournamentID;
  }

  public final int getTournamentRound() {
    return this.tournamentRound;
  }

  public final String getGameSessionID() {
    return this.gameSessionID;
  }

  public final long getGameSessionSequenceNo() {
    return this.gameSessionSequenceNo;
  }

  public final String getGameTitle() {
    return this.gameTitle;
  }

  public final int getShotTimeLimit() {
    return this.shotTimeLimit;
  }

  public final String getServerComment() {
    return this.serverComment;
  }

  public final String getDiscrepencyComment() {
    return this.discrepencyComment;
  }

  public final boolean isSendStartGameClick() {
    return this.sendStartGameClick;
  }

  public final int getDesiredWinTotal() {
    return this.desiredWinTotal;
  }

  public final int getStake() {
    return this.stake;
  }

  public final List getPlayers() {
    // Arrays.asList returns a fixed-size view backed by the array: set writes through to the
    // players array, while add and remove throw UnsupportedOperationException.
    return Arrays.asList(this.players);
  }

  public final PlayerBasic getPlayer(final int index) {
    // An index outside 0 to getPlayerCount() - 1 throws ArrayIndexOutOfBoundsException, and a null
    // players array throws NullPointerException.
    return this.players[index];
  }

  public final int getCueIndex(final int index) {
    // Indexed separately from players: an index past the end of cueIndexes throws
    // ArrayIndexOutOfBoundsException.
    return this.cueIndexes[index];
  }

  public final int getPlayerCount() {
    return this.players.length;
  }

  public final boolean lacksPlayer(final GameMessageManager messageManager) {
    if (!containsPlayer(messageManager.getCurrentPlayer()))
      return true;
    return false;
  }

  public final boolean containsPlayer(final PlayerBasic player) {
    // Matches by each element's equals, so a null element in the array throws
    // NullPointerException. An empty array returns false.
    for (final PlayerBasic current : this.players)
      if (current.equals(player))
        return true;
    return false;
  }

}
