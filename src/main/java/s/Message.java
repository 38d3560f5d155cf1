/*
 * An immutable, serializable envelope for one message. It holds a required type and optional
 * payloads: player, room, invite, relationship, game session, shot, result and login data. Unused
 * payloads are null, false or 0. Callers fill a MessageBuilder, and its build stamps sequence 0.
 * withSequence then makes a copy that carries the real sequence number. Three positional argument
 * lists must stay in step: the constructor's parameters, the call in withSequence and the call in
 * build. toString prints only the parts that are set, as a one-line summary.
 */
package s;

import java.io.Serializable;
import java.util.Arrays;

public class Message implements Serializable{

	/**
	 * PlayerBasic and PlayerRelationship use this same explicit id, so deserialization checks this
	 * value rather than an id computed from the class shape.
	 */
	private static final long serialVersionUID = 18107;

	/**
	 * build always sets this to 0, and only withSequence puts in another value.
	 */
	private final long sequence;
	private final MessageType type;
	private final PlayerBasic player;
	private final String detail;
	private final GameSessionDetails gameSessionDetails;
	private final RoomClient room;
	private final String roomName;
	private final RoomClient[] roomList;
	private final Invite invite;
	private final PlayerBasic[] playerList;
	private final PlayerRelationship relationship;
	private final PlayerRelationship[] relationshipList;
	private final String gameKey;
	private final String subGameKey;
	private final String gameSessionID;
	/**
	 * This is a counter within a game session, separate from sequence. toString leaves it out when
	 * it is 0.
	 */
	private final long gameSessionSequenceNo;	
	/**
	 * Because the field is transient, Java serialization does not write it. A Message read back
	 * from a stream has key null, while in-process copies made by withSequence keep it.
	 */
	private final transient Object key;
	private final String complaintReason;
	private final boolean mute;
	private final boolean boot;
	private final boolean longBlock;
	private final boolean requestBan;
	private final long options;
	private final String[] gameKeys;
	private final int[] gameOptions;
	
	private final ShotDetails shotDetails;
	private final boolean homePlayerWins;
	private final boolean confirmedLeaveGame;
	private final boolean playing;
	private final boolean sendStartGameClick;
	
	private final GameResult gameResult;
		
	private final LoginRequestPackage loginRequestPackage;

	private final LoginResponsePackage loginResponsePackage;

	/**
	 * Every argument is assigned to its field as given, with no null or range checks. Neighbouring
	 * parameters often share a type, such as the booleans mute, boot, longBlock and requestBan and
	 * the several String keys. A swapped argument therefore still compiles and silently lands in
	 * the wrong field.
	 */
	public Message(
			long sequence
			, MessageType type
			, PlayerBasic player
			, String detail
			, GameSessionDetails gameSessionDetails
			, RoomClient room
			, String roomName
			, RoomClient[] roomList
			, Invite invite
			, PlayerBasic[] playerList
			, PlayerRelationship relationship
			, PlayerRelationship[] relationshipList
			, String gameKey
			, String subGameKey
			, String gameSessionID
			, long gameSessionSequenceNo
			, Object key
			, String complaintReason
			, boolean mute
			, boolean boot
			, boolean longBlock
			, boolean requestBan
			, long options
			, String[] gameKeys
			, int[] gameOptions
			, ShotDetails shotDetails
			, boolean homePlayerWins
			, boolean confirmLeaveGame
			, boolean playing
			, boolean sendStartGameClick
			, GameResult gameResult
			, LoginRequestPackage loginRequestPackage
			, LoginResponsePackage loginResponsePackage
	){
		this.type = type;
		this.detail = detail;
		this.player = player;
		this.sequence = sequence;
		this.gameSessionDetails = gameSessionDetails;
		this.room = room;
		this.roomName = roomName;
		this.roomList = roomList;
		this.invite = invite;
		this.playerList = playerList;
		this.relationship = relationship;
		this.relationshipList = relationshipList;
		this.gameKey = gameKey;
		this.subGameKey = subGameKey;
		this.gameSessionID = gameSessionID;
		this.gameSessionSequenceNo = gameSessionSequenceNo;
		this.key = key;
		this.complaintReason = complaintReason;
		this.mute = mute;
		this.boot = boot;
		this.requestBan = requestBan;
		this.longBlock = longBlock;
		this.options = options;
		
		this.gameKeys = gameKeys;
		this.gameOptions = gameOptions;
		
		this.shotDetails = shotDetails;
		this.homePlayerWins = homePlayerWins;
		// The parameter confirmLeaveGame fills the field confirmedLeaveGame, so positional callers
		// must pass it right after homePlayerWins.
		this.confirmedLeaveGame = confirmLeaveGame;
		this.playing = playing;
		this.sendStartGameClick = sendStartGameClick;
		
		this.gameResult = gameResult;
		
		this.loginRequestPackage = loginRequestPackage;
		this.loginResponsePackage = loginResponsePackage;
	}

