package com.zalnevan.client;

import s.RoomClient;

/**
 * Functor wrapper for code to finish leaving the game and join the chosen room, run when the
 * leave game dialog is answered
 */
final class LeaveGameCommand extends DialogListener {

   private GameClientView client;
   private RoomClient room;
   private boolean isInvite;
   private boolean accepted;
   
   LeaveGameCommand(GameClientView theClient, RoomClient theRoom, boolean theIsInvite, boolean theAccepted) {
      client = theClient;
      room = theRoom;
      isInvite = theIsInvite;
      accepted = theAccepted;
   }
   
   @Override
   public final void onConfirm() {
     // Always auto-accepts, unlike a direct join. accepted holds the playing flag that tryJoin
     // passed in.
     RoomDialog.sendJoin(client, room, isInvite, accepted, true);
   }
   
   @Override
   public final void onCancel() {
     // Cancelling joins nothing and leaves any invite unanswered.
     client.showTableCard();
   }

}
