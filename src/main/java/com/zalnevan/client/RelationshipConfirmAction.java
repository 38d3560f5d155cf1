package com.zalnevan.client;

import s.Message.MessageBuilder;
import s.MessageType;
import s.PlayerBasic;
import s.PlayerRelationship;

/**
 * Runs after the remove-friend confirmation. Both outcomes return the chat frame to its main card.
 */
final class RelationshipConfirmAction extends DialogListener
{
	private boolean ignore;
	private PlayerBasic player;
	private PlayerChatFrame parentFrame;

	RelationshipConfirmAction(PlayerChatFrame pcr, boolean addToIgnore, PlayerBasic p){
		parentFrame = pcr;
		ignore = addToIgnore;
		player = p;
	}

	@Override
	public final void onConfirm()
	{
		// The ignore path sends only the IGNORE addition, with no separate FRIEND removal.
		if(ignore)
		{
			PlayerRelationship plu = (new PlayerRelationship(player, PlayerRelationship.Type.IGNORE, true));
			parentFrame.client.sendToNet((new MessageBuilder(MessageType.RELATIONSHIP_PLUS)).setRelationship(plu).build(), true);
		} else
		{
			PlayerRelationship ppr = (new PlayerRelationship(player, PlayerRelationship.Type.FRIEND, true));
			parentFrame.client.sendToNet((new MessageBuilder(MessageType.RELATIONSHIP_MINUS)).setRelationship(ppr).build(), true);
		}
		parentFrame.showMainCard();
	}

	@Override
	public final void onCancel()
	{
		parentFrame.showMainCard();
	}
}
