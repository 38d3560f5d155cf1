package com.zalnevan.client;

import java.net.MalformedURLException;

import javax.swing.JButton;

/**
 * Kinds of clickable links that can appear in chat messages.
 */
public enum LinkType {

	/**
	 * Order matters because findLink returns the first type whose handler matches, starting with
	 * URL.
	 */
	URL(null, null,
			"Open web address", new UrlAction()),
	TOURNAMENT_JOIN_LINK("TOURNAMENT:", "Join?",
			"Join tournament", new TournamentAction()),
	MEMBER_LINK("MEMBER:", null,
			"Open chat window with player", new FindPlayerAction()),
	UPDATE_CLIENT_LINK("UPDATE_CLIENT:", "update",
			"Update client to log in", new RefreshAction()),
	INVITE_LINK("INVITE:", "Accept?",
			"Click to take the invite", new InviteAction()), 
	WATCH_GAME_LINK("WATCH:", "Watch?",
			"Click to watch the match", new RoomAction());

	/**
	 * Prefix added to relevant links in chat messages
	 */
	private final String prefix;
	/**
	 * Fixed link text, or null to show the link's own text
	 */
	private final String label;
	/**
	 * Tooltip text for the link
	 */
	private final String tooltip;
	/**
	 * Link handler object constructor property
	 */
	private final LinkHandler handler;

	/**
	 * Main enum constructor
	 */
	LinkType(String prefix, String label, String tooltip,
			LinkHandler handler) {
		this.prefix = prefix;
		this.label = label;
		this.tooltip = tooltip;
		this.handler = handler;
	}

	/**
	 * Returns the fixed label if one is set, otherwise the link's own text.
	 */
	public final String getLinkText(String property) {
		return handler.textOrDefault(label, prefix, property);
	}

	public final void configureButton(GameClientView client, JButton button,
			String property) throws MalformedURLException {
		handler.configure(client, button, prefix, property);
	}

	public final String getTooltip() {
		return tooltip;
	}

	/**
	 * For example, WATCH_GAME_LINK.toLink("a b") gives "WATCH:a~b". A null target gives the prefix
	 * alone.
	 */
	public final String toLink(String targetLink) {
		String link = prefix;
		if (targetLink != null) {
			link += targetLink.replace(" ", "~");
		}
		return link;
	}

	public final String getPrefix() {
		return prefix;
	}

	public static boolean isLink(String text, boolean announcement) {
		if (findLink(text, announcement) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null when no type matches.
	 */
	public static LinkType findLink(String text, boolean announcement) {
		for (LinkType ld : values()) {
			if (ld.handler.matchesLink(ld.prefix, text, announcement)) {
				return ld;
			}
		}
		return null;
	}
}
