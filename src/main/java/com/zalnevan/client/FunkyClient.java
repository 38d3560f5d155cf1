/*
 * Main panel of a networked billiards game client: it builds the Swing interface, tracks login
 * state, the current room, the player and their relationships, and routes server messages to the
 * chat area, the game manager and per-player chat frames. The constructor loads themes, the
 * placeholder image and sound, then queues buildInterface on the Swing thread. buildInterface lays
 * out the panels, creates the GameMessageManager and ServerPollThread, sets LOGGED_OUT and only
 * then starts the net thread. Incoming messages reach handleMessage, which handles some directly,
 * queues game messages on the game manager and defers the rest to the Swing thread. All outgoing
 * traffic goes through sendToNet, and state touched from both the net side and the Swing thread is
 * held in atomics and concurrent maps.
 */
package com.zalnevan.client;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import com.zalnevan.client.theme.AbstractTheme;
import com.zalnevan.client.theme.ThemeList;
import com.zalnevan.engine.ButtonIcons;
import com.zalnevan.engine.GameLogic;
import com.zalnevan.engine.GameUtil;
import com.zalnevan.engine.GameView;
import s.Invite;
import s.LoginRequestPackage;
import s.LoginResponsePackage;
import s.Message;
import s.Message.MessageBuilder;
import s.MessageType;
import s.Permission;
import s.PlayerBasic;
import s.PlayerRelationship;
import s.PlayerRelationship.Type;
import s.PlayerType;
import s.RoomClient;

/**
 * Acts as the ActionListener for every side panel button, so actionPerformed tells the buttons
 * apart by event source.
 */
public final class FunkyClient extends JPanel implements GameClientView, ActionListener {

	private static final long serialVersionUID = 18107L;

	/**
	 * Shared guest identity with a null name; isLoggedIn, isOwnRoom, getRoomTitle and reportError
	 * all treat a null player name as not logged in, and LOGOUT restores this value.
	 */
	private static final PlayerBasic guestPlayer = new PlayerBasic(null, PlayerType.GUEST, (byte)0);

	/** Counts the clients running in this JVM. */
	private static final AtomicInteger runningClients = new AtomicInteger(0);

	/**
	 * Static, so once logError sets it for an Error it affects every client in this JVM; nothing
	 * shown clears it. While set, setCurrentRoom falls back to NOTINITIALIZED instead of
	 * LOGGED_OUT, and buildInterface never starts the net thread.
	 */
	private static final AtomicBoolean unrecoverableError = new AtomicBoolean(false);

	/** Source of unique media tracker ids for image loading. */
	private static final AtomicInteger imageLoadCount = new AtomicInteger();
	
	/**
	 * Placeholder room used before any join and after LOGOUT; reportError reads its name when no
	 * real room is joined.
	 */
	private static final RoomClient offlineRoom = new RoomClient("Offline", "", false, true);

	/**
	 * Shared log that handleMessage sends to the server when a PLAYER_LOG message arrives.
	 */
	private static final TimedLog logger = new TimedLog();

	// -------------------
	// Program state flags
	// -------------------

	private final AtomicBoolean loggingOut = new AtomicBoolean(false);

	/**
	 * Lets reportError post only the first abortive error of a session; the LOGIN handler clears
	 * it again unless an unrecoverable error has occurred.
	 */
	private final AtomicBoolean errorReported = new AtomicBoolean(false);

	// ***************
	// External wiring
	// ***************

	/** Host environment supplying settings, images and pages. */
	private final ClientEnvironment browserHost;

	/** Handler for sound effects. */
	private SoundManager soundManager;

	/** Thread that handles sending and receipt of server messages. */
	private ServerPollThread netThread;

	/**
	 * Receives game-related server messages through enqueueMessage; its threads are started in
	 * buildInterface and stopped in logout.
	 */
	private GameMessageManager gameManager;

	/**
	 * Pending invitations; refreshView shows their count on the invites button and
	 * updateInviteTimer drops expired ones.
	 */
	private final InviteList inviteManager = new InviteList(this);

	/** Open player chat frames keyed by player name. */
	protected final Map playerFrames = new ConcurrentHashMap();

	// ********
	// GUI data
	// ********

	protected RoomDialog roomList;

	/**
	 * Holds the friend list that addRelationship, removeRelationship and RELATIONSHIP_LIST keep in
	 * step with the friends who are online.
	 */
	private FriendSearchPanel findPlayersPanel;

	/**
	 * Options card; onNavButton refreshes it each time before showing it.
	 */
	private OptionsDialog optionsPanel;

	/**
	 * Single-slot container behind the temporary card; showTemporaryPanel empties it before adding
	 * each new panel.
	 */
	private JPanel temporaryPanel;

	// *****************
	// Game state values
	// *****************

	private final AtomicReference loginState = new AtomicReference(ClientState.NOTINITIALIZED);

	/** The room the player is currently in. */
	private final AtomicReference currentRoom = new AtomicReference(offlineRoom);

	/** Whether the current room was joined as a player. */
	private final AtomicBoolean gameFlag = new AtomicBoolean(false);

	/** Relationships of other players with the current player, keyed by name. */
	private final Map relationships = new ConcurrentHashMap();

	/**
	 * Game option values keyed by option name, filled from OPTIONS messages and setOption;
	 * getOption reports -1 for a key that is absent.
	 */
	private final Map gameOptions = new ConcurrentHashMap();

	// ****************
	// Application data
	// ****************

	private ThemeList themes;

	/** Place-holder image for players with no photo. */
	private BufferedImage placeholderImage;

	/**
	 * Created in buildInterface, so it is null before the interface is built.
	 */
	private ButtonIcons icons;

	/**
	 * When true, buildInterface leaves out the top panel and card panel, join and leave notes are
	 * not logged, and resizeChatPanel does nothing.
	 */
	private boolean chatMode;

	/**
	 * Current player, set from the LOGIN response and reset to guestPlayer on LOGOUT.
	 */
	private final AtomicReference player = new AtomicReference(guestPlayer);

	/** Optional prefix for web page URLs. */
	private String webRoot;

	/**
	 * Chat warnings counted by countChatSpam since the last LOGIN; a guest is warned at 7 and
	 * booted at 8 or more.
	 */
	private int warningCount;

	/**
	 * Keeps the AUTO_BOOT request to at most one per login.
	 */
	private boolean autobooted;

	/**
	 * Stored and returned through setTimestamp and getTimestamp; nothing else here reads it.
	 */
	private long timestamp;

	/** For rate-limiting logins. */
	private long lastLoginAttempt;

	/** True when the chat panel uses its preferred height. */
	private boolean smallLayout = true;

	// *****************
	// Player options
	// *****************

	private boolean allTournamentResults;

	private boolean allRankedResults;

	private boolean allFriendliesResults;

	/**
	 * When set, guests with no stored relationship count as ignored in isIgnored, so their chat
	 * and private requests are refused.
	 */
	private boolean ignoreGuests;

	/**
	 * When set, CHAT_FROM from a non-staff, non-friend player with no open frame is answered with
	 * an IGNORE message.
	 */
	private boolean refusePrivateRequests;

	/**
	 * Same refusal as refusePrivateRequests, but applied only while the game manager reports the
	 * current room as ready.
	 */
	private boolean refuseWhileCompeting;

	private boolean confirmExit;

	/** Plays alert sounds for tournament messages. */
	private boolean tournamentAlerts;

	/**
	 * Suppresses the join and leave text of PLAYER_PLUS and PLAYER_MINUS; the player list is still
	 * updated either way.
	 */
	private boolean quietJoins;

	// ****
	// GUI
	// ****

	protected JPanel topPanel;

	/**
	 * Game view of the current room; setRoomView stores it, and theme changes and room moves
	 * refresh it when it is not null.
	 */
	private GameView roomView;

	/**
	 * CardLayout container that switches between the table, find-player, room list, options and
	 * temporary cards by their string keys.
	 */
	private JPanel cardPanel;

	/** Stacked panel for displaying table and other overlays. */
	private TableLayeredPane tableCard;

	/**
	 * Its width and height go into every error report, and it receives each theme change.
	 */
	private BilliardTable table;

	private ChatPanel chatArea;

	/** Holds the navigation and login controls. */
	private JPanel sidePanel;

	private JPanel playerListPanel;

	/**
	 * Fixed-size chat strip whose height resizeChatPanel changes and getChatRowCount reads back.
	 */
	private FixedSizePanel mainPanel;

	// Side panel buttons.

	private JLabel nameLabel;

	/**
	 * Shows the username setting, or "guest"; updateButtons makes it visible only while login is
	 * shown on an auto-login host.
	 */
	private JLabel usernameLabel;

	/**
	 * Visible only while login is shown on a host without auto-login, together with passwordField.
	 */
	private JTextField usernameField;

	private JPasswordField passwordField;

	/**
	 * Disabled at start; updateButtons enables it when the login state allows moving and shows it
	 * when in a room.
	 */
	private JButton chatRoomsButton;

	private JButton gameRoomsButton;

	private JButton invitesButton;

	private JButton loginButton;

	private JButton optionsButton;

	private JButton allButton;

	private JButton roomButton;

	private JButton findPlayerButton;

	private PlayerList playerList;

	private JScrollPane playerScroll;

	// *****************
	// Construction work
	// *****************

	/** Builds the minimal working environment. Subsequent phases will be fired later. */
	public FunkyClient(final ClientEnvironment cEnv) {
		// Versions below 1.5 get only the error screen, and none of the later setup runs, so every
		// other component field stays null.
		super();

		// Stored before anything else because the image and settings loading below go through the
		// host.
		browserHost = cEnv;
		// A Java version below 1.5 skips all setup and shows the version message instead.
		if (GameUtil.getJavaVersion() < 1.5) {
			showErrorScreen(true);
		} else {
			try {
				this.themes = new ThemeList(getActionRegistry());
				// This load blocks until complete and throws if the image is missing, which sends
				// control to the catch below.
				this.placeholderImage = loadBufferedImage("nopic.png", true);

				this.soundManager = new SoundManager(this);
				// The sound thread starts only when the manager reports sound enabled.
				if (!soundManager.isDisabled()) {
					soundManager.start();
				}

				this.webRoot = browserHost.getSetting(ClientSetting.webPagePrepend);
				// An empty prefix becomes null so openPage falls back to building URLs from the
				// server address.
				if (webRoot != null && webRoot.length() == 0) {
					this.webRoot = null;
				}

				// Create the initial GUI from the Swing thread
				SwingUtilities.invokeLater(new ClientUpdateTask(this));
			} catch (final Exception e) {
				// Reported as abortive, so later abortive errors in this session are not posted
				// again; a refresh task is then queued on the Swing thread.
				reportError("Exception during init", e, true);
				SwingUtilities.invokeLater(new ClientRefreshTask(this));
			} catch (final Throwable t) {
				// Throwables that are not Exceptions are reported and then rethrown wrapped, so
				// construction itself fails.
				reportError("Throwable during init", t, true);
				throw new RuntimeException(t);
			}
		}
	}

