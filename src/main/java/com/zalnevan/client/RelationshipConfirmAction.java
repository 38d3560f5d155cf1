/*
 * Confirmation callbacks for the friend-removal card in PlayerChatFrame. Confirm sends one
 * relationship request through the frame's client, chosen by the ignore flag, and both confirm and
 * cancel return the frame to its main card.
 */
package com.zalnevan.client;

import s.Message.MessageBuilder;
import s.MessageType;
import s.PlayerBasic;
import s.PlayerRelationship;

final class RelationshipConfirmAction extends DialogListener
{
	private boolean ignore;
	private PlayerBasic player;
	private PlayerChatFrame parentFrame;

	RelationshipConfirmAction(PlayerChatFrame parentFrame, boolean addToIgnore, PlayerBasic player){
		this.parentFrame = parentFrame;
		ignore = addToIgnore;
		this.player = player;
	}

	@Override
	public final void onConfirm()
	{
		// ignore true turns a friend into an ignored player with RELATIONSHIP_PLUS for IGNORE;
		// false only removes the friendship.
		if(ignore)
		{
			PlayerRelationship relation = new PlayerRelationship(player, PlayerRelationship.Type.IGNORE, true);
			parentFrame.client.sendToNet((new MessageBuilder(MessageType.RELATIONSHIP_PLUS)).setRelationship(relation).build(), true);
		} else
		{
			PlayerRelationship relation = new PlayerRelationship(player, PlayerRelationship.Type.FRIEND, true);
			parentFrame.client.sendToNet((new MessageBuilder(MessageType.RELATIONSHIP_MINUS)).setRelationship(relation).build(), true);
		}
		parentFrame.showMainCard();
	}

	@Override
	public final void onCancel()
	{
		parentFrame.showMainCard();
	}
}