	/** When the message is created, it has a sequence value of 0.  So here we *copy* the 
	 * message adding the given sequence value.
	 */
	public final Message withSequence(final long sequence) {
		// Only sequence changes. Every other argument is this message's own field, so the copy
		// shares the same objects and arrays by reference and keeps the transient key. The
		// argument order here must mirror the constructor exactly.
		return new Message(
				sequence
				, type
				, player
				, detail
				, gameSessionDetails
				, room
				, roomName
				, roomList
				, invite
				, playerList				
				, relationship				
				, relationshipList				
				, gameKey				
				, subGameKey				
				, gameSessionID				
				, gameSessionSequenceNo				
				, key				
				, complaintReason				
				, mute				
				, boot				
				, longBlock				
				, requestBan				
				, options				
				, gameKeys
				, gameOptions
				, shotDetails
				, homePlayerWins
				, confirmedLeaveGame
				, playing
				, sendStartGameClick
				, gameResult
				, loginRequestPackage
				, loginResponsePackage
		);
	}
	
	public final long getSequence() {
		return this.sequence;
	}

	public final MessageType getType() {
		return this.type;
	}

	public final String getDetail() {
		return this.detail;
	}

	public final PlayerBasic getPlayer() {
		return this.player;
	}

	public final GameSessionDetails getGameSessionDetails() {
		return this.gameSessionDetails;
	}
	
	public final RoomClient[] getRoomList() {
		return this.roomList;
	}

	public final PlayerBasic[] getPlayerList() {
		return this.playerList;
	}

	public final RoomClient getRoom() {
		return this.room;
	}

	public final PlayerRelationship getRelationship() {
		return this.relationship;
	}

	public final PlayerRelationship[] getRelationshipList() {
		return relationshipList;
	}

	public final Invite getInvite() {
		return invite;
	}

	public final String getGameSessionID() {
		return gameSessionID;
	}

	public final long getGameSessionSequenceNo() {
		return gameSessionSequenceNo;
	}

	public final Object getKey() {
		return key;
	}

	public final ShotDetails getShotDetails() {
		return shotDetails;
	}

	public final boolean isHomePlayerWins() {
		return homePlayerWins;
	}

	public final GameResult getGameResult() {
		return this.gameResult;
	}

	public final LoginResponsePackage getLoginResponsePackage() {
		return this.loginResponsePackage;
	}

	public final long getOptions() {
		return options;
	}

	public final String[] getGameKeys() {
		return gameKeys;
	}

	public final int[] getGameOptions() {
		return gameOptions;
	}

	public String toString() {
		// The type always comes first, then each listed field only when it is non-null. detail,
		// roomName, the boolean flags, options, gameKeys and gameOptions never appear. Example: a
		// message whose only set field is a player named p1 prints as "Type:" plus the type plus "
		// player:p1".
		StringBuilder answer = new StringBuilder("Type:"+this.type);
		if (this.player!=null){
			// Only the player's name is printed, not PlayerBasic.toString, so type, funCash and
			// picture are left out here.
			answer.append(" player:"+this.player.getName());
		}
		if (this.gameSessionDetails!=null){
			answer.append(" session details:"+this.gameSessionDetails);
		}
		if (this.gameKey!=null){
			answer.append(" game key:"+this.gameKey);
		}
		if (this.subGameKey!=null){
			answer.append(" sub game key:"+this.subGameKey);
		}
		if (this.room!=null){
			answer.append(" room:"+this.room);
		}
		if (this.roomList!=null){
			// Arrays.toString prints each element through its own toString inside brackets,
			// instead of the array's identity.
			answer.append(" roomList:"+Arrays.toString(roomList));
		}
		if (this.invite!=null){
			answer.append(" invite:"+this.invite);
		}
		if (this.playerList!=null){
			answer.append(" playerList:"+Arrays.toString(playerList));
		}
		if (this.relationship!=null){
			answer.append(" relationship:"+relationship);
		}
		if (this.relationshipList!=null){
			answer.append(" relationShipList:"+Arrays.toString(relationshipList));
		}
		if (this.gameSessionID!=null){
			answer.append(" gameSessionID:"+gameSessionID);
		}
		// A primitive long cannot be null, so 0 is the value treated as absent here.
		if (this.gameSessionSequenceNo!=0){
			answer.append(" gameSessionSequenceNo:"+gameSessionSequenceNo);
		}
		if (this.key!=null){
			// On a deserialized message key is always null, because the field is transient, so
			// this part disappears after the message crosses a stream.
			answer.append(" key:"+key);
		}
		if (this.shotDetails!=null){
			answer.append(" shotDetails:"+shotDetails);
		}
		if (this.gameResult!=null){
			answer.append(" gameResult:"+gameResult);
		}
		return answer.toString();
	}
	

	/**
	 * A mutable builder. type is fixed when it is created, each setter stores one value and
	 * returns this so calls chain, and build copies the current values into a new Message.
	 * gameSessionDetails, the room, player and relationship arrays, gameKeys, gameOptions and
	 * loginResponsePackage have no setter here, so build passes them as null.
	 */
	public static final class MessageBuilder {
		
