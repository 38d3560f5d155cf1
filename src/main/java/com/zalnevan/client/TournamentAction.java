package com.zalnevan.client;

import javax.swing.JButton;

import s.Permission;

/**
 * An action invoked when the player clicks on a tournament button.
 * <p>
 * Players allowed to enter tournaments are asked to confirm before
 * joining.
 */
public final class TournamentAction extends LinkHandler
{
    @Override
    public final void configure (GameClientView context, JButton button,
                                       String prefix, String token)
    {
        // Clicks are ignored while logged out.
        if (!(context.isLoggedIn()))
        {
            return;
        }

        // Players without the permission get a message and no dialog.
        if (!(context.getPlayer().getType().hasPermission (Permission.ENTER_TOURNAMENTS_AND_RANKED_GAMES)))
        {
            context.logMessage ("Sorry, " + context.getPlayer().getType().getDescription() + " cannot enter tournaments");

            return;
        }
        
        // Nothing is sent until the user confirms; the button is passed so it can be hidden after
        // joining.
        context.showDialog ("Join tournament?",
                      "<html>Join tournament?<br>Joining a tournament commits you to play in this event.</html>",
                      new TournamentJoinConfirm (this, prefix, token, context, button));
    }
}
