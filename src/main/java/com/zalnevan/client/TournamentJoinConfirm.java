/*
 * Answers the tournament join dialog raised by TournamentAction, holding the link's prefix and
 * token, the view and the clicked button until the user decides. Both answers return to the table
 * card, and only confirmation sends the join request.
 */
package com.zalnevan.client;

import javax.swing.JButton;

import s.Message;
import s.Message.MessageBuilder;
import s.MessageType;

final class TournamentJoinConfirm extends DialogListener
{
    private String prefix;
    private String token;
    private GameClientView context;
    private JButton button;
    private TournamentAction owner;
    
    TournamentJoinConfirm (TournamentAction owner, String prefix, String token, GameClientView context, JButton button)
    {
        this.owner = owner;
        this.prefix = prefix;
        this.token = token;
        this.context = context;
        this.button = button;
    }
    
    @Override
    public final void onConfirm()
    {
        // The detail is the token with the prefix removed. Afterwards the button is disabled and
        // hidden, so the link cannot be clicked twice.
        String detail = owner.stripPrefix (prefix, token);
        Message message = new MessageBuilder (MessageType.TOURNAMENT_JOIN_ACCEPT).setDetail (detail).build();
        
        context.sendToNet (message, true);
        
        button.setEnabled (false);
        button.setVisible (false);
        
        context.showTableCard();
    }
    
    @Override
    public final void onCancel()
    {
        context.showTableCard();
    }
}