	/**
	 * Replaces every child with one centred white label on black; badVersion selects the Java
	 * version text, otherwise the generic unrecoverable-error text.
	 */
	final void showErrorScreen(final boolean badVersion) {
		removeAll();

		setBackground(Color.BLACK);

		final String message;
		if (badVersion) {
			message = "You need at least Java version 1.5 to play (you have " + GameUtil.getJavaVersion() + ")";
		} else {
			message = "An unrecoverable error has occurred (this has been logged)";
		}
		final JLabel label = new JLabel(message);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setForeground(Color.WHITE);
		add(label);
	}

	/** Builds the GUI. */
	final void buildInterface() {
		// Any Exception during the build goes to logError, which reports it as abortive, and then
		// to the error screen.
		try {
			// Default button font.
			UIManager.put("Button.font", new Font("Default", Font.PLAIN, 10));

			// Sets the title position of bordered panels.
			UIManager.put("TitledBorder.position", TitledBorder.TOP);

			icons = new ButtonIcons(this);

			final String hideChat = browserHost.getSetting(ClientSetting.hideChatPanel);
			// A missing setting shows the chat panel; Boolean.valueOf gives true only for "true"
			// in any case, so any other value also shows it.
			final boolean hideChatPanel = hideChat != null ? Boolean.valueOf(hideChat) : false;

			final String useChatMode = browserHost.getSetting(ClientSetting.chatMode);
			if (useChatMode != null) {
				this.chatMode = Boolean.valueOf(useChatMode);
			}

			// Practice game to show, falling back to the first one.
			final String gameIndexString = browserHost.getSetting(ClientSetting.practiceGameIndex);
			// A non-numeric value throws NumberFormatException and ends the build in the catch
			// below; a negative index fails in the list lookup further down.
			final int gameIndex = gameIndexString != null ? Integer.valueOf(gameIndexString) : 0;

			final String practiceGameTypeVal = browserHost.getSetting(ClientSetting.practiceGameOptions);
			final int practiceGameType = practiceGameTypeVal != null ? Integer.valueOf(practiceGameTypeVal) : 0;

			final GameLogic currentGame;
			// An index beyond the list falls back to the first practice game; for example index 5
			// with three practice games selects index 0.
			if (gameIndex < getActionRegistry().getPracticeGames().size()) {
				currentGame = (GameLogic) getActionRegistry().getPracticeGames().get(gameIndex);
			} else {
                currentGame = (GameLogic)getActionRegistry().getPracticeGames().get(0);
            }

			// Rows: 0 holds topPanel, 1 the card panel, 2 the chat strip; the same constraints
			// object is reused, so each later block changes only the fields it needs.
			final GridBagConstraints c = new GridBagConstraints();
			setLayout(new GridBagLayout());

			topPanel = new FixedSizePanel(1, 42);
			topPanel.setLayout(new GridLayout(1, 1));

			c.insets = new Insets(4, 0, 4, 0);
			c.gridx = 0;
			c.gridy = 0;
			c.gridheight = 1;
			c.gridwidth = 1;
			c.weightx = 1d;
			c.weighty = 0d;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.CENTER;
			// In chat mode the top and card rows are still built but not added, leaving just the
			// chat strip.
			if (!chatMode) {
				add(topPanel, c);
			}

			this.table = new BilliardTable(this);

			this.tableCard = new TableLayeredPane(table);

			this.findPlayersPanel = new FriendSearchPanel(this);

			this.optionsPanel = new OptionsDialog(this);

			this.roomList = new RoomDialog(this);

			temporaryPanel = new GradientPanel(true, false);
			temporaryPanel.setLayout(new GridBagLayout());

			// Cards are addressed by these keys in showTableCard, showRoomCard, onNavButton and
			// showTemporaryPanel; CardLayout shows the first card added, the table, at start.
			this.cardPanel = new JPanel(new CardLayout());
			cardPanel.add(tableCard, "TABLE_CARD");
			cardPanel.add(findPlayersPanel, "FIND_PLAYERS_CARD");
			cardPanel.add(roomList, "ROOM_CARD");
			cardPanel.add(optionsPanel, "OPTIONS_CARD");
			cardPanel.add(temporaryPanel, "TEMPORARY_CARD");

			c.gridx = 0;
			c.gridy++;
			c.gridheight = 1;
			c.gridwidth = 3;
			c.weightx = 1d;
			c.weighty = 1d;
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(4, 4, 4, 4);
			if (!chatMode) {
				add(cardPanel, c);
			}

			final String username = browserHost.getSetting(ClientSetting.username);

			// Chat panel.

			JPanel tempPanel;
			// The strip is 120 px high when the host is taller than 600 px, otherwise 96 px.
			final FixedSizePanel chatPanel = new FixedSizePanel(1, getPreferredChatHeight());
			final GridBagConstraints c2 = new GridBagConstraints();
			chatPanel.setLayout(new GridBagLayout());
			{
				// Player list.

				tempPanel = new FixedSizePanel(133, 1);
				// Player list column is 133 px wide; its scroll pane takes all spare height and
				// the chat rooms button sits beneath it outside chat mode.
				GridBagConstraints c3 = new GridBagConstraints();
				tempPanel.setLayout(new GridBagLayout());
				{
					this.playerList = new PlayerList(this, null, chatMode, false);
					this.playerScroll = new JScrollPane(playerList);
					playerScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
					playerScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
					c3.weightx = 1d;
					c3.gridy = 0;
					c3.gridwidth = 1;
					c3.gridheight = 1;
					c3.fill = GridBagConstraints.BOTH;
					c3.weighty = 1d;
					c3.insets = new Insets(0, 0, 0, 4);
					tempPanel.add(playerScroll, c3);

					this.chatRoomsButton = new JButton("chat rooms");
					chatRoomsButton.setToolTipText("Show list of available chat rooms");
					chatRoomsButton.addActionListener(this);
					c3.insets = new Insets(4, 0, 4, 4);
					c3.gridy++;
					c3.weighty = 0;
					if (!chatMode) {
						tempPanel.add(chatRoomsButton, c3);
					}
				}
				this.playerListPanel = tempPanel;
				c2.gridx = 0;
				c2.gridy = 0;
				c2.gridwidth = 1;
				c2.gridheight = 1;
				c2.weightx = 0;
				c2.weighty = 1d;
				c2.fill = GridBagConstraints.BOTH;
				chatPanel.add(playerListPanel, c2);

				// The username setting passes through nullIfEmpty, so an empty setting also counts
				// as a guest for the hint text.
				final boolean isGuest = getSetting(ClientSetting.username) == null;
				final String initialChat = "Type a message here and press enter to chat" + (isGuest ? " (guests can only send messages in games rooms)" : "");
				this.chatArea = new ChatPanel(this, initialChat, null, true, true);

				if (chatMode) {
					c2.insets = new Insets(0, 0, 0, 0);
				} else {
					c2.insets = new Insets(0, 0, 4, 0);
				}
				// Column 1 of the chat strip; weightx 1 gives the chat area all spare width while
				// the side columns keep weightx 0.
				c2.gridx++;
				c2.weightx = 1d;
				chatPanel.add(chatArea, c2);
			}
			c2.weightx = 0d;
			{
				// Navigation and login controls.

				tempPanel = new FixedSizePanel(133, 1);
				// Null layout: every control below is placed with explicit bounds, and several
				// share one spot (game rooms button, name label and username field all start at y
				// 0) because updateButtons shows only one set per login state.
				tempPanel.setLayout(null);

				this.gameRoomsButton = new JButton("game rooms");
				gameRoomsButton.setToolTipText("Show game rooms");
				gameRoomsButton.setBounds(4, 0, 125, 20);
				gameRoomsButton.addActionListener(this);
				tempPanel.add(gameRoomsButton);

				// refreshView rewrites this text with the current invite count.
				this.invitesButton = new JButton("invites (0)");
				invitesButton.setToolTipText("Show invites");
				invitesButton.setBounds(4, 0 + 24, 125, 20);
				invitesButton.addActionListener(this);
				tempPanel.add(invitesButton);

				this.findPlayerButton = new JButton("find player");
				findPlayerButton.setToolTipText("Show online friends or find other players");
				findPlayerButton.setBounds(4, 0 + 24 + 24, 125, 20);
				findPlayerButton.addActionListener(this);
				tempPanel.add(findPlayerButton);

				this.optionsButton = new JButton("options");
				optionsButton.setToolTipText("Change your game options");
				optionsButton.setBounds(4, 0 + 24 + 24 + 24, 125, 20);
				optionsButton.addActionListener(this);
				tempPanel.add(optionsButton);

				// Room and all buttons share the options row at y 72; updateButtons resizes the
				// options button and moves these two according to announcement permissions.
				this.roomButton = new JButton("room");
				roomButton.setToolTipText("Send message to everyone in room");
				roomButton.setBounds(54, 0 + 24 + 24 + 24, 35, 20);
				roomButton.addActionListener(this);
				tempPanel.add(roomButton);

				this.allButton = new JButton("all");
				allButton.setToolTipText("Send message to everyone online");
				allButton.setBounds(94, 0 + 24 + 24 + 24, 35, 20);
				allButton.addActionListener(this);
				tempPanel.add(allButton);

				this.nameLabel = new JLabel("name:");
				nameLabel.setBounds(4, 0, 125, 20);
				tempPanel.add(nameLabel);

				// An empty username setting also counts as a guest for the label text.
				final boolean isGuest = username == null || username.length() == 0;
				this.usernameLabel = new JLabel(isGuest ? "guest" : username);
				usernameLabel.setBounds(4, 0 + 24, 125, 20);
				tempPanel.add(usernameLabel);

				this.usernameField = new UsernameField("username");
				usernameField.setBounds(4, 0, 125, 30);
				tempPanel.add(usernameField);

				this.passwordField = new HintPasswordField("password");
				passwordField.setBounds(4, 34, 125, 30);
				tempPanel.add(passwordField);

				this.loginButton = new JButton("login");
				loginButton.setToolTipText("Log in to game server");
				loginButton.setBounds(4, 34 + 34, 125, 20);
				loginButton.addActionListener(this);
				tempPanel.add(loginButton);
			}
			this.sidePanel = tempPanel;
			c2.insets = new Insets(0, 0, 0, 0);
			c2.gridx++;
			chatPanel.add(sidePanel, c2);

			this.mainPanel = chatPanel;
			c.gridy++;
			c.weightx = 1d;
			c.weighty = 0d;
			if (chatMode) {
				c.insets = new Insets(0, 0, 0, 0);
			} else {
				c.insets = new Insets(4, 4, 0, 0);
			}
			c.fill = GridBagConstraints.BOTH;
			if (!hideChatPanel) {
				add(chatPanel, c);
			}

			// Counted only once the build gets this far; login refuses to run while more than one
			// client is counted in this JVM.
			runningClients.incrementAndGet();

			// Starting states for navigation; updateButtons later resets them for each new login
			// state.
			chatRoomsButton.setEnabled(false);
			gameRoomsButton.setVisible(false);
			invitesButton.setVisible(false);
			findPlayerButton.setVisible(false);

			// Disable certain components until true login.
			playerList.setEnabled(false);
			roomButton.setVisible(false);
			allButton.setVisible(false);

			// Applies theme 0, installing its look and feel and updating the components built
			// above.
			setTheme(0);

			// The game manager is built with the chosen practice game's class and the practice
			// option value read above.
			this.gameManager = new GameMessageManager(this, table, currentGame.getGameClass(), practiceGameType);
			gameManager.startThreads();

			// Created here but started only after the login state and welcome messages are set, so
			// sendToNet works from this point on.
			this.netThread = new ServerPollThread(this, "funky snooker");
			netThread.setPriority(Thread.MAX_PRIORITY);

			if (!unrecoverableError.get()) {
				// LOGGED_OUT must be set before login() below, since login returns at once in any
				// other state.
				setLoginState(ClientState.LOGGED_OUT);

				// Print startup messages to activity log.
				for (final String text : (List<String>) browserHost.getWelcomeMessages()) {
					logMessage(text);
				}

				// Auto-login hands the request to netThread.handleLogin before the thread itself
				// is started.
				if (browserHost.isAutoLogin()) {
					// Log in automatically.
					login();
				}

				// Start network connection once GUI has been set up.
				netThread.start();
			} else {
				// After an unrecoverable error the net thread is never started by this client.
				setLoginState(ClientState.NOTINITIALIZED);
				logMessage("An unrecoverable error occurred. Please restart all browser windows before logging in again. If this fails please attempt a system restart.");
			}
		} catch (final Exception ex) {
			logError("Problem creating GUI", ex);
			showErrorScreen(false);
		}
	}

