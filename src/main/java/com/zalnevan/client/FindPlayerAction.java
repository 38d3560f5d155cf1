package com.zalnevan.client;

import javax.swing.JButton;

import s.Message;
import s.Message.MessageBuilder;
import s.MessageType;
import s.PlayerBasic;
import s.PlayerType;

/**
 * An action invoked when the player clicks on a player name: asks the
 * server to find that player.
 *
 * @see LinkHandler
 */
public final class FindPlayerAction extends LinkHandler
{
    /**
     * The button shows the bare player name, whatever text was given.
     */
    @Override
    public final String textOrDefault (String text, String prefix, String token)
    {
        return LinkHandler.stripPrefix (prefix, token);
    }

    @Override
    public final void configure (GameClientView context, JButton button, String prefix, String token)
    {
        // Clicks are ignored while logged out.
        if (!(context.isLoggedIn()))
        {
            return;
        }

        String playerName = stripPrefix (prefix, token);
        // Only the name comes from the link; the type is sent as UNKNOWN for the server to
        // resolve.
        Message request = new MessageBuilder (MessageType.FIND_PLAYER).setPlayer (new PlayerBasic (playerName, PlayerType.UNKNOWN, (byte) 0)).build();

        // request player details from the server
        context.sendToNet (request, true);
    }
}
