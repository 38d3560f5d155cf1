package com.zalnevan.client;

import javax.swing.JButton;

import s.Message;
import s.Message.MessageBuilder;
import s.MessageType;

/**
 * Handles the answer to the tournament join dialog.
 */
final class TournamentJoinConfirm extends DialogListener
{
    private String target;
    private String key;
    private GameClientView context;
    private JButton button;
    private TournamentAction owner;
    
    /**
     * target receives the link prefix and key the token, in the order TournamentAction passes
     * them.
     */
    TournamentJoinConfirm (TournamentAction owner, String target, String key, GameClientView context, JButton button)
    {
        this.owner = owner;
        this.target = target;
        this.key = key;
        this.context = context;
        this.button = button;
    }
    
    @Override
    public final void onConfirm()
    {
        String detail = owner.stripPrefix (target, key);
        Message message = new MessageBuilder (MessageType.TOURNAMENT_JOIN_ACCEPT).setDetail (detail).build();
        
        context.sendToNet (message, true);
        
        // Hidden and disabled so the same join cannot be sent twice.
        button.setEnabled (false);
        button.setVisible (false);
        
        context.showTableCard();
    }
    
    @Override
    public final void onCancel()
    {
        // Cancelling sends nothing and leaves the button usable.
        context.showTableCard();
    }
}