	public final ButtonIcons getIcons() {
		return icons;
	}

	public final void refreshTable() {
		if (tableCard != null) {
			tableCard.refreshOverlay();
		}
	}

	private int getPreferredChatHeight() {
		// A host height above 600 gives the taller 120 px chat panel; anything else gives 96.
		if (browserHost.getHostHeight() > 600) {
			return 120;
		} else {
			return 96;
		}
	}

	/**
	 * Ignored in chat mode.
	 */
	public final void resizeChatPanel(final int newHeight) {
		if (!chatMode) {
			// A newHeight of 1 to 6 sets the strip to 96 + (newHeight - 1) * 24 px, e.g. 3 gives
			// 144 px; 0 or more than 6 returns to the preferred height.
			smallLayout = newHeight == 0 || newHeight > 6;
			if (smallLayout) {
				mainPanel.setHeight(getPreferredChatHeight());
			} else {
				mainPanel.setHeight(96 + ((newHeight - 1) * 24));
			}
			mainPanel.revalidate();
		}
	}

	/**
	 * Inverse of resizeChatPanel: a 144 px strip gives (144 - 96) / 24 + 1 = 3 rows, while 0 means
	 * the preferred layout is in use.
	 */
	public final int getChatRowCount() {
		if (smallLayout) {
			return 0;
		} else {
			return ((mainPanel.getSize().height - 96) / 24) + 1;
		}
	}

	/**
	 * Login, room and all are handled at once; any other source is cast to JButton and passed to a
	 * CardPanelShower queued on the Swing thread. Failures are noted in chat and reported as
	 * warnings.
	 */
	public final void actionPerformed(final ActionEvent e) {
		try {
			if (e.getSource().equals(loginButton)) {
				login();
			} else if (e.getSource().equals(roomButton)) {
				chatArea.sendMessage(true, false);
			} else if (e.getSource().equals(allButton)) {
				chatArea.sendMessage(true, true);
			} else {
				final JButton button = (JButton)e.getSource();
				SwingUtilities.invokeLater(new CardPanelShower(this, button));
			}
		} catch (final Exception ex) {
			logMessage("An error occurred while processing the button request");
			reportError("Client error occurred during button press", ex, false);
		}
	}

	/**
	 * Window name is "player" plus the name, e.g. "playerbob", so each player gets a separate
	 * named window.
	 */
	public final void openMemberPage(final PlayerBasic player) {
		openPage("/member/" + player.getName(), "player" + player.getName());
	}

	public final void openUpgradePage() {
		openPage("/upgrade", "upgrade");
	}

	/**
	 * Without a webRoot the URL reuses the server's protocol, host and port with the given path;
	 * with one, the path is appended to the prefix as plain text. A malformed result is only noted
	 * in chat.
	 */
	private void openPage(final String path, final String window) {
		try {
			final URL url;
			if (webRoot == null) {
				url = new URL(getServerUrl().getProtocol(), getServerUrl().getHost(), getServerUrl().getPort(), path);
			} else {
				url = new URL(webRoot + path);
			}

			browserHost.showDocument(url, window);
		} catch (final MalformedURLException ex) {
			logMessage("Attempting to open a window but URL seems malformed");
		}
	}

	/**
	 * Always opens in a new window via the "_blank" target.
	 */
	public final void openUrl(final URL url) {
		browserHost.showDocument(url, "_blank");
	}

	public final void reloadHost() {
		browserHost.reset();
	}

	public final boolean isConfirmExit() {
		return confirmExit;
	}

	public final void setConfirmExit(final boolean newConfirmExit) {
		this.confirmExit = newConfirmExit;
	}

	/**
	 * Must run on the Swing thread; leaving the room list first sends UNSUBSCRIBE_ROOM_LIST if
	 * that card was showing.
	 */
	public final void showTableCard() {
		GameUtil.assertEdt();

		unsubscribeRoomList();

		((CardLayout)cardPanel.getLayout()).show(cardPanel, "TABLE_CARD");
		tableCard.repaint();
	}

	public final boolean isTableVisible() {
		return tableCard.isVisible();
	}

	public final void showRoomCard() {
		((CardLayout)cardPanel.getLayout()).show(cardPanel, "ROOM_CARD");
	}

	/**
	 * Sends only while the room list card is visible, and asks for immediate sending.
	 */
	private void unsubscribeRoomList() {
		if (roomList.isVisible()) {
			sendToNet(new MessageBuilder(MessageType.UNSUBSCRIBE_ROOM_LIST).build(), true);
		}
	}

	/**
	 * Does nothing while logging out. Find player and options leave the room list and so
	 * unsubscribe; the three room-list buttons stay on the room card and switch its tab, the game
	 * rooms tab being named after the game manager's current type.
	 */
	protected final void onNavButton(final JButton button) {
		GameUtil.assertEdt();
		if (!loggingOut.get()) {
			final CardLayout cardLayout = (CardLayout)cardPanel.getLayout();
			if (button == findPlayerButton) {
				unsubscribeRoomList();
				cardLayout.show(cardPanel, "FIND_PLAYERS_CARD");
			} else if (button == chatRoomsButton) {
				cardLayout.show(cardPanel, "ROOM_CARD");
				roomList.showTab("Chat");
			} else if (button == gameRoomsButton) {
				cardLayout.show(cardPanel, "ROOM_CARD");
				roomList.showTab(gameManager.getCurrentType());
			} else if (button == invitesButton) {
				cardLayout.show(cardPanel, "ROOM_CARD");
				roomList.showTab("Invites");
			} else if (button == optionsButton) {
				unsubscribeRoomList();
				optionsPanel.refresh();
				cardLayout.show(cardPanel, "OPTIONS_CARD");
			}
		}
	}

	// ****************
	// Activity display
	// ****************

	public final void sendSystemMessage(final boolean forSelf, final String message) {
		showTemporaryPanel(new MessagePanel(this, forSelf, message, null, null));
	}

	public final void showDialog(final String title, final String message, final DialogListener listener) {
		showTemporaryPanel(new CreateRoomDialog(this, title, message, listener));
	}

	public final void showCreateDialog(final boolean gameMode, final String gameClass) {
		showTemporaryPanel(new RoomCreateDialog(this, gameMode, gameClass, null, null));
	}

	public final void onGuestChatBlocked() {
		// The chat panel shows the refusal itself; the blocked text is neither sent nor counted here.
	}

	public final void resetForRoomMove() {
		// The dashboard shows "Please wait..." once MOVING_ROOM is set.
		refreshRoomView();
	}

	/**
	 * Returns HTML so the label can break lines; guests get only the forfeit line, others also the
	 * note about abandoned games on their profile.
	 */
	public final String getLeaveGameMessage() {
		String message = "<html>Do you really wish to leave your current game?";
		if (getPlayer().getType().isGuest()) {
			message += "<br>If you leave you will lose this game by default.";
		} else {
			message += "<br>If you leave you will lose this game by default, and the number<br>of games you have abandoned is stored on your profile.";
		}

		message += "</html>";
		return message;
	}

