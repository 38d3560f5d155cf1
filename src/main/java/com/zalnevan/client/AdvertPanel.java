/*
 * Loads an HTML advert from a URL into a fixed-width, read-only pane. The constructor lays out the
 * pane, then starts a SwingWorker. The worker downloads the whole body with connect and read time
 * limits and hands the text back through done, which runs on the event thread. This panel also
 * listens to its own pane and forwards activated links to the desktop browser.
 */
package com.zalnevan.client;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

/**
 * The desktop frame's advert. The page is read off the event thread; when it cannot be read the
 * panel stays empty. Links open in the system browser.
 */
final class AdvertPanel extends JPanel implements HyperlinkListener {
	private static final int WIDTH = 160;

	private final JEditorPane pane = new JEditorPane("text/html", "");

	AdvertPanel(final String url) {
		super(new BorderLayout());
		setPreferredSize(new Dimension(WIDTH, 0));
		pane.setEditable(false);
		pane.addHyperlinkListener(this);
		add(pane, BorderLayout.CENTER);

		new SwingWorker<String, Object>() {
			@Override
			protected String doInBackground() throws Exception {
				final URLConnection connection = new URL(url).openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(30000);
				final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				final InputStream in = connection.getInputStream();
				try {
					in.transferTo(bytes);
				} finally {
					in.close();
				}
				// The body is always decoded as UTF-8, whatever charset the server declares.
				return bytes.toString("UTF-8");
			}

			@Override
			protected void done() {
				try {
					// get rethrows any download failure wrapped in an ExecutionException, which
					// the catch below swallows.
					final String page = get();
					((HTMLDocument)pane.getDocument()).setBase(new URL(url));
					pane.setText(page);
				} catch (final Exception ex) {
					// No advert: the panel stays empty.
				}
			}
		}.execute();
	}

	public final void hyperlinkUpdate(final HyperlinkEvent event) {
		// getURL is null when the link's href cannot form a URL, and Desktop is missing on some
		// platforms; both cases do nothing.
		if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED && event.getURL() != null && Desktop.isDesktopSupported()) {
			try {
				Desktop.getDesktop().browse(event.getURL().toURI());
			} catch (final Exception ex) {
				// Ignore.
			}
		}
	}
}
