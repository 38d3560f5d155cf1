/*
 * Serializable record of a finished game: winner and losers, whether the opponent left early,
 * ranking and tournament details, win and game counts, stake and a description. Only the winner
 * has a getter. The other fields are reachable only through toString.
 */
package s;

import java.io.Serializable;
import java.util.Arrays;

public class GameResult implements Serializable {
  
  private static final long serialVersionUID = 18107L;
  
  private final PlayerBasic winner, losers[];
  private final boolean opponentLeftEarly, isRanked, isTournament;
  private final long tournamentID;
  private final int tournamentRound, maxWins, totalGames, stake;
  private final String resultDescription;
  
  public GameResult( PlayerBasic winner, PlayerBasic[] losers, boolean opponentLeftEarly, boolean isRanked, boolean isTournament, long tournamentID, int tournamentRound, int maxWins, int totalGames, int stake, String resultDescription ) {
    this.winner = winner;
    // The array is stored as given, not copied, so later changes to the caller's array show up
    // here.
    this.losers = losers;
    this.opponentLeftEarly = opponentLeftEarly;
    this.isRanked = isRanked;
    this.isTournament = isTournament;
    this.tournamentID = tournamentID;
    this.tournamentRound = tournamentRound;
    this.maxWins = maxWins;
    this.totalGames = totalGames;
    this.stake = stake;
    this.resultDescription = resultDescription;
  }
  
  
  public final PlayerBasic getWinner() { return winner; }
  
  /**
   * Arrays.toString prints each loser in turn and gives "null" when the array is null.
   */
  public String toString() {
      return "GameResult [isRanked=" + isRanked + ", isTournament="
              + isTournament + ", losers=" + Arrays.toString(losers) + ", maxWins=" + maxWins
              + ", opponentLeftEarly=" + opponentLeftEarly + ", resultDescription=" + resultDescription
              + ", stake=" + stake + ", totalGames=" + totalGames + ", tournamentID=" + tournamentID
              + ", tournamentRound=" + tournamentRound + ", winner=" + winner + "]";
  }
}