	/**
	 * Swing thread only. The panel replaces any earlier temporary content; fill NONE with weights
	 * of 1 keeps it at its preferred size, centred in the card, and layout and repaint are forced
	 * on both container and panel.
	 */
	private void showTemporaryPanel(final JPanel panel) {
		GameUtil.assertEdt();

		temporaryPanel.removeAll();

		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1;
		gbc.weighty = 1;

		temporaryPanel.add(panel, gbc);
		((CardLayout)cardPanel.getLayout()).show(cardPanel, "TEMPORARY_CARD");

		temporaryPanel.doLayout();
		temporaryPanel.repaint();

		panel.doLayout();
		panel.repaint();
	}

	// *************
	// Graphics data
	// *************

	public final AbstractTheme getCurrentTheme() {
		return themes.getSelectedTheme();
	}

	public final List getThemes() {
		return themes;
	}

	/**
	 * Ids at or past the list size are reported as a warning and change nothing; a negative id
	 * fails inside the try and is reported there. The look and feel is installed before the
	 * component tree refresh, then components holding their own colours and every open chat frame
	 * are updated.
	 */
	public final void setTheme(final int themeId) {
		if (themeId >= themes.size()) {
			reportError("Invalid color scheme: " + themeId + " >= " + themes.size(), null, false);
		} else {
			try {
				themes.setSelectedTheme((AbstractTheme)themes.get(themeId));
				themes.getSelectedTheme().installLookAndFeel();

				SwingUtilities.updateComponentTreeUI(this);

				// Update table related components directly.
				if (chatArea != null) {
					chatArea.applyTheme(themes.getSelectedTheme());
				}
				if (nameLabel != null) {
					nameLabel.setForeground(themes.getSelectedTheme().getPrimary1());
				}
				if (roomView != null) {
					roomView.init();
				}
				if (table != null) {
					table.applyTheme(themes.getSelectedTheme());
				}
				for (final Iterator i = playerFrames.values().iterator(); i.hasNext();) {
					final PlayerChatFrame frame = (PlayerChatFrame)i.next();
					SwingUtilities.updateComponentTreeUI(frame);
					frame.updateChatStyle();
				}
			} catch (final Exception ex) {
				reportError("Problem updating to new theme", ex, false);
			}
		}
	}

	/**
	 * Matches by identity against the list; with no match it reports a warning and returns 0.
	 */
	public final int getThemeInt() {
		for (int i = 0; i < themes.size(); i++) {
			if (themes.getSelectedTheme() == themes.get(i)) {
				return i;
			}
		}

		reportError("Unknown theme (" + themes.getSelectedTheme().getName() + ") during getThemeInt()", null, false);
		return 0;
	}

	public final void setCompactMode(final boolean compact) {
		chatArea.setSmallText(compact);
		playerList.setSmallFont(compact);
	}

	public final boolean isCompactMode() {
		return chatArea.isSmallText();
	}

	// *********************************
	// Replaces applet init() and stop()
	// *********************************

	protected final void destroyComponents() {
		// Closes every open player chat frame with close(true); any Throwable is reported as a
		// warning rather than thrown.
		try {
			for (final Iterator i = playerFrames.values().iterator(); i.hasNext(); ) {
				final PlayerChatFrame frame = (PlayerChatFrame)i.next();
				frame.close(true);
			}
		} catch (final Throwable ex) {
			reportError("Problem during destroy components", ex, false);
		}
	}

	public final boolean isLoggingOut() {
		return loggingOut.get();
	}

	/**
	 * Setting loggingOut first makes addComment, onNavButton, handlePlayerMessage and
	 * handleMessage ignore further work. Then the logout message is queued, game threads stop, the
	 * net thread is shut down and awaited, sound stops, and a reset task is queued on the Swing
	 * thread; each step catches its own failures so the later ones still run.
	 */
	public final void logout() {
		// Flag to all components that we are closing down.
		loggingOut.set(true);
		// Lowers the JVM-wide count so a later client passes login's check.
		runningClients.decrementAndGet();

		sendLogout("You log out");

		try {
			if (gameManager != null) {
				gameManager.stopThreads();
			}
		} catch (final Throwable ex) {
			reportError("Problem shutting down game manager", ex, false);
		}

		try {
			if (netThread != null) {
				netThread.shutdown();
				try {
					// Blocks until the net thread ends; an interrupt just ends the wait.
					netThread.join();
				} catch (final InterruptedException ex) {
					// Ignore.
				}
			}
		} catch (final Throwable ex) {
			// ThreadDeath is let through silently; any other failure is reported as a warning.
			if (!(ex instanceof ThreadDeath)) {
				reportError("Problem while stopping net thread", ex, false);
			}
		}

		try {
			if (soundManager != null) {
				soundManager.stopThread();
			}
		} catch (final Throwable ex) {
			reportError("Problem shutting down sound manager", ex, false);
		}

		SwingUtilities.invokeLater(new ClientResetTask(this));
	}

	/**
	 * Sends only from an active state, not LOGGED_OUT, NOTINITIALIZED or LOGGING_OUT; setting
	 * LOGGING_OUT before queuing makes a repeat call do nothing, so at most one LOGOUT is queued.
	 */
	private void sendLogout(final String text) {
		if (getLoginState() != ClientState.LOGGED_OUT && getLoginState() != ClientState.NOTINITIALIZED) {
			if (getLoginState() != ClientState.LOGGING_OUT) {
				setLoginState(ClientState.LOGGING_OUT);
				sendToNet(new MessageBuilder(MessageType.LOGOUT).setDetail(text).build(), false);
			}
		}
	}

	// ****************
	// Utility routines
	// ****************

	public final void reportWarning(final String text) {
		reportError(text, null, false);
	}

