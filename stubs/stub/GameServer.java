package stub;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalnevan.client.LinkType;
import com.zalnevan.client.ModuleRegistry;
import com.zalnevan.engine.GameLogic;

import s.ClientToServerPackage;
import s.GameSessionDetails;
import s.Invite;
import s.LoginResponsePackage;
import s.Message;
import s.Message.MessageBuilder;
import s.MessageType;
import s.Permission;
import s.PlayerBasic;
import s.PlayerRelationship;
import s.PlayerType;
import s.RoomClient;
import s.ServerToClientPackage;

/**
 * A STAND-IN for the game server, not the real one. It lets the client's own code run: it keeps
 * everything in memory, listens on 127.0.0.1 and speaks the client's wire (one serialized
 * ClientToServerPackage POSTed to /gameServlet, one ServerToClientPackage back). Accounts come from
 * stubs/users.txt. It answers only with message types the client handles, runs no tournaments (its
 * console only announces one and takes entries) and checks no game rules: game moves are numbered
 * and relayed to the others in the room.
 * Fields the s classes don't expose are read and filled here by reflection.
 *
 * Usage: java -cp target/classes:target/test-classes stub.GameServer PORT [USERS_FILE]
 * then, on its standard input, "tournament NAME" or "playerlog PLAYER".
 */
public final class GameServer {

	/** A session that sends nothing for this long is ended. */
	static final long SESSION_TIMEOUT = 60000;
	static final String MAIN_LOBBY = "Lobby";

	static final class User {
		final String name, password, token;
		final PlayerType type;
		Long options;
		final Map<String, Integer> gameOptions = new LinkedHashMap<>();
		final Map<String, PlayerRelationship.Type> relations = new LinkedHashMap<>();

		User(final String name, final String password, final PlayerType type, final String token) {
			this.name = name;
			this.password = password;
			this.type = type;
			this.token = token;
		}
	}

	static final class Session {
		final String token = UUID.randomUUID().toString();
		final PlayerBasic me;
		final User user;
		final Map<String, PlayerRelationship.Type> relations;
		final List<Message> out = new ArrayList<>();
		final Set<String> chatPartners = new HashSet<>();
		long nextSeq, lastIn = -1, seen;
		Room room;
		boolean playing, closing, muted;
		/** null: not subscribed; "": the lobby list; else the game description of a game list. */
		String listDetail;
		/** The game session this client was switched to; only such clients get that game's messages. */
		String gameId;

		Session(final PlayerBasic me, final User user) {
			this.me = me;
			this.user = user;
			this.relations = user != null ? user.relations : new LinkedHashMap<>();
		}

		String name() {
			return me.getName();
		}
	}

	static final class Room {
		final RoomClient info;
		final List<Session> in = new ArrayList<>();
		Game game;

		Room(final RoomClient info) {
			this.info = info;
		}
	}

	static final class Game {
		final String id;
		final PlayerBasic[] players;
		final Set<String> ready = new HashSet<>(), left = new HashSet<>();
		long seq;
		/** A frame is being played: GAME_START sent, its END_GAME not yet relayed. */
		boolean frame;

		Game(final String id, final PlayerBasic[] players) {
			this.id = id;
			this.players = players;
		}

		boolean has(final PlayerBasic p) {
			return Arrays.asList(players).contains(p) && !left.contains(p.getName());
		}
	}

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Session> sessions = new LinkedHashMap<>();
	private final Map<String, Room> rooms = new LinkedHashMap<>();
	/** Logouts, complaints, moderations, player logs, tournament entries, error reports and results, as received. */
	final List<String> kept = new ArrayList<>();
	private final Random random = new Random();
	private int guests, games;
	private HttpServer http;

	public GameServer(final Path usersFile) throws IOException {
		for (final String line : Files.readAllLines(usersFile, StandardCharsets.UTF_8)) {
			final String[] f = line.trim().split("\\s+");
			if (f.length >= 3 && !f[0].startsWith("#")) {
				users.put(f[0].toLowerCase(), new User(f[0], f[1], PlayerType.valueOf(f[2]), f.length > 3 ? f[3] : null));
			}
		}
		addRoom(new RoomClient(MAIN_LOBBY, "", false, true));
		addRoom(new RoomClient("Members Lounge", "", false, false));
	}

