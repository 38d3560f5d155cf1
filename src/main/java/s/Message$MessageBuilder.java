package s;

/**
 * Collects fields for a Message. The type is fixed at construction, and every other field starts
 * at null, false or 0 until a setter changes it.
 */
public class Message$MessageBuilder {
		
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
	
	public Message$MessageBuilder(MessageType type){
		this.type = type;
	}
	
	/**
	 * Setters return this for chaining. A later call to the same setter replaces the earlier
	 * value.
	 */
	public final Message$MessageBuilder setPlayer(PlayerBasic player){
		this.player = player;
		return this;
	}	
	public final Message$MessageBuilder setRelationship(PlayerRelationship relationship){
		this.relationship = relationship;
		return this;
	}
	public final Message$MessageBuilder setDetail(String detail){
		this.detail = detail;
		return this; 
	}
	
	public final Message$MessageBuilder setLoginRequestPackage(LoginRequestPackage loginRequestPackage){
		this.loginRequestPackage = loginRequestPackage;
		return this;
	}

	
	public final Message$MessageBuilder setRoom(RoomClient room){
		this.room = room;
		return this;
	}
	public final Message$MessageBuilder setRoomName(String roomName){
		this.roomName = roomName;
		return this;
	}
	public final Message$MessageBuilder setInvite(Invite invite){
		this.invite = invite;
		return this;
	}
	public final Message$MessageBuilder setGameKey(String gameKey){
		this.gameKey = gameKey;
		return this;
	}
	public final Message$MessageBuilder setSubGameKey(String subGameKey){
		this.subGameKey = subGameKey;
		return this;
	}
	
	public final Message$MessageBuilder setGameSessionID(String gameSessionID){
		this.gameSessionID = gameSessionID;
		return this;
	}
	public final Message$MessageBuilder setGameSessionSequenceNo(long gameSessionSequenceNo){
		this.gameSessionSequenceNo = gameSessionSequenceNo;
		return this;
	}
	/**
	 * key is transient in Message, so this value is not sent and exists only on the side that
	 * built the message.
	 */
	public final Message$MessageBuilder setKey(Object key){
		this.key = key;
		return this;
	}
	public final Message$MessageBuilder setComplaintReason(String complaintReason){
		this.complaintReason = complaintReason;
		return this;
	}
	public final Message$MessageBuilder setRequestBan(boolean requestBan){
		this.requestBan = requestBan;
		return this;
	}

	public final Message$MessageBuilder setLongBlock(boolean longBlock){
		this.longBlock = longBlock;
		return this;
	}

	public final Message$MessageBuilder setMute(boolean mute){
		this.mute = mute;
		return this;
	}
	public final Message$MessageBuilder setBoot(boolean boot){
		this.boot = boot;
		return this;
	}
	public final Message$MessageBuilder setOptions(long options){
		this.options = options;
		return this;
	}
	
	public final Message$MessageBuilder setShotDetails(ShotDetails shotDetails){
		this.shotDetails = shotDetails;
		return this;
	}
	
	public final Message$MessageBuilder setHomePlayerWins(boolean homePlayerWins){
		this.homePlayerWins = homePlayerWins;
		return this;
	}
	
	public final Message$MessageBuilder setConfirmedLeaveGame(boolean confirmedLeaveGame){
		this.confirmedLeaveGame = confirmedLeaveGame;
		return this;
	}
	
	public final Message$MessageBuilder setPlaying(boolean playing){
		this.playing = playing;
		return this;
	}
	
	public final Message$MessageBuilder setSendStartGameClick(boolean sendStartGameClick){
		this.sendStartGameClick = sendStartGameClick;
		return this;
	}
	
	public final Message$MessageBuilder setGameResult(GameResult gameResult){
		this.gameResult = gameResult;
		return this;
	}
		
	/**
	 * Each call returns a new Message with sequence 0; withSequence gives it a real one.
	 * gameSessionDetails, roomList, playerList, relationshipList, gameKeys, gameOptions and
	 * loginResponsePackage have no setter here, so they are always null in the result. Objects are
	 * passed by reference, so messages built from one builder share them.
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
