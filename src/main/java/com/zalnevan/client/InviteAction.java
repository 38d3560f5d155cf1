package com.zalnevan.client;

import javax.swing.JButton;

import s.Invite;

/**
 * An action invoked when the user clicks on an invite.
 * <p>
 * Looks up the invite represented by the link and tries to join its game.
 *
 * @see RoomDialog
 */
public final class InviteAction extends LinkHandler
{
    @Override
    public final void configure (GameClientView context, JButton button, String prefix, String token)
    {
        // Clicks are ignored while logged out.
        if (!(context.isLoggedIn()))
        {
            return;
        }

        String inviteId = stripPrefix (prefix, token);
        Invite invite;

        // match the invitation id code against the list invites in
        // the model.
        if ((invite = context.getInviteManager().findInvite (inviteId)) == null)
        {
            // The invite may have gone since the link was shown.
            context.logMessage ("Invite is no longer available");
            return;
        }

        // tryJoin returns a message to show, or null when there is nothing to report.
        String ok = RoomDialog.tryJoin (context, invite, invite.isPlaying());

        if (ok != null)
        {
            context.logMessage (ok);
        }
    }
}
