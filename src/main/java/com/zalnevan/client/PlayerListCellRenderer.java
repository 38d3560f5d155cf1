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
					setForeground(client.getTheme().getBackgroundColor());
					setBackground(client.getTheme().getTextColor());
				} else
				if (lobbyplayerbasic.getType().isStaff())
				{
					setForeground(client.getTheme().getStaffColor());
				} else
				{
					setForeground(client.getTheme().getTextColor());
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
