/*
 * Builds the client's tabbed options panel and moves option values between its Swing controls, the
 * GameClientView and a packed long exchanged with the server. The constructor lays out five tab
 * pages and registers this object as the ItemListener or ActionListener of every control.
 * refresh() then copies the current settings into the controls and enables the member-only ones.
 * itemStateChanged pushes each user change straight back into the view or the table, sound manager
 * or game manager it returns. Pressing ok calls saveOptions, which encodes every option into one
 * long as the detail of an OPTIONS message, and loadOptions decodes such a long back into the
 * view.
 */
package com.zalnevan.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import com.zalnevan.client.theme.AbstractTheme;
import com.zalnevan.engine.GameUtil;
import s.Message;
import s.Message.MessageBuilder;
import s.MessageType;
import s.Permission;
import s.PlayerBasic;

@SuppressWarnings("serial")
public final class OptionsDialog extends GradientPanel implements ActionListener, ItemListener {

	/**
	 * The client view that supplies every value shown here and receives every change; all reads
	 * and writes go through it or through the table, sound manager and game manager it returns.
	 */
	private final GameClientView settings;

	/* General components */
	private final JPanel headerPanel;
	private final JLabel titleLabel;
	/**
	 * Holds the MemberButton picture of a named player; refresh empties it and refills it each
	 * time it runs.
	 */
	private final JPanel playerPanel;
	private final JLabel versionLabel;
	private final JLabel javaDetailsLabel;
	private final JTabbedPane tabbedPane;

	/**
	 * The general page; unlike the other four pages, refresh never disables any of its controls.
	 */
	private final JPanel generalPanel;
	private final JLabel generalHeaderLabel;
	private final JLabel colorSchemeLabel;
	/**
	 * Filled once with the view's themes in list order, so its selected index is the theme's
	 * position in that list, which is what setTheme receives.
	 */
	private final JComboBox colorSchemeBox;
	private final JCheckBox smallFontCheck;
	private final JCheckBox soundCheck;
	private final JCheckBox alternateCuePowerCheck;
	/**
	 * Seven entries, "Default" at index 0 and then "1" to "6"; the selected index, not the text,
	 * is what resizeChatPanel receives and what bits 30-32 store.
	 */
	private final JComboBox chatHeightBox;

	private final JPanel resultsPanel;
	private final JLabel resultsHeaderLabel;
	private final JCheckBox allTournamentResultsCheck;
	private final JCheckBox allRankedResultsCheck;
	private final JCheckBox allFriendliesResultsCheck;

	private final JPanel messagesPanel;
	private final JLabel messagesHeaderLabel;
	private final JCheckBox ignoreGuestsCheck;
	private final JCheckBox ignoreNewPmCheck;
	private final JCheckBox ignorePmWhileCompetingCheck;
	private final JCheckBox suppressEntryExitCheck;

	private final JPanel gamePanel;
	private final JLabel gameHeaderLabel;
	private final JLabel shotCursorLabel;
	private final JComboBox shotCursorBox;
	private final JLabel cueTypeLabel;
	private final JPanel cueChoicePanel;
	private final JComboBox cueTypeBox;
	/**
	 * Shown instead of cueTypeBox when the player lacks Permission.CUE_CHOICE; a click reaches
	 * actionPerformed, which opens the upgrade page.
	 */
	private final JButton upgradeButton;
	private final JCheckBox confirmExitCheck;
	private final JCheckBox showStatsCheck;
	private final JCheckBox hideCueCheck;
	private final JCheckBox showFirstBallCheck;
	private final JCheckBox disableAutoWinCheck;

	private final JPanel alertsPanel;
	private final JLabel alertsHeaderLabel;
	private final JCheckBox privateMessageAlertCheck;
	private final JCheckBox tournamentInviteAlertCheck;
	private final JCheckBox countdownAlertCheck;
	private final JCheckBox sessionStartAlertCheck;
	private final JCheckBox idleLogoutAlertCheck;

	private final JButton okButton;

	private static final long serialVersionUID = 18107L;

	/* Font for button */
	private static Font buttonFont = new Font("Default", Font.PLAIN, 12);

	/* Masks (and incremental values) that define where the option is bitwised in the encoded "long" value */
	private static long colourSchemeMask = buildMask(0, 3);
	/**
	 * Bits 27-28: buildMask(27, 28) = 3 << 27 = 402653184, so the shot cursor index holds 0-3.
	 */
	private static long shotCursorMask = buildMask(27, 28);
	/**
	 * Bits 30-32, that is 7 << 30; three bits hold 0-7, which covers the chat height box indices
	 * 0-6.
	 */
	private static long chatHeightMask = buildMask(30, 32);
	/**
	 * Bits 34-37, that is 15 << 34, so the cue index read back always lies in 0-15.
	 */
	private static long cueTypeMask = buildMask(34, 37);

