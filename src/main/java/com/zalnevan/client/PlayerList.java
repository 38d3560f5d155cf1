/*
 * Swing list of players kept in sorted order, with a placeholder line when empty. It owns one
 * DefaultListModel of players. When that model is empty and an emptyMessage exists, a separate
 * one-entry model holding the message is displayed and the list is disabled; showModel swaps the
 * real model back in. Selecting a player opens a chat through the client, or the user's own member
 * page, then clears the selection.
 */
package com.zalnevan.client;

import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.zalnevan.engine.GameUtil;
import s.Message.MessageBuilder;
import s.MessageType;
import s.PlayerBasic;

public final class PlayerList extends JList implements ListSelectionListener
{
	private static final long serialVersionUID = 18107;
	private static final Font FONT_NORMAL = new Font("Default", Font.PLAIN, 12);
	private static final Font FONT_SMALL = new Font("Default", Font.PLAIN, 10);
	private final DefaultListModel model;
	private final GameClientView client;
	private final String emptyMessage;
	/**
	 * When true, a selection also switches the client to its table card.
	 */
	private final boolean closeOnSelect;

	public PlayerList(GameClientView client, String emptyMessage, boolean customBackground, boolean closeOnSelect)
	{
		GameUtil.assertEdt();
		this.client = client;
		this.emptyMessage = emptyMessage;
		model = new DefaultListModel();
		this.closeOnSelect = closeOnSelect;
		if (customBackground)
			setBackground(ChatPanel.DEFAULT_BACKGROUND_COLOR);
		addListSelectionListener(this);
		setFont(FONT_NORMAL);
		setCellRenderer(new PlayerListCellRenderer(client, customBackground));
		// The model was just created empty, so a non-null emptyMessage is shown from the start.
		if (model.size() == 0)
		{
			showEmptyMessage();
		} else
		{
			showModel();
		}
	}

	/**
	 * Another player is handed to client.handlePlayerMessage as a SYSTEM_COMMENT message, while
	 * the local player opens their own member page; both need a logged-in local player with a
	 * name.
	 */
	public final void valueChanged(ListSelectionEvent listselectionevent)
	{
		try
		{
			PlayerBasic player;
			if ((player = (PlayerBasic)getSelectedValue()) != null)
			{
				try
				{
					GameUtil.assertEdt();
					if (client.getPlayer().getName() != null)
						if (!client.getPlayer().equals(player))
						{
							client.handlePlayerMessage((new MessageBuilder(MessageType.SYSTEM_COMMENT)).setPlayer(player).build(), false, false);
						} else
						{
							client.openMemberPage(client.getPlayer());
						}
					// Clearing lets the same row be chosen again; the resulting event has no
					// selected value and returns at once.
					clearSelection();
					if (closeOnSelect)
						client.showTableCard();
					return;
				}
				catch (Exception ex)
				{
					client.reportError("Problem during player invoker", ex, false);
				}
				return;
			} else
			{
				return;
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			// Index errors during selection are dropped without a report, unlike the exceptions
			// caught inside, which go to client.reportError.
			return;
		}
	}

	public final void addPlayer(PlayerBasic player)
	{
		GameUtil.assertEdt();
		boolean inserted = false;
		// keep the list sorted by inserting before the first greater entry
		for (int i = 0; i < model.size() && !inserted; i++)
		{
			PlayerBasic existing = (PlayerBasic)model.elementAt(i);
			// Ties do not count as less, so an equal player goes after existing equal ones, and no
			// duplicate check is made. Example: [A, C] plus B fails at A and succeeds at C, giving
			// [A, B, C].
			if (player.compareTo(existing) < 0)
			{
				model.add(i, player);
				inserted = true;
			}
		}

		if (!inserted)
			model.addElement(player);
		// Switches from the placeholder to the real model when the first player is added.
		if (!getModel().equals(model))
			showModel();
	}

	public final void removePlayer(PlayerBasic player)
	{
		GameUtil.assertEdt();
		model.removeElement(player);
		// With no emptyMessage, the empty real model simply stays shown.
		if (model.isEmpty())
			showEmptyMessage();
	}

	public final boolean containsPlayer(PlayerBasic player)
	{
		return model.contains(player);
	}

	public final void removeAll()
	{
		GameUtil.assertEdt();
		model.removeAllElements();
		showEmptyMessage();
	}

	private void showEmptyMessage()
	{
		GameUtil.assertEdt();
		if (emptyMessage != null)
		{
			setEnabled(false);
			DefaultListModel defaultlistmodel = new DefaultListModel();
			defaultlistmodel.addElement(emptyMessage);
			setModel(defaultlistmodel);
		}
	}

	private void showModel()
	{
		GameUtil.assertEdt();
		setModel(model);
		setEnabled(true);
	}

	final void setSmallFont(boolean small)
	{
		setFont(small ? FONT_SMALL : FONT_NORMAL);
	}

	public final String getToolTipText(MouseEvent mouseevent)
	{
		// locationToIndex gives -1 on an empty list; the placeholder string is not a PlayerBasic
		// and gets no tooltip.
		int i = locationToIndex(mouseevent.getPoint());
		if (i < 0)
			return null;
		Object obj = getModel().getElementAt(i);
		if (obj instanceof PlayerBasic)
		{
			PlayerBasic player = (PlayerBasic)obj;
			return player.getName() + " (" + player.getType().getDescription() + ")";
		} else
		{
			return null;
		}
	}
}
