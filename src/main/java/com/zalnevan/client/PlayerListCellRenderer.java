package com.zalnevan.client;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import s.PlayerBasic;

final class PlayerListCellRenderer extends DefaultListCellRenderer
{
	private static final long serialVersionUID = 18107;
	private final GameClientView client;
	private final boolean useColors;

	public PlayerListCellRenderer(GameClientView c, boolean useColors)
	{
		client = c;
		this.useColors = useColors;
	}

	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// The super call applies the default colours and selection styling. The overrides below
		// run only when useColors is false. Staff colouring applies only to unselected rows.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof PlayerBasic)
		{
			PlayerBasic lobbyplayerbasic = (PlayerBasic)value;
			if (!useColors)
				if (isSelected)
				{
					setForeground(client.getCurrentTheme().getBlack());
					setBackground(client.getCurrentTheme().getPrimary1());
				} else
				if (lobbyplayerbasic.getType().isStaff())
				{
					setForeground(client.getCurrentTheme().getFocus());
				} else
				{
					setForeground(client.getCurrentTheme().getPrimary1());
				}
			setText(lobbyplayerbasic.getName());
		} else
		{
			// Non-player values, such as the empty-list placeholder, show their toString text.
			setText(value.toString());
		}
		return this;
	}
}