	/**
	 * Builds every component and wires each control to this object's listeners, but sets no option
	 * values, so the controls show real settings only after refresh() is called. The theme list is
	 * read only here, so the colour box keeps the themes the view had at construction.
	 */
	public OptionsDialog(GameClientView frame) {

		super(true, false);

		applyEmptyBorder(4);
		// Swing components belong on the event dispatch thread; the check runs before any of them
		// is built.
		GameUtil.assertEdt();

		settings = frame;

		/* General components */
		headerPanel = new JPanel();
		headerPanel.setOpaque(false);
		titleLabel = new JLabel(settings.getAppName());
		versionLabel = new JLabel("Version: 1.62 (build 18107)");

		// Reads the running JVM's version and vendor system properties for display in the header.
		String javaDetails = "Java details: " + System.getProperty("java.version") + " " + System.getProperty("java.vendor");
		javaDetailsLabel = new JLabel(javaDetails);
		// One constraints object serves the whole header; GridBagLayout copies the constraints on
		// each add, so every later add only changes the fields that differ from the previous one.
		// The same pattern repeats on each page.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		headerPanel.setLayout(new GridBagLayout());

		playerPanel = new JPanel();
		playerPanel.setLayout(new BorderLayout());
		playerPanel.setOpaque(false);

		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		// The player panel spans the three header rows (title, version, Java details) in column 0,
		// and weighty 1 lets it take the header's full height.
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.weightx = 0;
		gridBagConstraints.weighty = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		headerPanel.add(playerPanel, gridBagConstraints);

		// Column 1 gets weightx 1 and a 10-pixel left inset, so the three labels sit beside the
		// player picture and absorb spare width.
		gridBagConstraints.insets = new Insets(0, 10, 0, 0);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.weighty = 0;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.gridheight = 1;
		headerPanel.add(titleLabel, gridBagConstraints);

		gridBagConstraints.gridy++;
		headerPanel.add(versionLabel, gridBagConstraints);
		gridBagConstraints.gridy++;
		// NORTHWEST on the last label keeps it at the top of its cell when the row is taller than
		// the text.
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		headerPanel.add(javaDetailsLabel, gridBagConstraints);

		/* End the general components */

		/* General page start */
		generalPanel = new JPanel();
		generalPanel.setOpaque(false);

		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();

		generalPanel.setLayout(new GridBagLayout());
		generalHeaderLabel = new JLabel("General Options");
		gridBagConstraints3.insets = new Insets(2, 2, 0, 0);
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy = 0;
		gridBagConstraints3.gridheight = 1;
		gridBagConstraints3.gridwidth = 2;
		gridBagConstraints3.weightx = 1;
		gridBagConstraints3.weighty = 0;
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		generalPanel.add(generalHeaderLabel, gridBagConstraints3);

		colorSchemeLabel = new JLabel("Color scheme:");
		gridBagConstraints3.insets = new Insets(6, 2, 0, 0);
		gridBagConstraints3.gridy++;
		gridBagConstraints3.weightx = 0;
		gridBagConstraints3.gridwidth = 1;
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.fill = GridBagConstraints.NONE;
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		generalPanel.add(colorSchemeLabel, gridBagConstraints3);

		colorSchemeBox = new JComboBox();
		colorSchemeBox.setToolTipText("Change the colour scheme");
		// The unchecked cast relies on getThemes() holding only AbstractTheme objects; each theme
		// object itself becomes the box item, which is why refresh can select it with
		// setSelectedItem.
		for (AbstractTheme theme : (List<AbstractTheme>) settings.getThemes()) {
			colorSchemeBox.addItem(theme);
		}
		colorSchemeBox.addItemListener(this);
		gridBagConstraints3.insets = new Insets(6, 10, 0, 8);
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.gridx++;
		gridBagConstraints3.weightx = 1;
		generalPanel.add(colorSchemeBox, gridBagConstraints3);

		JLabel chatHeightLabel = new JLabel("Chat panel height:");
		gridBagConstraints3.insets = new Insets(6, 2, 0, 0);
		gridBagConstraints3.gridy++;
		gridBagConstraints3.weightx = 0;
		gridBagConstraints3.gridwidth = 1;
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.fill = GridBagConstraints.NONE;
		gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
		generalPanel.add(chatHeightLabel, gridBagConstraints3);

		chatHeightBox = new JComboBox();
		chatHeightBox.setToolTipText("Customize the height of your chat panel");

		chatHeightBox.addItem("Default");

		// Adds "1" through "6" after "Default", giving 7 items whose indices 0-6 match the range
		// getChatHeight produces.
		for (int i = 0; i < 6; i++) {
			chatHeightBox.addItem(String.valueOf(i + 1));
		}
		chatHeightBox.addItemListener(this);
		gridBagConstraints3.insets = new Insets(6, 10, 0, 8);
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.gridx++;
		gridBagConstraints3.weightx = 1;
		generalPanel.add(chatHeightBox, gridBagConstraints3);

		soundCheck = new JCheckBox("allow sound");
		soundCheck.setToolTipText("Enable or disable sound");
		soundCheck.addItemListener(this);
		gridBagConstraints3.insets = new Insets(6, 6, 0, 0);
		// gridx returns to 0 and gridwidth to 2 so each checkbox spans both the label column and
		// the control column; the game page does the same for its checkboxes.
		gridBagConstraints3.gridwidth = 2;
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy++;
		gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
		generalPanel.add(soundCheck, gridBagConstraints3);

		smallFontCheck = new JCheckBox("small font");
		smallFontCheck.setToolTipText("Use smaller text in the chat rooms");
		smallFontCheck.addItemListener(this);
		gridBagConstraints3.gridy++;
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		gridBagConstraints3.fill = GridBagConstraints.NONE;
		generalPanel.add(smallFontCheck, gridBagConstraints3);

		alternateCuePowerCheck = new JCheckBox("alternate cue power control");
		alternateCuePowerCheck.setToolTipText("An alternative mode to measure your cue power");
		alternateCuePowerCheck.addItemListener(this);
		gridBagConstraints3.gridy++;
		// weighty 1 on the last row of the page gives that row all spare vertical space, and with
		// NORTHWEST anchoring this keeps the rows packed at the top of the tab; every page ends
		// the same way.
		gridBagConstraints3.weighty = 1;
		gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
		generalPanel.add(alternateCuePowerCheck, gridBagConstraints3);

		/* General page end */

		/* Results page start */
		resultsPanel = new JPanel();
		resultsPanel.setOpaque(false);

		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();

		resultsPanel.setLayout(new GridBagLayout());
		// Left empty here; refresh sets the header text and adds "(member only)" for guests and
		// unnamed players, as it does for the messages, game and alerts headers.
		resultsHeaderLabel = new JLabel();
		gridBagConstraints4.insets = new Insets(2, 2, 0, 0);
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.gridy = 0;
		gridBagConstraints4.gridheight = 1;
		gridBagConstraints4.gridwidth = 1;
		gridBagConstraints4.weightx = 1;
		gridBagConstraints4.weighty = 0;
		gridBagConstraints4.anchor = GridBagConstraints.WEST;
		resultsPanel.add(resultsHeaderLabel, gridBagConstraints4);

		allTournamentResultsCheck = new JCheckBox("view all tournament results");
		allTournamentResultsCheck.setToolTipText("Displays all tournament results in the main chat window");
		allTournamentResultsCheck.addItemListener(this);
		gridBagConstraints4.insets = new Insets(6, 6, 0, 0);
		gridBagConstraints4.gridy++;
		gridBagConstraints4.anchor = GridBagConstraints.WEST;
		resultsPanel.add(allTournamentResultsCheck, gridBagConstraints4);

		allRankedResultsCheck = new JCheckBox("view all ranked results");
		allRankedResultsCheck.setToolTipText("Displays all ranked results in the main chat window");
		allRankedResultsCheck.addItemListener(this);
		gridBagConstraints4.gridy++;
		gridBagConstraints4.anchor = GridBagConstraints.WEST;
		resultsPanel.add(allRankedResultsCheck, gridBagConstraints4);

		allFriendliesResultsCheck = new JCheckBox("view all results of friendlies");
		allFriendliesResultsCheck.setToolTipText("Displays all friendly results in the main chat window");
		allFriendliesResultsCheck.addItemListener(this);
		gridBagConstraints4.gridy++;
		gridBagConstraints4.weighty = 1;
		gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
		resultsPanel.add(allFriendliesResultsCheck, gridBagConstraints4);
		/* Results page end */

		/* Messages page start */
		messagesPanel = new JPanel();
		messagesPanel.setOpaque(false);

		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();

		messagesPanel.setLayout(new GridBagLayout());
		messagesHeaderLabel = new JLabel();
		gridBagConstraints5.insets = new Insets(2, 2, 0, 0);
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 0;
		gridBagConstraints5.gridheight = 1;
		gridBagConstraints5.gridwidth = 1;
		gridBagConstraints5.weightx = 1;
		gridBagConstraints5.weighty = 0;
		gridBagConstraints5.anchor = GridBagConstraints.WEST;
		messagesPanel.add(messagesHeaderLabel, gridBagConstraints5);

		ignoreGuestsCheck = new JCheckBox("ignore guests");
		ignoreGuestsCheck.setToolTipText("Ignore all comments by guests");
		ignoreGuestsCheck.addItemListener(this);
		gridBagConstraints5.gridy++;
		gridBagConstraints5.insets = new Insets(6, 6, 0, 0);
		gridBagConstraints5.anchor = GridBagConstraints.WEST;
		messagesPanel.add(ignoreGuestsCheck, gridBagConstraints5);

		ignoreNewPmCheck = new JCheckBox("ignore new PM requests");
		ignoreNewPmCheck.setToolTipText("Ignore all new personal messages except from your friend list and staff");
		ignoreNewPmCheck.addItemListener(this);
		gridBagConstraints5.gridy++;
		gridBagConstraints5.anchor = GridBagConstraints.WEST;
		messagesPanel.add(ignoreNewPmCheck, gridBagConstraints5);

		ignorePmWhileCompetingCheck = new JCheckBox("(while competing)");
		ignorePmWhileCompetingCheck
				.setToolTipText("Ignore all new personal messages when in game except from your friend list, staff and during friendlies");
		ignorePmWhileCompetingCheck.addItemListener(this);
		gridBagConstraints5.gridy++;
		// The 30-pixel left inset indents this box under "ignore new PM requests", whose state
		// also drives this one in itemStateChanged.
		gridBagConstraints5.insets = new Insets(4, 30, 0, 0);
		messagesPanel.add(ignorePmWhileCompetingCheck, gridBagConstraints5);

		suppressEntryExitCheck = new JCheckBox("suppress entry/exit messages");
		suppressEntryExitCheck.setToolTipText("Hide all member entry and exit messages");
		suppressEntryExitCheck.addItemListener(this);
		gridBagConstraints5.gridy++;
		gridBagConstraints5.weighty = 1;
		gridBagConstraints5.insets = new Insets(6, 6, 0, 0);
		gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
		messagesPanel.add(suppressEntryExitCheck, gridBagConstraints5);
		/* Messages page end */

		/* Game options page start */
		gamePanel = new JPanel();
		gamePanel.setOpaque(false);

		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();

		gamePanel.setLayout(new GridBagLayout());
		gameHeaderLabel = new JLabel();
		gridBagConstraints6.insets = new Insets(2, 2, 0, 0);
		gridBagConstraints6.gridx = 0;
		gridBagConstraints6.gridy = 0;
		gridBagConstraints6.gridheight = 1;
		gridBagConstraints6.gridwidth = 2;
		gridBagConstraints6.weightx = 1;
		gridBagConstraints6.weighty = 0;
		gridBagConstraints6.anchor = GridBagConstraints.WEST;
		gamePanel.add(gameHeaderLabel, gridBagConstraints6);

		shotCursorLabel = new JLabel("Shot cursor:");
		gridBagConstraints6.insets = new Insets(6, 2, 0, 0);
		gridBagConstraints6.gridy++;
		gridBagConstraints6.weightx = 0;
		gridBagConstraints6.gridwidth = 1;
		gridBagConstraints6.gridx = 0;
		gridBagConstraints6.fill = GridBagConstraints.NONE;
		gridBagConstraints6.anchor = GridBagConstraints.WEST;
		gamePanel.add(shotCursorLabel, gridBagConstraints6);

		shotCursorBox = new JComboBox();
		shotCursorBox.setToolTipText("Change your shot cursor");
		// Every ShotCursorStyle constant is added in declaration order, and the style object
		// itself is the item later cast and passed to setShotCursor.
		for (ShotCursorStyle s : ShotCursorStyle.values()) {
			shotCursorBox.addItem(s);
		}
		shotCursorBox.addItemListener(this);
		gridBagConstraints6.insets = new Insets(6, 10, 0, 8);
		gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.gridx++;
		gridBagConstraints6.weightx = 1;
		gamePanel.add(shotCursorBox, gridBagConstraints6);

		cueTypeLabel = new JLabel("Cue type:");
		gridBagConstraints6.insets = new Insets(6, 2, 0, 0);
		gridBagConstraints6.gridy++;
		gridBagConstraints6.weightx = 0;
		gridBagConstraints6.gridwidth = 1;
		gridBagConstraints6.gridx = 0;
		gridBagConstraints6.fill = GridBagConstraints.NONE;
		gridBagConstraints6.anchor = GridBagConstraints.WEST;
		gamePanel.add(cueTypeLabel, gridBagConstraints6);

		cueTypeBox = new JComboBox();
		cueTypeBox.setToolTipText("Change your cue");

		// All CueStyle constants are added, but the box is visible only while refresh has placed
		// it in cueChoicePanel.
		for (CueStyle c : CueStyle.values()) {
			cueTypeBox.addItem(c);
		}

		cueTypeBox.addItemListener(this);

		// Creates the link-styled button from a label, a tooltip and the shared static buttonFont.
		upgradeButton = HyperlinkButton.create("Requires upgrade", "Premium account required to alter cue", buttonFont);
		upgradeButton.addActionListener(this);

		/* Holds either the cue box or the upgrade button, chosen on refresh */
		cueChoicePanel = new JPanel();
		// A 1x1 grid lets whichever single component refresh adds fill the whole cell beside the
		// cue label.
		cueChoicePanel.setLayout(new GridLayout(1, 1));
		cueChoicePanel.setOpaque(false);
		gridBagConstraints6.insets = new Insets(6, 10, 0, 8);
		gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.gridx++;
		gridBagConstraints6.weightx = 1;
		gamePanel.add(cueChoicePanel, gridBagConstraints6);

		confirmExitCheck = new JCheckBox("confirm dialog before exiting");
		confirmExitCheck.setToolTipText("Show a confirmation dialog before quitting (browser dependent)");
		confirmExitCheck.addItemListener(this);
		gridBagConstraints6.insets = new Insets(6, 6, 0, 0);
		gridBagConstraints6.gridx = 0;
		gridBagConstraints6.gridy++;
		gridBagConstraints6.gridwidth = 2;
		gamePanel.add(confirmExitCheck, gridBagConstraints6);

		showStatsCheck = new JCheckBox("show additional stats");
		showStatsCheck.setToolTipText("Show additional information about ranking calculations");
		showStatsCheck.addItemListener(this);
		gridBagConstraints6.gridy++;
		gamePanel.add(showStatsCheck, gridBagConstraints6);

		hideCueCheck = new JCheckBox("hide cue when lining up");
		hideCueCheck.setToolTipText("Hide cue when lining up a shot");
		hideCueCheck.addItemListener(this);
		gridBagConstraints6.gridy++;
		gamePanel.add(hideCueCheck, gridBagConstraints6);

		showFirstBallCheck = new JCheckBox("show first ball hit");
		showFirstBallCheck.setToolTipText("Show a picture of the first ball the cue ball contacted");
		showFirstBallCheck.addItemListener(this);
		gridBagConstraints6.gridy++;
		gamePanel.add(showFirstBallCheck, gridBagConstraints6);

		disableAutoWinCheck = new JCheckBox("disable automatic tournament win");
		disableAutoWinCheck
				.setToolTipText("<html>Disables automatic win immediately after opponent leaves<br>(only applies for games with breaks).<br>You must finish your break before time runs out or you may<br>be timed out.</html>");
		disableAutoWinCheck.addItemListener(this);
		gridBagConstraints6.gridy++;
		gridBagConstraints6.weighty = 1;
		gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
		gamePanel.add(disableAutoWinCheck, gridBagConstraints6);

		/* Game options page end */

		/* Alerts options page start */
		alertsPanel = new JPanel();
		alertsPanel.setOpaque(false);

		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();

		alertsPanel.setLayout(new GridBagLayout());
		alertsHeaderLabel = new JLabel();
		gridBagConstraints7.insets = new Insets(2, 2, 0, 0);
		gridBagConstraints7.gridx = 0;
		gridBagConstraints7.gridy = 0;
		gridBagConstraints7.gridheight = 1;
		gridBagConstraints7.gridwidth = 1;
		gridBagConstraints7.weightx = 1;
		gridBagConstraints7.weighty = 0;
		gridBagConstraints7.anchor = GridBagConstraints.WEST;
		alertsPanel.add(alertsHeaderLabel, gridBagConstraints7);

		privateMessageAlertCheck = new JCheckBox("alert for private message");
		privateMessageAlertCheck.setToolTipText("Audible alert when you receive a private message");
		privateMessageAlertCheck.addItemListener(this);
		gridBagConstraints7.insets = new Insets(6, 6, 0, 0);
		gridBagConstraints7.gridy++;
		alertsPanel.add(privateMessageAlertCheck, gridBagConstraints7);

		tournamentInviteAlertCheck = new JCheckBox("tournament invite alert");
		tournamentInviteAlertCheck.setToolTipText("Audible alert when you receive a tournament invite");
		tournamentInviteAlertCheck.addItemListener(this);
		gridBagConstraints7.gridy++;
		alertsPanel.add(tournamentInviteAlertCheck, gridBagConstraints7);

		countdownAlertCheck = new JCheckBox("countdown alert");
		countdownAlertCheck.setToolTipText("Audible alert for last 5 seconds of shot timer");
		countdownAlertCheck.addItemListener(this);
		gridBagConstraints7.gridy++;
		alertsPanel.add(countdownAlertCheck, gridBagConstraints7);

		sessionStartAlertCheck = new JCheckBox("alert before game session start");
		sessionStartAlertCheck.setToolTipText("Audible alert when a game is ready to play");
		sessionStartAlertCheck.addItemListener(this);
		gridBagConstraints7.gridy++;
		alertsPanel.add(sessionStartAlertCheck, gridBagConstraints7);

		idleLogoutAlertCheck = new JCheckBox("alert before idle logout");
		idleLogoutAlertCheck.setToolTipText("Audible alert when you're about to be logged out due to idling");
		idleLogoutAlertCheck.addItemListener(this);
		gridBagConstraints7.gridy++;
		gridBagConstraints7.weighty = 1;
		gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
		alertsPanel.add(idleLogoutAlertCheck, gridBagConstraints7);

		okButton = new JButton("ok");
		okButton.setToolTipText("Closes dialog");
		okButton.addActionListener(this);
		okButton.setSize(125, 20);

		/* Alerts options page end */

		tabbedPane = new JTabbedPane();

		// The order of these calls is the order the pages appear; each tab gets a tooltip and no
		// icon.
		tabbedPane.addTab("general", null, generalPanel, "General options");
		tabbedPane.addTab("results", null, resultsPanel, "Choose which results you view");
		tabbedPane.addTab("messages", null, messagesPanel, "How you deal with messages");
		tabbedPane.addTab("game", null, gamePanel, "Game options");
		tabbedPane.addTab("alerts", null, alertsPanel, "Audible alert options");

		GradientPanel topPanel = new GradientPanel(false, true);
		topPanel.applyEmptyBorder(14);

		// Minimum, preferred and maximum are all 400x415, so the layouts treat the content block
		// as a fixed size whatever the window size.
		topPanel.setMinimumSize(new Dimension(400, 415));
		topPanel.setPreferredSize(new Dimension(400, 415));
		topPanel.setMaximumSize(new Dimension(400, 415));

		GridBagConstraints c = new GridBagConstraints();
		topPanel.setLayout(new GridBagLayout());

		c.insets = new Insets(10, 20, 0, 10);
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weighty = 0;
		c.weightx = 1;
		c.anchor = GridBagConstraints.WEST;
		topPanel.add(headerPanel, c);

		// Only the tabbed pane gets weighty 1 and BOTH fill, so it takes all the height the header
		// and ok button leave.
		c.insets = new Insets(10, 10, 10, 10);
		c.weighty = 1;
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		topPanel.add(tabbedPane, c);

		c.insets = new Insets(0, 0, 10, 10);
		c.gridy++;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		// EAST anchor with NONE fill keeps the ok button at its natural size in the bottom right
		// corner.
		c.anchor = GridBagConstraints.EAST;
		topPanel.add(okButton, c);

		setLayout(new GridBagLayout());

		GridBagConstraints gbc;
		gbc = new GridBagConstraints();
		// With fill NONE and both weights 1, the fixed-size top panel stays centred in this panel
		// when there is extra space.
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1;
		gbc.weighty = 1;
		add(topPanel, gbc);
	}

