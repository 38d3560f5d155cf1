package com.zalnevan.client;

import java.net.MalformedURLException;

import javax.swing.JButton;

/**
 * Decides whether a chat token is a link of one type, how its button text reads, and what clicking
 * it does.
 */
public abstract class LinkHandler {

	/**
	 * @param prefix Prefix the link has to start with
	 * @param link Target link location
	 * @param announcement true if prefixed links are not to be matched
	 * 
	 * @return Match boolean result
	 */
	public boolean matchesLink(String prefix, String link,
			boolean announcement) {
		// When announcement is true, no prefixed link matches at all.
		if (!announcement && link.startsWith(prefix)) {
			return true;
		}
		return false;
	}

	/**
	 * @return the label, or the property when there is no label
	 */
	public String textOrDefault(String label, String prefix, String property) {
		if (label != null) {
			return label;
		} else {
			return property;
		}
	}

	public abstract void configure(GameClientView client, JButton button,
			String prefix, String property) throws MalformedURLException;

	/**
	 * @return the property without its prefix and with "~" turned back into spaces
	 */
	public static String stripPrefix(String prefix, String property) {
		// This undoes toLink, so "WATCH:a~b" gives "a b". A "~" that was in the original text also
		// comes back as a space.
		return property.substring(prefix.length()).replace("~", " ");
	}
}
