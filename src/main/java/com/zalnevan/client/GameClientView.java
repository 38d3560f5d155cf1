/*
 * Declares the operations the client's Swing code calls on its main view: login state and player
 * identity, sending and handling network messages, rooms and the table, invites, chat, sounds,
 * images and user preferences. InviteList keeps a reference of this type, calls refreshView after
 * each change to its invites and calls logMessage when a playing invite expires. Each boolean
 * preference setter from setTournamentAlerts to setRefuseWhileCompeting has a matching is-getter
 * with the same name stem, while getOption and setOption hold int values under string keys.
 */
package com.zalnevan.client;

import com.zalnevan.client.theme.AbstractTheme;
import com.zalnevan.engine.ButtonIcons;
import com.zalnevan.engine.GameLogic;
import com.zalnevan.engine.GameView;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.List;

import javax.swing.JPanel;

import s.Message;
import s.PlayerBasic;
import s.PlayerRelationship;
import s.RoomClient;

public interface GameClientView
{
	/**
	 * InviteList calls this after each add, removal, expiry or clear, always after releasing its
	 * own lock on the invite list.
	 */
	public void refreshView();
	
	public ActionRegistry getActionRegistry();
	
	/**
	 * The returned InviteList exposes only lookup, clear and copying publicly; adding, expiring
	 * and answering invites are protected, so only classes in this package change it.
	 */
	public InviteList getInviteManager();

	public void setLoginState(ClientState state);

	/**
	 * InviteList sends the user-visible notice of an expired playing invite through here, while
	 * watching invites only reach the FunkyClient logger.
	 */
	public void logMessage(String message);
	
	public void logError(String errorMessage, Throwable ex);
	
	public String getAppName();

	public AbstractTheme getCurrentTheme();
	
	public PlayerBasic getPlayer();
	
	public boolean isLoggedIn();
	
	public void sendToNet(Message m, boolean send);

	public void removeRelationship(PlayerRelationship r);

	public void addRelationship(PlayerRelationship r);

	/**
	 * Read and written through the setTimestamp pair below; nothing in this interface says which
	 * clock it uses.
	 */
	public long getTimestamp();

	public void reportWarning(String msg);

	public void reportError(String msg, Throwable th, boolean abortive);

	public void removePlayer(PlayerBasic p, boolean override);

	public RoomClient getCurrentRoom();

	public ChatPanel getChatArea();

	public void setTimestamp(long l);

	/**
	 * Returns a raw List, as do getGameList and getThemes, so callers must cast each element
	 * themselves.
	 */
	public List getPracticeGames();

	public GameMessageManager getGameManager();

	public String getRoomTitle(boolean full);

	public void showRoomCard();

	public void showTableCard();

	public boolean canPlayNow();

	public String getLeaveGameMessage();

	public void sendSystemMessage(boolean showInChat, String msg);

	public void showDialog(String title, String msg, DialogListener dl);

	public void sendMessage(Message m);
	
	public void openUrl(URL u);

	public ClientState getLoginState();
	
	public boolean isOwnRoom();
	
	public boolean isHostingRoom();

	public boolean isLoggingOut();

	public void handleMessage(Message message);

	public void setRoomStatus(String status);

	public SoundManager getSoundManager();

	public void updateInviteTimer(long inviteTimeLeft);

	public URL getServerUrl();

	public void handlePlayerMessage(Message message, boolean initiated, boolean ping);

	public void openMemberPage(PlayerBasic player);
	
	public BufferedImage loadBufferedImage(String s, boolean opaque);

	public GameLogic findGame(String gameClass, String roomName);

	public boolean isTableVisible();

	public void refreshTable();

	public List getGameList();

	public PlayerChatFrame getPlayerFrame(String selectedName);

	public void showTab(String selectedName);

	public List getThemes();

	public BilliardTable getTable();

	public void resizeChatPanel(int tableSize);

	public void setTournamentAlerts(boolean b);

	public void setQuietJoins(boolean b);

	public void setConfirmExit(boolean b);

	public void setCompactMode(boolean compactMode);

	public void setAllFriendliesResults(boolean b);

	public void setAllRankedResults(boolean b);

	public void setAllTournamentResults(boolean b);

	public void setIgnoreGuests(boolean b);

	public void setRefusePrivateRequests(boolean b);

	public void setRefuseWhileCompeting(boolean b);

	/**
	 * The theme is chosen by its position, presumably in getThemes; getThemeInt reads back that
	 * same int.
	 */
	public void setTheme(int index);

	public boolean isTournamentAlerts();

	public boolean isAllTournamentResults();

	public boolean isAllRankedResults();

	public boolean isAllFriendliesResults();

	public int getChatRowCount();

	public boolean isCompactMode();

	public boolean isIgnoreGuests();

	public boolean isRefusePrivateRequests();

	public boolean isRefuseWhileCompeting();

	public boolean isQuietJoins();

	public boolean isConfirmExit();

	public void openUpgradePage();

	public int getThemeInt();

	public int getPracticeGameIndex();

	public GameView getRoomView();

	public void handleBounce(Message message);

	public void countChatSpam(boolean spamming, boolean swearing);

	public BufferedImage getPlaceholderImage();

	public Image loadImage(String s);

	public void refreshRoomView();

	public boolean isGameFlag();

	/**
	 * Options are plain ints keyed by string, so a boolean option has to be encoded as a number by
	 * the caller.
	 */
	public int getOption(String key);

	/**
	 * Paired with getRoomView, which returns the GameView last set here.
	 */
	public void setRoomView(GameView gameView);

	public void addTablePanel(JPanel tablePanel, Dimension size);

	public ButtonIcons getIcons();

	public void showGameInfo(String text);

	public void pingServer();

	public void setOption(String key, int value);

	public void sendPlayerLog(String log);

	public void reloadHost();

	public void showCreateDialog(boolean gameMode, String gameClass);

	public void onGuestChatBlocked();

	public void resetForRoomMove();
}