	/**
	 * Updates all components from the current settings. Member-only options are disabled for guests and unnamed players.
	 */
	public final void refresh() {

		// Runs on the event dispatch thread like the constructor, since it edits the live
		// component tree.
		GameUtil.assertEdt();

		PlayerBasic pb = settings.getPlayer();
		// Works as a flag: 1 for a player with no name or of a guest type, 0 otherwise. Each
		// member-only control below is enabled only when it is 0, while the general page stays
		// enabled for everyone.
		int numMemberOnlyOptions = (pb.getName() == null || pb.getType().isGuest()) ? 1 : 0;

		// The header picture is rebuilt on every refresh; with a null name the panel is left
		// empty.
		playerPanel.removeAll();
		if (pb.getName() != null) {
			MemberButton memberButton = new MemberButton(pb, settings.getGameManager(), 45, 60);
			playerPanel.add(memberButton);
		}

		// Each setSelected or setSelectedItem that actually changes a control fires
		// itemStateChanged, which writes the same value straight back into the setting it was read
		// from.
		colorSchemeBox.setSelectedItem(settings.getCurrentTheme());
		smallFontCheck.setSelected(settings.isCompactMode());
		soundCheck.setSelected(settings.getSoundManager().isEnabled());
		alternateCuePowerCheck.setSelected(settings.getTable().isAlternateCuePower());
		// getChatHeight clamps the view's row count to 0-6, so setSelectedIndex always receives a
		// valid index for the 7-item box.
		chatHeightBox.setSelectedIndex(getChatHeight(settings));

		/* Results page refresh */
		String resultsHeaderText = (numMemberOnlyOptions == 0) ? "Result Options" : "Results Options (member only)";
		resultsHeaderLabel.setText(resultsHeaderText);

		allTournamentResultsCheck.setSelected(settings.isAllTournamentResults());
		allTournamentResultsCheck.setEnabled(numMemberOnlyOptions == 0);
		allRankedResultsCheck.setSelected(settings.isAllRankedResults());
		allRankedResultsCheck.setEnabled(numMemberOnlyOptions == 0);
		allFriendliesResultsCheck.setSelected(settings.isAllFriendliesResults());
		allFriendliesResultsCheck.setEnabled(numMemberOnlyOptions == 0);
		/* Results page refresh end */

		/* Messages page refresh */
		String messagesHeaderText = (numMemberOnlyOptions == 0) ? "Messages Options" : "Messages Options (member only)";
		messagesHeaderLabel.setText(messagesHeaderText);

		ignoreGuestsCheck.setSelected(settings.isIgnoreGuests());
		ignoreGuestsCheck.setEnabled(numMemberOnlyOptions == 0);
		ignoreNewPmCheck.setSelected(settings.isRefusePrivateRequests());
		ignoreNewPmCheck.setEnabled(numMemberOnlyOptions == 0);
		ignorePmWhileCompetingCheck.setSelected(settings.isRefuseWhileCompeting());
		// Greyed out whenever new PM requests are already refused, the same rule itemStateChanged
		// applies when ignoreNewPmCheck changes.
		ignorePmWhileCompetingCheck.setEnabled((numMemberOnlyOptions == 0) && !settings.isRefusePrivateRequests());
		suppressEntryExitCheck.setSelected(settings.isQuietJoins());
		suppressEntryExitCheck.setEnabled(numMemberOnlyOptions == 0);
		/* Messages page refresh end */

		/* Game options page refresh */
		String gameHeaderText = (numMemberOnlyOptions == 0) ? "Game Options" : "Game Options (member only)";
		gameHeaderLabel.setText(gameHeaderText);

		// The cue slot is emptied and refilled each time, so exactly one of cueTypeBox and
		// upgradeButton is present; the choice follows Permission.CUE_CHOICE, not the member flag.
		cueChoicePanel.removeAll();
		if (settings.getPlayer().getType().hasPermission(Permission.CUE_CHOICE)) {
			cueChoicePanel.add(cueTypeBox);
		} else {
			cueChoicePanel.add(upgradeButton);
		}

		shotCursorBox.setSelectedItem(settings.getTable().getShotCursor());
		shotCursorBox.setEnabled(numMemberOnlyOptions == 0);

		cueTypeBox.setSelectedItem(settings.getTable().getCueStick().getCue());
		// Enabled by the permission alone, so a player with CUE_CHOICE can change the cue even
		// when the member flag disables the rest of the page.
		cueTypeBox.setEnabled(settings.getPlayer().getType().hasPermission(Permission.CUE_CHOICE));

		confirmExitCheck.setSelected(settings.isConfirmExit());
		confirmExitCheck.setEnabled(numMemberOnlyOptions == 0);
		showStatsCheck.setSelected(settings.getGameManager().isShowStats());
		showStatsCheck.setEnabled(numMemberOnlyOptions == 0);
		hideCueCheck.setSelected(settings.getTable().isHideCue());
		hideCueCheck.setEnabled(numMemberOnlyOptions == 0);
		showFirstBallCheck.setSelected(settings.getTable().isShowFirstBallHit());
		showFirstBallCheck.setEnabled(numMemberOnlyOptions == 0);
		// The box means auto win off, so it shows the inverse of isAutoWin; itemStateChanged and
		// bit 33 of the options long invert it the same way.
		disableAutoWinCheck.setSelected(!settings.getGameManager().isAutoWin());
		disableAutoWinCheck.setEnabled(numMemberOnlyOptions == 0);
		/* Game options page refresh end */

		/* Alerts options page refresh */
		String alertHeaderText = (numMemberOnlyOptions == 0) ? "Sound Options" : "Sound Options (member only)";
		alertsHeaderLabel.setText(alertHeaderText);

		privateMessageAlertCheck.setSelected(settings.getSoundManager().isPrivateMessageAlertEnabled());
		privateMessageAlertCheck.setEnabled(numMemberOnlyOptions == 0);
		tournamentInviteAlertCheck.setSelected(settings.isTournamentAlerts());
		tournamentInviteAlertCheck.setEnabled(numMemberOnlyOptions == 0);
		countdownAlertCheck.setSelected(settings.getSoundManager().isTickSoundsEnabled());
		countdownAlertCheck.setEnabled(numMemberOnlyOptions == 0);
		sessionStartAlertCheck.setSelected(settings.getSoundManager().isSessionStartAlertEnabled());
		sessionStartAlertCheck.setEnabled(numMemberOnlyOptions == 0);
		idleLogoutAlertCheck.setSelected(settings.getSoundManager().isIdleLogoutAlertEnabled());
		idleLogoutAlertCheck.setEnabled(numMemberOnlyOptions == 0);
		/* Alerts options page refresh end */

		SwingUtilities.updateComponentTreeUI(this);
	}

