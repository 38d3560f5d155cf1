/*
 * Serializable snapshot of a room listing, either a plain room or a game room with its settings,
 * owner and ranking limits. The longer constructor marks the entry as a game and the shorter one
 * as a plain room, zeroing every game-only field. Equality and hashing use only the room name,
 * toString builds the list label, and compareTo orders entries for display: plain rooms first,
 * then games grouped by state, then by name.
 */
package s;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class RoomClient implements Serializable, Comparable
{
	private static final long serialVersionUID = 18107L;
	
	/**
	 * A shared static formatter with at least three integer digits, grouping and one decimal, so
	 * 1234.5 prints as "1,234.5" and 85 as "085.0" in an English locale.
	 */
	private static NumberFormat rankingFormat = new DecimalFormat("#,000.0");
	
	protected final String roomName;
	protected final boolean isGame;
	protected final boolean isPrivate;
	protected final boolean isRanked;
	protected final boolean isTournament;
	protected final boolean allowGuests;
	protected final int timeLimit;
	protected final int stake;
	protected final double minRanking;
	protected final double maxRanking;
	protected final int desiredNumPlayers;
	protected final String gameTitle;
	protected final String owner;
	protected final double ownersRanking;
	protected final boolean waitingForPlayers;
	protected final int numOccupants;
	
	public RoomClient(final String roomName,
			   		  final String owner,
			   		  final boolean isPrivate,
			   		  final boolean allowGuests,
			   		  final boolean isRanked,
			   		  final boolean isTournament,
			   		  final int timeLimit,
			   		  final int stake,
			   		  final double minRanking,
			   		  final double maxRanking,
			   		  final int desiredNumPlayers,
			   		  final double ownersRanking,
			   		  final String gameTitle)
	{
		// Both constructors set waitingForPlayers to false and numOccupants to 0, so toString and
		// compareTo see those values unless they arrive by deserialization.
		this.isGame = true;
		this.roomName = roomName;
		this.owner = owner;
		this.isPrivate = isPrivate;
		this.isRanked = isRanked;
		this.isTournament = isTournament;
		this.allowGuests = allowGuests;
		this.timeLimit = timeLimit;
		this.stake = stake;
		this.minRanking = minRanking;
		this.maxRanking = maxRanking;
		this.desiredNumPlayers = desiredNumPlayers;
		this.ownersRanking = ownersRanking;
		this.gameTitle = gameTitle;
		this.waitingForPlayers = false;
		this.numOccupants = 0;
	}
	
	public RoomClient(final String roomName,
			   		  final String owner,
			   		  final boolean isPrivate,
			   		  final boolean allowGuests)			   		
	{
		this.isGame = false;
		this.roomName = roomName;		
		this.owner = owner;
		this.isPrivate = isPrivate;
		this.allowGuests = allowGuests;
		this.numOccupants = 0;
		this.isRanked = false;
		this.isTournament = false;
		this.timeLimit = 0;
		this.minRanking = 0d;
		this.maxRanking = 0d;
		this.desiredNumPlayers = 0;
		this.ownersRanking = 0d;
		// A plain room has no game title, so getGameTitle returns null for these entries.
		this.gameTitle = null;
		this.waitingForPlayers = false;
		this.stake = 0;
	}
	
	public final String getRoomName()
	{
		return this.roomName;
	}
	
	public final String getOwner()
	{
		return this.owner;
	}	
	
	public final boolean isGame()
	{
		return this.isGame;
	}
	
	public final boolean isPrivate()
	{
		return this.isPrivate;
	}
	
	public final boolean isRanked()
	{
		return this.isRanked;
	}
	
	public final boolean isTournament()
	{
		return this.isTournament;
	}
	
	public final boolean allowsGuests()
	{
		return this.allowGuests;
	}
	
	public final int getTimeLimit()
	{
		return this.timeLimit;
	}
	
	public final double getMinRanking()
	{
		return this.minRanking;
	}
	
	public final double getMaxRanking()
	{
		return this.maxRanking;
	}	
	
	public final int getDesiredNumPlayers()
	{
		return this.desiredNumPlayers;
	}
	
	public final double getOwnersRanking()
	{
		return this.ownersRanking;
	}
	
	public final String getFormattedOwnersRanking()
	{
		return rankingFormat.format(this.ownersRanking);
	}
	
	public final boolean isWaitingForPlayers()
	{
		return this.waitingForPlayers;
	}
	
	public final int getNumOccupants()
	{
		return this.numOccupants;
	}
	
	public final String getGameTitle()
	{
		return this.gameTitle;
	}
	
    public boolean equals(final Object o) 
    {
   	 if (o == null) 
   	 {
   		 return false;
   	 }
   	 if (this == o) 
   	 {
   		 return true;
   	 }
   	 // Requires the exact same runtime class, so a subclass instance is never equal to a plain
   	 // RoomClient with the same name.
   	 if (o.getClass() != this.getClass()) 
   	 {
   		 return false;
   	 }
   	 final RoomClient r = (RoomClient)o;
   	 // Compares names case-sensitively and ignores every other field, so two entries for the same
   	 // room with different settings are equal.
   	 if (r.roomName.equals(this.roomName))
   	 {
   		 return true;
   	 }	
   	 return false;
    }		
    
    public int hashCode() 
    {
   	 // Hashes the name alone to match equals; a null name hashes to 0.
   	 if (this.roomName != null) 
   	 {
   		 return this.roomName.hashCode();
   	 }
   	 return 0;
    }
    
	public String toString()
	{			
		// Plain rooms show their occupant count, for example "Lobby (0)". For games, tournament
		// takes precedence over waiting state, so a waiting tournament still reads "(tournament)".
		if (!this.isGame)
		{
			return this.roomName + " (" + this.numOccupants + ")";
		}
		else if (this.isTournament)
		{
			return this.roomName + " (tournament)";
		}
		else if (!this.waitingForPlayers)
		{
			return this.roomName;
		}	
		return this.roomName + " (available)";	
	}
	
	// Sort by type (game & type), availability, then alphabetical
	public int compareTo(final Object o)
	{
		// The argument must be a RoomClient; anything else fails the cast with ClassCastException.
		RoomClient client = (RoomClient)o;
		if (this.isGame != client.isGame)
		{
			if (!this.isGame)
			{
				return -1;
			}
			return 1;
		}
		else if (this.isGame && client.isGame)
		{
			// Among games, an open non-tournament game sorts first. For example, a waiting casual
			// game against a tournament gives true versus false here, so it returns -1 and goes
			// ahead.
			if ((this.waitingForPlayers && !this.isTournament) != (client.waitingForPlayers && !client.isTournament))
			{
				if (this.waitingForPlayers && !this.isTournament)
				{
					return -1;
				}
				return 1;
			}
			else if (this.isTournament != client.isTournament)
			{
				if (this.isTournament)
				{
					return -1;
				}
				return 1;
			}
		}
		// Ties, including any two plain rooms, fall back to a case-insensitive name order.
		return this.roomName.compareToIgnoreCase(client.roomName);		
	}
	
	public final int getStake()
	{
		return this.stake;
	}	
}