		private final MessageType type;
		private PlayerBasic player;
		private String detail;
		private GameSessionDetails gameSessionDetails;
		private RoomClient room;
		private String roomName;
		private RoomClient[]roomList;
		private Invite invite;
		private PlayerBasic[] playerList;
		private PlayerRelationship relationship;
		private PlayerRelationship[] relationshipList;
		private String gameKey;
		private String subGameKey;
		private String gameSessionID;
		private long gameSessionSequenceNo;	
		private Object key;
		private String complaintReason;
		private boolean requestBan;
		private boolean longBlock;	
		private boolean mute;
		private boolean boot;
		private long options;	
		private String[] gameKeys;
		private int[] gameOptions;
		
		private ShotDetails shotDetails;
		private boolean homePlayerWins;
		private GameResult gameResult;

		private boolean confirmedLeaveGame;
		private boolean playing;
		private boolean sendStartGameClick;
	
		private LoginRequestPackage loginRequestPackage;
		private LoginResponsePackage loginResponsePackage;
	
		/**
		 * type is not checked, so a null type is kept and toString shows "Type:null".
		 */
		public MessageBuilder(MessageType type){
			this.type = type;
		}
	
		public final MessageBuilder setPlayer(PlayerBasic player){
			this.player = player;
			return this;
		}	
		public final MessageBuilder setRelationship(PlayerRelationship relationship){
			this.relationship = relationship;
			return this;
		}
		public final MessageBuilder setDetail(String detail){
			this.detail = detail;
			return this; 
		}
	
		public final MessageBuilder setLoginRequestPackage(LoginRequestPackage loginRequestPackage){
			this.loginRequestPackage = loginRequestPackage;
			return this;
		}

	
		public final MessageBuilder setRoom(RoomClient room){
			this.room = room;
			return this;
		}
		public final MessageBuilder setRoomName(String roomName){
			this.roomName = roomName;
			return this;
		}
		public final MessageBuilder setInvite(Invite invite){
			this.invite = invite;
			return this;
		}
		public final MessageBuilder setGameKey(String gameKey){
			this.gameKey = gameKey;
			return this;
		}
		public final MessageBuilder setSubGameKey(String subGameKey){
			this.subGameKey = subGameKey;
			return this;
		}
	
		public final MessageBuilder setGameSessionID(String gameSessionID){
			this.gameSessionID = gameSessionID;
			return this;
		}
		public final MessageBuilder setGameSessionSequenceNo(long gameSessionSequenceNo){
			this.gameSessionSequenceNo = gameSessionSequenceNo;
			return this;
		}
		/**
		 * The key survives build and withSequence but not Java serialization.
		 */
		public final MessageBuilder setKey(Object key){
			this.key = key;
			return this;
		}
		public final MessageBuilder setComplaintReason(String complaintReason){
			this.complaintReason = complaintReason;
			return this;
		}
		public final MessageBuilder setRequestBan(boolean requestBan){
			this.requestBan = requestBan;
			return this;
		}

		public final MessageBuilder setLongBlock(boolean longBlock){
			this.longBlock = longBlock;
			return this;
		}

		public final MessageBuilder setMute(boolean mute){
			this.mute = mute;
			return this;
		}
		public final MessageBuilder setBoot(boolean boot){
			this.boot = boot;
			return this;
		}
		public final MessageBuilder setOptions(long options){
			this.options = options;
			return this;
		}
	
		public final MessageBuilder setShotDetails(ShotDetails shotDetails){
			this.shotDetails = shotDetails;
			return this;
		}
	
		public final MessageBuilder setHomePlayerWins(boolean homePlayerWins){
			this.homePlayerWins = homePlayerWins;
			return this;
		}
	
		public final MessageBuilder setConfirmedLeaveGame(boolean confirmedLeaveGame){
			this.confirmedLeaveGame = confirmedLeaveGame;
			return this;
		}
	
		public final MessageBuilder setPlaying(boolean playing){
			this.playing = playing;
			return this;
		}
	
		public final MessageBuilder setSendStartGameClick(boolean sendStartGameClick){
			this.sendStartGameClick = sendStartGameClick;
			return this;
		}
	
		public final MessageBuilder setGameResult(GameResult gameResult){
			this.gameResult = gameResult;
			return this;
		}
		
		/**
		 * The sequence is always 0, so a caller that needs a real number must follow with
		 * withSequence. The builder keeps its state, so calling build again gives another Message
		 * with the same values. mute, boot, longBlock and requestBan must stay in the
		 * constructor's order.
		 */
		public final Message build(){
			return new Message(
					0	
					, type
					, player
					, detail
					, gameSessionDetails
					, room
					, roomName
					, roomList
					, invite
					, playerList
					, relationship
					, relationshipList
					, gameKey
					, subGameKey
					, gameSessionID
					, gameSessionSequenceNo
					, key
					, complaintReason
					, mute
					, boot
					, longBlock
					, requestBan
					, options
					, gameKeys
					, gameOptions
					, shotDetails
					, homePlayerWins
					, confirmedLeaveGame
					, playing
					, sendStartGameClick
					, gameResult
					, loginRequestPackage
					, loginResponsePackage
			);
		}

	
	}
}
