package com.zalnevan.client;

import javax.swing.JButton;

import s.RoomClient;

/**
 * An action invoked when the user clicks on a room button.
 * Tries to join the room named by the link.
 *
 * @see RoomDialog
 */
public final class RoomAction extends LinkHandler
{
    @Override
    public final void configure (GameClientView context, JButton button, String prefix, String token)
    {
        // Clicks are ignored while logged out.
        if (!(context.isLoggedIn()))
        {
            return;
        }

        // find the selected room
        String roomName = stripPrefix (prefix, token);
        // Only the room name comes from the link; the other RoomClient fields are passed as null
        // and false.
        String ok = RoomDialog.tryJoin (context, new RoomClient (roomName, null, false, false), false);

        if (ok != null)
        {
            context.logMessage (ok);
        }
    }
}
