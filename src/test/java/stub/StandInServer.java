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
}