	/**
	 * Handles the two buttons. Ok sends the options only while the view reports a login, then
	 * returns to the table card in either case; the upgrade link only opens the upgrade page.
	 */
	@Override
	public final void actionPerformed(final ActionEvent e) {

		if (e.getSource().equals(okButton)) {
			// Without a login the changes already applied through itemStateChanged stay in the
			// view but no OPTIONS message is sent.
			if (settings.isLoggedIn()) {
				saveOptions(settings);
			}
			// showTableCard runs whether or not anything was sent, so the ok button always leaves
			// this panel.
			settings.showTableCard();
			return;
		} else if (e.getSource().equals(upgradeButton)) {
			settings.openUpgradePage();
		}
	}

	/**
	 * Applies one changed control to its setting as soon as it changes, finding it by comparing
	 * the event source with each field in turn. getStateChange is not consulted, so a combo box
	 * change, which Swing reports as a deselect followed by a select, runs its branch for both
	 * events, each time with the already-new selection.
	 */
	@Override
	public final void itemStateChanged(final ItemEvent e) {

		// Any failure in a setter is caught so it does not propagate into Swing's event dispatch:
		// an Exception is logged and reported through reportError, and any other Throwable, such
		// as an Error, is only logged.
		try {
			if (e.getSource().equals(soundCheck)) {
				settings.getSoundManager().setEnabled(soundCheck.isSelected());
			} else if (e.getSource().equals(chatHeightBox)) {
				// The index 0-6 is passed as it stands; repaint then redraws this panel after the
				// view resizes its chat area.
				settings.resizeChatPanel(chatHeightBox.getSelectedIndex());
				repaint();
			} else if (e.getSource().equals(alternateCuePowerCheck)) {
				settings.getTable().setAlternateCuePower(alternateCuePowerCheck.isSelected());
			} else if (e.getSource().equals(tournamentInviteAlertCheck)) {
				settings.setTournamentAlerts(tournamentInviteAlertCheck.isSelected());
			} else if (e.getSource().equals(privateMessageAlertCheck)) {
				settings.getSoundManager().setPrivateMessageAlertEnabled(privateMessageAlertCheck.isSelected());
			} else if (e.getSource().equals(countdownAlertCheck)) {
				settings.getSoundManager().setTickSoundsEnabled(countdownAlertCheck.isSelected());
			} else if (e.getSource().equals(sessionStartAlertCheck)) {
				settings.getSoundManager().setSessionStartAlertEnabled(sessionStartAlertCheck.isSelected());
			} else if (e.getSource().equals(idleLogoutAlertCheck)) {
				settings.getSoundManager().setIdleLogoutAlertEnabled(idleLogoutAlertCheck.isSelected());
			} else if (e.getSource().equals(suppressEntryExitCheck)) {
				settings.setQuietJoins(suppressEntryExitCheck.isSelected());
			} else if (e.getSource().equals(showStatsCheck)) {
				settings.getGameManager().setShowStats(showStatsCheck.isSelected());
			} else if (e.getSource().equals(showFirstBallCheck)) {
				settings.getTable().setShowFirstBallHit(showFirstBallCheck.isSelected());
			} else if (e.getSource().equals(disableAutoWinCheck)) {
				// Inverted: a ticked box turns auto win off.
				settings.getGameManager().setAutoWin(!disableAutoWinCheck.isSelected());
			} else if (e.getSource().equals(hideCueCheck)) {
				settings.getTable().setHideCue(hideCueCheck.isSelected());
			} else if (e.getSource().equals(confirmExitCheck)) {
				settings.setConfirmExit(confirmExitCheck.isSelected());
			} else if (e.getSource().equals(smallFontCheck)) {
				settings.setCompactMode(smallFontCheck.isSelected());
			} else if (e.getSource().equals(allFriendliesResultsCheck)) {
				settings.setAllFriendliesResults(allFriendliesResultsCheck.isSelected());
			} else if (e.getSource().equals(allRankedResultsCheck)) {
				settings.setAllRankedResults(allRankedResultsCheck.isSelected());
			} else if (e.getSource().equals(allTournamentResultsCheck)) {
				settings.setAllTournamentResults(allTournamentResultsCheck.isSelected());
			} else if (e.getSource().equals(ignoreGuestsCheck)) {
				settings.setIgnoreGuests(ignoreGuestsCheck.isSelected());
			} else if (e.getSource().equals(ignoreNewPmCheck)) {
				settings.setRefusePrivateRequests(ignoreNewPmCheck.isSelected());
				ignorePmWhileCompetingCheck.setSelected(ignoreNewPmCheck.isSelected());
				settings.setRefuseWhileCompeting(ignorePmWhileCompetingCheck.isSelected());
				ignorePmWhileCompetingCheck.setEnabled(!ignoreNewPmCheck.isSelected());
			} else if (e.getSource().equals(ignorePmWhileCompetingCheck)) {
				settings.setRefuseWhileCompeting(ignorePmWhileCompetingCheck.isSelected());
			} else if (e.getSource().equals(colorSchemeBox)) {
				// setTheme gets the box position, which equals the theme's position in getThemes()
				// because the box was filled in that order.
				settings.setTheme(colorSchemeBox.getSelectedIndex());
			} else if (e.getSource().equals(shotCursorBox)) {
				// The cast holds because the box was filled only with ShotCursorStyle constants.
				settings.getTable().setShotCursor((ShotCursorStyle) shotCursorBox.getSelectedItem());
			} else if (e.getSource().equals(cueTypeBox)) {
				// The local cue style changes first, then the game manager's queue is told with a
				// message that carries no detail.
				settings.getTable().getCueStick().setCue((CueStyle) cueTypeBox.getSelectedItem());

				Message m = new MessageBuilder(MessageType.NEW_CUE_SELECTED).build();
				settings.getGameManager().enqueueMessage(m, true);
			}
		} catch (Exception ex) {
			settings.logMessage("A problem occurred while changing user options");
			settings.reportError("Problem while setting user options", ex, false);
		} catch (Throwable t) {
			settings.logError("Problem changing user options", t);
		}
	}

