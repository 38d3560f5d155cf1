/*
 * Static helpers for the engine: a highlight colour, a monotonic millisecond clock, an EDT
 * assertion, a Java version probe and a player-name check.
 */
package com.zalnevan.engine;

import java.awt.Color;

import javax.swing.SwingUtilities;

public final class GameUtil {
	
	public static final Color highlightColor = new Color(80, 80, 200);

	/**
	 * Derived from System.nanoTime, so it only measures elapsed time within one JVM run and is not
	 * wall-clock time.
	 */
	public static final long getTimeMillis() {
		return System.nanoTime() / 1000000;
	}

	/**
	 * Throws rather than logs, so a caller touching Swing state off the event thread fails at
	 * once.
	 */
	public static final void assertEdt() {
		if (!SwingUtilities.isEventDispatchThread()) {
			throw new RuntimeException("Method can only be run on the EDT");
		}
	}

	public static double getJavaVersion() {
		try {
			String versionNumber = System.getProperty("java.version");
			if(versionNumber == null) return 1.5;
			// Parses the first three characters of java.version, so "1.8.0_292" gives 1.8. A
			// missing, too short or unparsable property falls back to 1.5.
			return Double.valueOf(versionNumber.substring(0,3));
		} catch(NumberFormatException | StringIndexOutOfBoundsException exc) {
			return 1.5;
		} catch(SecurityException exc) {
			return 1.5;
		}
	}

	/**
	 * Accepts 3 to 12 characters that are already lowercase, each a letter, digit or underscore:
	 * "pool_2" passes, "Pool2" fails the lowercase test and "ab" is too short.
	 */
	public static boolean isValidName(String value) {
		if (value == null)
			return false;
		if (value.length() < 3 || value.length() > 12) {
			return false;
		}
		if (!value.toLowerCase().equals(value)) {
			return false;
		}
		for (int i = 0; i < value.length(); i++) {
			// letter or digit for name
			char c = value.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_') {
				return false;
			}
		}
		return true;
	}
}