	/**
	 * Non-abortive calls are always posted, abortive ones only until the first. The report lists
	 * the player (or the label text marked unvalidated), room, login state, memory, table size,
	 * closing flag, build, OS and Java details, then the text and any stack trace, written as one
	 * serialized String to /logReportServlet on the server host.
	 */
	public final void reportError(final String text, final Throwable ex, final boolean abortive) {
		if (abortive && errorReported.getAndSet(true)) {
			// Ensure that only one abortive error is reported.
			return;
		}

		final String playerLabel;
		if (getPlayer().getName() != null) {
			playerLabel = getPlayer().getName();
		} else {
			if (usernameLabel != null) {
				// Append the fact that we didn't get validation.
				playerLabel = usernameLabel.getText() + " (unvalidated)";
			} else {
				playerLabel = null;
			}
		}

		final String table;
		if (this.table != null) {
			table = this.table.getWidth() + "*" + this.table.getHeight();
		} else {
			table = "Table is null";
		}

		String variety;
		variety = "[" + playerLabel + "] " + (abortive ? "Abortive error" : "Warning");

		variety += " (room:" + ((RoomClient)currentRoom.get()).getRoomName() + " mode:" + getLoginState().getDescription() + " memory:" + Runtime.getRuntime().totalMemory() + " free:" + Runtime.getRuntime().freeMemory() + " size:" + table + " closing:" + loggingOut.get() + " build:18107 os:" + System.getProperty("os.name") + " java:" + System.getProperty("java.version") + " " + System.getProperty("java.vendor") + ")";

		String extraData = variety + '\n' + text;
		if (ex != null) {
			final StringWriter writer = new StringWriter();
			ex.printStackTrace(new PrintWriter(writer));

			extraData = extraData + '\n' + writer.toString();
		}

		ObjectOutputStream oos = null;
		try {
			final URLConnection connection = new URL(getServerUrl().getProtocol(), getServerUrl().getHost(), getServerUrl().getPort(), "/logReportServlet").openConnection();
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/octet-stream");

			oos = new ObjectOutputStream(new BufferedOutputStream(connection.getOutputStream()));
			oos.writeObject(extraData);
			oos.flush();

			// Opening the response stream completes the request; the response contents are not
			// used.
			new ObjectInputStream(new BufferedInputStream(connection.getInputStream())).close();
		} catch (final Throwable t) {
			// Any failure along the way, including a missing server URL, falls back to printing
			// the report to standard error.
			System.err.println(extraData);
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (final Exception ex2) {
					// Ignore.
				}
			}
		}
	}

	/**
	 * Abortive error path: during NOTINITIALIZED or LOGGING_IN the net thread is shut down and the
	 * user only sees a chat note; otherwise a logout is sent whose text tells the user what to do
	 * next. An Error also sets unrecoverableError for the whole JVM.
	 */
	public final void logError(final String text, final Throwable ex) {
		boolean interrupt = false;
		if (netThread != null && (getLoginState() == ClientState.NOTINITIALIZED || getLoginState() == ClientState.LOGGING_IN)) {
			netThread.shutdown();
			interrupt = true;
		}

		// Try to recover from any problems.
		if (gameManager != null) {
			// The game panel is hidden in every case before the report is posted.
			gameManager.hideGamePanel();
		}

		reportError(text, ex, true);

		final String message = "Sorry, an error has occurred (this has been logged on the server).";
		if (interrupt) {
			logMessage(message);
		} else {
			try {
				if (ex != null && (ex instanceof Error)) {
					unrecoverableError.set(true);
					sendLogout(message + " Please close this window and log in again.");
				} else {
					sendLogout(message + " Please log in and try again.");
				}
			} catch (final Exception ex2) {
				reportError("Problem during abortive error", ex2, false);
			}
		}
	}

	public final void sendPlayerLog(final String log) {
		sendToNet(new MessageBuilder(MessageType.PLAYER_LOG).setDetail(log).build(), false);
	}

	// *******************************
	// Interface methods for GameClientView
	// *******************************

	public final void handleBounce(final Message message) {
		// Shows the server's text, then asks the game manager to move room with an empty BOUNCE
		// message.
		logMessage(message.getDetail());
		gameManager.initiateMoveRoom(new MessageBuilder(MessageType.BOUNCE).build());
	}

	public final String getAppName() {
		return "funky snooker";
	}

	public final RoomClient getCurrentRoom() {
		return (RoomClient)currentRoom.get();
	}

	public final boolean isGameFlag() {
		return gameFlag.get();
	}

	public final PlayerChatFrame getPlayerFrame(final String name) {
		return (PlayerChatFrame)playerFrames.get(name);
	}

	// ****************
	// Helper routines
	// ****************

	public final ClientState getLoginState() {
		return (ClientState)loginState.get();
	}

	/**
	 * Buttons are refreshed only when the state actually changes; setting the same state again
	 * does nothing.
	 */
	public final void setLoginState(final ClientState login) {
		if (getLoginState() != login) {
			loginState.set(login);

			updateButtons(login);
		}
	}

	/**
	 * Off the Swing thread the work goes to a ComponentsUpdater queued with invokeLater; on it,
	 * visibility and enabled flags follow the state's isLoginShown, canPlay, canMove, isInRoom and
	 * canChat tests.
	 */
	protected final void updateButtons(final ClientState login) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new ComponentsUpdater(this, login));
		} else {
			// Auto-login hosts show the name labels, other hosts the username and password fields,
			// both only while login is shown.
			usernameLabel.setVisible(login.isLoginShown() && browserHost.isAutoLogin());
			nameLabel.setVisible(login.isLoginShown() && browserHost.isAutoLogin());

			usernameField.setVisible(login.isLoginShown() && !browserHost.isAutoLogin());
			passwordField.setVisible(login.isLoginShown() && !browserHost.isAutoLogin());

			loginButton.setVisible(login.isLoginShown());
			// The options button is shown exactly when the login button is hidden.
			optionsButton.setVisible(!login.isLoginShown());

			chatArea.setInputEnabled(login.canPlay());
			chatRoomsButton.setEnabled(login.canMove());
			gameRoomsButton.setEnabled(login.canMove());
			invitesButton.setEnabled(login.canMove());
			playerList.setEnabled(login.canMove());

			chatRoomsButton.setVisible(login.isInRoom());
			gameRoomsButton.setVisible(login.isInRoom());
			invitesButton.setVisible(login.isInRoom());
			playerScroll.setVisible(login.isInRoom());

			findPlayerButton.setVisible(login.canChat());

			refreshPlayersView();

			// Change button size based on the presence of extra buttons.
			final Insets insets = new Insets(0, 0, 0, 0);
			final UIDefaults defaults = new UIDefaults();
			defaults.put("Button.contentMargins", insets);
			if (getPlayer().getType().hasPermission(Permission.HAS_PREMIUM_PURCHASE)) {
				browserHost.disconnect();
			}

			// With both announcement permissions, three 39 px buttons share the row: options at x
			// 4, room at 4 + 39 + 4 = 47 and all at 4 + 86 = 90, ending at 129; margins are
			// zeroed, including through the Nimbus override properties.
			if (getPlayer().getType().hasPermission(Permission.DO_GLOBAL_ANNOUNCEMENT) && getPlayer().getType().hasPermission(Permission.DO_ROOM_ANNOUNCEMENT)) {
				optionsButton.setBounds(optionsButton.getX(), optionsButton.getY(), 39, 20);
				optionsButton.setMargin(insets);
				optionsButton.putClientProperty("Nimbus.Overrides", defaults);
				optionsButton.putClientProperty("Nimbus.Overrides.InheritDefaults", Boolean.TRUE);

				roomButton.setBounds(optionsButton.getX()+39+4, optionsButton.getY(), 39, 20);
				roomButton.setVisible(true);
				roomButton.setMargin(insets);
				roomButton.putClientProperty("Nimbus.Overrides", defaults);
				roomButton.putClientProperty("Nimbus.Overrides.InheritDefaults", Boolean.TRUE);

				allButton.setBounds(optionsButton.getX()+86, optionsButton.getY(), 39, 20);
				allButton.setVisible(true);
				allButton.setMargin(insets);
				allButton.putClientProperty("Nimbus.Overrides", defaults);
				allButton.putClientProperty("Nimbus.Overrides.InheritDefaults", Boolean.TRUE);

			} else if (getPlayer().getType().hasPermission(Permission.DO_ROOM_ANNOUNCEMENT)) {
				// Room announcement only: options and room are each 60 px wide, room at 4 + 60 + 4
				// = 68, and all is hidden.
				optionsButton.setBounds(optionsButton.getX(), optionsButton.getY(), 60, 20);
				optionsButton.setMargin(insets);
				optionsButton.putClientProperty("Nimbus.Overrides", defaults);
				optionsButton.putClientProperty("Nimbus.Overrides.InheritDefaults", Boolean.TRUE);

				roomButton.setBounds(optionsButton.getX()+60+4, optionsButton.getY(), 60, 20);
				roomButton.setVisible(true);
				roomButton.setMargin(insets);
				roomButton.putClientProperty("Nimbus.Overrides", defaults);
				roomButton.putClientProperty("Nimbus.Overrides.InheritDefaults", Boolean.TRUE);

				allButton.setVisible(false);
			} else {
				// Everyone else gets the full-width 125 px options button back and no announcement
				// buttons.
				optionsButton.setSize(125, 20);
				optionsButton.setMargin(null);

				roomButton.setVisible(false);
				allButton.setVisible(false);
			}
		}
	}

	/**
	 * Runs only from LOGGED_OUT. Exactly one of username and password filled is rejected; both
	 * empty is allowed and falls back to the username setting.
	 */
	private void login() {
		if (getLoginState() != ClientState.LOGGED_OUT) {
			return;
		}
		if ((usernameField.getText().length() != 0 && passwordField.getPassword().length == 0) || (usernameField.getText().length() == 0 && passwordField.getPassword().length != 0)) {
			logMessage("You must give both username and password");
		} else {
			// Refused while more than one client is counted in this JVM.
			if (runningClients.get() > 1) {
				logMessage("Login disabled, funky snooker already running on this computer (if you don't believe the game is running it is worth closing all browser windows before trying again)");
			} else {
				final long now = GameUtil.getTimeMillis();

				final long timePassed = now - lastLoginAttempt;
				// Enforces a five-second gap between attempts; for example 1200 ms after the last
				// try the wait shown is (5000 - 1200) / 1000 + 1 = 4 s.
				if (timePassed < 5*1000) {
					final int timeLeft = (int)((5*1000 - timePassed) / 1000) + 1;
					logMessage("Please wait another " + timeLeft + "s before attempting to login again");
				} else {
					lastLoginAttempt = now;

					// Moving to LOGGING_IN before sending means a second click returns at the
					// state check above.
					setLoginState(ClientState.LOGGING_IN);

					final String username;
					if (nullIfEmpty(usernameField.getText()) != null) {
						username = usernameField.getText();
					} else {
						username = getSetting(ClientSetting.username);
					}
					// An empty password becomes null; the token setting passes through nullIfEmpty
					// as well.
					final String password = nullIfEmpty(String.valueOf(passwordField.getPassword()));

					final LoginRequestPackage lrp = new LoginRequestPackage(username, getSetting(ClientSetting.token), password, GameUtil.getJavaVersion());
					netThread.handleLogin(new MessageBuilder(MessageType.LOGIN).setLoginRequestPackage(lrp).build());
				}
			}
		}
	}

	/**
	 * Maps null and "" to null and returns any other string unchanged.
	 */
	private static String nullIfEmpty(final String val) {
		return val == null || val.length() == 0 ? null : val;
	}

	private String getSetting(final ClientSetting setting) {
		return nullIfEmpty(browserHost.getSetting(setting));
	}

	/**
	 * The counter grows on every call, not only for guests, but only a guest flagged for spam or
	 * swearing is acted on: the 7th count sends a last warning and the first such call at 8 or
	 * more sends AUTO_BOOT once. Both values reset on LOGIN.
	 */
	public final void countChatSpam(final boolean spamming, final boolean swearing) {
		warningCount++;
		if (getPlayer().getType().isGuest() && (spamming || swearing)) {
			if (warningCount == 7) {
				final String comment = "Last warning, please refrain from " + (spamming ? "spamming" : "swearing");
				sendToNet(new MessageBuilder(MessageType.SYSTEM_COMMENT).setDetail(comment).build(), true);
			} else if (!autobooted && warningCount >= 8){
				sendToNet(new MessageBuilder(MessageType.AUTO_BOOT).build(), true);
				autobooted = true;
			}
		}
	}

	/**
	 * Swing thread only; showing the table card also unsubscribes from the room list if it was
	 * visible, then every chat frame refreshes its buttons.
	 */
	public final void refreshPlayers() {
		GameUtil.assertEdt();

		showTableCard();

		final Iterator i = playerFrames.values().iterator();
		while (i.hasNext()) {
			final PlayerChatFrame frame = (PlayerChatFrame)i.next();
			frame.refreshButtons();
		}
	}

	/**
	 * Both helpers wrap the text in a message of the matching type and route it through
	 * addComment.
	 */
	public final void logMessage(final String message) {
		addComment(new MessageBuilder(MessageType.FREE_TEXT_COMMENT).setDetail(message).build());
	}

	public final void showGameInfo(final String text) {
		addComment(new MessageBuilder(MessageType.GAME_INFO).setDetail(text).build());
	}

	/**
	 * Messages are dropped without notice once logout has begun.
	 */
	private void addComment(final Message message) {
		if (!loggingOut.get()) {
			chatArea.addMessage(message, false);
		}
	}

	/**
	 * Staff are never ignored. Otherwise a stored relationship decides, true only for IGNORE; with
	 * none, guests follow ignoreGuests and everyone else is accepted.
	 */
	private boolean isIgnored(final PlayerBasic newPlayer) {
		final PlayerRelationship relationship = (PlayerRelationship)relationships.get(newPlayer.getName());
		if (newPlayer.getType().isStaff()) {
			return false;
		} else if (relationship != null) {
			if (relationship.getRelationType() == Type.IGNORE) {
				return true;
			}
		} else {
			if (newPlayer.getType().isGuest()) {
				return ignoreGuests;
			} else {
				return false;
			}
		}
		return false;
	}

	public final InviteList getInviteManager() {
		return inviteManager;
	}

	/** Updates the invites button and the room list's invites. */
	public final void refreshView() {

		// Off the Swing thread it re-queues as an InvitesUpdater. The invites button takes theme
		// colours while any invite is pending and loses them at zero, then the list is pushed to
		// the room list.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new InvitesUpdater(this));
		} else {
			invitesButton.setText("invites (" + inviteManager.size() + ")");
			if (inviteManager.size() > 0) {
				invitesButton.setForeground(themes.getSelectedTheme().getBlack());
				invitesButton.setBackground(themes.getSelectedTheme().getPrimary1());
			} else {
				invitesButton.setForeground(null);
				invitesButton.setBackground(null);
			}

			roomList.showInvites(inviteManager);
		}
	}

	/**
	 * Used for join answers and LOGOUT: pending means a join succeeded and gives LOGGED_IN;
	 * otherwise LOGGED_OUT, or NOTINITIALIZED after an unrecoverable error. The game manager then
	 * resumes with true and the room view refreshes.
	 */
	private void setCurrentRoom(final RoomClient room, final boolean pending, final boolean playing) {
		currentRoom.set(room);
		gameFlag.set(playing);

		if (pending) {
			setLoginState(ClientState.LOGGED_IN);
		} else if (unrecoverableError.get()) {
			setLoginState(ClientState.NOTINITIALIZED);
		} else {
			setLoginState(ClientState.LOGGED_OUT);
		}

		gameManager.resumeGame(true);

		refreshRoomView();
	}

	// ********************
	// Game view management
	// ********************

	public final void setRoomView(final GameView roomView) {
		// The view is stored at once while its dashboard is built later on the Swing thread by a
		// DashboardCreator.
		this.roomView = roomView;

		SwingUtilities.invokeLater(new DashboardCreator(this, roomView));
	}

	public final void addTablePanel(final JPanel panel, final Dimension initialSize) {
		tableCard.showOverlay(panel, initialSize);
	}

	public final GameView getRoomView() {
		return roomView;
	}

	public final void refreshRoomView() {
		if (roomView != null) {
			roomView.onShow();
		}
	}

	public final void setRoomStatus(final String status) {
		if (roomView != null) {
			roomView.setStatus(status);
		}
	}

	/**
	 * Used for CURRENT_ROOM_VALUES_CHANGED: replaces only the room data, leaving login state and
	 * gameFlag unchanged, then refreshes chat frames and the room view.
	 */
	private void setCurrentRoom(final RoomClient newRoom) {
		currentRoom.set(newRoom);

		refreshPlayersView();

		refreshRoomView();
	}

	// *******************************************
	// Methods called from within GameMessageManager >> BilliardTable //
	// *******************************************

	public final void sendMessage(final Message message) {
		// Outgoing room requests from the table go through the game manager's room move, not
		// straight to sendToNet.
		gameManager.initiateMoveRoom(message);
	}

	/**
	 * True only for a non-tournament game room owned by the logged-in player; a guest's null name
	 * never matches.
	 */
	public final boolean isOwnRoom() {
		if (((RoomClient)currentRoom.get()).isGame() && !((RoomClient)currentRoom.get()).isTournament() && getPlayer().getName() != null && ((RoomClient)currentRoom.get()).getOwner().equals(getPlayer().getName())) {
			return true;
		} else {
			return false;
		}
	}

	public final boolean isHostingRoom() {
		return isOwnRoom();
	}

	/**
	 * A non-null player name is the only login test; guestPlayer has none.
	 */
	public final boolean isLoggedIn() {
		if (getPlayer().getName() != null) {
			return true;
		} else {
			return false;
		}
	}

	// *****************************************
	// Methods used to communicate with the net //
	// *****************************************

	protected final void refreshPlayersView() {
		// Off the Swing thread it queues an InviteButtonsUpdater; on it, every open chat frame
		// refreshes its buttons.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new InviteButtonsUpdater(this));
		} else {
			final Iterator i = playerFrames.values().iterator();
			while (i.hasNext()) {
				final PlayerChatFrame frame = (PlayerChatFrame)i.next();
				frame.refreshButtons();
			}
		}
	}

	// Pass-through.

	public final void pingServer() {
		if (netThread != null) {
			netThread.touchActivity();
		}
	}

	/** All outgoing messages go through the net thread. */
	public final void sendToNet(final Message message, boolean sendNow) {
		// Sending before buildInterface has created the net thread throws rather than dropping the
		// message.
		if (netThread == null) {
			throw new RuntimeException("Message added before NetThread was created: " + message);
		}

		netThread.queueMessage(message, sendNow);
	}

	/**
	 * Swing thread only and ignored while logging out. With no frame for the player one is
	 * created, with chat enabled only for a non-guest user and tagged with any stored
	 * relationship. When initiated, the frame is iconified with an updated title and receives the
	 * message with ping passed on; otherwise it opens closed and is raised.
	 */
	public final void handlePlayerMessage(final Message message, final boolean initiated, final boolean ping) {
		if (!loggingOut.get()) {
			GameUtil.assertEdt();

			final PlayerBasic newPlayer = message.getPlayer();
			PlayerChatFrame frame = (PlayerChatFrame)playerFrames.get(newPlayer.getName());
			if (frame == null) {
				final Type type;
				final PlayerRelationship relationship = (PlayerRelationship)relationships.get(newPlayer.getName());
				if (relationship != null) {
					type = relationship.getRelationType();
				} else {
					type = null;
				}

				// Create frame.
				final boolean closed = !initiated;
				final boolean chatEnabled;
				if (getPlayer().getType().isGuest()) {
					chatEnabled = false;
				} else {
					chatEnabled = true;
				}
				frame = new PlayerChatFrame(this, newPlayer, type, chatEnabled, closed);
				playerFrames.put(newPlayer.getName(), frame);
				// The count already includes the new frame, so the third frame opens at (54, 54).
				final int siblings = playerFrames.size();
				// Cascade new frames.
				frame.setLocation(siblings * 18, siblings * 18);

				try {
					if (!closed) {
						frame.setState(Frame.ICONIFIED);
						frame.updateTitle(true);
					}
					frame.setVisible(true);
				} catch (final Exception ex) {
					reportError("Problem making new player frame visible", ex, false);
				}

				// The server is told about the frame both on creation and when a frame with
				// disabled controls is enabled again.
				if (!loggingOut.get()) {
					// Inform server of player frame.
					sendToNet(new MessageBuilder(MessageType.TEMP_FRIEND_PLUS).setPlayer(newPlayer).build(), false);
				}
			} else if (!frame.getControlsEnabled() && !loggingOut.get()) {
				frame.setControlsEnabled(true);

				// Inform server of player frame.
				sendToNet(new MessageBuilder(MessageType.TEMP_FRIEND_PLUS).setPlayer(newPlayer).build(), false);
			}

			if (!loggingOut.get()) {
				if (initiated) {
					frame.appendMessage(message, ping);
				} else {
					frame.toFront();
				}
			}
		}
	}

	/**
	 * Appends to an open frame; with no frame the message reaches the main chat only when
	 * newMessage is set.
	 */
	private void routeToPlayer(final Message message, final boolean newMessage) {
		final PlayerChatFrame frame = (PlayerChatFrame)playerFrames.get(message.getPlayer().getName());

		if (frame != null) {
			frame.appendMessage(message, false);
		} else {
			if (newMessage) {
				addComment(message);
			}
		}
	}

	public final void showTab(final String name) {
		final PlayerChatFrame frame = (PlayerChatFrame)playerFrames.get(name);
		if (frame != null) {
			frame.toFront();
		}
	}

	/**
	 * TEMP_FRIEND_MINUS arrives with closed false: the message goes only to an open frame, whose
	 * controls are disabled. TEMP_FRIEND_PLUS arrives with closed true: nothing is routed and an
	 * open frame's controls are enabled.
	 */
	private void handleFriendStatus(final Message message, final boolean closed) {
		final PlayerBasic player = message.getPlayer();

		final PlayerChatFrame frame = (PlayerChatFrame)playerFrames.get(player.getName());

		if (!closed) {
			routeToPlayer(message, closed);
		}

		if (frame != null) {
			frame.setControlsEnabled(closed);
		}
	}

	/**
	 * A login or logout note appears only when the player was already in relationships, so the
	 * first sighting is silent. Online friends are added to the find-player list and offline ones
	 * removed; any type then replaces the stored entry and updates an open frame.
	 */
	public final void addRelationship(final PlayerRelationship relationship) {
		final PlayerList friendSearchList = findPlayersPanel.getFriendList();

		if (relationship.getRelationType() == Type.FRIEND) {
			if (relationships.get(relationship.getPlayer().getName()) != null) {
				if (relationship.isOnline()) {
					logMessage("Your friend " + LinkType.MEMBER_LINK.toLink(relationship.getPlayer().getName()) + " logs in");
				} else {
					logMessage("Your friend " + relationship.getPlayer().getName() + " logs out");
				}
			}

			if (relationship.isOnline() && !friendSearchList.containsPlayer(relationship.getPlayer())) {
				friendSearchList.addPlayer(relationship.getPlayer());
			} else if (!relationship.isOnline() && friendSearchList.containsPlayer(relationship.getPlayer())) {
				friendSearchList.removePlayer(relationship.getPlayer());
			}
		}
		relationships.put(relationship.getPlayer().getName(), relationship);

		// Update any open windows appropriately.
		final PlayerChatFrame frame = (PlayerChatFrame)playerFrames.get(relationship.getPlayer().getName());
		if (frame != null) {
			frame.setRelationship(relationship.getRelationType());
		}
	}

	/**
	 * Drops the stored entry, clears an open frame's relationship and removes the player from the
	 * find-player list whatever the relationship type was.
	 */
	public final void removeRelationship(final PlayerRelationship relationship) {
		final PlayerList friendSearchList = findPlayersPanel.getFriendList();

		relationships.remove(relationship.getPlayer().getName());

		// Update any open windows appropriately.
		final PlayerChatFrame frame = (PlayerChatFrame)playerFrames.get(relationship.getPlayer().getName());
		if (frame != null) {
			frame.setRelationship(null);
		}

		// Can't test type since removing friend, blocked or ignored.
		if (friendSearchList.containsPlayer(relationship.getPlayer())) {
			friendSearchList.removePlayer(relationship.getPlayer());
		}
	}

	/**
	 * Expects a frame for the player to be in the map, and removes it first. CLOSE_CHAT_WINDOW is
	 * sent only without override and when the frame had content with controls enabled;
	 * TEMP_FRIEND_MINUS whenever controls were enabled.
	 */
	public final void removePlayer(final PlayerBasic player, final boolean override) {
		// Remove player frame from client.
		final PlayerChatFrame frame = (PlayerChatFrame)playerFrames.get(player.getName());
		playerFrames.remove(player.getName());

		if (!override && frame.hasChatContent() && frame.getControlsEnabled())  {
			// Inform server that this frame is now closed.
			sendToNet(new MessageBuilder(MessageType.CLOSE_CHAT_WINDOW).setDetail(player.getName()).build(), false);
		}

		if (frame.getControlsEnabled())  {
			// Inform server of player frame.
			sendToNet(new MessageBuilder(MessageType.TEMP_FRIEND_MINUS).setDetail(player.getName()).build(), false);
		}
	}

	// ***************************************
	// Actions performed by the server message
	// ***************************************

	private void applyOptions(final Message message) {
		// Option flags go to OptionsDialog; game keys and values are paired by index, so both
		// arrays must be the same length.
		OptionsDialog.loadOptions(message.getOptions(), this);
		for (int loop=0; loop < message.getGameKeys().length; loop++) {
			gameOptions.put(message.getGameKeys()[loop], message.getGameOptions()[loop]);
		}
	}

	public final int getOption(final String key) {
		final Integer result = (Integer)gameOptions.get(key);
		if (result == null) {
			return -1;
		} else {
			return result.intValue();
		}
	}

	public final void setOption(final String key, final int value) {
		gameOptions.put(key, value);
		// Always stored locally. It is sent to the server only for a non-guest in a state where
		// isSeated() holds.
		if (!getPlayer().getType().isGuest() && getLoginState().isSeated()) {
			sendToNet(new MessageBuilder(MessageType.GAME_OPTIONS).setGameKey(key).setOptions(value).build(), true);
		}
	}

	public final boolean isAllFriendliesResults() {
		return allFriendliesResults;
	}

	public final void setAllFriendliesResults(final boolean newAllFriendliesResults) {
		allFriendliesResults = newAllFriendliesResults;
	}

	public final boolean isAllRankedResults() {
		return allRankedResults;
	}

	public final void setAllRankedResults(final boolean newAllRankedResults) {
		allRankedResults = newAllRankedResults;
	}

	public final boolean isAllTournamentResults() {
		return allTournamentResults;
	}

	public final void setAllTournamentResults(final boolean newAllTournamentResults) {
		allTournamentResults = newAllTournamentResults;
	}

	public final boolean isIgnoreGuests() {
		return ignoreGuests;
	}

	public final void setIgnoreGuests(final boolean newIgnoreGuests) {
		ignoreGuests = newIgnoreGuests;
	}

	public final boolean isRefusePrivateRequests() {
		return refusePrivateRequests;
	}

	public final void setRefusePrivateRequests(final boolean newRefusePrivateRequests) {
		refusePrivateRequests = newRefusePrivateRequests;
	}

	public final boolean isRefuseWhileCompeting() {
		return refuseWhileCompeting;
	}

	public final void setRefuseWhileCompeting(final boolean newRefuseWhileCompeting) {
		refuseWhileCompeting = newRefuseWhileCompeting;
	}

	// **************
	// Settings data
	// **************

	public final SoundManager getSoundManager() {
		return soundManager;
	}

	public final GameMessageManager getGameManager() {
		return gameManager;
	}

	public final BilliardTable getTable() {
		return table;
	}

	public final Image loadImage(final String url) {
		return browserHost.loadImage(url);
	}

	/**
	 * Blocks the calling thread until the image finishes loading, using a fresh tracker id from
	 * the static counter. A null image or any status other than COMPLETE throws; otherwise the
	 * image is copied onto a new RGB image when opaque, or ARGB otherwise, and the source is
	 * flushed.
	 */
	public final BufferedImage loadBufferedImage(final String url, final boolean opaque) {
		final Image image = loadImage(url);
		if (image == null) {
			throw new RuntimeException("Unable to load image: " + url);
		} else {
			// Wait for image load and block until its loaded.
			final int id = FunkyClient.imageLoadCount.incrementAndGet();
			final MediaTracker mt = new MediaTracker(this);
			mt.addImage(image, id);
			boolean interrupted = false;
			try {
				mt.waitForID(id);
			} catch (final InterruptedException ex) {
				interrupted = true;
			}

			final int status = mt.statusID(id, false);
			if (status != MediaTracker.COMPLETE) {
				throw new RuntimeException("Failed to load " + url + " (interrupted:" + interrupted + ", status:" + status + ")");
			} else {
				mt.removeImage(image);

				final BufferedImage withoutBackground = new BufferedImage(image.getWidth(null), image.getHeight(null), opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
				final Graphics2D g2 = withoutBackground.createGraphics();
				g2.drawImage(image, 0, 0, null);
				g2.dispose();

				image.flush();
				return withoutBackground;
			}
		}
	}

	/**
	 * Scales to exactly 34 x 34 whatever the source aspect ratio, drawing into an ARGB image.
	 */
	public static BufferedImage createThumbnail(final BufferedImage fullSize) {
		final Image thumbnailImage = fullSize.getScaledInstance(34, 34, Image.SCALE_SMOOTH);
		final BufferedImage thumbnail = new BufferedImage(34, 34, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g2 = thumbnail.createGraphics();
		g2.drawImage(thumbnailImage, 0, 0, null);
		g2.dispose();
		return thumbnail;
	}

	public final PlayerBasic getPlayer() {
		return (PlayerBasic)player.get();
	}

	/**
	 * "james" gives "james' game" and "bob" gives "bob's room"; with no player name the title
	 * starts with "unknown's".
	 */
	public final String getRoomTitle(final boolean game) {
		String name = "unknown";
		if (getPlayer().getName() != null) {
			name = getPlayer().getName();
		}

		final String spacer;
		if (name.endsWith("s")) {
			spacer = "'";
		} else {
			spacer = "'s";
		}

		return name + spacer + " " + (game ? "game" : "room");
	}

	public final List getGameList() {
		return getActionRegistry().getOnlineGames();
	}

	/**
	 * Returns the first online game whose class matches; with none it throws, naming the room for
	 * the report.
	 */
	public final GameLogic findGame(final String gameClass, final String roomName) {
		for (GameLogic gl : (List<GameLogic>) getActionRegistry().getOnlineGames()) {
			if (gl.getGameClass().equals(gameClass)) {
				return gl;
			}
		}
		throw new RuntimeException("Unable to find game named " + gameClass + " (" + " room name " + roomName + ")");
	}

	public final List getPracticeGames() {
		return getActionRegistry().getPracticeGames();
	}

	/**
	 * Compares each practice game's class with the manager's current title; with no match it
	 * throws.
	 */
	public final int getPracticeGameIndex() {
		for (int index = 0; index < getActionRegistry().getPracticeGames().size(); index++) {
			if (((GameLogic)getActionRegistry().getPracticeGames().get(index)).getGameClass().equals(gameManager.getCurrentTitle())) {
				return index;
			}
		}
		throw new RuntimeException("Unable to find current practice game: " + gameManager.getCurrentTitle());
	}

	public final boolean isTournamentAlerts() {
		return tournamentAlerts;
	}

	public final void setTournamentAlerts(final boolean newTournamentAlerts) {
		tournamentAlerts = newTournamentAlerts;
	}

	public final boolean isQuietJoins() {
		return quietJoins;
	}

	public final void setQuietJoins(final boolean newQuietJoins) {
		quietJoins = newQuietJoins;
	}

	protected static TimedLog getLogger() {
		return logger;
	}

	// **************************
	// Pass-through of exposures
	// **************************

	public final ChatPanel getChatArea() {
		return chatArea;
	}

	public final BufferedImage getPlaceholderImage() {
		return placeholderImage;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(final long newTimestamp) {
		timestamp = newTimestamp;
	}

	public final void updateInviteTimer(final long time) {
		inviteManager.removeExpired(time);
	}

	public final URL getServerUrl() {
		return browserHost.getServerUrl();
	}

	/**
	 * True only when the current game is both active and over.
	 */
	public final boolean canPlayNow() {
		if (!gameManager.isCurrentGameActive() || !gameManager.isGameOver()) {
			return false;
		} else {
			return true;
		}
	}

	// Receive server message.
	public final void handleMessage(final Message message) {
		// After logout has begun only LOGOUT is processed. Game message types are queued on the
		// game manager, comment types go straight to the chat, and types not listed are queued on
		// the Swing thread in a MessageDispatcher.
		if (!loggingOut.get() || message.getType() == MessageType.LOGOUT) {
			switch (message.getType()) {

			// Directly handled messages.

				// Receive login success.
				case LOGIN:
					{
						final LoginResponsePackage lrp = message.getLoginResponsePackage();

						if (!unrecoverableError.get()) {
							// Re-arms abortive error reporting for the new session unless the JVM
							// has hit an unrecoverable error.
							errorReported.set(false);
						}

						// The session token is handed to the net thread before the player and
						// state change.
						netThread.setSessionToken(lrp.getUniqueConnectionString());
						player.set(lrp.getPlayerBasic());

						warningCount = 0;
						autobooted = false;

						setLoginState(ClientState.LOGGED_IN);

						// Staff logins lower the JVM-wide count by 10, so login's more-than-one
						// check lets further clients log in alongside.
						if (getPlayer().getType().isStaff()) {
							final int runningTotal = runningClients.get();
							runningClients.set(runningTotal - 10);
						}

						// Off the Swing thread the refresh goes through a TableRefreshTask; on it,
						// the room list and every chat frame refresh here.
						if (!SwingUtilities.isEventDispatchThread()) {
							SwingUtilities.invokeLater(new TableRefreshTask(this));
						} else {
							roomList.refresh();

							final Iterator i = playerFrames.values().iterator();
							while (i.hasNext()) {
								final PlayerChatFrame frame = (PlayerChatFrame)i.next();
								frame.refreshButtons();
							}
						}
					}
					break;

				case LOGOUT:
					// The net thread is told in every case; the rest runs only if this client is
					// not already logging out.
					netThread.logout();
					if (!loggingOut.get()) {
						// A game session switch is queued and invites are dropped, frames refresh
						// on the Swing thread, the player resets to guest and any reason text is
						// shown before returning to the offline room.
						gameManager.enqueueMessage(new MessageBuilder(MessageType.SWITCH_GAME_SESSION).build(), false);
						inviteManager.clear();

						if (!SwingUtilities.isEventDispatchThread()) {
							SwingUtilities.invokeLater(new ClientStepTask(this));
						} else {
							refreshPlayers();
						}

						player.set(guestPlayer);

						if (message.getDetail() != null && message.getDetail().length() > 0) {
							logMessage(message.getDetail());
						}

						setCurrentRoom(offlineRoom, false, false);
					}

					break;
				case SWITCH_GAME_SESSION:
				case FORCED_SWITCH_GAME_SESSION:
				case GAME_START:
				case GAME_PLACE_CUE_BALL:
				case GAME_MOVED_CUE_BALL:
				case GAME_TOOK_SHOT:
				case GAME_TEXT:
				case GAME_INFO_REQUEST:
				case GAME_RETAKE_SHOT:
				case GAME_CONCEDE:
				case GAME_PUSH_OUT:
				case GAME_TABLE_CLICK:
				case GAME_PLAYER_LEFT:
				case GAME_READY_TO_START:
				case GAME_PLAYER_LIST:
				case GAME_PLAYER_WAITING_LIST:
				case GAME_MOVED_CUE_OR_SPIN_POSITION:
				case GAME_SHOT_TIME_LIMIT_EXPIRED:
				case END_GAME:
					gameManager.enqueueMessage(message, false);
					break;

				case FREE_TEXT_COMMENT:
				case TIP:
				case SYSTEM_COMMENT:
				case ANNOUNCEMENT:
				case ROOM_ANNOUNCEMENT:
				case TOURNAMENT_MESSAGE:
				case RESULT_INFO:
				case TOURNAMENT_JOIN_MESSAGE:
					addComment(message);
					break;

				case STATS_MESSAGE:
					// Stats are shown only while the show stats option is on.
					if (gameManager.isShowStats()) {
						addComment(message);
					}
					break;

				case GAME_INFO:
					showGameInfo(message.getDetail());
					break;

				case PLAYER_LOG:
					logger.send(this);
					break;

				case BOOT:
					// A BOOT is answered by queuing a LOGOUT that carries the server's text.
					sendToNet(new MessageBuilder(MessageType.LOGOUT).setDetail(message.getDetail()).build(), false);
					break;
				case CHAT:
					if (!isIgnored(message.getPlayer())) {
						addComment(message);
					}
					break;

				case TOURNAMENT_INVITE_ALERT:
				case NEW_TOURNAMENT_ALERT:
					// The sound plays only with tournament alerts on; the message is shown either
					// way.
					if (tournamentAlerts) {
						final SoundEffect soundEffect;
						if (message.getType() == MessageType.NEW_TOURNAMENT_ALERT) {
							soundEffect = SoundEffect.NEW_TOURNAMENT_ALERT;
						}else {
							soundEffect = SoundEffect.TOURNAMENT_INVITE_ALERT;
						}
						soundManager.play(soundEffect);
					}
					addComment(message);
					break;
				case LOBBY_LIST:
				case GAME_LIST:
					try {
						// Failures while updating the room list are caught and reported as
						// warnings.
						roomList.handleMessage(message);
					} catch (final Exception ex) {
						reportError("Problem while setting room list", ex, false);
					}
					break;

				// Honours server directive.

				case BOUNCE:
					handleBounce(message);
					break;

				case INVITE:
					// Refused with an IGNORE reply when the sender is ignored, or when in a game
					// room with an active game and the invite is not automated; otherwise it is
					// timestamped and added, with a chat note only if the list accepted it.
					final Invite invite = message.getInvite();

					boolean added = false;
					if (isIgnored(invite.getSender())) {
						sendToNet(new MessageBuilder(MessageType.IGNORE).setPlayer(invite.getSender()).setDetail(getPlayer().getName() + " is ignoring you").build(), false);
					} else if (((RoomClient)currentRoom.get()).isGame() && gameManager.isCurrentGameActive() && !invite.isAutomated()) {
						sendToNet(new MessageBuilder(MessageType.IGNORE).setPlayer(invite.getSender()).setDetail(getPlayer().getName() + " is already playing a game").build(), false);
					} else {
						if (tournamentAlerts && invite.isAutomated()) {
							soundManager.play(SoundEffect.TOURNAMENT_INVITE_ALERT);
						}

						invite.setInviteTime(GameUtil.getTimeMillis());
						added = inviteManager.addInvite(invite);

						if (added) {
							final String question = invite.isPlaying() ? "play" : "watch";
							logMessage(invite.getSender().getName() + " invites you to " + question + " " + invite.getRoomName() + ". " + LinkType.INVITE_LINK.toLink(invite.getRoomName()));
						}
					}

					// Ensure that any bot invitations are reported.
					if (invite.isAutomated() && !added) {
						reportError("An automated bot's invite was not added", null, false);
					}
					break;
				case CAN_JOIN_ROOM:
					// Both join answers go through setCurrentRoom with pending true; only the
					// playing flag differs.
					setCurrentRoom(message.getRoom(), true, false);
					break;
				case CAN_JOIN_ROOM_PLAYING:
					setCurrentRoom(message.getRoom(), true, true);
					break;
				case CANT_JOIN_ROOM:
					// A refused join returns to LOGGED_IN, resumes the game with false, refreshes
					// the view and shows the reason.
					setLoginState(ClientState.LOGGED_IN);
					gameManager.resumeGame(false);
					refreshRoomView();
					logMessage(message.getDetail());
					break;
				case CURRENT_ROOM_VALUES_CHANGED:
					setCurrentRoom(message.getRoom());
					break;

				// Invoked later.

				default:
					SwingUtilities.invokeLater(new MessageDispatcher(this, message));
			}
		}
	}

	/**
	 * Handles the deferred message types; an unknown type goes to logError, which treats it as
	 * abortive and may log the player out.
	 */
	protected final void handleRoomMessage(final Message message) {
		switch (message.getType()) {
			case CHAT_TO:
			case PM_INFO_MESSAGE_IF_OPEN:
				routeToPlayer(message, false);
				break;

			case PM_INFO_MESSAGE:
				// Display even if not open.
				routeToPlayer(message, true);
				break;

			// Replaces the whole player list with the received one.
			case PLAYER_LIST:
				playerList.removeAll();
				for (PlayerBasic player : message.getPlayerList()) {
					playerList.addPlayer(player);
				}
				break;
			case PLAYER_PLUS:
				if (!quietJoins && !chatMode) {
					logMessage(message.getDetail());
				}
				playerList.addPlayer(message.getPlayer());
				break;
			case PLAYER_MINUS:
				if (!quietJoins && !chatMode) {
					logMessage(message.getDetail());
				}
				playerList.removePlayer(message.getPlayer());
				break;

			// Full replacement: relationships and the find-player list are cleared, then rebuilt,
			// while online friends are gathered into one space-separated note of member links,
			// shown only if there is at least one.
			case RELATIONSHIP_LIST:
				final PlayerRelationship[] relationshipList = message.getRelationshipList();

				final PlayerList friendSearchList = findPlayersPanel.getFriendList();

				relationships.clear();

				friendSearchList.removeAll();

				// Friends.
				final StringBuilder onlineFriends = new StringBuilder();
				for (PlayerRelationship r : relationshipList) {
					relationships.put(r.getPlayer().getName(), r);

					if (r.getRelationType() == Type.FRIEND) {
						if (r.isOnline()) {
							if (onlineFriends.length() > 0) {
								onlineFriends.append(" ");
							}
							onlineFriends.append(LinkType.MEMBER_LINK.toLink(r.getPlayer().getName()));
						}
					}

					if (r.getRelationType() == Type.FRIEND && r.isOnline()) {
						friendSearchList.addPlayer(r.getPlayer());
					}
				}
				if (onlineFriends.length() > 0) {
					logMessage("You have the following friends online: " + onlineFriends);
				}
				break;
			case RELATIONSHIP_PLUS:
				addRelationship(message.getRelationship());
				break;
			case RELATIONSHIP_MINUS:
				removeRelationship(message.getRelationship());
				break;

			case FREE_TEXT_COMMENT_TO_PM:
			case IGNORE:
				handlePlayerMessage(message, true, false);
				break;

			// Checks in order: ignored (guest-wide or personal reply), refusePrivateRequests, then
			// refuseWhileCompeting when the room is ready; staff, friends and players with an open
			// frame pass the last two. Accepted messages open or update a frame with ping set and
			// may beep.
			case CHAT_FROM:
				final PlayerBasic newPlayer = message.getPlayer();
				final boolean isOpen = playerFrames.get(newPlayer.getName()) != null;
				final PlayerRelationship relationship = (PlayerRelationship)relationships.get(newPlayer.getName());
				final boolean isFriend = relationship != null && relationship.getRelationType() == Type.FRIEND;

				if (isIgnored(newPlayer)) {
					if (newPlayer.getType().isGuest() && ignoreGuests) {
						sendToNet(new MessageBuilder(MessageType.IGNORE).setPlayer(newPlayer).setDetail(getPlayer().getName() + " is ignoring all guests").build(), false);
					} else {
						sendToNet(new MessageBuilder(MessageType.IGNORE).setPlayer(newPlayer).setDetail(getPlayer().getName() + " is ignoring you").build(), false);
					}
				} else if (refusePrivateRequests && !isOpen && !isFriend && !newPlayer.getType().isStaff()) {
					sendToNet(new MessageBuilder(MessageType.IGNORE).setPlayer(newPlayer).setDetail(getPlayer().getName() + " does not accept private message requests").build(), false);
				} else if (refuseWhileCompeting && !isOpen && !isFriend && !newPlayer.getType().isStaff() && gameManager.isRoomReady((RoomClient)currentRoom.get())) {
					sendToNet(new MessageBuilder(MessageType.IGNORE).setPlayer(newPlayer).setDetail(getPlayer().getName() + " ignores private message requests whilst competing").build(), false);
				} else {
					handlePlayerMessage(message, true, true);
					if (soundManager.isPrivateMessageAlertEnabled()) {
						soundManager.play(SoundEffect.MESSAGE_BEEP);
					}
				}
				break;
			case TEMP_FRIEND_MINUS:
				handleFriendStatus(message, false);
				break;
			case TEMP_FRIEND_PLUS:
				handleFriendStatus(message, true);
				break;
			case FIND_PLAYER:
				// A found player's frame is opened without a message and raised.
				handlePlayerMessage(message, false, false);
				break;
			case OPTIONS:
				applyOptions(message);
				break;
			default:
				logError("Message type '" + message.getType() + "' is unhandled", null);
		}
	}

	public final ActionRegistry getActionRegistry() {
		return browserHost.getActionRegistry();
	}
}