	/**
	 * Packs every option into one long and sends it as the detail of an OPTIONS message. Layout:
	 * bits 0-3 from getThemeInt; 4 sound off; 5 small font; 6 ignore new PM; 7 ignore guests; 8,
	 * 9, 10 all tournament, ranked and friendly results; 12 ignore PM while competing; 13 no exit
	 * confirm; 14 extra stats; 15-19 not written; 20 tournament invite alert; 21
	 * countdown alert; 22 suppress entry/exit; 23 session start alert; 24 private message alert;
	 * 25 alternate cue power; 26 first ball hit; 27-28 shot cursor; 29 hide cue; 30-32 chat height;
	 * 33 auto win off; 34-37 cue style; 38 idle logout alert.
	 */
	public static void saveOptions(final GameClientView settings) {

		// Fields are added rather than ORed; the sum equals a bitwise OR only while each value
		// fits its field: theme 0-15, shot cursor 0-3, chat height 0-7, cue index 0-15. Example:
		// theme 2, sound off and chat height 3, with every other field and flag bit clear, give 2
		// + 16 + 3221225472 = 3221225490.
		long options = 0L;

		/* Options that aren't handled by simple booleans */
		options += encodeValue(settings.getThemeInt(), 0);
		options += encodeValue(settings.getTable().getShotCursorIndex(), 27);
		// getChatHeight clamps to 0-6, so this field always fits its three bits.
		options += encodeValue(getChatHeight(settings), 30);
		options += encodeValue(settings.getTable().getCueStick().getCueIndex(), 34);

		/* Options that just get put in as a boolean */
		options += maskIf(!settings.getSoundManager().isEnabled(), 4);
		options += maskIf(settings.getTable().isAlternateCuePower(), 25);
		options += maskIf(settings.isCompactMode(), 5);
		options += maskIf(settings.isAllFriendliesResults(), 10);
		options += maskIf(settings.isAllRankedResults(), 9);
		options += maskIf(settings.isAllTournamentResults(), 8);
		options += maskIf(settings.isRefusePrivateRequests(), 6);
		options += maskIf(settings.isRefuseWhileCompeting(), 12);
		options += maskIf(!settings.isConfirmExit(), 13);
		options += maskIf(settings.getGameManager().isShowStats(), 14);
		options += maskIf(settings.getTable().isShowFirstBallHit(), 26);
		options += maskIf(!settings.getGameManager().isAutoWin(), 33);
		options += maskIf(settings.getTable().isHideCue(), 29);
		options += maskIf(settings.isTournamentAlerts(), 20);
		options += maskIf(settings.getSoundManager().isTickSoundsEnabled(), 21);
		options += maskIf(settings.isQuietJoins(), 22);
		options += maskIf(settings.isIgnoreGuests(), 7);
		options += maskIf(settings.getSoundManager().isSessionStartAlertEnabled(), 23);
		options += maskIf(settings.getSoundManager().isPrivateMessageAlertEnabled(), 24);
		options += maskIf(settings.getSoundManager().isIdleLogoutAlertEnabled(), 38);

		// The long travels as its decimal text in the message detail, for example "3221225490" for
		// the case traced above.
		Message m = new MessageBuilder(MessageType.OPTIONS).setDetail(String.valueOf(options)).build();
		settings.sendToNet(m, true);
	}

