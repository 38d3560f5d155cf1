/*
 * Keeps the client's pending room invites in a list guarded by synchronizing on that list, and
 * tells the client view to refresh after each change. Lookups match by room name, additions skip
 * invites already equal to one held, and removeExpired drops any invite older than three minutes
 * given the caller's current time. Every change is logged through FunkyClient's logger, and
 * refreshView is always called after the lock is released.
 */
package com.zalnevan.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import s.Invite;

public final class InviteList
{
  private final GameClientView client;
	private final List invites = new ArrayList();
	
  public InviteList(GameClientView client)
  {
    this.client = client;
  }

	public final boolean hasPlayingInvite(String roomName)
	{
		synchronized(invites)
		{
			for(Iterator i = invites.iterator(); i.hasNext();)
			{
				Invite invite = (Invite)i.next();
				if(invite.getRoomName().equals(roomName) && invite.isPlaying())
				{
					return true;
				}
			}
	
			return false;
		}
	}

	/**
	 * Returns the first invite for the room, playing or watching, or null if none matches.
	 */
	public final Invite findInvite(String roomName)
	{
		synchronized(invites)
		{
			for(Iterator i = invites.iterator(); i.hasNext();)
			{
				Invite invite = (Invite)i.next();
				if(invite.getRoomName().equals(roomName))
				{
					return invite;
				}
		}
	
		return null;
		}
	}

	protected final boolean addInvite(Invite invite)
	{
		boolean added = false;

		synchronized(invites)
		{
			// Duplicate detection relies on Invite.equals, so an equal invite is logged as
			// existing and does not trigger a refresh.
			if(invites.contains(invite) == false)
			{
				invites.add(invite);
        added = true;
			}	
		}

    final String type = invite.isPlaying() ? "playing" : "watching";
    final String reason = (added ? "Add" : "Didn't add (exists)");
		FunkyClient.getLogger().log(reason + " invite " + invite.getRoomName() + " (" + type+ ")");

    if(added)
    {
      client.refreshView();
    }

    return added;
	}

	protected final int size()
	{
		synchronized(invites)
		{
			return invites.size();
		}
	}

	protected final void removeExpired(long currentTime)
	{
    boolean removed = false;

		synchronized(invites)
		{
			for(int i = 0; i < invites.size(); i++)
			{
				final Invite invite = (Invite)invites.get(i);
				// invites expire after three minutes
				if(currentTime - invite.getInviteTime() > 180000L)
				{
					// Stepping i back after removal stops the next element, which shifts into slot
					// i, from being skipped.
					invites.remove(i);
          removed = true;

					if(invite.isPlaying())
					{
            client.logMessage("Invite to \"" + invite.getRoomName() + "\" has expired");
					}

					final String type = invite.isPlaying() ? "playing" : "watching";
	  			FunkyClient.getLogger().log("Invite expired " + invite.getRoomName() + " " + type);

					i--;
				}
			}
		}

    if(removed)
    {
      client.refreshView();
    }
	}

	protected final void respondToInvite(Invite invite, boolean accept)
	{
    final String response = accept ? "Accepted" : "Declined";
    final String type = invite.isPlaying() ? "playing" : "watching";
    FunkyClient.getLogger().log(response + " invite " + invite.getRoomName() + " (" + type + ")");

    // Every entry equal to the answered invite is removed, and the view is refreshed even when
    // none matched.
    synchronized(invites)
    {
      for(int i = 0; i < invites.size(); i++)
      {
        if(((Invite)invites.get(i)).equals(invite))
        {
          invites.remove(i);
          i--;
        }
      }
    }

    client.refreshView();
	}

	public final void clear()
	{
		synchronized(invites)
		{
			invites.clear();
		}
		client.refreshView();
	}

	/**
	 * The copy lets callers iterate without holding the lock and without seeing later changes.
	 */
	public final List getInvites()
	{
		synchronized(invites)
		{
			return new ArrayList(invites);
		}
	}
}
