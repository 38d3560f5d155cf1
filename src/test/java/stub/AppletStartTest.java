package stub;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Job 2: the applet, in the host stand-in, logs in by itself with its parameters and logs out when its window closes, ending its shot timer. */
public class AppletStartTest {

	private static boolean waitForPage(final String url, final String text) throws Exception {
		for (int i = 0; i < 200; i++) {
			try (InputStream in = new URL(url).openStream()) {
				if (new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(text)) {
					return true;
				}
			}
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	public void appletLogsInByItselfAndOutOnClose() throws Exception {
		final GameServer server = new GameServer(Paths.get("stubs/users.txt"));
		server.start(0);
		try {
			final String base = "http://127.0.0.1:" + server.getPort();
			final Map<String, String> parameters = new HashMap<>();
			parameters.put("username", "alice");
			parameters.put("token", "alice-token");
			final JFrame frame = AppletHost.show(base, parameters);
			assertTrue(waitForPage(base + "/member/alice", "is online in Lobby"));

			SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
			assertTrue(waitForPage(base + "/member/alice", "is offline"));
			synchronized (server.kept) {
				assertTrue(server.kept.contains("logout of alice: You log out"));
			}
			// The shot timer, idle in the lobby, ends with the logout.
			for (final Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().equals("ShotTimerThread")) {
					t.join(5000);
					assertFalse(t.isAlive());
				}
			}
		} finally {
			server.stop();
		}
	}
}
