/*
 * Draws each list row as the player's name, coloured from the client's current theme; non-player
 * values such as the placeholder text show their toString.
 */
package com.zalnevan.client;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import s.PlayerBasic;

final class PlayerListCellRenderer extends DefaultListCellRenderer
{
	private static final long serialVersionUID = 18107;
	private final GameClientView client;
	private final boolean customBackground;

	public PlayerListCellRenderer(GameClientView client, boolean customBackground)
	{
		this.client = client;
		this.customBackground = customBackground;
	}

	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// The super call applies the default colours and selection styling. The overrides below
		// run only when customBackground is false. Staff colouring applies only to unselected rows.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof PlayerBasic)
		{
			PlayerBasic player = (PlayerBasic)value;
			if (!customBackground)
				if (isSelected)
				{
					// Selected rows use the theme's black text on its primary1 colour.
					setForeground(client.getCurrentTheme().getBlack());
					setBackground(client.getCurrentTheme().getPrimary1());
				} else
				if (player.getType().isStaff())
				{
					setForeground(client.getCurrentTheme().getFocus());
				} else
				{
					// Ordinary non-staff players get primary1 text on the default background.
					setForeground(client.getCurrentTheme().getPrimary1());
				}
			setText(player.getName());
		} else
		{
			setText(value.toString());
		}
		// Returns the same component for every cell, as DefaultListCellRenderer does.
		return this;
	}
}