	/**
	 * Decodes a long in the saveOptions layout and applies each field to the view, table, sound
	 * manager and game manager. It changes settings only, so the dialog's controls show the new
	 * values after the next refresh(). Example: 3221225490 yields theme 2 from bits 0-3, chat
	 * height 3 from bits 30-32 and sound off from bit 4.
	 */
	public static void loadOptions(final long options, final GameClientView settings) {

		/* Handle non-boolean options first */
		settings.setTheme(extractField(options, colourSchemeMask, 0));
		// Shot cursor index 0-3 from bits 27-28.
		settings.getTable().setShotCursorIndex(extractField(options, shotCursorMask, 27));

		// Bits 34-37 are applied, and the game manager told, only when the player has CUE_CHOICE.
		// Otherwise the stored cue style is left untouched.
		if (settings.getPlayer().getType().hasPermission(Permission.CUE_CHOICE)) {
			// selectCue receives the raw index 0-15 taken from bits 34-37.
			settings.getTable().getCueStick().selectCue(extractField(options, cueTypeMask, 34));

			Message m = new MessageBuilder(MessageType.NEW_CUE_SELECTED).build();
			settings.getGameManager().enqueueMessage(m, true);
		}

		// The three-bit field can return 0-7, while saveOptions only writes 0-6.
		settings.resizeChatPanel(extractField(options, chatHeightMask, 30));

		// The inverted flags are undone here and below: a set bit 4 turns sound off, 13 turns exit
		// confirmation off, 33 turns auto win off.
		settings.getSoundManager().setEnabled(!isBitSet(options, 4));
		settings.getTable().setAlternateCuePower(isBitSet(options, 25));
		settings.setCompactMode(isBitSet(options, 5));
		settings.setAllFriendliesResults(isBitSet(options, 10));
		settings.setAllRankedResults(isBitSet(options, 9));
		settings.setAllTournamentResults(isBitSet(options, 8));
		settings.setIgnoreGuests(isBitSet(options, 7));
		settings.setRefusePrivateRequests(isBitSet(options, 6));
		settings.setRefuseWhileCompeting(isBitSet(options, 12));
		settings.setConfirmExit(!isBitSet(options, 13));
		settings.getGameManager().setShowStats(isBitSet(options, 14));
		settings.getGameManager().setAutoWin(!isBitSet(options, 33));
		settings.getTable().setShowFirstBallHit(isBitSet(options, 26));
		settings.getTable().setHideCue(isBitSet(options, 29));
		settings.setTournamentAlerts(isBitSet(options, 20));
		settings.getSoundManager().setTickSoundsEnabled(isBitSet(options, 21));
		settings.setQuietJoins(isBitSet(options, 22));
		settings.getSoundManager().setSessionStartAlertEnabled(isBitSet(options, 23));
		settings.getSoundManager().setPrivateMessageAlertEnabled(isBitSet(options, 24));
		settings.getSoundManager().setIdleLogoutAlertEnabled(isBitSet(options, 38));
	}

