/*
 * Hosts the client as an applet. init puts a FunkyClient canvas in the content pane and destroy
 * logs it out. The ClientEnvironment methods map onto the applet's context, code base and
 * parameters.
 */
package com.zalnevan.client;

import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.swing.JApplet;

public abstract class GameApplet extends JApplet implements ClientEnvironment {
	private FunkyClient canvas;

	public GameApplet() {
		super();
	}

	@Override
	public void init() {
		canvas = new FunkyClient(this);
		getContentPane().add(canvas);
	}

	public final int getHostHeight() {
		return getSize().height;
	}

	public final void showDocument(final URL where, final String target) {
		getAppletContext().showDocument(where, target);
	}

	public final void reset() {
		// If we're in the applet, we can just reinitialize at the document base
		getAppletContext().showDocument(getDocumentBase(), "_self");
	}

	public final Image loadImage(final String path) {
		// Paths are resolved against the applet's code base.
		return getImage(getCodeBase(), path);
	}

	@Override
	public void destroy() {
		canvas.logout();
	}

	public final URL getServerUrl() {
		try {
			// Same protocol, host and port as the code base, with the path set to the root.
			return new URL(getCodeBase().getProtocol(), getCodeBase().getHost(), getCodeBase().getPort(), "/");
		} catch (final MalformedURLException err) {
			throw new RuntimeException("Malformed URL", err);
		}
	}

	public final String getSetting(final ClientSetting setting) {
		// Each setting is read from the applet parameter named exactly as its enum constant.
		return getParameter(setting.name());
	}

	/**
	 * Nothing to tear down here.
	 */
	public final void disconnect() {
	}

	/**
	 * Always true here, and the welcome message list is always empty and immutable.
	 */
	public final boolean isAutoLogin() {
		return true;
	}

	public final List getWelcomeMessages() {
		return Collections.emptyList();
	}
}
