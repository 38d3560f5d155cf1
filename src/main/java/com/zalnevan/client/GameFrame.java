/*
 * Hosts the client in a desktop window. The constructor sizes the content pane from the screen,
 * adds a FunkyClient canvas in the centre and queues an AdvertLoader that later docks the advert
 * panel on the west. The server address comes from the BASE_URL environment variable and feeds
 * image loading, the advert address and reset. On closing, WindowCloseHandler logs the canvas out
 * before the frame's exit-on-close ends the process.
 */
package com.zalnevan.client;

import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public abstract class GameFrame extends JFrame implements ClientEnvironment {
	final FunkyClient canvas;
	AdvertPanel advertPanel;

	GameFrame() {
		super("funky snooker");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		addWindowListener(new WindowCloseHandler(this));
		final Container contentPane = getContentPane();

		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int w, h;
		// wide screens of sufficient height get the large frame
		final boolean wideScreen = screenSize.height >= 700 && ((double) screenSize.width / (double) screenSize.height) > 1.5;
		if (wideScreen) {
			w = 1010;
			h = 662;
		} else {
			if (screenSize.width > 900) {
				w = 870;
				h = 680;
			} else {
				w = 675;
				h = 523;
			}
		}
		contentPane.setPreferredSize(new Dimension(w, h));
		// Runs later on the event thread, so advertPanel stays null until then.
		SwingUtilities.invokeLater(new AdvertLoader(this));

		canvas = new FunkyClient(this);

		getContentPane().add(canvas, "Center");
		pack();
		toFront();
	}

	public final Image loadImage(final String path) {
		try {
			// The class path is tried first; only an absent resource is fetched from the server at
			// the same path, and any failure becomes a RuntimeException.
			final URL input = getClass().getClassLoader().getResource(path);
			if (input != null) {
				return ImageIO.read(input);
			}
			final URL url = getServerUrl();
			return ImageIO.read(new URL(url.getProtocol(), url.getHost(), url.getPort(), path));
		} catch (final Exception err) {
			throw new RuntimeException("Cannot load image: " + path, err);
		}
	}

	public final void showDocument(final URL where, final String target) {
		// target is not used, and when there is no desktop or no browse action the call does
		// nothing.
		Desktop desktop = null;
		if (Desktop.isDesktopSupported()) {
			desktop = Desktop.getDesktop();
		}
		if (desktop != null) {
			if (desktop.isSupported(Desktop.Action.BROWSE)) {
				try {
					desktop.browse(where.toURI());
				} catch (final Exception err) {
					throw new RuntimeException("Unable to open link", err);
				}
			}
		}
	}

	public final int getHostHeight() {
		return getHeight();
	}

	public final String getSetting(final ClientSetting setting) {
		// No settings exist outside the applet, so every lookup gives null.
		return null;
	}

	public final URL getServerUrl() {
		try {
			return new URL(System.getenv("BASE_URL"));
		} catch (final MalformedURLException err) {
			throw new RuntimeException("Malformed URL", err);
		}
	}

	public final void reset() {
		// Opens the server's play page in the browser
		final URL base = getServerUrl();
		try {
			showDocument(new URL(base.getProtocol(), base.getHost(), base.getPort(), "/play"), "_blank");
		} catch (final MalformedURLException err) {
			throw new RuntimeException("Malformed URL", err);
		}
	}

	public final void disconnect() {
		// Removes the panel that AdvertLoader added.
		getContentPane().remove(advertPanel);
	}

	public final boolean isAutoLogin() {
		return false;
	}

	public final List getWelcomeMessages() {
		return Arrays.asList(new String[] { "Welcome to funky snooker!",
				"- To join the game server please fill in your username and password and click login",
				"- For guest login, just leave the username and password blank" });
	}
}