	/**
	 * The chat height the view reads back from its panel, kept within the combo box indices 0-6.
	 */
	private static int getChatHeight(final GameClientView settings) {

		// For example, a row count of 9 gives 6 and -1 gives 0.
		return Math.max(0, Math.min(6, settings.getChatRowCount()));
	}

	/**
	 * Returns whether a bit is set or not
	 * 
	 * @param input
	 *            the long value that may or may not have the bit set
	 * @param mask
	 *            the number (0-based) of the bit to test
	 * @return whether the bit was set
	 */
	private static boolean isBitSet(final long input, final long mask) {

		// bitValue turns the bit number into its single-bit mask; for example, bit 38 gives
		// 274877906944.
		return (input & bitValue(mask)) != 0;
	}

	/**
	 * Retrieves a field value within a long where the field is defined by the 'mask' variable and shifted down by 'offset' bits
	 * 
	 * @param input
	 *            the long value containing the field
	 * @param mask
	 *            the long value that contains the mask defining the location of the field
	 * @param offset
	 *            the number of the field's lowest bit
	 * @return the value of the masked field, shifted down by the offset
	 */
	private static int extractField(long input, final long mask, final long offset) {

		// Masking keeps only the field and dividing by 2^offset moves it down to bit 0; no mask
		// here reaches bit 63, so the masked value is never negative and the division acts as a
		// right shift. Example: 3221225472 & chatHeightMask divided by 1073741824 gives 3.
		return (int) ((input & mask) / bitValue(offset));
	}

