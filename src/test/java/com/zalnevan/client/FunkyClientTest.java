package com.zalnevan.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.zalnevan.engine.GameUtil;

import s.Invite;
import s.Message.MessageBuilder;
import s.MessageType;
import s.PlayerBasic;
import s.PlayerType;
import s.RoomClient;

/** The client core through its own joins, in a window, on the stand-in, with a host that records what it is asked to open. */
public class FunkyClientTest {

	@Rule
	public final StandIn standIn = new StandIn();
	private ClientHost host;
	private FunkyClient client;
	private JFrame frame;

	@Before
	public void open() throws Exception {
		host = new ClientHost("http://127.0.0.1:" + standIn.server.getPort());
		client = new FunkyClient(host);
		frame = ClientHost.show(client);
		flush();
	}

	@After
	public void close() throws Exception {
		client.logout();
		flush();
		frame.dispose();
	}

	/** Job 7: a name without a password is refused on the spot. */
	@Test
	public void loginNeedsBothFieldsOrNeither() throws Exception {
		onEdt(new Runnable() { public void run() {
			find(client, UsernameField.class).setText("alice");
			button("login").doClick();
		} });
		assertTrue(chatText(client.getChatArea()).contains("You must give both username and password"));
		assertEquals(ClientState.LOGGED_OUT, client.getLoginState());
	}

	/** Job 10: "create" on the room list's game tab shows the room creation card; an unranked room made there without "allow guests" bars guests. */
	@Test
	public void createDialogShowsAsTemporaryCard() throws Exception {
		StandIn.inLobby(client, "alice");
		onEdt(() -> button("game rooms").doClick());
		onEdt(() -> button(client, "create").doClick());
		final RoomCreateDialog dialog = find(client, RoomCreateDialog.class);
		assertTrue(dialog.isShowing());
		assertFalse(client.getTable().isShowing());

		onEdt(() -> {
			button(dialog, "ranked").doClick();
			button(dialog, "create").doClick();
		});
		waitUntil(() -> client.getCurrentRoom().isGame());
		assertFalse(client.getCurrentRoom().isRanked() || client.getCurrentRoom().allowsGuests());
	}

	/** Job 15: another player's invite lights the invites button with a chat line, and expires after three minutes. */
	@Test
	public void inviteCountsAndExpires() throws Exception {
		StandIn.inLobby(client, "alice");
		standIn.wire("bob").poll(new MessageBuilder(MessageType.INVITE).setPlayer(client.getPlayer()).setInvite(new Invite(true, null, new RoomClient("bobs table", "bob", false, true))).build());
		waitUntil(() -> button("invites (1)") != null);
		assertTrue(chatText(client.getChatArea()).contains("bob invites you to play bobs table."));

		client.updateInviteTimer(GameUtil.getTimeMillis() + 180001L);
		flush();
		assertNotNull(button("invites (0)"));
		assertTrue(chatText(client.getChatArea()).contains("Invite to \"bobs table\" has expired"));
	}

	/** Job 21: an update link in the chat reloads the host. */
	@Test
	public void updateLinkReloadsHost() throws Exception {
		onEdt(new Runnable() { public void run() { client.logMessage("New version " + LinkType.UPDATE_CLIENT_LINK.toLink(null)); } });
		onEdt(new Runnable() { public void run() { find(client.getChatArea(), LinkButton.class).doClick(); } });
		assertEquals(1, host.resets);
	}

	/** Job 23: a member photo opens the member page on the game server's host. */
	@Test
	public void memberPhotoOpensMemberPage() throws Exception {
		onEdt(new Runnable() { public void run() {
			new MemberButton(new PlayerBasic("bob", PlayerType.MEMBER, (byte) 0), client.getGameManager(), 45, 60).doClick();
		} });
		assertEquals(Arrays.asList(host.getServerUrl() + "/member/bob"), host.opened);
	}

	private AbstractButton button(final String text) {
		final List<AbstractButton> all = new ArrayList<AbstractButton>();
		collect(client, AbstractButton.class, all);
		for (final AbstractButton b : all) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		return null;
	}

	/** The first showing button with the label. */
	static AbstractButton button(final Container c, final String label) {
		final List<AbstractButton> all = new ArrayList<AbstractButton>();
		collect(c, AbstractButton.class, all);
		return all.stream().filter(b -> label.equals(b.getText()) && b.isShowing()).findFirst().orElse(null);
	}

	/** The text of the chat pane in the container. */
	static String chatText(final Container c) throws Exception {
		flush();
		final MessagePane pane = find(c, MessagePane.class);
		return pane.getDocument().getText(0, pane.getDocument().getLength());
	}

	static <T> T find(final Container root, final Class<T> type) {
		final List<T> all = new ArrayList<T>();
		collect(root, type, all);
		return all.isEmpty() ? null : all.get(0);
	}

	static <T> void collect(final Container root, final Class<T> type, final List<T> into) {
		for (final Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				into.add(type.cast(c));
			}
			if (c instanceof Container) {
				collect((Container) c, type, into);
			}
		}
	}

	static void onEdt(final Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
		flush();
	}

	static void flush() throws Exception {
		for (int i = 0; i < 3; i++) {
			SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
		}
	}

	static void waitUntil(final Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			flush();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
