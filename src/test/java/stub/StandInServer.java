package stub;

import java.nio.file.Paths;

import org.junit.rules.ExternalResource;

/** The stand-in game server for a test: started before it, stopped after it. */
public class StandInServer extends ExternalResource {
	public GameServer server;

	@Override
	protected void before() throws Exception {
		server = new GameServer(Paths.get("stubs/users.txt"));
		server.start(0);
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** A player on the wire, logged in (password = name). */
	public WireClient wire(final String name) throws Exception {
		final WireClient w = new WireClient(server);
		w.login(name, name);
		if (w.token == null) {
			throw new AssertionError(name + " not logged in");
		}
		return w;
	}

	/** Waits until the server has kept a line that starts with the prefix and holds the text. */
	public void waitForKept(final String prefix, final String text) throws Exception {
		for (int i = 0; i < 200; i++) {
			synchronized (server.kept) {
				if (server.kept.stream().anyMatch(line -> line.startsWith(prefix) && line.contains(text))) {
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("server kept no " + prefix + text + " in " + server.kept);
	}
}