	/**
	 * Builds up a bitmask covering the bits from 'low' to 'high' (0-based), both included
	 */
	private static long buildMask(final long low, final long high) {

		// Adds each bit's value from low up to high; a low above high gives 0. buildMask(0, 3) = 1
		// + 2 + 4 + 8 = 15, and buildMask(34, 37) = 15 << 34.
		long mask = 0L;
		for (long i = low; i <= high; i++) {
			mask += bitValue(i);
		}
		return mask;
	}

	/**
	 * Shifts a non-negative value so that it starts at the supplied bit number (0-based)
	 * 
	 * @param value
	 *            the value to encode
	 * @param startatBit
	 *            the bit number at which the field starts
	 * @return the value shifted to its field
	 */
	private static long encodeValue(final int value, final long startatBit) {

		// A negative int is refused because multiplying it by a power of two would set every bit
		// above the field, up to the sign bit of the long.
		if (value < 0) {
			throw new RuntimeException("setLongValueUsingMask negative values not supported");
		}

		// bitValue returns a long, so the int is widened before the multiply and large positions
		// do not overflow: 3 at bit 30 gives 3221225472, beyond int range.
		return (value * bitValue(startatBit));
	}

	/**
	 * Return the bitmask value of the referenced bit, if aBoolean is true, else 0
	 */
	private static long maskIf(final boolean aBoolean, final long bit) {

		// For example, maskIf(true, 5) gives 32 and maskIf(false, 5) gives 0.
		return (aBoolean) ? bitValue(bit) : 0;
	}

	/**
	 * Computes 2^bit by shifting 1L left once per step: bit 0 gives 1 and bit 27 gives 134217728.
	 * A bit of 0 or less returns 1, and from bit 64 on the result is 0 because the single bit has
	 * been shifted out.
	 */
	private static long bitValue(final long bit) {

		long result = 1L;
		for (long i = 0; i < bit; i++) {
			result = result << 1;
		}
		return result;
	}
}
