package stub;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import com.zalnevan.client.FunkySnookerApplet;

/**
 * A STAND-IN for a browser's applet host, not a browser. It makes a FunkySnookerApplet, gives it
 * an AppletStub and AppletContext (parameters from the command line, code base at the game
 * server), shows it in a window, calls init() and start(), and stop() and destroy() on close.
 * showDocument opens the page in the desktop browser when there is one, else prints it.
 *
 * Usage: java -cp target/classes:target/test-classes stub.AppletHost [SERVER_URL] [name=value ...]
 * where the names are ClientSetting names (username, token, practiceGameIndex, ...) and SERVER_URL
 * defaults to http://127.0.0.1:8080/.
 */
public final class AppletHost implements AppletStub, AppletContext {
	private final Applet applet;
	private final URL codeBase;
	private final Map<String, String> parameters;
	private volatile boolean active;

	AppletHost(final Applet applet, final URL codeBase, final Map<String, String> parameters) {
		this.applet = applet;
		this.codeBase = codeBase;
		this.parameters = parameters;
	}

	public static void main(final String[] args) throws Exception {
		String server = "http://127.0.0.1:8080/";
		final Map<String, String> parameters = new HashMap<>();
		for (final String arg : args) {
			final int eq = arg.indexOf('=');
			if (eq > 0) {
				parameters.put(arg.substring(0, eq), arg.substring(eq + 1));
			} else {
				server = arg;
			}
		}
		show(server, parameters).addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(final WindowEvent e) {
				System.exit(0);
			}
		});
	}

	/** Makes the applet, shows it in a window and starts it; closing the window stops and destroys it. */
	static JFrame show(final String server, final Map<String, String> parameters) throws Exception {
		final FunkySnookerApplet applet = new FunkySnookerApplet();
		final AppletHost host = new AppletHost(applet, new URL(server.endsWith("/") ? server : server + "/"), parameters);
		applet.setStub(host);

		final JFrame frame = new JFrame("funky snooker (applet host stand-in)");
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				host.active = false;
				applet.stop();
				applet.destroy();
				frame.dispose();
			}
		});
		applet.setPreferredSize(new Dimension(1010, 662));
		frame.add(applet);
		applet.init();
		frame.pack();
		frame.setVisible(true);
		host.active = true;
		applet.start();
		return frame;
	}

	// AppletStub

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public URL getDocumentBase() {
		try {
			return new URL(codeBase, "play");
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public URL getCodeBase() {
		return codeBase;
	}

	@Override
	public String getParameter(final String name) {
		return parameters.get(name);
	}

	@Override
	public AppletContext getAppletContext() {
		return this;
	}

	@Override
	public void appletResize(final int width, final int height) {
		applet.setSize(width, height);
	}

	// AppletContext

	@Override
	public AudioClip getAudioClip(final URL url) {
		return Applet.newAudioClip(url);
	}

	@Override
	public Image getImage(final URL url) {
		return Toolkit.getDefaultToolkit().createImage(url);
	}

	@Override
	public Applet getApplet(final String name) {
		return null;
	}

	@Override
	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	@Override
	public void showDocument(final URL url) {
		showDocument(url, "_self");
	}

	@Override
	public void showDocument(final URL url, final String target) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(url.toURI());
				return;
			}
		} catch (final Exception e) {
			System.err.println("Unable to open " + url + ": " + e);
		}
		System.out.println("Page (" + target + "): " + url);
	}

	@Override
	public void showStatus(final String status) {
		System.out.println("Status: " + status);
	}

	@Override
	public void setStream(final String key, final InputStream stream) {
	}

	@Override
	public InputStream getStream(final String key) {
		return null;
	}

	@Override
	public Iterator<String> getStreamKeys() {
		return Collections.emptyIterator();
	}
}