	public static void main(final String[] args) throws IOException {
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		final GameServer server = new GameServer(Paths.get(args.length > 1 ? args[1] : "stubs/users.txt"));
		server.start(port);
		System.out.println("Stand-in game server on http://127.0.0.1:" + server.getPort() + "/ (" + server.users.size() + " accounts)");
		final BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = console.readLine()) != null;) {
			if (!line.isBlank()) {
				System.out.println(server.command(line));
			}
		}
	}

	/** One line of the operator's console: what only a server starts. Returns the console's answer. */
	public synchronized String command(final String line) {
		final String[] words = line.trim().split("\\s+", 2);
		final String arg = words.length > 1 ? words[1] : null;
		if (words[0].equals("tournament") && arg != null) {
			for (final Session s : open()) {
				send(s, msg(MessageType.NEW_TOURNAMENT_ALERT, "detail", arg + " is open for entries " + LinkType.TOURNAMENT_JOIN_LINK.toLink(arg)));
			}
			return "Tournament " + arg + " announced to " + open().size() + " players";
		}
		if (words[0].equals("playerlog") && arg != null) {
			final Session s = online(arg);
			if (s == null) {
				return arg + " is not online";
			}
			send(s, msg(MessageType.PLAYER_LOG));
			return "Asked " + s.name() + " for the player log";
		}
		return "Commands: tournament NAME, playerlog PLAYER";
	}

	public void start(final int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(final HttpExchange ex) throws IOException {
		try {
			final String path = ex.getRequestURI().getPath();
			if (path.equals("/gameServlet") && ex.getRequestMethod().equals("POST")) {
				final ClientToServerPackage in;
				try (ObjectInputStream ois = new ObjectInputStream(ex.getRequestBody())) {
					in = (ClientToServerPackage) ois.readObject();
				}
				final byte[] reply;
				synchronized (this) {
					reply = serialize(exchange(in));
				}
				send(ex, 200, "application/octet-stream", reply);
			} else if (path.equals("/logReportServlet")) {
				try (ObjectInputStream ois = new ObjectInputStream(ex.getRequestBody())) {
					keep("error report: " + ois.readObject());
				}
				send(ex, 200, "application/octet-stream", serialize(Boolean.TRUE));
			} else if (path.equals("/applicationAdvert.do")) {
				page(ex, "Advert", "<p>This space would show an advert.</p><p><a href=\"" + base(ex) + "/upgrade\">Play without adverts</a></p>");
			} else if (path.equals("/play")) {
				page(ex, "Play", "<p>The game is started from the desktop program or the applet host.</p>");
			} else if (path.equals("/upgrade")) {
				page(ex, "Upgrade", "<p>Premium membership is not sold here.</p>");
			} else if (path.startsWith("/member/")) {
				page(ex, "Member", memberPage(URLDecoder.decode(path.substring(8), StandardCharsets.UTF_8)));
			} else {
				final InputStream resource = path.length() > 1 ? GameServer.class.getClassLoader().getResourceAsStream(path.substring(1)) : null;
				if (resource == null) {
					send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
				} else {
					try (InputStream r = resource) {
						send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", r.readAllBytes());
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static String base(final HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host");
	}

	private synchronized String memberPage(final String name) {
		final User u = users.get(name.toLowerCase());
		final Session s = online(name);
		if (u == null && s == null) {
			return "<p>No member named " + html(name) + ".</p>";
		}
		final String type = u != null ? u.type.getDescription() : s.me.getType().getDescription();
		return "<p><b>" + html(u != null ? u.name : s.name()) + "</b> (" + type + ") is " + (s != null ? "online in " + html(s.room.info.getRoomName()) : "offline") + ".</p>";
	}

	private static String html(final String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void page(final HttpExchange ex, final String title, final String body) throws IOException {
		send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static void send(final HttpExchange ex, final int code, final String type, final byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static byte[] serialize(final Object o) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(bytes)) {
			oos.writeObject(o);
		}
		return bytes.toByteArray();
	}

	private void keep(final String text) {
		synchronized (kept) {
			kept.add(text);
		}
		System.out.println("[kept] " + text);
	}

	// ---------------------------------------------------------------- reflection

	/** Reads a field the s classes don't expose. */
	static Object get(final Object o, final String name) {
		return access(o.getClass(), name, o, null, false);
	}

	/** Sets fields (name, value pairs) the s classes don't let the server fill. */
	static <T> T set(final T o, final Object... nameValues) {
		for (int i = 0; i < nameValues.length; i += 2) {
			access(o.getClass(), (String) nameValues[i], o, nameValues[i + 1], true);
		}
		return o;
	}

	private static Object access(final Class<?> c, final String name, final Object o, final Object value, final boolean write) {
		try {
			final Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			if (!write) {
				return f.get(o);
			}
			f.set(o, value);
			return null;
		} catch (final NoSuchFieldException e) {
			if (c.getSuperclass() == null) {
				throw new IllegalArgumentException("No field " + name + " in " + o.getClass());
			}
			return access(c.getSuperclass(), name, o, value, write);
		} catch (final IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	static Message msg(final MessageType type, final Object... nameValues) {
		return set(new MessageBuilder(type).build(), nameValues);
	}

	// ---------------------------------------------------------------- packages and sessions

	ServerToClientPackage exchange(final ClientToServerPackage in) {
		final long now = System.currentTimeMillis();
		for (final Session s : new ArrayList<>(sessions.values())) {
			if (now - s.seen > SESSION_TIMEOUT) {
				end(s);
				sessions.remove(s.token);
			}
		}
		final String token = (String) get(in, "uniqueConnectionString");
		final long ack = (Long) get(in, "lastClientProcessedWHYWHYMessageSequence");
		final Message[] messages = get(in, "messages") != null ? ((Message[]) get(in, "messages")).clone() : new Message[0];
		Arrays.sort(messages, Comparator.comparingLong(Message::getSequence));
		long last = messages.length > 0 ? messages[messages.length - 1].getSequence() : -1;

		Session s = token != null ? sessions.get(token) : null;
		if (token == null) {
			for (final Message m : messages) {
				if (m.getType() == MessageType.LOGIN) {
					final Object result = login(m);
					if (result instanceof String) {
						return reply(m.getSequence(), msg(MessageType.LOGOUT, "detail", result).withSequence(0));
					}
					s = (Session) result;
					s.lastIn = m.getSequence();
					break;
				}
			}
			if (s == null) {
				return reply(last);
			}
		} else if (s == null) {
			return reply(last, msg(MessageType.LOGOUT, "detail", "Your session has ended, please log in again").withSequence(ack + 1));
		}
		s.seen = now;
		s.out.removeIf(m -> m.getSequence() <= ack);
		for (final Message m : messages) {
			if (m.getSequence() > s.lastIn && !s.closing) {
				s.lastIn = m.getSequence();
				try {
					handle(s, m);
				} catch (final RuntimeException e) {
					// A bad message is skipped, so the client's resends don't repeat the failure.
					System.err.println("Skipped " + m + " from " + s.name() + ": " + e);
				}
			}
		}
		final ServerToClientPackage reply = reply(s.lastIn, s.out.toArray(new Message[0]));
		if (s.closing) {
			sessions.remove(s.token);
		}
		return reply;
	}

	private static ServerToClientPackage reply(final long lastProcessed, final Message... messages) {
		return set(new ServerToClientPackage(), "lastServerProcessedMessage", lastProcessed, "messages", messages);
	}

	/** A Session, or the reason the login is refused. */
	private Object login(final Message m) {
		final Object request = get(m, "loginRequestPackage");
		final String name = blankToNull((String) get(request, "username"));
		final String password = blankToNull((String) get(request, "password"));
		final String token = blankToNull((String) get(request, "gameServerLoginToken"));
		final Session s;
		if (name == null && password == null) {
			String guest;
			do {
				guest = "guest" + (++guests);
			} while (users.containsKey(guest) || online(guest) != null);
			s = new Session(new PlayerBasic(guest, PlayerType.GUEST, (byte) 0), null);
		} else {
			final User u = name != null ? users.get(name.toLowerCase()) : null;
			if (u == null) {
				return name == null ? "Please give your username" : "There is no member named " + name;
			}
			if (!(password != null && password.equals(u.password)) && !(password == null && token != null && token.equals(u.token))) {
				return "Wrong password for " + u.name;
			}
			final Session old = online(u.name);
			if (old != null) {
				send(old, msg(MessageType.LOGOUT, "detail", u.name + " has logged in from elsewhere"));
				end(old);
			}
			s = new Session(new PlayerBasic(u.name, u.type, (byte) 0), u);
		}
		sessions.put(s.token, s);
		final LoginResponsePackage response = set(new LoginResponsePackage(), "playerBasic", s.me, "uniqueConnectionString", s.token);
		send(s, msg(MessageType.LOGIN, "loginResponsePackage", response));
		move(s, rooms.get(MAIN_LOBBY), false);
		final List<PlayerRelationship> relations = new ArrayList<>();
		for (final Map.Entry<String, PlayerRelationship.Type> r : s.relations.entrySet()) {
			relations.add(relationship(r.getKey(), r.getValue()));
		}
		send(s, msg(MessageType.RELATIONSHIP_LIST, "relationshipList", relations.toArray(new PlayerRelationship[0])));
		if (s.user != null && s.user.options != null) {
			send(s, msg(MessageType.OPTIONS, "options", s.user.options, "gameKeys", s.user.gameOptions.keySet().toArray(new String[0]),
					"gameOptions", s.user.gameOptions.values().stream().mapToInt(Integer::intValue).toArray()));
		}
		friendNotice(s, true);
		return s;
	}

	private static String blankToNull(final String s) {
		return s == null || s.trim().isEmpty() ? null : s.trim();
	}

	/** Leaves the room and tells friends and chat partners; the session gets nothing more. */
	private void end(final Session s) {
		if (s.closing) {
			return;
		}
		if (s.room != null) {
			leave(s);
			pushLists();
		}
		s.closing = true;
		friendNotice(s, false);
		for (final Session o : open()) {
			if (o.chatPartners.remove(s.name())) {
				send(o, msg(MessageType.TEMP_FRIEND_MINUS, "player", s.me, "detail", s.name() + " has logged out"));
			}
		}
	}

	/** Players who count s as a friend hear that s logs in or out. */
	private void friendNotice(final Session s, final boolean online) {
		for (final Session o : open()) {
			if (o != s && o.relations.get(s.name()) == PlayerRelationship.Type.FRIEND) {
				send(o, msg(MessageType.RELATIONSHIP_PLUS, "relationship", new PlayerRelationship(s.me, PlayerRelationship.Type.FRIEND, online)));
			}
		}
	}

	private PlayerRelationship relationship(final String name, final PlayerRelationship.Type type) {
		final Session o = online(name);
		final User u = users.get(name.toLowerCase());
		final PlayerBasic p = o != null ? o.me : new PlayerBasic(u != null ? u.name : name, u != null ? u.type : PlayerType.MEMBER, (byte) 0);
		return new PlayerRelationship(p, type, o != null);
	}

	private List<Session> open() {
		final List<Session> list = new ArrayList<>();
		for (final Session s : sessions.values()) {
			if (!s.closing) {
				list.add(s);
			}
		}
		return list;
	}

	private Session online(final String name) {
		for (final Session s : open()) {
			if (s.name().equalsIgnoreCase(name)) {
				return s;
			}
		}
		return null;
	}

	private static void send(final Session s, final Message m) {
		if (!s.closing) {
			s.out.add(m.withSequence(s.nextSeq++));
		}
	}

	private static void sendRoom(final Room r, final Session except, final Message m) {
		for (final Session o : r.in) {
			if (o != except) {
				send(o, m);
			}
		}
	}

	/** Game messages go only to clients switched to the room's game: others have no session to check them against. */
	private static void sendGame(final Room r, final Session except, final Message m) {
		for (final Session o : r.in) {
			if (o != except && r.game != null && r.game.id.equals(o.gameId)) {
				send(o, m);
			}
		}
	}

	private void comment(final Session s, final String text) {
		send(s, msg(MessageType.SYSTEM_COMMENT, "detail", text));
	}

	// ---------------------------------------------------------------- messages

	private void handle(final Session s, final Message m) {
		final MessageType type = m.getType();
		switch (type) {
		case LOGOUT:
			keep("logout of " + s.name() + ": " + m.getDetail());
			send(s, msg(MessageType.LOGOUT, "detail", m.getDetail()));
			end(s);
			break;
		case PLAYER_LOG:
			keep("player log of " + s.name() + ": " + m.getDetail());
			break;
		case COMPLAINT_ABOUT_USER:
			keep("complaint by " + s.name() + " about " + name(m.getPlayer()) + " (" + get(m, "complaintReason") + "): " + m.getDetail());
			comment(s, "Your complaint about " + name(m.getPlayer()) + " has been received");
			relate(s, MessageType.RELATIONSHIP_PLUS, name(m.getPlayer()), PlayerRelationship.Type.IGNORE);
			break;
		case AUTO_BOOT:
			send(s, msg(MessageType.BOOT, "detail", s.name() + " was removed for repeated spamming or swearing"));
			break;
		case SYSTEM_COMMENT:
			sendRoom(s.room, null, msg(MessageType.SYSTEM_COMMENT, "detail", s.name() + ": " + m.getDetail()));
			break;
		case MODERATE:
			moderate(s, m);
			break;
		case CHAT:
			chat(s, m);
			break;
		case ANNOUNCEMENT:
		case ROOM_ANNOUNCEMENT: {
			final boolean global = type == MessageType.ANNOUNCEMENT;
			if (!s.me.getType().hasPermission(global ? Permission.DO_GLOBAL_ANNOUNCEMENT : Permission.DO_ROOM_ANNOUNCEMENT)) {
				comment(s, "You may not make announcements");
			} else {
				for (final Session o : global ? open() : s.room.in) {
					send(o, msg(type, "detail", s.name() + ": " + m.getDetail()));
				}
			}
			break;
		}
		case TEMP_FRIEND_PLUS: {
			final Session o = online(name(m.getPlayer()));
			if (o != null && o != s) {
				s.chatPartners.add(o.name());
				send(o, msg(MessageType.TEMP_FRIEND_PLUS, "player", s.me));
			}
			break;
		}
		case TEMP_FRIEND_MINUS: {
			final Session o = online(m.getDetail());
			if (o != null && s.chatPartners.remove(o.name())) {
				send(o, msg(MessageType.TEMP_FRIEND_MINUS, "player", s.me, "detail", s.name() + " has closed the chat window"));
			}
			break;
		}
		case IGNORE: {
			final Session o = online(name(m.getPlayer()));
			if (o != null) {
				send(o, msg(MessageType.IGNORE, "player", s.me, "detail", m.getDetail()));
			}
			break;
		}
		case INVITE: {
			final Session o = online(name(m.getPlayer()));
			final Invite invite = m.getInvite();
			if (o == null) {
				send(s, msg(MessageType.FREE_TEXT_COMMENT, "detail", name(m.getPlayer()) + " is not online"));
			} else if (invite != null) {
				send(o, msg(MessageType.INVITE, "invite", invite.getSender() != null ? invite : set(invite, "sender", s.me)));
			}
			break;
		}
		case FIND_PLAYER:
			findPlayer(s, m);
			break;
		case RELATIONSHIP_PLUS:
		case RELATIONSHIP_MINUS: {
			final PlayerRelationship r = m.getRelationship();
			if (r != null && r.getPlayer() != null) {
				relate(s, type, name(r.getPlayer()), r.getRelationType());
			}
			break;
		}
		case OPTIONS:
			if (s.user != null) {
				s.user.options = Long.parseLong(m.getDetail().trim());
			}
			break;
		case GAME_OPTIONS:
			if (s.user != null) {
				s.user.gameOptions.put((String) get(m, "gameKey"), (int) m.getOptions());
			}
			break;
		case SUBSCRIBE_ROOM_LIST:
			s.listDetail = m.getDetail() == null ? "" : m.getDetail();
			sendList(s);
			break;
		case UNSUBSCRIBE_ROOM_LIST:
			s.listDetail = null;
			break;
		case JOIN_ROOM: {
			final Room r = rooms.get((String) get(m, "roomName"));
			final boolean playing = (Boolean) get(m, "playing");
			final String refusal = r == null ? "Room " + get(m, "roomName") + " no longer exists" : refusal(s, r, playing);
			if (refusal != null) {
				send(s, msg(MessageType.CANT_JOIN_ROOM, "detail", refusal));
			} else {
				move(s, r, playing);
			}
			break;
		}
		case CREATE_JOIN_GAME:
			createGame(s, m.getRoom(), m.getRoom() != null ? m.getRoom().getRoomName() : null, m.getPlayer());
			break;
		case QUICK_PLAY:
			quickPlay(s, m.getRoom());
			break;
		case BOUNCE:
			move(s, rooms.get(MAIN_LOBBY), false);
			break;
		case CREATE_LOBBY: {
			final RoomClient r = m.getRoom();
			if (!s.me.getType().hasPermission(Permission.CREATE_LOBBY)) {
				comment(s, "You may not create chat rooms");
			} else if (r == null || blankToNull(r.getRoomName()) == null || rooms.containsKey(r.getRoomName())) {
				comment(s, "A room named " + (r == null ? null : r.getRoomName()) + " already exists");
			} else {
				addRoom(new RoomClient(r.getRoomName(), s.name(), r.isPrivate(), r.allowsGuests()));
				pushLists();
			}
			break;
		}
		case DELETE_LOBBY:
		case DELETE_GAME: {
			final Room r = rooms.get(m.getDetail());
			final boolean game = type == MessageType.DELETE_GAME;
			if (!s.me.getType().hasPermission(Permission.CREATE_LOBBY) && !(game && s.me.getType().hasPermission(Permission.DELETE_GAMES))) {
				comment(s, "You may not delete rooms");
			} else if (r == null || r.info.isGame() != game || MAIN_LOBBY.equals(m.getDetail())) {
				comment(s, "Room " + m.getDetail() + " can not be deleted");
			} else {
				rooms.remove(m.getDetail());
				sendRoom(r, null, msg(MessageType.BOUNCE, "detail", "Room " + m.getDetail() + " was deleted by " + s.name()));
				pushLists();
			}
			break;
		}
		case GAME_START:
			gameStart(s, m);
			break;
		case GAME_PLACE_CUE_BALL:
		case GAME_MOVED_CUE_BALL:
		case GAME_MOVED_CUE_OR_SPIN_POSITION:
		case GAME_TOOK_SHOT:
		case GAME_CONCEDE:
		case GAME_PUSH_OUT:
		case GAME_RETAKE_SHOT:
		case GAME_SHOT_TIME_LIMIT_EXPIRED:
		case GAME_TABLE_CLICK:
		case GAME_TEXT:
		case END_GAME:
			relay(s, m);
			break;
		case OPPONENT_LEFT_MATCH_EARLY: {
			final Game g = game(s, m);
			if (g != null) {
				keep("result in " + s.room.info.getRoomName() + ": " + m.getGameResult());
				s.room.game = null;
			}
			break;
		}
		case SUB_GAME_RESULT:
		case GROUP_SUB_GAME_RESULT:
			keep(type + " of " + s.name() + ": " + get(m, "gameKey") + "/" + get(m, "subGameKey") + " " + m.getDetail());
			break;
		case TOURNAMENT_JOIN_ACCEPT:
			keep("tournament entry of " + s.name() + ": " + m.getDetail());
			send(s, msg(MessageType.TOURNAMENT_JOIN_MESSAGE, "detail", s.name() + " has joined " + m.getDetail()));
			break;
		default:
			// CLOSE_CHAT_WINDOW and the like need no answer here.
			break;
		}
	}

	/** Stores or drops s's relationship to the named player and answers it as the client's own RELATIONSHIP_PLUS/MINUS is answered. */
	private void relate(final Session s, final MessageType type, final String name, final PlayerRelationship.Type relation) {
		final String other = users.containsKey(name.toLowerCase()) ? users.get(name.toLowerCase()).name : name;
		if (type == MessageType.RELATIONSHIP_PLUS) {
			s.relations.put(other, relation);
		} else {
			s.relations.remove(other);
		}
		send(s, msg(type, "relationship", relationship(other, relation)));
	}

	private static String name(final PlayerBasic p) {
		return p == null || p.getName() == null ? "" : p.getName();
	}

	private void chat(final Session s, final Message m) {
		if (m.getPlayer() == null) {
			if (s.muted) {
				comment(s, "You are muted: your room chat reaches no one");
			} else {
				sendRoom(s.room, null, msg(MessageType.CHAT, "player", s.me, "detail", m.getDetail()));
			}
			return;
		}
		final Session o = online(name(m.getPlayer()));
		if (o == null) {
			send(s, msg(MessageType.PM_INFO_MESSAGE, "player", m.getPlayer(), "detail", name(m.getPlayer()) + " is not online, the message was not delivered"));
		} else {
			send(o, msg(MessageType.CHAT_FROM, "player", s.me, "detail", m.getDetail()));
			send(s, msg(MessageType.CHAT_TO, "player", o.me, "detail", m.getDetail()));
		}
	}

	private void moderate(final Session s, final Message m) {
		final boolean boot = (Boolean) get(m, "boot");
		keep("moderation by " + s.name() + " of " + name(m.getPlayer()) + " (" + get(m, "complaintReason") + ") mute:" + get(m, "mute")
				+ " boot:" + boot + " long:" + get(m, "longBlock") + " ban:" + get(m, "requestBan") + ": " + m.getDetail());
		final Session o = online(name(m.getPlayer()));
		if (!s.me.getType().isStaff()) {
			comment(s, "You may not moderate players");
		} else if (boot && o != null && s.me.getType().hasPermission(Permission.PERFORM_BOOT)) {
			send(o, msg(MessageType.BOOT, "detail", o.name() + " was booted by " + s.name() + " (" + get(m, "complaintReason") + ")"));
			comment(s, o.name() + " is booted");
		} else if ((Boolean) get(m, "mute") && o != null && s.me.getType().hasPermission(Permission.MUTE_PLAYER)) {
			o.muted = true;
			comment(o, "You are muted by " + s.name() + ": your room chat reaches no one");
			comment(s, o.name() + " is muted");
		} else {
			comment(s, "Moderation of " + name(m.getPlayer()) + " recorded");
		}
	}

	private void findPlayer(final Session s, final Message m) {
		final List<Session> found = new ArrayList<>();
		for (final Session o : open()) {
			if (o != s && (m.getPlayer() == null ? o.me.getType().isStaff() : o.name().equalsIgnoreCase(name(m.getPlayer())))) {
				found.add(o);
			}
		}
		for (final Session o : found) {
			send(s, msg(MessageType.FIND_PLAYER, "player", o.me));
		}
		if (found.isEmpty()) {
			send(s, msg(MessageType.FREE_TEXT_COMMENT, "detail", m.getPlayer() == null ? "No moderators are online" : name(m.getPlayer()) + " is not online"));
		}
	}

	// ---------------------------------------------------------------- rooms

	private void addRoom(final RoomClient info) {
		rooms.put(info.getRoomName(), new Room(info));
	}

	/** The networked games the client registers (its online games); empty when they can't be made here. */
	private static List<GameLogic> registered;

	static synchronized List<GameLogic> games() {
		if (registered == null) {
			registered = new ArrayList<>();
			try {
				for (final Object o : new ModuleRegistry().getOnlineGames()) {
					registered.add((GameLogic) o);
				}
			} catch (final Throwable t) {
				System.err.println("Games not available: " + t);
			}
		}
		return registered;
	}

	private static GameLogic game(final String title) {
		for (final GameLogic g : games()) {
			if (g.getGameClass().equals(title)) {
				return g;
			}
		}
		return null;
	}

	/** The players the room's game needs: its chosen player count if the game allows it, else the game's minimum. */
	static int needed(final RoomClient info) {
		final GameLogic g = game(info.getGameTitle());
		final int wanted = info.getDesiredNumPlayers();
		if (g == null) {
			return Math.max(2, wanted);
		}
		return wanted >= g.getMinPlayers() && wanted <= g.getMaxPlayers() ? wanted : g.getMinPlayers();
	}

	private static List<Session> seated(final Room r) {
		final List<Session> list = new ArrayList<>();
		for (final Session o : r.in) {
			if (o.playing) {
				list.add(o);
			}
		}
		return list;
	}

	private static boolean seatFree(final Room r, final Session s) {
		final List<Session> seated = seated(r);
		seated.remove(s);
		return seated.size() < needed(r.info);
	}

	private static String refusal(final Session s, final Room r, final boolean playing) {
		if (!r.info.allowsGuests() && s.me.getType().isGuest()) {
			return "Guests can not enter " + r.info.getRoomName();
		}
		if (playing && r.info.isGame() && !seatFree(r, s)) {
			return r.info.getRoomName() + " has all its players, you may watch";
		}
		return null;
	}

	/** A copy of the room as the client sees it, with its occupancy. */
	private static RoomClient view(final Room r) {
		final RoomClient i = r.info;
		final RoomClient copy = i.isGame()
				? new RoomClient(i.getRoomName(), i.getOwner(), i.isPrivate(), i.allowsGuests(), i.isRanked(), i.isTournament(), i.getTimeLimit(), i.getStake(), i.getMinRanking(), i.getMaxRanking(), i.getDesiredNumPlayers(), i.getOwnersRanking(), i.getGameTitle())
				: new RoomClient(i.getRoomName(), i.getOwner(), i.isPrivate(), i.allowsGuests());
		return set(copy, "numOccupants", r.in.size(), "waitingForPlayers", i.isGame() && seated(r).size() < needed(i));
	}

	private void sendList(final Session s) {
		final List<RoomClient> list = new ArrayList<>();
		for (final Room r : rooms.values()) {
			final GameLogic g = r.info.isGame() ? game(r.info.getGameTitle()) : null;
			if (s.listDetail.isEmpty() ? !r.info.isGame() : g != null && s.listDetail.equals(g.getDescription())) {
				list.add(view(r));
			}
		}
		final RoomClient[] array = list.toArray(new RoomClient[0]);
		if (s.listDetail.isEmpty()) {
			send(s, msg(MessageType.LOBBY_LIST, "roomList", array));
		} else {
			send(s, msg(MessageType.GAME_LIST, "detail", s.listDetail, "roomList", array));
		}
	}

	private void pushLists() {
		for (final Session s : open()) {
			if (s.listDetail != null) {
				sendList(s);
			}
		}
	}

	private void createGame(final Session s, final RoomClient r, String name, final PlayerBasic opponent) {
		if (r == null || blankToNull(name) == null || game(r.getGameTitle()) == null) {
			send(s, msg(MessageType.CANT_JOIN_ROOM, "detail", "Unable to create a room for game " + (r == null ? null : r.getGameTitle())));
			return;
		}
		if (rooms.containsKey(name)) {
			send(s, msg(MessageType.CANT_JOIN_ROOM, "detail", "A room named " + name + " already exists"));
			return;
		}
		final Room room = new Room(new RoomClient(name, s.name(), r.isPrivate(), r.allowsGuests(), r.isRanked(), r.isTournament(), r.getTimeLimit(), r.getStake(), r.getMinRanking(), r.getMaxRanking(), r.getDesiredNumPlayers(), r.getOwnersRanking(), r.getGameTitle()));
		rooms.put(name, room);
		move(s, room, true);
		final Session o = opponent != null ? online(name(opponent)) : null;
		if (o != null && o != s) {
			send(o, msg(MessageType.INVITE, "invite", new Invite(true, s.me, view(room))));
		}
	}

	private void quickPlay(final Session s, final RoomClient r) {
		if (r != null) {
			for (final Room room : rooms.values()) {
				if (room.info.isGame() && !room.info.isPrivate() && room.info.getGameTitle().equals(r.getGameTitle()) && room != s.room
						&& refusal(s, room, true) == null) {
					move(s, room, true);
					return;
				}
			}
		}
		String name = r == null ? null : r.getRoomName();
		for (int n = 2; name != null && rooms.containsKey(name); n++) {
			name = r.getRoomName() + " " + n;
		}
		createGame(s, r, name, null);
	}

	private void move(final Session s, final Room to, final boolean playing) {
		if (s.room != null) {
			if (s.gameId != null) {
				// No details: the client goes back to its practice game.
				send(s, msg(MessageType.SWITCH_GAME_SESSION));
			}
			leave(s);
		}
		s.room = to;
		s.playing = playing && to.info.isGame();
		to.in.add(s);
		// A move within one game room (play <-> watch) keeps the room that leave() found empty.
		rooms.put(to.info.getRoomName(), to);
		send(s, msg(s.playing ? MessageType.CAN_JOIN_ROOM_PLAYING : MessageType.CAN_JOIN_ROOM, "room", view(to)));
		final PlayerBasic[] present = new PlayerBasic[to.in.size()];
		for (int i = 0; i < present.length; i++) {
			present[i] = to.in.get(i).me;
		}
		send(s, msg(MessageType.PLAYER_LIST, "playerList", present));
		sendRoom(to, s, msg(MessageType.PLAYER_PLUS, "player", s.me, "detail", s.name() + " joins " + to.info.getRoomName()));
		if (to.info.isGame()) {
			if (to.game != null && (to.game.left.isEmpty() || !s.playing)) {
				s.gameId = to.game.id;
				send(s, msg(MessageType.SWITCH_GAME_SESSION, "gameSessionDetails", details(to)));
			} else if (seated(to).size() >= needed(to.info)) {
				startSession(to);
			}
		}
		pushLists();
	}

	private void leave(final Session s) {
		final Room r = s.room;
		r.in.remove(s);
		s.room = null;
		sendRoom(r, null, msg(MessageType.PLAYER_MINUS, "player", s.me, "detail", s.name() + " leaves " + r.info.getRoomName()));
		if (r.game != null && s.playing && r.game.has(s.me)) {
			r.game.left.add(s.name());
			sendGame(r, null, msg(MessageType.GAME_PLAYER_LEFT, "gameSessionID", r.game.id, "player", s.me));
			if (!r.game.frame) {
				// The client's game reads GAME_PLAYER_LEFT only during a frame; outside one the session ends, the leaver named.
				sendGame(r, null, msg(MessageType.SWITCH_GAME_SESSION, "player", s.me));
				r.game = null;
			}
		}
		if (r.info.isGame() && r.in.isEmpty()) {
			rooms.remove(r.info.getRoomName());
		}
		s.playing = false;
		s.gameId = null;
	}

	// ---------------------------------------------------------------- games

	private GameSessionDetails details(final Room r) {
		final Game g = r.game;
		final GameSessionDetails d = new GameSessionDetails(r.info.getGameTitle(), g.players, new int[g.players.length]);
		final StringBuilder title = new StringBuilder(r.info.getGameTitle()).append(" in ").append(r.info.getRoomName()).append(":");
		for (int i = 0; i < g.players.length; i++) {
			title.append(i == 0 ? " " : " v ").append(g.players[i].getName());
		}
		// The client's shot clock times out at once on 0, so a room without a limit gets the game's default.
		final GameLogic logic = game(r.info.getGameTitle());
		final int limit = r.info.getTimeLimit() > 0 || logic == null ? r.info.getTimeLimit() : logic.getDefaultTimeLimit();
		return set(d, "gameSessionID", g.id, "gameSessionSequenceNo", g.seq, "roomName", r.info.getRoomName(),
				"shotTimeLimit", limit, "isPrivate", r.info.isPrivate(), "serverComment", title.toString());
	}

	private void startSession(final Room r) {
		final List<Session> seated = seated(r);
		final PlayerBasic[] players = new PlayerBasic[needed(r.info)];
		for (int i = 0; i < players.length; i++) {
			players[i] = seated.get(i).me;
		}
		r.game = new Game("game-" + (++games), players);
		for (final Session o : r.in) {
			o.gameId = r.game.id;
		}
		sendRoom(r, null, msg(MessageType.SWITCH_GAME_SESSION, "gameSessionDetails", details(r)));
	}

	/** The room's game the message is for, when the sender plays in it. */
	private static Game game(final Session s, final Message m) {
		final Game g = s.room != null ? s.room.game : null;
		return g != null && g.id.equals(m.getGameSessionID()) && g.has(s.me) ? g : null;
	}

	private void gameStart(final Session s, final Message m) {
		final Game g = game(s, m);
		if (g == null) {
			return;
		}
		g.ready.add(s.name());
		sendGame(s.room, null, msg(MessageType.GAME_READY_TO_START, "player", s.me));
		for (final PlayerBasic p : g.players) {
			if (!g.ready.contains(p.getName()) || g.left.contains(p.getName())) {
				return;
			}
		}
		g.ready.clear();
		g.seq++;
		g.frame = true;
		sendGame(s.room, null, msg(MessageType.GAME_START, "gameSessionID", g.id, "gameSessionSequenceNo", g.seq,
				"detail", String.valueOf(random.nextInt(10000)), "player", g.players[random.nextInt(g.players.length)]));
	}

	/** Numbered moves must be the session's next number; the move goes to the others in the room in order. */
	private void relay(final Session s, final Message m) {
		final Game g = game(s, m);
		if (g == null) {
			return;
		}
		final MessageType type = m.getType();
		if (type == MessageType.GAME_TABLE_CLICK) {
			if (m.getGameSessionSequenceNo() != g.seq) {
				return;
			}
		} else if (type != MessageType.GAME_TEXT) {
			if (m.getGameSessionSequenceNo() != g.seq + 1) {
				System.out.println("Dropped " + type + " of " + s.name() + ": number " + m.getGameSessionSequenceNo() + ", expected " + (g.seq + 1));
				return;
			}
			g.seq++;
		}
		sendGame(s.room, s, m);
		if (type == MessageType.END_GAME) {
			g.frame = false;
			keep("result in " + s.room.info.getRoomName() + ": " + m.getGameResult());
			sendRoom(s.room, null, msg(MessageType.RESULT_INFO, "detail", get(m.getGameResult(), "resultDescription")));
			for (final PlayerBasic p : g.players) {
				if (g.left.contains(p.getName())) {
					// A frame won by a leaver's default ends the session, the leaver named, as before a frame.
					sendGame(s.room, null, msg(MessageType.SWITCH_GAME_SESSION, "player", p));
					s.room.game = null;
					break;
				}
			}
		}
	}
}
