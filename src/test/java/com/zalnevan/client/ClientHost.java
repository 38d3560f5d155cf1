package com.zalnevan.client;

import java.awt.Image;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** Host of a test client: the game server at the given address, images from the class path; pages opened and reloads are recorded. */
final class ClientHost implements ClientEnvironment {
	final List<String> opened = new ArrayList<String>();
	int resets;
	private final String server;

	ClientHost(final String server) {
		this.server = server;
	}

	public void showDocument(final URL url, final String window) { opened.add(url.toString()); }
	public String getSetting(final ClientSetting setting) { return null; }
	public URL getServerUrl() {
		try { return new URL(server); } catch (final Exception e) { throw new RuntimeException(e); }
	}
	public void reset() { resets++; }
	public ActionRegistry getActionRegistry() { return FunkySnookerApplet.registry; }
	public Image loadImage(final String path) {
		try { return ImageIO.read(getClass().getClassLoader().getResourceAsStream(path)); } catch (final Exception e) { throw new RuntimeException(e); }
	}
	public int getHostHeight() { return 700; }
	public void disconnect() { }
	public boolean isAutoLogin() { return false; }
	public List getWelcomeMessages() { return new ArrayList(); }

	/** A client on a host for the stand-in at the port. */
	static FunkyClient client(final int port) {
		return new FunkyClient(new ClientHost("http://127.0.0.1:" + port));
	}

	/** Shows the client in a window of the desktop program's size. */
	static JFrame show(final FunkyClient client) throws Exception {
		final JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new JFrame();
			frame[0].add(client);
			frame[0].setSize(1000, 660);
			frame[0].setVisible(true);
		});
		return frame[0];
	}

	/** Logs in through the client's own fields and button (both blank for a guest). */
	static void login(final FunkyClient client, final String name, final String password) throws Exception {
		FunkyClientTest.onEdt(() -> {
			FunkyClientTest.find(client, UsernameField.class).setText(name);
			FunkyClientTest.find(client, HintPasswordField.class).setText(password);
			FunkyClientTest.button(client, "login").doClick();
		});
	}
}
